/*
 * Drives the app through Robolectric as a user would: it starts at a portal tab with the camera
 * shadowed, opens the hub's product search, picks a product and checks the live view that follows.
 * The first test follows a shot from the photo button through the naming step to the PreviewItem
 * row and the saved JPEG, whose pixels it samples. The second test reaches the live view through
 * the right sliding menu instead. open sets app and portal, and every other helper reads them, so
 * open must run first in each test.
 */
package de.almelor.project.android.CompanyInfo.Preview;

import static de.almelor.project.android.CompanyInfo.host.AppHost.all;
import static de.almelor.project.android.CompanyInfo.host.AppHost.withText;
import static de.almelor.project.android.CompanyInfo.host.ProductPortalHost.rows;
import static de.almelor.project.android.CompanyInfo.host.AppHost.startAtTabWithCamera;
import static de.almelor.project.android.CompanyInfo.host.ProductPortalHost.tap;
import static de.almelor.project.android.CompanyInfo.host.ProductPortalHost.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import de.almelor.lib.android.AlmeLor.BaseListView.PABaseListView;
import de.almelor.lib.android.AlmeLor.PACodeReader.PACodeReaderPreview;
import de.almelor.lib.android.AlmeLor.PAViewPager.PAInfinitePagerAdapter;
import de.almelor.lib.android.AlmeLor.PAViewPager.PAInfiniteViewPager;
import de.almelor.lib.android.AlmeLor.ZoomImageView.PAZoomImageView;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;
import de.almelor.project.android.CompanyInfo.CompanyInfoStartActivity;
import de.almelor.project.android.CompanyInfo.ProductPortal.ProductPortalActivity;
import de.almelor.project.android.CompanyInfo.R;
import de.almelor.project.android.CompanyInfo.host.AppHost;
import de.almelor.project.android.CompanyInfo.host.ProductPortalHost;

/**
 * The live view: the camera's preview with the product's overlay pictures (assets of type 1 with
 * bitmask 1) in a pager; the shot is the camera's picture with the overlay on it, saved under
 * SavedLiveViews and recorded in the PreviewItem table. The camera's picture comes from the
 * device (ProductPortalHost.ShadowDeviceCamera: a grey-green scene with a dark box in the middle).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { ProductPortalHost.ShadowDeviceCamera.class, ProductPortalHost.ShadowCameraSurfaceView.class })
public class PreviewFragmentTest {

	private CompanyInfoStartActivity app;
	// The tab's portal activity; fragment() and hub() look up their fragments through it.
	private ProductPortalActivity portal;

	@Test
	public void aProductPickedInThePreviewPortalOpensTheLiveViewWhoseShotIsSavedAndRecorded() throws Exception {
		// Tab 17 and the search tag FragmentID_172 belong together, as tab 16 and FragmentID_162
		// do in the second test.
		open(17);
		pickInSearch("FragmentID_172", "Aqua Garden 300");

		// the camera's preview under the product's two overlay pictures; the photo button comes with the first picture
		View live = fragment(ProductPortalActivity.kProductTag).getView();
		PAInfiniteViewPager pager = (PAInfiniteViewPager) live.findViewById(R.id.preview_picturePagerView);
		ImageButton photo = (ImageButton) live.findViewById(R.id.preview_fotoButton);
		// Overlay pictures load asynchronously, so this waits up to 20 seconds. shownOverlay stays
		// null until the current page has a drawable, so the pager is checked only once a picture
		// is on screen.
		assertTrue(AppHost.runUntil(() -> photo.isShown() && shownOverlay(pager) != null, 20000));
		// The real count is the number of overlay pictures this product has in the test data: two
		// here and one in the second test.
		assertEquals(2, ((PAInfinitePagerAdapter) pager.getAdapter()).getRealCount());
		// Exactly one code-reader preview sits under the camera preview container.
		assertEquals(1, all(live.findViewById(R.id.preview_cameraPreview), PACodeReaderPreview.class).size());
		AppHost.screenshot(app.getWindow().getDecorView(), "liveview");

		// the shot: the camera's picture turned upright with the overlay on it, and a name
		tap(photo);
		View shotView = live.findViewById(R.id.preview_imagePreview);
		assertTrue(AppHost.runUntil(() -> shotView.isShown(), 5000));
		EditText name = (EditText) live.findViewById(R.id.preview_imagePreviewName);
		// The suggested name is "LiveView_" followed by eight digits, an underscore and six
		// digits; on failure the message shows the actual text.
		assertTrue(name.getText().toString(), name.getText().toString().matches("LiveView_\\d{8}_\\d{6}"));
		name.setText("garden_bed");
		// OK saves under the typed name, so the file checked below must be garden_bed.jpg.
		tap((Button) live.findViewById(R.id.preview_imagePreviewBtnOK));

		// saved and recorded; the live view is back
		assertTrue(AppHost.runUntil(() -> photo.isShown() && !shotView.isShown(), 5000));
		Cursor row = CompanyInfoApplication.companyInfoDatabase.rawQuery("SELECT path, productName, date FROM PreviewItem", null);
		// Exactly one row is expected, so the single shot taken here must be the only record.
		assertEquals(1, row.getCount());
		row.moveToFirst();
		File saved = new File(row.getString(0));
		assertEquals("garden_bed.jpg", saved.getName());
		assertEquals("SavedLiveViews", saved.getParentFile().getName());
		assertEquals("Aqua Garden 300", row.getString(1));
		// The date column is read as milliseconds, and the row must be less than a minute old.
		assertTrue(System.currentTimeMillis() - row.getLong(2) < 60000);
		row.close();
		Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
		// A width of 480 and a height of 640 is portrait, the upright turn of the camera's
		// picture.
		assertEquals(480, picture.getWidth());
		assertEquals(640, picture.getHeight());
		// the scene beside the overlay, the blue overlay over the dark box in the middle
		int edge = picture.getPixel(20, 200);
		// The point (20, 200) lies near the left edge, beside the overlay, so it must be the
		// grey-green scene: green above blue and above 120.
		assertTrue(Integer.toHexString(edge), Color.green(edge) > Color.blue(edge) && Color.green(edge) > 120);
		int middle = picture.getPixel(240, 320);
		// The point (240, 320) is the centre of the 480 x 640 picture, over the dark box. Blue
		// must exceed red there by more than 60, so the blue overlay covers the box.
		assertTrue(Integer.toHexString(middle), Color.blue(middle) > Color.red(middle) + 60);
	}

	@Test
	public void theSlidingMenusLiveViewShowsTheProductsOverlays() throws Exception {
		open(16);
		pickInSearch("FragmentID_162", "Aqua Garden 500");
		Fragment detail = fragment(ProductPortalActivity.kProductTag);
		// The product detail must be on screen before the title bar's slide button is used.
		assertTrue(AppHost.runUntil(() -> detail.getView().findViewById(R.id.productDetail_Container).isShown(), 20000));

		// The title bar is held statically by the application class; the slide button inside it is
		// found by its tag.
		ViewGroup buttons = (ViewGroup) CompanyInfoApplication.customTitleBar.findViewById(R.id.customtitle_buttoncontainer);
		tap(buttons.findViewWithTag(ProductPortalActivity.kSLIDE_RIGHT_BUTTON));
		assertTrue(AppHost.runUntil(() -> portal.getSlidingMenu().isRightBehindShowing(), 5000));
		// The first ListView inside the right frame is the menu.
		ListView menu = all(portal.findViewById(R.id.product_frame_right), ListView.class).get(0);
		tapRow(menu, "Live view");

		// Opened from the menu, the live view is tagged ProductPortalPreviewFragment, not
		// kProductTag as in the first test.
		View live = fragment("ProductPortalPreviewFragment").getView();
		PAInfiniteViewPager pager = (PAInfiniteViewPager) live.findViewById(R.id.preview_picturePagerView);
		assertTrue(AppHost.runUntil(() -> live.isShown() && shownOverlay(pager) != null, 20000));
		assertEquals(1, ((PAInfinitePagerAdapter) pager.getAdapter()).getRealCount());
		assertTrue(live.findViewById(R.id.preview_fotoButton).isShown());
	}

	// --- the app as a person uses it ---

	private void open(int tab) throws Exception {
		app = startAtTabWithCamera(tab);
		// The tab's activity is registered under "ID_" plus the tab number, for example "ID_17".
		portal = (ProductPortalActivity) app.getLocalActivityManager().getActivity("ID_" + tab);
		// Waits up to 10 seconds for the hub to show "Search products", which pickInSearch taps
		// next.
		assertTrue(AppHost.runUntil(() -> withText(hub().getView(), "Search products") != null, 10000));
	}

	/** Opens the hub's product search (the fragment with the tag) and taps the product once it is listed. */
	private void pickInSearch(String searchTag, String product) {
		tap(withText(hub().getView(), "Search products"));
		// The search fragment's rows live in the list inside its pull-to-refresh container.
		ListView list = ((PABaseListView) fragment(searchTag).getView().findViewById(R.id.productSearch_pullToRefreshContainer)).getListView();
		// The list fills after the search opens, so this waits until one of the name texts equals
		// the product.
		assertTrue(AppHost.runUntil(() -> rows(list, R.id.productSearch_Name).contains(product), 20000));
		tapRow(list, product);
	}

	private Fragment hub() {
		// The hub is the portal's private field myProductPortalFragment, read by reflection.
		return ReflectionHelpers.getField(portal, "myProductPortalFragment");
	}

	private Fragment fragment(String tag) {
		// Returns null when no fragment with the tag has been added; callers then fail at getView.
		return portal.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** The overlay picture on the pager's current page, once it has loaded. */
	private static ImageView shownOverlay(PAInfiniteViewPager pager) {
		// The current page is the one whose parent's left edge equals the pager's scroll offset.
		// For example, at scrollX 0 it is the page whose parent sits at left 0.
		for (PAZoomImageView page : all(pager, PAZoomImageView.class))
			if (((View) page.getParent()).getLeft() == pager.getScrollX() && page.getDrawable() != null)
				return page;
		// Null means either no page is current or its picture has not loaded; the runUntil loops
		// treat both as not ready yet.
		return null;
	}
}
