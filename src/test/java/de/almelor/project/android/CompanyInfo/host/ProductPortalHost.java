/*
 * Test helpers that play the phone and the user in Robolectric tests of the product portal. Two
 * shadows replace the camera and the preview's SurfaceView, so the app can open the camera, take a
 * picture and get a preview surface without hardware. The static methods act as the user: they
 * press back, tap views and list rows, read shown texts and list rows, and feed a QR or bar code
 * straight into the scanner's preview callback. Taps and camera frames then call AppHost.runUntil
 * with a condition that never holds, so the test goes on only after the full limit.
 */
package de.almelor.project.android.CompanyInfo.host;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN8Writer;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import de.calmero.project.android.smingo.calmero.R;

/**
 * The host's part for the product portal: a phone with a camera (its preview frames, the picture
 * behind its shutter, the preview's surface), and the app as a person uses it (started at a tab,
 * taps, the back key, lists read as they are shown).
 */
public final class ProductPortalHost {

	private ProductPortalHost() {
	}

	/**
	 * The device's camera: Robolectric's camera with a picture behind its shutter. The picture is a
	 * JPEG of the scene in front of the lens (a grey-green field with a dark box), as a phone's
	 * camera hands it to the picture callback. It remembers the camera the app opened, whose preview
	 * hands the app frames.
	 */
	@Implements(Camera.class)
	public static class ShadowDeviceCamera extends ShadowCamera {
		/**
		 * This field is static, so all shadow instances share it, and each open replaces the
		 * camera kept from the one before.
		 */
		static Camera opened;

		@RealObject
		private Camera camera;

		@Implementation
		protected static Camera open() {
			opened = ShadowCamera.open();
			return opened;
		}

		@Implementation
		@Override
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			// The shutter callback runs first and the JPEG callback second; the raw callback is
			// never called.
			if (shutter != null)
				shutter.onShutter();
			if (jpeg != null)
				jpeg.onPictureTaken(picture(), camera);
		}

		private static byte[] picture() {
			// This is a 640x480 field with a dark 200x160 box centred in it (x 220 to 420, y 160
			// to 320), compressed as JPEG at quality 90. Each call builds a new picture.
			Bitmap scene = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(scene);
			canvas.drawColor(0xFF8FA88F);
			Paint paint = new Paint();
			paint.setColor(Color.DKGRAY);
			canvas.drawRect(220, 160, 420, 320, paint);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			scene.compress(Bitmap.CompressFormat.JPEG, 90, out);
			return out.toByteArray();
		}
	}

	/**
	 * The camera's preview on the screen: a SurfaceView whose holder has a surface once it is on
	 * screen. The device shows the camera's picture in the preview's surface itself; the view draws
	 * nothing there (Robolectric's native graphics would cut a hole for the surface in a way that
	 * stops the test's JVM).
	 */
	@Implements(SurfaceView.class)
	public static class ShadowCameraSurfaceView extends ShadowSurfaceView {
		private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
			private final Surface surface = ReflectionHelpers.callConstructor(Surface.class);

			@Override
			public Surface getSurface() {
				return surface;
			}
		};

		@Implementation
		@Override
		protected SurfaceHolder getHolder() {
			return holder;
		}

		/**
		 * This returns the same holder as getHolder, so Robolectric's fake-holder calls and the
		 * app's calls reach one holder, whose single Surface was built once by reflection.
		 */
		@Override
		public FakeSurfaceHolder getFakeSurfaceHolder() {
			return holder;
		}

		@Implementation
		protected void draw(Canvas canvas) {
		}

		@Implementation
		protected void dispatchDraw(Canvas canvas) {
		}
	}


	/** The back key as the phone sends it to the activity on screen. */
	public static void back(android.app.Activity activity) {
		// Both key events are needed: Activity starts tracking back on key down and calls
		// onBackPressed only on the matching key up.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** The texts of all shown text views below root. */
	public static List<String> texts(View root) {
		List<String> texts = new ArrayList<>();
		for (TextView t : AppHost.all(root, TextView.class))
			texts.add(t.getText().toString());
		return texts;
	}

	/** A tap: the view's click, as a finger's tap ends. */
	public static void tap(View view) {
		assertTrue("not shown: " + view, view != null && view.isShown());
		view.performClick();
		// The condition never holds, so this always waits AppHost.runUntil's full limit of 200.
		AppHost.runUntil(() -> false, 200);
	}

	/**
	 * The names and section letters of the rows the list shows, top to bottom, also of those it
	 * shows only when scrolled down.
	 */
	public static List<String> rows(ListView list, int... textIds) {
		List<String> shown = new ArrayList<>();
		if (!list.isShown())
			return shown;
		for (int i = 0; i < list.getCount(); i++) {
			// Each row is built fresh from the adapter with no recycled view, so rows off screen
			// are read too. Within a row, texts follow the order of textIds, not the layout: with
			// ids (name, letter), a row holding both adds its name and then its letter, and a row
			// holding neither adds nothing.
			List<TextView> texts = AppHost.all(list.getAdapter().getView(i, null, list), TextView.class);
			for (int id : textIds)
				for (TextView text : texts)
					if (text.getId() == id)
						shown.add(text.getText().toString());
		}
		return shown;
	}

	/** The list's row that shows this text, on the screen: a finger scrolls the list to a row beyond its edge first. */
	public static View row(ListView list, String text) {
		int position = -1;
		// This takes the first row whose built view shows the text.
		for (int i = 0; i < list.getCount() && position < 0; i++)
			if (AppHost.withText(list.getAdapter().getView(i, null, list), text) != null)
				position = i;
		assertTrue("no row " + text + " in " + texts(list), position >= 0);
		// The list scrolls by half its height at a time. Because the tests are >= and <=, a row on
		// the first or last visible position, which may be only partly shown, is moved too. Each
		// loop stops once the list can't scroll further that way.
		while (position >= list.getLastVisiblePosition() && list.canScrollList(1))
			list.scrollListBy(list.getHeight() / 2);
		while (position <= list.getFirstVisiblePosition() && list.canScrollList(-1))
			list.scrollListBy(-list.getHeight() / 2);
		// List children start at the first visible position, so the adapter position becomes a
		// child index.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** A tap on the list's row that shows this text. */
	public static void tapRow(ListView list, String text) {
		View row = row(list, text);
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		AppHost.runUntil(() -> false, 200);
	}

	/**
	 * The camera hands the scanner a preview frame (640x480 NV21, as Robolectric's camera is set up)
	 * in which it sees the code: what the phone's camera delivers while the scanner is held over it.
	 */
	public static void showToCamera(Object scannerFragment, BitMatrix code) {
		// An NV21 frame for 640x480 holds 307200 luma bytes and then 153600 chroma bytes. Luma 255
		// makes the frame white, and chroma 128 keeps it free of colour.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		Arrays.fill(frame, (byte) 0xff);
		Arrays.fill(frame, 640 * 480, frame.length, (byte) 128);
		// This centres the code, which must fit in 640x480. A 300x300 QR code starts at x 170, y
		// 90; the 400x160 bar code starts at x 120, y 160.
		int left = (640 - code.getWidth()) / 2;
		int top = (480 - code.getHeight()) / 2;
		for (int y = 0; y < code.getHeight(); y++)
			for (int x = 0; x < code.getWidth(); x++)
				frame[(top + y) * 640 + left + x] = code.get(x, y) ? 0 : (byte) 0xff;
		// These fields are reached by name through reflection, so renaming myController, previewCb
		// or myCamera breaks this helper.
		Object controller = ReflectionHelpers.getField(scannerFragment, "myController");
		Camera.PreviewCallback camera = ReflectionHelpers.getField(controller, "previewCb");
		camera.onPreviewFrame(frame, ReflectionHelpers.<Camera>getField(controller, "myCamera"));
		AppHost.runUntil(() -> false, 300);
	}

	/** A QR code with the text. */
	public static BitMatrix qrCode(String text) throws Exception {
		return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
	}

	/** An EAN-8 bar code of the digits. */
	public static BitMatrix barcode(String ean8) throws Exception {
		return new EAN8Writer().encode(ean8, BarcodeFormat.EAN_8, 400, 160);
	}

	/** The content server's replacement's address, as the app's configuration gets it ("{base}"). */
	public static String serverBase() {
		Uri firstCall = Uri.parse(AppHost.context().getString(R.string.firstCallURL));
		// Only the scheme, host and port of firstCallURL are kept; the path and query are dropped.
		// If the URL names no port, Uri.getPort gives -1, and -1 ends the string.
		return firstCall.getScheme() + "://" + firstCall.getHost() + ":" + firstCall.getPort();
	}
}
