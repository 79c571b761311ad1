/*
 * Uses a report form in tab 13 to check how a business-card photo is handled: its text ends up in
 * the form's contact fields, and the form stays usable when the server cannot be reached.
 * takeCardPhoto sets the shared fields and leaves the camera app waiting for an answer. Each test
 * then answers the camera through ContactHost, either with a real card image from the test
 * resources or with a plain generated picture. Fields are read by label through the text helper.
 */
package de.almelor.project.android.CompanyInfo.OCR;

import static de.almelor.project.android.CompanyInfo.host.ContactHost.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ImageButton;

import java.io.InputStream;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import de.almelor.project.android.CompanyInfo.CompanyInfoStartActivity;
import de.almelor.project.android.CompanyInfo.Contact.ContactActivity;
import de.almelor.project.android.CompanyInfo.Contact.ContactDialogFragment;
import de.almelor.project.android.CompanyInfo.host.AppHost;
import de.almelor.project.android.CompanyInfo.host.ContactHost;
import de.calmero.project.android.smingo.calmero.R;

/** A business card photographed in a report form is read by the replacement's ocrurl (tesseract). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OCRTest {
	/**
	 * Set by takeCardPhoto, which both tests call before anything else.
	 */
	private CompanyInfoStartActivity app;
	private ContactDialogFragment form;
	private ContactActivity reports;
	private ImageButton card;

	/** Opens a new report and starts the camera app for its business card. */
	private void takeCardPhoto() throws Exception {
		Locale.setDefault(Locale.ENGLISH);
		app = AppHost.startAtTabWithCamera(13);
		// A report is a new form created through ContactHost. Its fragment comes back directly,
		// while the activity is looked up under the tab's id.
		form = ContactHost.newReport(app);
		reports = (ContactActivity) app.getLocalActivityManager().getActivity("ID_13");
		card = field(form.getView(), "Business card");
		card.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_takePhoto).performClick();
	}

	@Test
	public void businessCardPhotoFillsTheContactFields() throws Exception {
		// the card is photographed with the camera app
		takeCardPhoto();
		// Loaded from the test classpath so the OCR step works on a real photograph of a card.
		byte[] picture;
		try (InputStream in = OCRTest.class.getResourceAsStream("/businesscard.jpg")) {
			picture = in.readAllBytes();
		}
		ContactHost.answerCamera(reports, picture);

		// Waits only on the e-mail field, for up to 60 seconds. The other fields are asserted
		// right after without waiting, so they must already be filled by the time the e-mail is.
		assertTrue(AppHost.runUntil(() -> text(form, "E-mail").length() > 0, 60000));
		assertEquals("Brightfield Tools Ltd", text(form, "Company"));
		assertEquals("Mara Lindqvist", text(form, "First name"));
		assertEquals("Sales Manager", text(form, "Position"));
		assertEquals("12 Harbor Road, 20457 Hamburg", text(form, "Street"));
		assertEquals("+49 40 5550123", text(form, "Phone"));
		assertEquals("+49 40 5550124", text(form, "Fax"));
		assertEquals("mara.lindqvist@brightfield.example", text(form, "E-mail"));
		// TRUE marks that the card button now holds the photo.
		assertEquals(Boolean.TRUE, card.getTag());
		System.out.println("screenshot: " + AppHost.screenshot(app.getWindow().getDecorView(), "report_ocr"));
	}

	@Test
	public void businessCardPhotoWithoutTheOcrServerLeavesTheFormUsable() throws Exception {
		takeCardPhoto();
		// the card is photographed while the server is out of reach: the upload's progress closes
		AppHost.stopServer();
		ContactHost.answerCamera(reports, ContactHost.picture(640, 480, 0xFFF0F0F0));
		// The latest dialog at this point is taken to be the upload's progress dialog. The test
		// waits for it to close.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(AppHost.runUntil(() -> !progress.isShowing(), 20000));

		// the card takes taps again
		card.performClick();
		// Tapping the card again must open the photo choice dialog, proving the button was not
		// left disabled by the failed upload.
		assertTrue(ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_takePhoto) != null);
	}

	/**
	 * Assumes the labelled field is an EditText and returns its current text.
	 */
	private static String text(ContactDialogFragment form, String label) {
		return ((EditText) field(form.getView(), label)).getText().toString();
	}
}
