/*
 * Seeds two saved live-view shots straight into storage and the PreviewItem table, then uses the
 * saved-views screen of tab 16 the way a person would. savedShot writes each shot's JPEG to the
 * path the live view uses and upserts its database row. The tests then open the list from the
 * portal's hub and check order, row content, the preview, rename, forward and delete. Every step
 * that changes a shot is checked against the file system and the database as well as on screen.
 * The second test checks how a reused row view handles a shot whose timestamp is 0.
 */
package de.almelor.project.android.CompanyInfo.ProductPortal;

import static de.almelor.project.android.CompanyInfo.host.AppHost.withText;
import static de.almelor.project.android.CompanyInfo.host.ProductPortalHost.back;
import static de.almelor.project.android.CompanyInfo.host.ProductPortalHost.rows;
import static de.almelor.project.android.CompanyInfo.host.AppHost.startAtTabWithCamera;
import static de.almelor.project.android.CompanyInfo.host.ProductPortalHost.tap;
import static de.almelor.project.android.CompanyInfo.host.ProductPortalHost.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import de.almelor.lib.android.AlmeLor.BaseListView.PABaseListView;
import de.almelor.lib.android.AlmeLor.ZoomImageView.PAZoomImageView;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;
import de.almelor.project.android.CompanyInfo.CompanyInfoStartActivity;
import de.almelor.project.android.CompanyInfo.Preview.PreviewItem;
import de.almelor.project.android.CompanyInfo.Preview.PreviewItemDBHelper;
import de.almelor.project.android.CompanyInfo.Preview.PreviewSharedMethods;
import de.almelor.project.android.CompanyInfo.R;
import de.almelor.project.android.CompanyInfo.host.AppHost;
import de.almelor.project.android.CompanyInfo.host.ProductPortalHost;

/**
 * The saved live views (entry of type ProductPreviewList): two shots saved earlier by the live view
 * (its files under SavedLiveViews and its rows in the PreviewItem table) are listed, shown,
 * renamed, forwarded and deleted.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { ProductPortalHost.ShadowDeviceCamera.class })
public class ProductPreviewListFragmentTest {

	// Both shots' times come from this value. The second shot is one hour (3600000 ms) later,
	// which makes it the newest.
	private static final long kMonday = 1767600000000L; // 2026-01-05 08:00 UTC

	@Test
	public void savedShotsAreListedShownRenamedForwardedAndDeleted() throws Exception {
		CompanyInfoStartActivity app = startAtTabWithCamera(16);
		ProductPortalActivity portal = (ProductPortalActivity) app.getLocalActivityManager().getActivity("ID_16");
		// The hub fragment is read from the activity's private field through reflection. No tag is
		// used to find it.
		Fragment hub = ReflectionHelpers.getField(portal, "myProductPortalFragment");
		assertTrue(AppHost.runUntil(() -> withText(hub.getView(), "Saved live views") != null, 10000));
		File garden = savedShot("garden_bed", "Aqua Garden 300", kMonday, 0xFF1565C0);
		File well = savedShot("well_shaft", "Deep Well 40", kMonday + 3600000, 0xFF6A1B9A);

		// the list, newest first: thumbnail, name, product, date
		tap(withText(hub.getView(), "Saved live views"));
		// The list screen's tag is "FragmentID_" plus entry id 165.
		View screen = portal.getSupportFragmentManager().findFragmentByTag("FragmentID_165").getView();
		// The ListView sits inside the pull-to-refresh container and is reached through it.
		ListView list = ((PABaseListView) screen.findViewById(R.id.previewlist_pullToRefreshContainer)).getListView();
		// Two children mean both seeded shots were read from the table.
		assertTrue(AppHost.runUntil(() -> list.getChildCount() == 2, 10000));
		// Formats with the default locale and time zone, so the expected date text does not depend
		// on where the test runs.
		SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());
		// rows flattens the three text views of each row in list order. The shot one hour later
		// comes first, and the title is the file name including ".jpg".
		assertEquals(Arrays.asList("well_shaft.jpg", "Deep Well 40", format.format(new Date(kMonday + 3600000)),
				"garden_bed.jpg", "Aqua Garden 300", format.format(new Date(kMonday))),
				rows(list, R.id.row_previewlist_Title, R.id.row_previewlist_Name, R.id.row_previewlist_Date));
		// Child 1 is the older shot's row. Its thumbnail loads asynchronously, so the test waits
		// until it is a bitmap.
		assertTrue(AppHost.runUntil(() -> ((ImageView) list.getChildAt(1).findViewById(R.id.row_previewlist_Image)).getDrawable() instanceof BitmapDrawable, 10000));
		AppHost.screenshot(app.getWindow().getDecorView(), "savedliveviews");

		// a tap shows the picture
		tapRow(list, "garden_bed.jpg");
		// After a tap on a row, the preview container replaces the list within the same screen.
		View image = screen.findViewById(R.id.previewlist_imagePreviewContainer);
		assertTrue(image.isShown());
		assertEquals("garden_bed.jpg", ((TextView) screen.findViewById(R.id.previewlist_imagePreviewName)).getText().toString());
		// the blue garden picture, not the purple well
		int pixel = ((BitmapDrawable) ((PAZoomImageView) screen.findViewById(R.id.previewlist_imagePreviewView)).getDrawable()).getBitmap().getPixel(40, 30);
		// The margin of 100 leaves room for JPEG shifting the colour. The hex value is the failure
		// message.
		assertTrue(Integer.toHexString(pixel), Color.blue(pixel) > Color.red(pixel) + 100);

		// its menu (the title bar's button): rename
		ViewGroup buttons = (ViewGroup) CompanyInfoApplication.customTitleBar.findViewById(R.id.customtitle_buttoncontainer);
		// The first button in the title bar's button container opens the preview's menu of
		// operations.
		tap(buttons.getChildAt(0));
		Dialog operations = ShadowDialog.getLatestDialog();
		tap(operations.findViewById(R.id.dialog_previewimage_rename));
		Dialog rename = ShadowDialog.getLatestDialog();
		EditText input = (EditText) rename.findViewById(R.id.previewlist_rename_input);
		// The rename field offers the name without its ".jpg" extension.
		assertEquals("garden_bed", input.getText().toString());
		input.setText("flower_bed");
		tap(rename.findViewById(R.id.previewlist_rename_ok));
		// The file is renamed in the same directory, and the extension is added back.
		File renamed = new File(garden.getParentFile(), "flower_bed.jpg");
		assertTrue(renamed.exists());
		assertFalse(garden.exists());
		assertEquals("flower_bed.jpg", ((TextView) screen.findViewById(R.id.previewlist_imagePreviewName)).getText().toString());
		// The database row is found by its product name. Its path must now point to the renamed
		// file.
		assertEquals(renamed.getAbsolutePath(), DatabaseUtils.stringForQuery(CompanyInfoApplication.companyInfoDatabase,
				"SELECT path FROM PreviewItem WHERE productName = ?", new String[] { "Aqua Garden 300" }));

		// forward: the picture goes to another app
		tap(buttons.getChildAt(0));
		// Forwarding starts another activity, which Robolectric records instead of launching. The
		// next started intent is inspected.
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_previewimage_send));
		Intent send = shadowOf(portal).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpg", send.getType());
		assertNotNull((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM));
		// The operations menu is still open after forwarding and is closed by hand.
		ShadowDialog.getLatestDialog().dismiss();

		// back to the list; a long press on a row: delete, with its file
		back(portal);
		// Waits until the list is back and already shows the new name.
		assertTrue(AppHost.runUntil(() -> list.isShown() && rows(list, R.id.row_previewlist_Title).contains("flower_bed.jpg"), 5000));
		// the renamed shot has become the newest
		assertEquals(Arrays.asList("flower_bed.jpg", "well_shaft.jpg"), rows(list, R.id.row_previewlist_Title));
		View wellRow = list.getChildAt(1);
		// The position is taken from the view, so the long press refers to the row actually on
		// screen.
		int position = list.getPositionForView(wellRow);
		// The long-click listener is invoked directly with the row, position and id a real long
		// press would pass.
		list.getOnItemLongClickListener().onItemLongClick(list, wellRow, position, list.getItemIdAtPosition(position));
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_previewlist_delete));
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		// The delete needs a confirmation, given with the alert's positive button.
		tap(question.getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(AppHost.runUntil(() -> rows(list, R.id.row_previewlist_Title).equals(Arrays.asList("flower_bed.jpg")), 5000));
		assertFalse(well.exists());
		// One row left in the table: the delete removed the database row together with the file.
		assertEquals("1", DatabaseUtils.stringForQuery(CompanyInfoApplication.companyInfoDatabase, "SELECT count(*) FROM PreviewItem", null));
	}

	@Test
	public void aRowReusedForAShotWithoutDateShowsNoDate() throws Exception {
		CompanyInfoStartActivity app = startAtTabWithCamera(16);
		ProductPortalActivity portal = (ProductPortalActivity) app.getLocalActivityManager().getActivity("ID_16");
		Fragment hub = ReflectionHelpers.getField(portal, "myProductPortalFragment");
		assertTrue(AppHost.runUntil(() -> withText(hub.getView(), "Saved live views") != null, 10000));
		savedShot("garden_bed", "Aqua Garden 300", kMonday, 0xFF1565C0);
		// A timestamp of 0 stands for a shot without a date.
		savedShot("well_shaft", "Deep Well 40", 0, 0xFF6A1B9A);

		tap(withText(hub.getView(), "Saved live views"));
		View screen = portal.getSupportFragmentManager().findFragmentByTag("FragmentID_165").getView();
		ListView list = ((PABaseListView) screen.findViewById(R.id.previewlist_pullToRefreshContainer)).getListView();
		assertTrue(AppHost.runUntil(() -> list.getChildCount() == 2, 10000));
		// the dated row's view handed on to the undated shot, as the list does when it scrolls
		View row = list.getAdapter().getView(1, list.getChildAt(0), list);
		// The reused view now shows the second item's product, confirming the adapter rebound it.
		assertEquals("Deep Well 40", ((TextView) row.findViewById(R.id.row_previewlist_Name)).getText().toString());
		// The date view must be hidden explicitly. A recycled view would otherwise keep the
		// earlier row's visible date.
		assertEquals(View.GONE, row.findViewById(R.id.row_previewlist_Date).getVisibility());
	}

	/** A shot the live view saved earlier: its picture file and its row. */
	private static File savedShot(String name, String product, long date, int colour) throws Exception {
		// Takes the file path from the same method the live view uses, so the shot lands where the
		// list looks for it.
		File file = PreviewSharedMethods.getTempFile(name, AppHost.context());
		// 480×640 is a portrait frame, filled with one colour so a single pixel identifies the
		// picture later.
		Bitmap picture = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
		new Canvas(picture).drawColor(colour);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Written as a JPEG at quality 90, matching the ".jpg" name the list shows.
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		PreviewItem item = new PreviewItem();
		item.setPath(file.getAbsolutePath());
		item.setProductName(product);
		item.setTimestamp(date);
		// An upsert, so the row is created here because no row with this path exists yet.
		PreviewItemDBHelper.upsertPreviewItem(item);
		return file;
	}
}
