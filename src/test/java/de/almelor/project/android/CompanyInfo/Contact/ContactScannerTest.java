/*
 * Checks that scanning a QR code that holds a vCard fills the contact fields of a report on tab
 * 13. The camera and its preview surface are shadowed, so the test can feed a frame of its own.
 * The flow is: open a new report, click the button next to the business card field to push the
 * scanner fragment, encode the vCard with ZXing into a grey-level frame, and hand that frame to
 * the scanner. Once the report form is visible again, each field is compared with the vCard's
 * values.
 */
package de.almelor.project.android.CompanyInfo.Contact;

import static de.almelor.project.android.CompanyInfo.host.ContactHost.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.almelor.project.android.CompanyInfo.CompanyInfoStartActivity;
import de.almelor.project.android.CompanyInfo.host.AppHost;
import de.almelor.project.android.CompanyInfo.host.ContactHost;
import de.almelor.project.android.CompanyInfo.host.ProductPortalHost;

/**
 * The QR button beside a report's business card: the scanner reads a vCard from the camera's
 * preview.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { ProductPortalHost.ShadowDeviceCamera.class, ProductPortalHost.ShadowCameraSurfaceView.class })
public class ContactScannerTest {

	// In the vCard's N line the last name comes before the first name, separated by a semicolon.
	// ADR holds post box, extended address, street, city, region, postcode and country in that
	// order, so street, city and postcode come from positions 3, 4 and 6. The two TEL lines differ
	// only in the FAX type, which decides whether the number goes to Phone or Fax.
	private static final String VCARD = "BEGIN:VCARD\nVERSION:3.0\nN:Lindqvist;Mara\nORG:Brightfield Tools Ltd\nTITLE:Sales Manager\n"
			+ "TEL;TYPE=WORK:+49 40 5550123\nTEL;TYPE=WORK;TYPE=FAX:+49 40 5550124\nEMAIL;TYPE=WORK:mara.lindqvist@brightfield.example\n"
			+ "ADR;TYPE=WORK:;;12 Harbor Road;Hamburg;;20457;Germany\nEND:VCARD";

	@Test
	public void qrCodeWithVCardFillsTheReportsContactFields() throws Exception {
		Locale.setDefault(Locale.ENGLISH);
		CompanyInfoStartActivity app = AppHost.startAtTabWithCamera(13);
		ContactDialogFragment form = ContactHost.newReport(app);
		// The report tab's activity is fetched from the local activity manager under the key ID_
		// plus the tab id.
		ContactActivity reports = (ContactActivity) app.getLocalActivityManager().getActivity("ID_13");

		// the QR button follows the business card
		View card = field(form.getView(), "Business card");
		ViewGroup row = (ViewGroup) card.getParent();
		// The QR button has no lookup of its own here; it is taken as the sibling directly after
		// the business card field in the same parent row.
		row.getChildAt(row.indexOfChild(card) + 1).performClick();
		ContactScannerFragment scanner = (ContactScannerFragment) reports.getSupportFragmentManager().findFragmentByTag(ContactScannerFragment.kFragmentTag);
		assertTrue(AppHost.runUntil(() -> scanner.getView() != null && scanner.isVisible(), 10000));
		System.out.println("screenshot: " + AppHost.screenshot(app.getWindow().getDecorView(), "contact_scanner"));

		// the camera looks at a QR code holding a vCard
		BitMatrix code = new QRCodeWriter().encode(VCARD, BarcodeFormat.QR_CODE, 300, 300);
		// The frame is a 640 by 480 array of grey levels, one byte per pixel, first filled with
		// white (0xff). The 300 by 300 code is centred: (640 − 300) / 2 = 170 columns from the
		// left and (480 − 300) / 2 = 90 rows from the top. Pixel (x, y) of the code lands at
		// row-major index (90 + y) * 640 + 170 + x; dark modules become 0 and the rest stay white.
		byte[] luminance = new byte[640 * 480];
		Arrays.fill(luminance, (byte) 0xff);
		for (int y = 0; y < 300; y++)
			for (int x = 0; x < 300; x++)
				luminance[(90 + y) * 640 + 170 + x] = code.get(x, y) ? 0 : (byte) 0xff;
		ContactHost.showFrame(scanner.getView(), luminance);

		// The scanner returns to the form on its own, so the test waits until the form is visible
		// and the Company field is no longer empty.
		assertTrue(AppHost.runUntil(() -> form.isVisible() && text(form, "Company").length() > 0, 10000));
		assertEquals("Brightfield Tools Ltd", text(form, "Company"));
		assertEquals("Mara", text(form, "First name"));
		assertEquals("Lindqvist", text(form, "Last name"));
		assertEquals("Sales Manager", text(form, "Position"));
		assertEquals("12 Harbor Road", text(form, "Street"));
		assertEquals("20457", text(form, "Postcode"));
		assertEquals("Hamburg", text(form, "City"));
		assertEquals("+49 40 5550123", text(form, "Phone"));
		assertEquals("+49 40 5550124", text(form, "Fax"));
		assertEquals("mara.lindqvist@brightfield.example", text(form, "E-mail"));
	}

	private static String text(ContactDialogFragment form, String label) {
		return ((EditText) field(form.getView(), label)).getText().toString();
	}
}
