/*
 * Tests the Reports list fragment against the report data from the test server. It checks which
 * reports appear under the open and sent filters, the counter beside them, the plus button that
 * opens an empty form, and deleting a report by long press on both the server and the local
 * database. The @Before step opens the tab through ContactHost. rows and counter read the list's
 * current views on each call, since the adapter changes when the filter switches or a row is
 * deleted.
 */
package de.almelor.project.android.CompanyInfo.ReportList;

import static de.almelor.project.android.CompanyInfo.host.AppHost.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import de.almelor.lib.android.AlmeLor.BaseListView.PABaseListView;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;
import de.almelor.project.android.CompanyInfo.CompanyInfoStartActivity;
import de.almelor.project.android.CompanyInfo.Contact.ContactActivity;
import de.almelor.project.android.CompanyInfo.Contact.ContactDialogFragment;
import de.almelor.project.android.CompanyInfo.ReportListDatabase.ReportlistItem;
import de.almelor.project.android.CompanyInfo.host.AppHost;
import de.almelor.project.android.CompanyInfo.host.ContactHost;
import de.calmero.project.android.smingo.calmero.R;

/** The Reports tab: the user's reports from the replacement's listurl, open and sent. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportListTest {

	private CompanyInfoStartActivity app;
	private ContactActivity reports;
	private ReportListFragment list;

	@Before
	public void openReportsTab() throws Exception {
		// English locale, so labels such as "Sent" and the delete question's text match.
		Locale.setDefault(Locale.ENGLISH);
		list = ContactHost.openReports();
		reports = (ContactActivity) list.getActivity();
		app = (CompanyInfoStartActivity) reports.getParent();
	}

	private ListView rows() {
		// The rows are in the ListView wrapped by the PABaseListView container.
		return ((PABaseListView) list.getView().findViewById(R.id.reportlist_listContainer)).getListView();
	}

	private String counter() {
		return ((TextView) list.getView().findViewById(R.id.reportlist_reportCounter)).getText().toString();
	}

	@Test
	public void openAndSentReportsWithTheirCounterAndPlusOpensANewReport() throws Exception {
		// open reports: the own one and the one a colleague assigned, with who assigned it
		assertEquals(String.valueOf(rows().getAdapter().getCount()), counter());
		// The title's parent is the row, and its subtitle ends with the arrow and the name of the
		// colleague who assigned the report.
		View assigned = (View) withText(list.getView(), "Kestrel Joinery").getParent();
		assertTrue(((TextView) assigned.findViewById(R.id.reportlist_Subtitle)).getText().toString().endsWith("\u21d2 Jonas Berg"));
		// A sent report must not appear among the open ones.
		assertNull(withText(list.getView(), "Harbor Workshop Ltd"));
		System.out.println("screenshot: " + AppHost.screenshot(app.getWindow().getDecorView(), "reportlist"));

		withText(list.getView(), "Sent").performClick();
		assertTrue(AppHost.runUntil(() -> withText(list.getView(), "Harbor Workshop Ltd") != null, 5000));
		// In the Sent filter the open report disappears, so the filter replaces the list instead
		// of adding to it.
		assertNull(withText(list.getView(), "Nordlicht Bakery Supplies"));
		assertEquals(String.valueOf(rows().getAdapter().getCount()), counter());

		// "+" opens an empty report form with its tabs
		list.getView().findViewById(R.id.reportlist_newReport).performClick();
		ContactDialogFragment form = (ContactDialogFragment) reports.getSupportFragmentManager().findFragmentByTag(ContactDialogFragment.kFragmentTag);
		assertTrue(AppHost.runUntil(() -> form.getView() != null && withText(form.getView(), "Company") != null, 10000));
		assertNotNull(withText(form.getView(), "Visit"));
		// A new report starts with an empty Company field.
		assertEquals("", ((EditText) ContactHost.field(form.getView(), "Company")).getText().toString());
	}

	@Test
	public void longPressDeletesAnOpenReportOnTheServerAndOnTheDevice() throws Exception {
		// The count before deleting, used later to expect one row fewer: with 3 open reports the
		// counter must read 2.
		int before = rows().getAdapter().getCount();
		ListView rows = rows();
		int position = -1;
		for (int i = 0; i < rows.getAdapter().getCount(); i++)
			if (((ReportlistItem) rows.getAdapter().getItem(i)).getTitle().equals("Moorland Hardware"))
				position = i;
		// Fails early if the report is missing, instead of long-pressing at position -1.
		assertTrue(position >= 0);
		// the long press on the row
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(position), position, position);
		ShadowDialog.getLatestDialog().findViewById(R.id.reportlist_ro_delete).performClick();
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		// The confirmation names the report in quotes.
		assertEquals("Delete \"Moorland Hardware\"?", ((TextView) question.findViewById(android.R.id.message)).getText().toString());
		question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		assertTrue(AppHost.runUntil(() -> {
			try {
				// The server keeps report 14's file and marks it with deleted=1, so the test looks
				// for that marker, not a missing file.
				return ContactHost.serverFile("reports/14/report.txt").contains("deleted=1");
			} catch (java.io.IOException e) {
				return false;
			}
		}, 10000));
		assertTrue(AppHost.runUntil(() -> withText(list.getView(), "Moorland Hardware") == null, 10000));
		assertEquals(String.valueOf(before - 1), counter());
		// No row with that title may remain in the local ReportlistItem table.
		assertEquals(0, android.database.DatabaseUtils.queryNumEntries(CompanyInfoApplication.companyInfoDatabase, "ReportlistItem",
				"title = ?", new String[] { "Moorland Hardware" }));
		// The other open report must still be listed, so only the chosen report was removed.
		assertFalse(withText(list.getView(), "Nordlicht Bakery Supplies") == null);
	}
}
