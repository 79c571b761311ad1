/*
 * Drives the Reports tab in Robolectric, starting each test from the list that
 * ContactHost.openReports returns and from there opening a stored report or creating a new one.
 * The form is looked up again by its fragment tag on every use, and the helpers text and field
 * read its current view. A reload of the tab builds the form again, and earlier references would
 * then point at the old view. Outcomes are checked in three places: in files on the test server
 * through ContactHost.serverFile, in toasts through ShadowToast, and in the local ReportlistItem
 * table.
 */
package de.almelor.project.android.CompanyInfo.ReportList;

import static de.almelor.project.android.CompanyInfo.host.AppHost.withText;
import static de.almelor.project.android.CompanyInfo.host.ContactHost.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.IOException;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.almelor.lib.android.AlmeLor.BaseListView.PABaseListView;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;
import de.almelor.project.android.CompanyInfo.CompanyInfoStartActivity;
import de.almelor.project.android.CompanyInfo.Configuration.AppConfigurationItem;
import de.almelor.project.android.CompanyInfo.Contact.ContactActivity;
import de.almelor.project.android.CompanyInfo.Contact.ContactDialogFragment;
import de.almelor.project.android.CompanyInfo.ReportListDatabase.ReportlistItem;
import de.almelor.project.android.CompanyInfo.host.AppHost;
import de.almelor.project.android.CompanyInfo.host.ContactHost;
import de.calmero.project.android.smingo.calmero.R;

/** A report in the Reports tab: opened with its stored parts, saved and assigned, or sent. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportFormTest {

	/**
	 * The start activity that hosts the contact activity; the tests use it for screenshots, for
	 * the current app configuration and for sending broadcasts.
	 */
	private CompanyInfoStartActivity app;
	private ContactActivity reports;
	private ReportListFragment list;

	@Before
	public void openReportsTab() throws Exception {
		// Labels and toasts are matched by their English text, so the default locale must be
		// English before the tab is opened.
		Locale.setDefault(Locale.ENGLISH);
		list = ContactHost.openReports();
		// The list fragment's activity is the contact activity that holds the form's fragment
		// manager, and its parent is the start activity.
		reports = (ContactActivity) list.getActivity();
		app = (CompanyInfoStartActivity) reports.getParent();
	}

	private ContactDialogFragment form() {
		// This returns null until the dialog fragment has been added, which is why every wait
		// checks form() != null before it reads the view.
		return (ContactDialogFragment) reports.getSupportFragmentManager().findFragmentByTag(ContactDialogFragment.kFragmentTag);
	}

	private String text(String label) {
		// The labelled field must be an EditText, or the cast fails; the value is read fresh from
		// the form's current view.
		return ((EditText) field(form().getView(), label)).getText().toString();
	}

	private static boolean has(String path, String text) {
		// A read that throws counts as "not contained", so the check can be polled inside runUntil
		// until the server has written the file.
		try {
			return ContactHost.serverFile(path).contains(text);
		} catch (IOException e) {
			return false;
		}
	}

	private ContactDialogFragment newReport() {
		list.getView().findViewById(R.id.reportlist_newReport).performClick();
		// The form counts as ready once its "Company" label is shown, and the wait allows up to 10
		// seconds for this.
		assertTrue(AppHost.runUntil(() -> form() != null && form().getView() != null && withText(form().getView(), "Company") != null, 10000));
		return form();
	}

	/** Opens the list's report with the title; returns once its stored parts are in the form. */
	private void openReport(String title) {
		// The scan keeps the last row whose title matches. Using the adapter position as the child
		// index assumes the list is scrolled to its top.
		ListView rows = ((PABaseListView) list.getView().findViewById(R.id.reportlist_listContainer)).getListView();
		int position = -1;
		for (int i = 0; i < rows.getAdapter().getCount(); i++)
			if (((ReportlistItem) rows.getAdapter().getItem(i)).getTitle().equals(title))
				position = i;
		rows.performItemClick(rows.getChildAt(position), position, position);

		// the stored attributes, photo and business card are downloaded into the form
		assertTrue(AppHost.runUntil(() -> form() != null && form().getView() != null && withText(form().getView(), "Company") != null
				&& text("Company").equals(title), 20000));
		// The business card button carries the tag TRUE once its image has arrived, so waiting for
		// the tag waits for the last download.
		ImageButton card = field(form().getView(), "Business card");
		assertTrue(AppHost.runUntil(() -> Boolean.TRUE.equals(card.getTag()), 10000));
	}

	@Test
	public void openedReportShowsItsStoredPartsAndIsSavedAssignedToAColleague() throws Exception {
		openReport("Falkner Tool Hire");
		assertEquals("Quay Lane 4", text("Street"));
		// The first photo button carries the tag TRUE once the stored photo is loaded into it.
		assertEquals(Boolean.TRUE, ((View) form().getView().findViewById(R.id.contact_btnPhoto1)).getTag());
		System.out.println("screenshot: " + AppHost.screenshot(app.getWindow().getDecorView(), "report_form"));

		// Clicking "Visit" switches the form to its visit tab, which holds the quote checkbox and
		// the notes.
		withText(form().getView(), "Visit").performClick();
		// The checkbox is found through the row that holds the "Send a quote" label, not by its
		// own text.
		assertTrue(((CheckBox) ((View) withText(form().getView(), "Send a quote").getParent()).findViewById(R.id.contact_checkBox)).isChecked());
		assertEquals("3 cordless drills", text("Items for the quote"));
		ContactHost.type(reports, field(form().getView(), "Notes"), "Rents out tools to building sites. Wants a second visit.");

		// assigned to a colleague it can only be saved, and the server keeps it for him
		Spinner assign = assignSpinner(form().getView());
		// Selecting entry 2 assigns the report to another user, and the form then disables Send.
		// The saved report.txt records user 9 as owner and user 7 as the one who assigned it.
		assign.setSelection(2);
		assertTrue(AppHost.runUntil(() -> !withText(form().getView(), "Send").isEnabled(), 5000));
		withText(form().getView(), "Save").performClick();

		// Only report.txt is waited for. The attribute checks that follow read at once, so those
		// files must already be on the server when report.txt shows the new owner.
		assertTrue(AppHost.runUntil(() -> has("reports/15/report.txt", "userid=9\n"), 10000));
		assertTrue(has("reports/15/report.txt", "assignedfromuserid=7\n"));
		assertTrue(has("reports/15/attributes.json", "Wants a second visit."));
		assertTrue(has("reports/15/attributes.json", "\"PhotoMetaInfo\""));
		assertTrue(AppHost.runUntil(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()), 5000));
		// back in the list, which no longer holds the report
		assertTrue(AppHost.runUntil(() -> list.isVisible() && withText(list.getView(), "Nordlicht Bakery Supplies") != null
				&& withText(list.getView(), "Falkner Tool Hire") == null, 10000));
	}

	@Test
	public void assignedReportWhoseSaveFailsStaysOnTheDeviceAndInTheForm() throws Exception {
		openReport("Nordlicht Bakery Supplies");
		ContactHost.type(reports, field(form().getView(), "Street"), "Quay Lane 6");
		// assigned to a colleague, it is saved while the server is out of reach
		assignSpinner(form().getView()).setSelection(2);
		// The server is stopped after the assignment is chosen and before Save, so the upload of
		// the report's parts fails.
		AppHost.stopServer();

		withText(form().getView(), "Save").performClick();
		assertTrue(AppHost.runUntil(() -> "The picture could not be saved.".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// The test idles for half a second so that any later toast would replace the error, and
		// the next line proves that none came.
		AppHost.runUntil(() -> false, 500);
		assertEquals("The picture could not be saved.", ShadowToast.getTextOfLatestToast());
		assertTrue(form().isVisible());
		assertEquals("Quay Lane 6", text("Street"));
		// The report's row is still in the local database exactly once, so the failed save neither
		// deleted nor duplicated it.
		assertEquals(1, DatabaseUtils.queryNumEntries(CompanyInfoApplication.companyInfoDatabase, "ReportlistItem",
				"title = ?", new String[] { "Nordlicht Bakery Supplies" }));
	}

	@Test
	public void formWithoutPhotosOrBusinessCardOpensItsDatePickerAndTurnsToLandscape() throws Exception {
		// the editor drops the business card and the photos from the form
		try (AutoCloseable edited = AppHost.editServerFile("reportform.xml", xml -> xml.replaceAll(
				"<contactcontent>\\s*<title>STR_Report_(Businesscard|Photos)</title>[\\s\\S]*?</contactcontent>", ""))) {
			// The list is reopened inside the try so it loads the edited form while the edit
			// holds. A click listener on "new report" shows that the form configuration has been
			// loaded.
			list = ContactHost.openReports();
			reports = (ContactActivity) list.getActivity();
			assertTrue(AppHost.runUntil(() -> list.getView().findViewById(R.id.reportlist_newReport).hasOnClickListeners(), 10000));
		}
		newReport();
		withText(form().getView(), "Visit").performClick();
		field(form().getView(), "Date of visit").performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		assertTrue(picker != null && picker.isShowing() && picker.findViewById(R.id.datetimepicker_datepicker) != null);
		// Cancelling closes the picker without setting a date.
		picker.findViewById(R.id.datetimepicker_cancel).performClick();

		// the phone is turned
		RuntimeEnvironment.setQualifiers("+land");
		// setQualifiers does not pass the change to a running activity, so the test calls
		// onConfigurationChanged itself; the form must still be showing afterwards.
		reports.onConfigurationChanged(reports.getResources().getConfiguration());
		assertTrue(form().isVisible());
	}

	/** The spinner beside Save and Send that lists the users a report can be assigned to. */
	private static Spinner assignSpinner(View root) {
		// The search runs depth first and returns the first Spinner whose selected item is a
		// ContactUserItem. An empty spinner has no selected item and is skipped. If no such
		// spinner exists, the result is null.
		if (root instanceof Spinner && ((Spinner) root).getSelectedItem() instanceof de.almelor.project.android.CompanyInfo.Contact.ContactUserItem)
			return (Spinner) root;
		if (root instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
				Spinner found = assignSpinner(((android.view.ViewGroup) root).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void newReportIsSentAndListedAsSent() throws Exception {
		newReport();
		ContactHost.type(reports, field(form().getView(), "Company"), "Tannery Lane Workshop");
		ContactHost.type(reports, field(form().getView(), "Last name"), "Okafor");
		// The count taken before sending identifies the new submission. If it was 3, the report
		// must arrive as contact/4/fields.txt.
		int before = ContactHost.submissions();

		withText(form().getView(), "Send").performClick();
		assertTrue(AppHost.runUntil(() -> "Your request has been sent.".equals(ShadowToast.getTextOfLatestToast()), 20000));
		String received = ContactHost.serverFile("contact/" + ContactHost.submissions() + "/fields.txt");
		assertEquals(before + 1, ContactHost.submissions());
		// The company is sent under the field key Firmenname and also as the report's title, and
		// its attributes are sent as an uploaded file.
		assertTrue(received, received.contains("Firmenname: Tannery Lane Workshop\n"));
		assertTrue(received, received.contains("title: Tannery Lane Workshop\n"));
		assertTrue(received, received.contains("serializedAttributes[]: file "));

		// the list shows it among the sent reports
		reports.onBackPressed();
		assertTrue(AppHost.runUntil(() -> list.isVisible(), 5000));
		// The list shows only one category at a time, so the "Sent" filter must be chosen before
		// the new report can appear.
		withText(list.getView(), "Sent").performClick();
		assertTrue(AppHost.runUntil(() -> withText(list.getView(), "Tannery Lane Workshop") != null, 10000));
	}

	@Test
	public void newReportFormIsBuiltAgainWhenTheReportsTabIsReloaded() throws Exception {
		newReport();
		// the editor renames the second tab, and the app passes the newer configuration of the Reports tab on
		try (AutoCloseable edited = AppHost.editServerFile("reportform.xml", xml -> xml.replace("<title>Visit</title>", "<title>Visit report</title>"))) {
			// Only the tab bar item with id 13 is broadcast as changed, which makes the app pass
			// the new configuration to the Reports tab.
			for (AppConfigurationItem item : app.getCurrentAppConfiguration().getTabBarItems())
				if (item.getItemID() == 13)
					app.sendBroadcast(new Intent(CompanyInfoApplication.kBroadcastAppConfigurationChanged).putExtra("AppConfigurationItem", item));
			assertTrue(AppHost.runUntil(() -> withText(form().getView(), "Visit report") != null, 10000));
		}
		// After the rebuild the form still shows its first tab, with the Company field and the
		// Send button.
		assertTrue(withText(form().getView(), "Company").isShown());
		assertTrue(withText(form().getView(), "Send").isShown());
	}

	@Test
	public void emptyCompanyIsNamedAndNothingIsSent() throws Exception {
		newReport();
		int before = ContactHost.submissions();

		withText(form().getView(), "Send").performClick();
		// Nothing announces a send that did not happen, so the test idles half a second before
		// checking that no submission was added.
		AppHost.runUntil(() -> false, 500);

		// The message names the field by its key, Firmenname, not by its label.
		assertEquals("Please fill in the mandatory field \"Firmenname\".", ShadowToast.getTextOfLatestToast());
		assertEquals(before, ContactHost.submissions());
	}
}
