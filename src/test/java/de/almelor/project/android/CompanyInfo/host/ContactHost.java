/*
 * Drives the contact and report screens from a test and stands in for what lies outside the app.
 * It reaches the Reports tab's activity by its "ID_13" id and waits for views by polling
 * AppHost.runUntil. It answers camera and gallery intents by taking the next started intent and
 * sending a result back, and it feeds one preview frame to the opened camera. It reads what the
 * content server's replacement stored in the folder picked by the port in firstCallURL. Each
 * answer must come after the app has started its intent, because each one takes the next intent
 * queued.
 */
package de.almelor.project.android.CompanyInfo.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import contentserver.ContactEndpoints;
import de.almelor.project.android.CompanyInfo.CompanyInfoStartActivity;
import de.almelor.project.android.CompanyInfo.Contact.ContactActivity;
import de.almelor.project.android.CompanyInfo.Contact.ContactDialogFragment;
import de.almelor.project.android.CompanyInfo.ReportList.ReportListFragment;
import de.calmero.project.android.smingo.calmero.R;

/**
 * The host's part for the contact form, the reports, the scanner and the settings: a phone with a
 * camera and a gallery app that answer the app's intents, a camera preview that hands the app
 * frames, and what the content server's replacement received.
 */
public final class ContactHost {

	private ContactHost() {
	}


	/** Starts the app at the Reports tab; returns its list once it shows the user's open reports. */
	public static ReportListFragment openReports() throws Exception {
		// Tab 13 is the one reportList finds as "ID_13", so both must name the same tab. The wait
		// of up to 20000 ms ends once the list's view holds the report's text.
		ReportListFragment list = reportList(AppHost.startAtTabWithCamera(13));
		assertTrue(AppHost.runUntil(() -> AppHost.withText(list.getView(), "Nordlicht Bakery Supplies") != null, 20000));
		return list;
	}

	private static ReportListFragment reportList(CompanyInfoStartActivity app) {
		// The tab host keeps each tab's activity in its LocalActivityManager under "ID_" plus the
		// tab id. The list fragment sits in that activity under its own tag.
		ContactActivity reports = (ContactActivity) app.getLocalActivityManager().getActivity("ID_13");
		return (ReportListFragment) reports.getSupportFragmentManager().findFragmentByTag(ReportListFragment.kFragmentTag);
	}

	/** The Reports tab's "+" opens an empty report form; returns it once its business card field shows. */
	public static ContactDialogFragment newReport(CompanyInfoStartActivity app) {
		ContactActivity reports = (ContactActivity) app.getLocalActivityManager().getActivity("ID_13");
		ReportListFragment list = reportList(app);
		// the button takes taps once the contact configuration has arrived
		assertTrue(AppHost.runUntil(() -> list.getView() != null && list.getView().findViewById(R.id.reportlist_newReport).isShown()
				&& list.getView().findViewById(R.id.reportlist_newReport).hasOnClickListeners(), 20000));
		// The click must come after the wait above, or it can hit a button with no listener yet.
		// The form is then looked up by its tag in the same activity's fragment manager and
		// awaited for up to 10000 ms.
		list.getView().findViewById(R.id.reportlist_newReport).performClick();
		ContactDialogFragment form = (ContactDialogFragment) reports.getSupportFragmentManager().findFragmentByTag(ContactDialogFragment.kFragmentTag);
		assertTrue(AppHost.runUntil(() -> form.getView() != null && AppHost.withText(form.getView(), "Business card") != null, 10000));
		return form;
	}

	/** A picture as a camera or the gallery keeps it: a JPEG of a coloured field with a dark box. */
	public static byte[] picture(int width, int height, int color) {
		// The dark box covers the middle third in each direction: for 300x300 it spans 100 to 200
		// on both axes. The JPEG is written at quality 85.
		Bitmap scene = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(scene);
		canvas.drawColor(color);
		Paint paint = new Paint();
		paint.setColor(0xFF303030);
		canvas.drawRect(width / 3f, height / 3f, width * 2 / 3f, height * 2 / 3f, paint);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		scene.compress(Bitmap.CompressFormat.JPEG, 85, out);
		return out.toByteArray();
	}

	/**
	 * The camera app: takes the ACTION_IMAGE_CAPTURE intent the activity started, writes the picture
	 * where the intent asks (EXTRA_OUTPUT) and returns RESULT_OK to the activity.
	 */
	public static File answerCamera(Activity activity, byte[] jpeg) throws IOException {
		// getNextStartedActivity removes the oldest intent the app started that has not been taken
		// yet. So the app must have started the capture before this call, and a second call sees
		// the intent after it.
		Intent capture = shadowOf((Application) AppHost.context()).getNextStartedActivity();
		assertNotNull("no camera intent", capture);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The target file comes from the path of the EXTRA_OUTPUT URI, and its parent folders are
		// made first. The result carries no data, so the activity has to read the picture from
		// that file.
		File output = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		output.getParentFile().mkdirs();
		Files.write(output.toPath(), jpeg);
		shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
		return output;
	}

	/** The gallery app: the person picks the picture; the result is its media URI, which the device's MediaStore resolves. */
	public static void answerGallery(Activity activity, byte[] jpeg) throws IOException {
		Intent pick = shadowOf((Application) AppHost.context()).getNextStartedActivity();
		assertNotNull("no gallery intent", pick);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File file = File.createTempFile("gallery", ".jpg");
		Files.write(file.toPath(), jpeg);
		// install empties the shared image map, so only this picture is known, under id 1. The URI
		// built below ends in that id, which DeviceMedia.query maps back to the temp file.
		PlacesHost.DeviceMedia.install();
		PlacesHost.DeviceMedia.images.put(1L, file);
		Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.INTERNAL_CONTENT_URI, 1);
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
	}

	/**
	 * The camera's preview below root: the phone creates and lays out the preview surface (the app's
	 * surface callbacks start the preview) and the camera hands the app one NV21 frame of 640x480
	 * with the luminance given.
	 */
	public static void showFrame(View root, byte[] luminance640x480) {
		// Only the first SurfaceView in the tree is driven, and the assertion fails when there is
		// none.
		List<SurfaceView> surfaces = AppHost.all(root, SurfaceView.class);
		assertFalse("no camera preview on screen", surfaces.isEmpty());
		SurfaceView surface = surfaces.get(0);
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(surface)).getFakeSurfaceHolder();
		// Every registered callback gets surfaceCreated before the size change to 640x480 with
		// format 0.
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceCreated(holder);
		holder.emitSurfaceChanged(0, 640, 480);
		// NV21 holds a full luminance plane plus a half-size interleaved chroma plane: 640*480 =
		// 307200 luminance bytes and 153600 chroma bytes, 460800 in all. The input therefore needs
		// at least 307200 bytes.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		System.arraycopy(luminance640x480, 0, frame, 0, 640 * 480);
		// Chroma 128 carries no colour, so the frame is grey. The frame goes to the preview
		// callback of the camera that ProductPortalHost.ShadowDeviceCamera holds as opened, so the
		// app must have opened one first.
		java.util.Arrays.fill(frame, 640 * 480, frame.length, (byte) 128);
		((ShadowCamera) Shadow.extract(ProductPortalHost.ShadowDeviceCamera.opened)).invokePreviewCallback(frame);
	}

	/** Where the replacement keeps what it received (submissions, reports, access log). */
	public static File serverState() {
		// The folder is chosen by the port of the app's firstCallURL resource.
		return ContactEndpoints.stateDir(Uri.parse(AppHost.context().getString(R.string.firstCallURL)).getPort());
	}

	/** A file the replacement kept, as text ("" if it has none). */
	public static String serverFile(String path) throws IOException {
		File file = new File(serverState(), path);
		// A missing path or a folder reads as "", so a check for absent content gets no exception.
		return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
	}

	/** The numbers of the contact submissions the replacement kept so far. */
	public static int submissions() {
		// Every entry directly under "contact" counts as one submission. list() gives null while
		// the folder does not exist, which counts as 0.
		String[] dirs = new File(serverState(), "contact").list();
		return dirs == null ? 0 : dirs.length;
	}

	/**
	 * A person types into a field: it takes the focus (which the phone reports as the activity's
	 * current focus), then the text.
	 */
	public static void type(Activity activity, android.widget.EditText field, String text) {
		field.requestFocus();
		// setCurrentFocus makes the activity's getCurrentFocus return the field. The text is set
		// last, so whatever reacts to it finds the field already focused.
		shadowOf(activity).setCurrentFocus(field);
		field.setText(text);
	}

	/** The form's control a person finds under a label: the view that follows the label's text. */
	@SuppressWarnings("unchecked")
	public static <T extends View> T field(View root, String label) {
		// The label and its control must share a parent ViewGroup, with the control as the very
		// next child. getChildAt gives null past the last child. A control of another type than T
		// fails with ClassCastException where the caller uses it.
		View shown = AppHost.withText(root, label);
		assertNotNull("no label " + label, shown);
		ViewGroup parent = (ViewGroup) shown.getParent();
		return (T) parent.getChildAt(parent.indexOfChild(shown) + 1);
	}
}
