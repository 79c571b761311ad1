/*
 * Checks that the location XML handler writes parsed entries into the in-memory SQLite table by
 * type, deletes entries flagged for deletion, and skips entries no newer than the timestamp it is
 * given. The test runs two parse passes over one database, and the second pass is handed the
 * highest timestamp the first pass stored.
 */
package de.almelor.project.android.CompanyInfo.Database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;

import java.io.ByteArrayInputStream;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationsXMLHandlerTest {

	/**
	 * Builds one location element with fixed coordinates and company "C" plus the id, and inserts
	 * extra before the closing tag; for example, location(3, 0, 6, "<delete>1</delete>") yields id
	 * 3, type 0, timestamp 6 and a delete flag.
	 */
	private static String location(int id, int type, int timestamp, String extra) {
		return "<location><id>" + id + "</id><latitude>48.1</latitude><longitude>11.5</longitude><company>C" + id
				+ "</company><locationtype>" + type + "</locationtype><timestamp>" + timestamp + "</timestamp>" + extra + "</location>";
	}

	/**
	 * A new handler is used for each pass, so the only state carried between passes is the
	 * database; dbTimestamp sets the handler's notion of what is already stored.
	 */
	private static void parse(String xml, int dbTimestamp) throws Exception {
		LocationsXMLHandler handler = new LocationsXMLHandler();
		handler.setConfigurationTimestamp(dbTimestamp);
		SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
	}

	@Test
	public void storesLocationsByTypeAndDeletesThoseMarkedDelete() throws Exception {
		// The handler and the helper both work through this static field, so it must hold an
		// opened, created table before any parse.
		CompanyInfoApplication.companyInfoDatabase = SQLiteDatabase.create(null);
		LocationItemDBHelper.onCreate(CompanyInfoApplication.companyInfoDatabase);

		parse("<locations>" + location(1, 0, 5, "") + location(2, 2, 5, "") + location(3, 0, 5, "") + "</locations>", 0);
		// The first pass stored timestamp 5 everywhere, so id 3 (timestamp 6) is newer and its
		// delete flag removes it, while id 1 (timestamp 5) is expected to be skipped, leaving its
		// city unset.
		parse("<locations>" + location(3, 0, 6, "<delete>1</delete>") + location(1, 0, 5, "<city>Skipped</city>") + "</locations>",
				LocationItemDBHelper.getMaxLocationItemTimestamp());

		// Only id 1 should remain of type 0 and only id 2 of type 2, which these two queries split
		// by location type.
		List<LocationItem> locations = LocationItemDBHelper.getLocationItems(LocationItem.LocationType_Location);
		assertEquals(1, locations.size());
		assertEquals(1, locations.get(0).getLocationID());
		assertEquals("C1", locations.get(0).getCompany());
		assertNull(locations.get(0).getCity());
		assertEquals(48.1, locations.get(0).getGeoPoint().latitude, 1e-9);
		List<LocationItem> addresses = LocationItemDBHelper.getLocationItems(LocationItem.LocationType_Address);
		assertEquals(1, addresses.size());
		assertEquals(2, addresses.get(0).getLocationID());
	}
}
