package de.almelor.lib.android.AlmeLor.PACodeReader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The controller is instrumented so that Robolectric skips its System.loadLibrary("iconv").
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "de.almelor.lib.android.AlmeLor.PACodeReader.PACodeReaderViewController")
public class PACodeReaderViewControllerTest {

	private static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	@Test
	public void qrCodeWithVCardInPreviewFrameBecomesVCardItem() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		// The lib's labels and colours are not packaged yet: answer them by id.
		Resources base = app.getResources();
		final Resources labels = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
			@Override
			public String getString(int id) {
				return "label" + id;
			}

			@Override
			public int getColor(int id) {
				return 0;
			}
		};
		Context context = new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				return labels;
			}
		};
		PACodeReaderViewController controller = new PACodeReaderViewController(context, false);
		final int[] scanned = { -1 };
		controller.setListener(result -> scanned[0] = result);

		// A 640x480 NV21 preview frame: white luminance with the QR code, then the chroma plane.
		BitMatrix code = new QRCodeWriter().encode("BEGIN:VCARD\nN:Doe;John\nORG:Example Ltd\nTEL;CELL:+49 170 2\nEND:VCARD",
				BarcodeFormat.QR_CODE, 300, 300);
		byte[] frame = new byte[640 * 480 * 3 / 2];
		Arrays.fill(frame, (byte) 0xff);
		Arrays.fill(frame, 640 * 480, frame.length, (byte) 128);
		for (int y = 0; y < 300; y++) {
			for (int x = 0; x < 300; x++) {
				frame[(90 + y) * 640 + 170 + x] = code.get(x, y) ? 0 : (byte) 0xff;
			}
		}
		// The camera hands the frame to the preview callback (Robolectric's preview has no surface).
		((Camera.PreviewCallback) field(controller, "previewCb")).onPreviewFrame(frame, (Camera) field(controller, "myCamera"));

		assertEquals(1, scanned[0]);
		PACodeReaderVCardItem item = (PACodeReaderVCardItem) controller.getItemForLayout();
		assertEquals("Doe", item.getLastName());
		assertEquals("Example Ltd", item.getOrganization());
		assertEquals("+49 170 2", item.getMyPhoneItems().get(0).getPhoneNumber());
	}
}
