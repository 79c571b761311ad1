/*
 * Drives the Contact tab of the running app under Robolectric and checks both ends of a
 * submission: what the person sees (toasts, dialogs, field contents) and what the server side
 * stored, read through ContactHost.serverFile and counted with ContactHost.submissions(). Every
 * test starts from openContactTab, which opens tab 6 with a camera available and waits until the
 * form fragment has built its fields. Fields are then found by their visible label, filled through
 * ContactHost, and the form is sent with its Send button. The three tests differ only in what they
 * fill and in which answer they expect.
 */
package de.almelor.project.android.CompanyInfo.Contact;

import static de.almelor.project.android.CompanyInfo.host.AppHost.withText;
import static de.almelor.project.android.CompanyInfo.host.ContactHost.field;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.almelor.project.android.CompanyInfo.CompanyInfoStartActivity;
import de.almelor.project.android.CompanyInfo.host.AppHost;
import de.almelor.project.android.CompanyInfo.host.ContactHost;
import de.almelor.project.android.CompanyInfo.host.PlacesHost;
import de.calmero.project.android.smingo.calmero.R;

/** The Contact tab: the form from contact.xml, sent to the replacement's contacturl. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactTest {

	/**
	 * Set anew before each test by openContactTab. The form fragment lives inside the contact
	 * activity, which is itself one of the start activity's embedded tab activities.
	 */
	private CompanyInfoStartActivity app;
	private ContactActivity contact;
	private ContactDialogFragment form;

	@Before
	public void openContactTab() throws Exception {
		// The labels, toasts and server messages compared below are the English texts, so the
		// default locale is fixed before the app starts.
		Locale.setDefault(Locale.ENGLISH);
		app = AppHost.startAtTabWithCamera(6);
		// The tab's activity is looked up under "ID_" plus the same tab number passed to
		// startAtTabWithCamera.
		contact = (ContactActivity) app.getLocalActivityManager().getActivity("ID_6");
		form = (ContactDialogFragment) contact.getSupportFragmentManager().findFragmentByTag(ContactDialogFragment.kFragmentTag);
		// The form's fields appear only after its content has loaded, so the test waits up to 20
		// seconds for the message label. If the label never appears, the assert fails the setup.
		assertTrue(AppHost.runUntil(() -> withText(form.getView(), "Your message") != null, 20000));
	}

	/**
	 * Routes typing through ContactHost, with the activity passed along with the field.
	 */
	private void type(EditText field, String text) {
		ContactHost.type(contact, field, text);
	}

	/**
	 * Fills the fields the sending tests need. The topic spinner is set by position (2), and the
	 * first test expects that choice to reach the server as "topic: service".
	 */
	private void fillRequiredFields() {
		type(field(form.getView(), "Your name"), "Rika Sommer");
		type(field(form.getView(), "E-mail"), "rika.sommer@mail.example");
		((Spinner) field(form.getView(), "Topic")).setSelection(2);
		type(field(form.getView(), "Your message"), "Please send me an offer for two tool walls.");
	}

	@Test
	public void formWithDateAndPhotosReachesTheServerAndKeepsTheSavedFields() throws Exception {
		fillRequiredFields();
		type(field(form.getView(), "Phone"), "+49 40 5550177");
		// an option with a nested field: ticking it shows its date, which the date and time dialog fills
		((View) withText(form.getView(), "Call me back").getParent()).performClick();
		field(form.getView(), "Preferred date").performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		// The condition is never true, so this just runs the main loop for 200 ms to let the
		// picker dialog settle. The return value is ignored.
		AppHost.runUntil(() -> false, 200);
		((DatePicker) picker.findViewById(R.id.datetimepicker_datepicker)).updateDate(2026, 4, 20);
		// Switches the dialog from its date page to its time page before the hour and minute are
		// set.
		picker.findViewById(R.id.datetimepicker_switch).performClick();
		TimePicker time = picker.findViewById(R.id.datetimepicker_timepicker);
		time.setHour(14);
		time.setMinute(30);
		// DatePicker counts months from zero, so month index 4 shows as "05" in the dd.MM.yyyy
		// HH:mm text asserted next.
		picker.findViewById(R.id.datetimepicker_ok).performClick();
		assertEquals("20.05.2026 14:30", ((EditText) field(form.getView(), "Preferred date")).getText().toString());

		// photo 1 from the camera, photo 2 from the gallery: a large picture asks for its size
		ImageButton photo1 = form.getView().findViewById(R.id.contact_btnPhoto1);
		photo1.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_takePhoto).performClick();
		ContactHost.answerCamera(contact, ContactHost.picture(640, 480, 0xFF7FA7C9));
		// A tag of TRUE marks a photo button that holds a picture. After sending, the same button
		// reads FALSE again.
		assertEquals(Boolean.TRUE, photo1.getTag());
		ImageButton photo2 = form.getView().findViewById(R.id.contact_btnPhoto2);
		photo2.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pickPhoto).performClick();
		// This picture is much larger than the 640×480 camera shot. Only this one is expected to
		// bring up the size dialog.
		byte[] gallery = ContactHost.picture(1600, 1200, 0xFFC9A77F);
		ContactHost.answerGallery(contact, gallery);
		// The size dialog may open after some background work, so the test waits until the latest
		// dialog both has the half-quality button and is showing.
		assertTrue(AppHost.runUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_halfQuality) != null
				&& ShadowDialog.getLatestDialog().isShowing(), 10000));
		Button half = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_halfQuality);
		// Checks only the start of the button text, leaving the rest of its wording free.
		assertTrue(half.getText().toString().startsWith("Medium"));
		half.performClick();
		assertEquals(Boolean.TRUE, photo2.getTag());
		// the picture in the person's gallery stays as it was
		assertArrayEquals(gallery, java.nio.file.Files.readAllBytes(PlacesHost.DeviceMedia.images.get(1L).toPath()));
		// Scrolls the form down so the screenshot also shows the lower fields and the photo
		// buttons.
		form.getView().findViewById(R.id.contact_scrollView).scrollTo(0, 600);
		System.out.println("screenshot: " + AppHost.screenshot(app.getWindow().getDecorView(), "contact_form"));

		withText(form.getView(), "Send").performClick();
		// A sent form is confirmed by a toast. The test waits up to 20 seconds for the network
		// round trip.
		assertTrue(AppHost.runUntil(() -> "Your request has been sent.".equals(ShadowToast.getTextOfLatestToast()), 20000));

		// the server checked the hash and kept the fields and both pictures
		String received = ContactHost.serverFile("contact/" + ContactHost.submissions() + "/fields.txt");
		// The whole received text is the failure message, so a missing field shows what did
		// arrive.
		assertTrue(received, received.contains("name: Rika Sommer\n"));
		assertTrue(received, received.contains("topic: service\n"));
		assertTrue(received, received.contains("interest: callback\n"));
		assertTrue(received, received.contains("callback date: 20.05.2026 14:30\n"));
		// Splitting around N markers gives N+1 pieces, so subtracting one counts the uploaded
		// files. Two files means both photos reached the server.
		assertEquals(2, received.split("fileupload\\[\\]: file ").length - 1);
		// the fields marked savecontent stay for next time, the others are cleared
		assertEquals("Rika Sommer", ((EditText) field(form.getView(), "Your name")).getText().toString());
		// The message field has no saved content, so it comes back empty after sending.
		assertEquals("", ((EditText) field(form.getView(), "Your message")).getText().toString());
		// The check box is reached through the option's row, the same parent that was clicked to
		// tick it.
		assertFalse(((CheckBox) ((View) withText(form.getView(), "Call me back").getParent()).findViewById(R.id.contact_checkBox)).isChecked());
		assertEquals(Boolean.FALSE, photo1.getTag());
		// the downloaded form is kept for the tab's item
		assertTrue(new java.io.File(contact.getFilesDir(), "Contact_6.ser").isFile());
	}

	@Test
	public void sameRequestAgainShowsTheServersMessage() throws Exception {
		fillRequiredFields();
		withText(form.getView(), "Send").performClick();
		// The first send must succeed before the same request is sent again.
		assertTrue(AppHost.runUntil(() -> "Your request has been sent.".equals(ShadowToast.getTextOfLatestToast()), 20000));

		// name and e-mail were kept; the same topic and message again
		((Spinner) field(form.getView(), "Topic")).setSelection(2);
		// Retypes the message cleared by the first send, so the second request matches the first.
		type(field(form.getView(), "Your message"), "Please send me an offer for two tool walls.");
		withText(form.getView(), "Send").performClick();

		// The server's refusal arrives as an alert dialog. The condition checks both that the
		// dialog is showing and that it shows the expected message text.
		assertTrue(AppHost.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing() && shownMessage().equals("This request has already been received."), 20000));
		// A refused request leaves the message in place, unlike a successful send, which clears
		// it.
		assertEquals("Please send me an offer for two tool walls.", ((EditText) field(form.getView(), "Your message")).getText().toString());
	}

	/**
	 * Returns an empty string when the alert has no message view. That lets the wait condition
	 * above compare safely on every poll.
	 */
	private static String shownMessage() {
		TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
		return message == null ? "" : message.getText().toString();
	}

	@Test
	public void emptyMandatoryFieldIsNamedAndNothingIsSent() throws Exception {
		// The submission count before sending. Comparing it afterwards proves nothing reached the
		// server.
		int before = ContactHost.submissions();
		fillRequiredFields();
		type(field(form.getView(), "Your message"), "");

		withText(form.getView(), "Send").performClick();
		// Runs the loop for 500 ms with no condition, giving any request time to go out before the
		// count is compared.
		AppHost.runUntil(() -> false, 500);

		// The toast names the field by its internal name "message", not by its label "Your
		// message".
		assertEquals("Please fill in the mandatory field \"message\".", ShadowToast.getTextOfLatestToast());
		assertEquals(before, ContactHost.submissions());
	}
}
