/*
 * Parses two report-list XML documents with ReportListXMLHandler through a SAX parser and checks
 * the rows it leaves in an in-memory SQLite database. report builds one report element, and parse
 * runs a fresh handler over a whole document. The test must point
 * CompanyInfoApplication.companyInfoDatabase at the database and create its table before the first
 * parse, because the handler and ReportlistItemDBHelper both work on that static field.
 */
package de.almelor.project.android.CompanyInfo.ReportList;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;
import de.almelor.project.android.CompanyInfo.ReportListDatabase.ReportlistItem;
import de.almelor.project.android.CompanyInfo.ReportListDatabase.ReportlistItemDBHelper;

import java.io.ByteArrayInputStream;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReportListXMLHandlerTest {

	/**
	 * sendtimestamp, userid and assignedfromuserid are the same for every report; extra is placed
	 * inside the element after them, so an empty string adds nothing and a caller can add optional
	 * elements such as deleted or serializedattributesurl.
	 */
	private static String report(int id, String title, int timestamp, String extra) {
		return "<report><id>" + id + "</id><title>" + title + "</title><timestamp>" + timestamp + "</timestamp>"
				+ "<sendtimestamp>-1</sendtimestamp><userid>3</userid><assignedfromuserid>9</assignedfromuserid>" + extra + "</report>";
	}

	private static void parse(String xml) throws Exception {
		SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), new ReportListXMLHandler());
	}

	@Test
	public void storesReportsUpdatesThemAndRemovesDeletedOnes() throws Exception {
		// A null path gives a database that lives only in memory, so each run starts with no rows.
		CompanyInfoApplication.companyInfoDatabase = SQLiteDatabase.create(null);
		ReportlistItemDBHelper.onCreate(CompanyInfoApplication.companyInfoDatabase);

		parse("<reportlist>" + report(11, "Visit", 100, "") + report(12, "Fair", 101, "") + "</reportlist>");
		// In the second load, report 11 returns with a new title, timestamp 102 and a URL, and
		// report 12 returns flagged as deleted with timestamp 103.
		parse("<reportlist>" + report(11, "Visit 2", 102, "<serializedattributesurl>http://127.0.0.1/a/11</serializedattributesurl>") + report(12, "Fair", 103, "<deleted>1</deleted>") + "</reportlist>");

		List<Long> ids = ReportlistItemDBHelper.getSentDatabaseIDs();
		// Exactly one row means report 12 was removed and report 11 was updated in place rather
		// than stored a second time.
		assertEquals(1, ids.size());
		ReportlistItem item = ReportlistItemDBHelper.getReportlistItemForDatabaseID(ids.get(0));
		assertEquals(11, item.getId());
		assertEquals("Visit 2", item.getTitle());
		assertEquals("http://127.0.0.1/a/11", item.getSerializedAttributeURL());
		assertEquals(9, item.getAssignedFromUserID());
		// The expected 102 comes from the kept report, not the 103 carried by the deleted one.
		assertEquals(102, ReportlistItemDBHelper.getLastTimestamp());
	}
}
