/*
 * Feeds vCard and MeCard text to createVCard and reads back what it parsed: name parts,
 * organization, phones, mails, websites and address parts.
 */
package de.almelor.lib.android.AlmeLor.PACodeReader;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.almelor.lib.android.AlmeLor.PACodeReader.PACodeReaderVCardItem.DetailsType;
import de.almelor.lib.android.AlmeLor.PACodeReader.PACodeReaderVCardItem.PhoneType;

@RunWith(RobolectricTestRunner.class)
public class PACodeReaderVCardItemTest {

	@Test
	public void vCardFillsNameCompanyPhonesAndAddress() {
		PACodeReaderVCardItem item = new PACodeReaderVCardItem();
		// Lines are separated by CRLF. N splits on semicolons into last, first and middle name.
		// ADR follows the vCard order of post box, extended address, street, city, region, postal
		// code and country, so the two empty leading parts come before the street.
		item.createVCard("BEGIN:VCARD\r\nN:Doe;John;Paul\r\nORG:Example Ltd\r\nTITLE:Manager\r\n"
				+ "TEL;TYPE=WORK;TYPE=FAX:+49 30 1\r\nTEL;CELL:+49 170 2\r\nEMAIL;INTERNET:john@example.org\r\n"
				+ "URL:http://example.org\r\nADR;WORK:;;Main St 1;Berlin;;10115;Germany\r\nEND:VCARD");

		assertEquals("Doe", item.getLastName());
		assertEquals("John", item.getFirstName());
		assertEquals("Paul", item.getMiddleName());
		assertEquals("Example Ltd", item.getOrganization());
		assertEquals(2, item.getMyPhoneItems().size());
		// Phones keep input order. The first TEL carries both WORK and FAX types, so it becomes a
		// fax with work details; the CELL line becomes a mobile.
		assertEquals(PhoneType.PhoneType_Fax, item.getMyPhoneItems().get(0).getPhoneType());
		assertEquals(DetailsType.DetailsType_Work, item.getMyPhoneItems().get(0).getDetailsType());
		assertEquals(PhoneType.PhoneType_Mobile, item.getMyPhoneItems().get(1).getPhoneType());
		assertEquals("john@example.org", item.getMyEmailItems().get(0).geteMailAdress());
		assertEquals("http://example.org", item.getMyWebsiteItems().get(0).getWebsiteAddress());
		assertEquals("Main St 1", item.getMyAddressItems().get(0).getStreet());
		assertEquals("10115", item.getMyAddressItems().get(0).getZipCode());
		assertEquals("Germany", item.getMyAddressItems().get(0).getCountry());
	}

	@Test
	public void vCardHttpsUrlKeepsTheWholeAddress() {
		PACodeReaderVCardItem item = new PACodeReaderVCardItem();
		// The URL value contains its own colon after the scheme, and the whole value, scheme and
		// path included, must come back.
		item.createVCard("BEGIN:VCARD\r\nN:Doe;John\r\nURL:https://example.com/team\r\nEND:VCARD");

		assertEquals("https://example.com/team", item.getMyWebsiteItems().get(0).getWebsiteAddress());
	}

	@Test
	public void meCardSplitsStructuredValuesOnCommas() {
		PACodeReaderVCardItem item = new PACodeReaderVCardItem();
		// With the MECARD prefix, structured values split on commas, so N:Doe,John yields last
		// name Doe and first name John; a single line feed separates the fields.
		item.createVCard("MECARD:N:Doe,John\nTEL:0301234");

		assertEquals("Doe", item.getLastName());
		assertEquals("John", item.getFirstName());
		assertEquals("0301234", item.getMyPhoneItems().get(0).getPhoneNumber());
	}
}
