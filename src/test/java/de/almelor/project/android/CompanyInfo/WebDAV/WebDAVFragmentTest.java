/*
 * Runs the WebDAV browser against a fresh WebDAVServer for each test. The server is created before
 * the test and closed afterwards, unless the test has already closed it and set the field to null.
 * Each test calls openBrowser and then waits for the expected rows. The helpers find rows by their
 * visible title, dialogs by a view id they contain, and title bar buttons by their text. Results
 * are checked on screen and in the server's files through server.served. Activities that the
 * browser starts for a result are answered on tab 1 through PlacesHost.answer, which stands in for
 * the camera, the gallery and the viewer.
 */
package de.almelor.project.android.CompanyInfo.WebDAV;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import de.almelor.lib.android.AlmeLor.BaseListView.PABaseListView;
import de.almelor.project.android.CompanyInfo.Chooser.ChooserActivity;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;
import de.almelor.project.android.CompanyInfo.CompanyInfoStartActivity;
import de.almelor.project.android.CompanyInfo.R;
import de.almelor.project.android.CompanyInfo.Settings.SettingsHelper;
import de.almelor.project.android.CompanyInfo.host.AppHost;
import de.almelor.project.android.CompanyInfo.host.PlacesHost;
import de.almelor.project.android.CompanyInfo.host.PlacesHost.DeviceMedia;
import de.almelor.project.android.CompanyInfo.host.PlacesHost.WebDAVServer;

/**
 * The WebDAV browser as the Chooser's entry "Files online" (102) opens it, configured by
 * webdav.xml of the content server's replacement, against lighttpd with mod_webdav serving a fresh
 * copy of stubs/webdav (user team, password Desk-Oak-42).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebDAVFragmentTest {

	/**
	 * This field is null after a test has closed the server itself, so the cleanup step skips it.
	 */
	private WebDAVServer server;
	private CompanyInfoStartActivity app;
	private ChooserActivity chooser;
	private WebDAVFragment browser;

	@Before
	public void startServer() throws Exception {
		server = new WebDAVServer();
	}

	@After
	public void stopServer() throws Exception {
		if (server != null)
			server.close();
	}

	/** Starts the app and opens the Chooser's entry "Files online". */
	private void openBrowser() throws Exception {
		// The app starts at tab 1, whose Chooser lists "Files online". Clicking that entry adds
		// the browser under the tag "FragmentID_102".
		app = AppHost.startAtTab(1);
		chooser = AppHost.tab(app, 1);
		assertTrue(AppHost.runUntil(() -> AppHost.withText(chooser.getWindow().getDecorView(), "Files online") != null, 10000));
		AppHost.withText(chooser.getWindow().getDecorView(), "Files online").performClick();
		browser = (WebDAVFragment) chooser.getSupportFragmentManager().findFragmentByTag("FragmentID_102");
	}

	private ListView list() {
		return ((PABaseListView) browser.getView().findViewById(R.id.webdav_listContainer)).getListView();
	}

	/** The names of the rows on screen, top to bottom. */
	private List<String> rows() {
		// Only the child views present on screen are read, so rows scrolled out of view are not
		// listed.
		List<String> names = new ArrayList<String>();
		ListView list = list();
		for (int i = 0; i < list.getChildCount(); i++)
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.webdav_Title)).getText().toString());
		return names;
	}

	private void waitForRows(String... names) {
		// The rows must match in both content and order. The failure message shows the rows
		// actually on screen next to the expected ones.
		assertTrue(rows() + " instead of " + Arrays.asList(names), AppHost.runUntil(() -> rows().equals(Arrays.asList(names)), 15000));
	}

	private View row(String name) {
		return list().getChildAt(rows().indexOf(name));
	}

	private void tap(String name) {
		int index = rows().indexOf(name);
		assertTrue(name, index >= 0);
		// Child indexes count from the first visible row, so that row's adapter position is added
		// to get the position the list expects.
		list().performItemClick(list().getChildAt(index), list().getFirstVisiblePosition() + index, 0);
	}

	private String shownPath() {
		return ((TextView) browser.getView().findViewById(R.id.webdav_absolutePath)).getText().toString();
	}

	private void titleButton(String text) {
		// The title bar is a shared view held by CompanyInfoApplication. The button must be both
		// present and visible before it is clicked.
		ViewGroup buttons = (ViewGroup) CompanyInfoApplication.customTitleBar.findViewById(R.id.customtitle_buttoncontainer);
		TextView button = AppHost.withText(buttons, text);
		assertNotNull(text, button);
		assertEquals(text, View.VISIBLE, button.getVisibility());
		button.performClick();
	}

	private static Dialog shownDialog(int viewId) {
		// The wait requires the latest dialog to be showing and to contain viewId, so an older
		// dialog that is still open does not match.
		assertTrue(AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(viewId) != null, 10000));
		return ShadowDialog.getLatestDialog();
	}

	private static void waitForToast(String text) {
		assertTrue(text, AppHost.runUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000));
		// Resetting after each match keeps the next wait for the same text from passing on the old
		// toast, which matters where one message is expected twice in a row.
		ShadowToast.reset();
	}

	/** In edit mode, the menu's entry with the given button id. */
	private void menu(int buttonId) {
		titleButton("Menu");
		// The edit menu dialog is recognised by its camera button, and then the requested entry is
		// clicked.
		shownDialog(R.id.webdav_menu_camera).findViewById(buttonId).performClick();
	}

	/** Types the name into the open name dialog (new folder or photo name) and confirms it. */
	private static void enterName(String name) {
		Dialog dialog = shownDialog(R.id.webdav_create_folder_input);
		((EditText) dialog.findViewById(R.id.webdav_create_folder_input)).setText(name);
		dialog.findViewById(R.id.webdav_create_folder_ok).performClick();
	}

	/** The file operations of a row in edit mode, then one of them. */
	private void operation(String rowName, int buttonId) {
		tap(rowName);
		// The file operations dialog is recognised by its copy button.
		Dialog operations = shownDialog(R.id.webdav_fo_copy);
		operations.findViewById(buttonId).performClick();
	}

	/** The activity started for a result by the tab's activity, which the tab host starts for it. */
	private ShadowActivity.IntentForResult nextStartedForResult() {
		// The tab's activity starts for a result through the start activity, so the request is
		// recorded on the start activity's shadow.
		return ((ShadowActivity) Shadow.extract(app)).getNextStartedActivityForResult();
	}

	/** The progress dialog shown last. */
	private static ProgressDialog lastProgressDialog() {
		ProgressDialog last = null;
		// All shown dialogs are scanned, including dismissed ones, so the last progress dialog can
		// be checked after it has closed.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof ProgressDialog)
				last = (ProgressDialog) dialog;
		return last;
	}

	private static void writeJpeg(File file, int width, int height) throws Exception {
		Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		new Canvas(photo).drawColor(Color.rgb(141, 110, 99));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// The bitmap is saved as JPEG at quality 90, so a written picture is a real image
			// whose size can be read back.
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	private static int[] imageSize(File file) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the image bounds are decoded, which gives width and height without loading the
		// pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		return new int[] { options.outWidth, options.outHeight };
	}

	@Test
	public void aChangedPasswordReopensTheLoginUntilTheRightOneIsEntered() throws Exception {
		// the administrator has changed the password the configuration still carries
		server.setPassword("team", "Oak-Desk-2025");
		openBrowser();
		waitForToast("User name or password is wrong.");
		Dialog login = shownDialog(R.id.webdav_login_user_input);
		System.out.println("screenshot: " + AppHost.screenshot(login.getWindow().getDecorView(), "webdav_login"));

		// without a password the dialog asks for it
		((EditText) login.findViewById(R.id.webdav_login_user_input)).setText("team");
		// With the password field left empty, the dialog complains and stays open, and no request
		// is made.
		login.findViewById(R.id.webdav_login_ok).performClick();
		waitForToast("Please enter: Password");
		assertTrue(login.isShowing());

		// a mistyped password: the server answers 401 again and the login opens again
		((EditText) login.findViewById(R.id.webdav_login_password_input)).setText("oak-desk-2025");
		login.findViewById(R.id.webdav_login_ok).performClick();
		waitForToast("User name or password is wrong.");
		Dialog again = shownDialog(R.id.webdav_login_user_input);
		// Each 401 opens a new login dialog instead of reusing the old one.
		assertNotEquals(login, again);

		((EditText) again.findViewById(R.id.webdav_login_user_input)).setText("team");
		((EditText) again.findViewById(R.id.webdav_login_password_input)).setText("Oak-Desk-2025");
		again.findViewById(R.id.webdav_login_ok).performClick();
		waitForRows("Brochures", "price-list.txt", "Projects", "showroom.jpg");

		// the login stored the user and the password, this one encrypted, and the browser saved the working credentials
		Context context = AppHost.context();
		assertEquals("team", SettingsHelper.getValue("AuthUsername", context));
		assertEquals("Oak-Desk-2025", SettingsHelper.getCryptedValue("AuthPassword", context));
		// The whole preferences file is dumped as text and searched for the plain password, so the
		// password must not appear in any stored value.
		String stored = context.getSharedPreferences(CompanyInfoApplication.kPREF_FILE, Context.MODE_PRIVATE).getAll().toString();
		assertFalse(stored, stored.contains("Oak-Desk-2025"));
		// The browser's own saved configuration holds the password that worked.
		assertEquals("Oak-Desk-2025", browser.loadWebDAVConfiguration().getPassword());
	}

	@Test
	public void listsTheFoldersFilesAndGoesInAndOut() throws Exception {
		openBrowser();
		// Rows are sorted by name regardless of case, so "price-list.txt" comes before "Projects"
		// and "showroom.jpg" before "Site Photos".
		waitForRows("Brochures", "price-list.txt", "Projects", "showroom.jpg");
		// The root folder is shown as "../", and each subfolder adds its name and a slash.
		assertEquals("../", shownPath());

		View priceList = row("price-list.txt");
		// The subtitle shows the modification time of the server's file, formatted as dd.MM.yyyy
		// HH:mm in the default locale.
		String modified = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(new Date(server.served("price-list.txt").lastModified()));
		assertEquals(modified, ((TextView) priceList.findViewById(R.id.webdav_Subtitle)).getText().toString());
		assertEquals("71 bytes", ((TextView) priceList.findViewById(R.id.webdav_Filesize)).getText().toString());
		// The icon follows the entry type: documents, images and folders each get their own
		// drawable.
		assertEquals(R.drawable.default_documents, shadowOf(((ImageView) priceList.findViewById(R.id.webdav_Image)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.default_images3, shadowOf(((ImageView) row("showroom.jpg").findViewById(R.id.webdav_Image)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.default_folderclose, shadowOf(((ImageView) row("Projects").findViewById(R.id.webdav_Image)).getDrawable()).getCreatedFromResId());
		System.out.println("screenshot: " + AppHost.screenshot(app.getWindow().getDecorView(), "webdav_list"));

		tap("Projects");
		// Inside a subfolder, a ".." row comes first; the root has none.
		waitForRows("..", "Office-Munich");
		assertEquals("../Projects/", shownPath());
		tap("Office-Munich");
		waitForRows("..", "plan.csv");
		assertEquals("../Projects/Office-Munich/", shownPath());
		// back goes to the parent folder, ".." too
		chooser.onBackPressed();
		waitForRows("..", "Office-Munich");
		tap("..");
		waitForRows("Brochures", "price-list.txt", "Projects", "showroom.jpg");

		// a colleague puts a file on the server; pulling the list down shows it
		Files.write(server.served("visitors.txt").toPath(), "Tuesday: 3 visitors\n".getBytes("UTF-8"));
		// The list fetches the folder again only when pulled down, so the new file appears only
		// after the pull.
		AppHost.pullDown(browser.getView().findViewById(R.id.webdav_listContainer));
		waitForRows("Brochures", "price-list.txt", "Projects", "showroom.jpg", "visitors.txt");
	}

	@Test
	public void openingAFileDownloadsItWithProgressAndHandsItToAViewer() throws Exception {
		openBrowser();
		waitForRows("Brochures", "price-list.txt", "Projects", "showroom.jpg");
		// a colleague has removed a file the list still shows: opening it says so and opens nothing
		assertTrue(server.served("showroom.jpg").delete());
		tap("showroom.jpg");
		waitForToast("The file or folder no longer exists.");
		assertNull(nextStartedForResult());

		tap("price-list.txt");

		// The download's progress dialog must have been shown and closed again, and it ends at
		// 100.
		assertTrue(AppHost.runUntil(() -> lastProgressDialog() != null && !lastProgressDialog().isShowing(), 10000));
		assertEquals(100, lastProgressDialog().getProgress());
		ShadowActivity.IntentForResult view = nextStartedForResult();
		assertNotNull(view);
		assertEquals(Intent.ACTION_VIEW, view.intent.getAction());
		// The viewer receives the MIME type including its charset, and the downloaded copy lies
		// under the app's WebDAV folder on external storage.
		assertEquals("text/plain; charset=utf-8", view.intent.getType());
		File downloaded = new File(view.intent.getData().getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "Calmero/WebDAV/files/price-list.txt"), downloaded);
		assertArrayEquals(Files.readAllBytes(server.served("price-list.txt").toPath()), Files.readAllBytes(downloaded.toPath()));

		// the viewer is closed: the downloaded copy goes
		PlacesHost.answer(app, 1, view.requestCode, Activity.RESULT_CANCELED, null);
		assertFalse(downloaded.exists());
	}

	@Test
	public void uploadsFromCameraAndGalleryAndRefusesATakenName() throws Exception {
		DeviceMedia.install();
		openBrowser();
		waitForRows("Brochures", "price-list.txt", "Projects", "showroom.jpg");
		titleButton("Edit");

		// the camera takes a large photo: the size is chosen, then the name
		menu(R.id.webdav_menu_camera);
		ShadowActivity.IntentForResult camera = nextStartedForResult();
		// The camera intent names the output Uri, so the test writes a photo there itself before
		// it answers RESULT_OK without data.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writeJpeg(new File(output.getPath()), 1600, 1200);
		PlacesHost.answer(app, 1, camera.requestCode, Activity.RESULT_OK, null);
		Dialog sizes = shownDialog(R.id.dialog_halfQuality);
		Button medium = (Button) sizes.findViewById(R.id.dialog_halfQuality);
		// The size labels are filled in after the dialog appears, so the test waits for the
		// "Medium (" text.
		assertTrue(AppHost.runUntil(() -> medium.getText().toString().startsWith("Medium ("), 10000));
		assertTrue(((Button) sizes.findViewById(R.id.dialog_fullQuality)).getText().toString().startsWith("Original ("));
		System.out.println("screenshot: " + AppHost.screenshot(sizes.getWindow().getDecorView(), "webdav_sizes"));
		medium.performClick();
		enterName("desk-photo");
		waitForRows("Brochures", "desk-photo.jpg", "price-list.txt", "Projects", "showroom.jpg");
		assertEquals(100, lastProgressDialog().getProgress());
		// Medium reduces each side to a quarter, so the 1600 by 1200 photo arrives as 400 by 300.
		assertArrayEquals(new int[] { 400, 300 }, imageSize(server.served("desk-photo.jpg")));

		// a picture from the gallery under a name the folder already has is refused, the name asked again
		File picture = new File(AppHost.context().getCacheDir(), "DCIM/IMG_0007.jpg");
		writeJpeg(picture, 640, 480);
		// The picture is registered under id 7, which matches the last segment of the content Uri
		// returned as the gallery's answer.
		DeviceMedia.images.put(7L, picture);
		menu(R.id.webdav_menu_galery);
		ShadowActivity.IntentForResult gallery = nextStartedForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		PlacesHost.answer(app, 1, gallery.requestCode, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// A taken name is refused each time it is entered, and the name dialog opens again.
		enterName("showroom");
		waitForToast("This name is already taken.");
		enterName("showroom");
		waitForToast("This name is already taken.");
		// The existing showroom.jpg keeps its length of 2016 bytes, so neither refused attempt
		// overwrote it.
		assertEquals(2016, server.served("showroom.jpg").length());
		enterName("showroom-entrance");
		waitForRows("Brochures", "desk-photo.jpg", "price-list.txt", "Projects", "showroom-entrance.jpg", "showroom.jpg");
		// The 640 by 480 picture is not offered a size choice and arrives byte for byte.
		assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(server.served("showroom-entrance.jpg").toPath()));

		// a large gallery picture at medium size, its upload cancelled while the name is checked: nothing is sent
		File large = new File(AppHost.context().getCacheDir(), "DCIM/IMG_0008.jpg");
		writeJpeg(large, 1600, 1200);
		byte[] taken = Files.readAllBytes(large.toPath());
		DeviceMedia.images.put(8L, large);
		Intent picked = new Intent().setData(Uri.parse("content://media/external/images/media/8"));
		menu(R.id.webdav_menu_galery);
		PlacesHost.answer(app, 1, nextStartedForResult().requestCode, Activity.RESULT_OK, picked);
		// Choosing the medium size for the 1600 by 1200 picture starts the name dialog for a
		// reduced copy.
		shownDialog(R.id.dialog_halfQuality).findViewById(R.id.dialog_halfQuality).performClick();
		// another background task still holds the queue, so the name check has not finished when the user cancels
		CountDownLatch busy = new CountDownLatch(1);
		// A task blocked on the latch occupies AsyncTask's serial executor, so the name check
		// queued behind it cannot run before the cancel. Counting the latch down afterwards frees
		// the queue.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				busy.await();
			} catch (InterruptedException e) {
			}
		});
		enterName("entrance-large");
		lastProgressDialog().cancel();
		// Idling the main looper delivers the cancel before the queued name check is released.
		shadowOf(Looper.getMainLooper()).idle();
		busy.countDown();
		// picked again and sent under a taken name first: the gallery keeps its picture, the server gets it reduced once
		menu(R.id.webdav_menu_galery);
		PlacesHost.answer(app, 1, nextStartedForResult().requestCode, Activity.RESULT_OK, picked);
		shownDialog(R.id.dialog_halfQuality).findViewById(R.id.dialog_halfQuality).performClick();
		enterName("showroom");
		waitForToast("This name is already taken.");
		enterName("entrance-large");
		waitForRows("Brochures", "desk-photo.jpg", "entrance-large.jpg", "price-list.txt", "Projects", "showroom-entrance.jpg", "showroom.jpg");
		// The gallery's file keeps its original bytes, so the reduction was written somewhere
		// else.
		assertArrayEquals(taken, Files.readAllBytes(large.toPath()));
		// The retry after the taken name still sends the picture at 400 by 300, reduced once. A
		// second quarter step would have given 100 by 75.
		assertArrayEquals(new int[] { 400, 300 }, imageSize(server.served("entrance-large.jpg")));
	}

	@Test
	public void aFailedUploadShowsItsError() throws Exception {
		DeviceMedia.install();
		openBrowser();
		waitForRows("Brochures", "price-list.txt", "Projects", "showroom.jpg");
		tap("Projects");
		waitForRows("..", "Office-Munich");
		titleButton("Edit");

		// a colleague removes the open folder: the server refuses the photo
		try (Stream<Path> paths = Files.walk(server.served("Projects").toPath())) {
			// Reverse order visits children before their parents, so each folder is already empty
			// when it is deleted.
			paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
		menu(R.id.webdav_menu_camera);
		ShadowActivity.IntentForResult camera = nextStartedForResult();
		// A 640 by 480 photo skips the size choice, and the name dialog follows directly.
		writeJpeg(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 640, 480);
		PlacesHost.answer(app, 1, camera.requestCode, Activity.RESULT_OK, null);
		enterName("site-visit");
		// showedToast checks every toast shown, not only the latest, so a later toast cannot hide
		// this message.
		assertTrue(AppHost.runUntil(() -> ShadowToast.showedToast("The target folder does not exist."), 10000));
		ShadowToast.reset();

		// the server cannot be reached
		server.close();
		// Setting the field to null after closing keeps the cleanup step from closing the server a
		// second time.
		server = null;
		menu(R.id.webdav_menu_camera);
		PlacesHost.answer(app, 1, nextStartedForResult().requestCode, Activity.RESULT_OK, null);
		enterName("site-visit");
		waitForToast("An error occurred.");
	}

	@Test
	public void editModeMakesFoldersCopiesMovesRenamesAndDeletes() throws Exception {
		openBrowser();
		waitForRows("Brochures", "price-list.txt", "Projects", "showroom.jpg");
		titleButton("Edit");

		// a new folder (MKCOL); the same name again is refused by the server with 405
		menu(R.id.webdav_menu_createFolder);
		// The new folder is listed under its name, sorted among the others without regard to case.
		enterName("Site Photos");
		waitForRows("Brochures", "price-list.txt", "Projects", "showroom.jpg", "Site Photos");
		assertTrue(server.served("Site Photos").isDirectory());
		menu(R.id.webdav_menu_createFolder);
		enterName("Site Photos");
		waitForToast("A file or folder of this name already exists.");

		// copy the price list into Brochures (COPY)
		operation("price-list.txt", R.id.webdav_fo_copy);
		tap("Brochures");
		waitForRows("..", "chairs-2024.pdf");
		// "Paste here" copies the remembered entry into the folder now shown, and the copy has the
		// same bytes as the source.
		titleButton("Paste here");
		waitForRows("..", "chairs-2024.pdf", "price-list.txt");
		assertArrayEquals(Files.readAllBytes(server.served("price-list.txt").toPath()), Files.readAllBytes(server.served("Brochures/price-list.txt").toPath()));

		// move the brochure to Projects (MOVE)
		titleButton("Edit");
		// The moved file leaves Brochures and then exists only in Projects.
		operation("chairs-2024.pdf", R.id.webdav_fo_move);
		tap("..");
		waitForRows("Brochures", "price-list.txt", "Projects", "showroom.jpg", "Site Photos");
		tap("Projects");
		waitForRows("..", "Office-Munich");
		titleButton("Paste here");
		waitForRows("..", "chairs-2024.pdf", "Office-Munich");
		assertTrue(server.served("Projects/chairs-2024.pdf").isFile());
		assertFalse(server.served("Brochures/chairs-2024.pdf").exists());

		// rename the photo (MOVE); the field shows the name without its extension, which is kept
		tap("..");
		waitForRows("Brochures", "price-list.txt", "Projects", "showroom.jpg", "Site Photos");
		titleButton("Edit");
		operation("showroom.jpg", R.id.webdav_fo_rename);
		Dialog rename = shownDialog(R.id.webdav_rename_input);
		EditText name = (EditText) rename.findViewById(R.id.webdav_rename_input);
		// The rename field offers the name without ".jpg", and the extension is added back when
		// the new name is saved.
		assertEquals("showroom", name.getText().toString());
		name.setText("showroom front");
		rename.findViewById(R.id.webdav_rename_ok).performClick();
		waitForRows("Brochures", "price-list.txt", "Projects", "showroom front.jpg", "Site Photos");
		assertTrue(server.served("showroom front.jpg").isFile());
		// a name without extension is shown whole and gets none
		Files.write(server.served("visitors").toPath(), "Tuesday: 3 visitors\n".getBytes("UTF-8"));
		AppHost.pullDown(browser.getView().findViewById(R.id.webdav_listContainer));
		waitForRows("Brochures", "price-list.txt", "Projects", "showroom front.jpg", "Site Photos", "visitors");
		titleButton("Edit");
		operation("visitors", R.id.webdav_fo_rename);
		rename = shownDialog(R.id.webdav_rename_input);
		name = (EditText) rename.findViewById(R.id.webdav_rename_input);
		// A name without a dot is offered whole, and the new name gets no extension.
		assertEquals("visitors", name.getText().toString());
		name.setText("guests");
		rename.findViewById(R.id.webdav_rename_ok).performClick();
		waitForRows("Brochures", "guests", "price-list.txt", "Projects", "showroom front.jpg", "Site Photos");

		// delete the folder after the question, which names it (DELETE)
		operation("Site Photos", R.id.webdav_fo_delete);
		// The delete question is an AlertDialog, recognised by its positive button, and its
		// message quotes the entry's name.
		AlertDialog question = (AlertDialog) shownDialog(android.R.id.button1);
		assertEquals("Delete \"Site Photos\"?", shadowOf(question).getMessage().toString());
		question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForRows("Brochures", "guests", "price-list.txt", "Projects", "showroom front.jpg");
		assertFalse(server.served("Site Photos").exists());
		// the first row at the root is an entry like any other
		operation("Brochures", R.id.webdav_fo_delete);
		((AlertDialog) shownDialog(android.R.id.button1)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForRows("guests", "price-list.txt", "Projects", "showroom front.jpg");
	}
}
