/*
 * Feeds contact form XML through a SAX parser with ContactXMLHandler and checks the
 * ContactConfiguration the handler builds. One test uses a tabbed form with assigned users and
 * sends the result through Java serialization before checking it. The other test uses a flat form
 * and checks that a Check field keeps its items and the nested field of its first item.
 */
package de.almelor.project.android.CompanyInfo.Contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactXMLHandlerTest {

	/**
	 * A Check field with two items: the first item holds a nested TextBox field, and the second
	 * item holds only a key and a title.
	 */
	private static final String CHECK_WITH_NESTED = "<contactcontent><title>Interest</title><name>interest</name><type>Check</type><items>"
			+ "<item><key>k1</key><title>Brochure</title><contactcontents><contactcontent><name>address</name><type>TextBox</type></contactcontent></contactcontents></item>"
			+ "<item><key>k2</key><title>Call</title></item></items></contactcontent>";

	private static ContactConfiguration parse(String xml) throws Exception {
		ContactXMLHandler handler = new ContactXMLHandler();
		// The handler collects the configuration while SAX calls it back, so the result is read
		// from the handler after parsing ends.
		SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
		return handler.getCurrentContactConfiguration();
	}

	@Test
	public void tabbedFormWithUsersSurvivesSerialization() throws Exception {
		ContactConfiguration config = parse("<contactconfiguration><contacttype>Report</contacttype>"
				+ "<assignusers><user><userid>7</userid><name>Anna</name></user></assignusers>"
				+ "<tabs><tab><title>Person</title><contactcontents><contactcontent><name>Firmenname</name><type>Text</type></contactcontent></contactcontents></tab>"
				+ "<tab><title>Topics</title><contactcontents>" + CHECK_WITH_NESTED + "</contactcontents></tab></tabs></contactconfiguration>");

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The configuration is written to bytes and read back, so every check below runs on the
		// deserialized copy.
		new ObjectOutputStream(bytes).writeObject(config);
		config = (ContactConfiguration) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();

		// Because the form declares tabs, the configuration reports that it uses them.
		assertTrue(config.isUsingTabs());
		// The user item's toString gives the user's name, and getUserID gives the numeric id from
		// the XML.
		assertEquals("Anna", config.getMyContactUserItemList().get(0).toString());
		assertEquals(7, config.getMyContactUserItemList().get(0).getUserID());
		List<ContactContentTabItem> tabs = config.getMyContactContentTabItemList();
		assertEquals("Topics", tabs.get(1).getTitle());
		assertEquals("Firmenname", tabs.get(0).getMyContactContent().get(0).getName());
		// Reaches the first item of the Check field: tab 1, then its first content, then the first
		// entry of that content's item list.
		ContactContentCheckItem brochure = (ContactContentCheckItem) tabs.get(1).getMyContactContent().get(0).getContentItems().get(0);
		assertEquals("address", brochure.getMyContactContentList().get(0).getName());
	}

	@Test
	public void flatFormWithNestedCheckFieldsKeepsItsContents() throws Exception {
		ContactConfiguration config = parse("<contactconfiguration><contactcontents>" + CHECK_WITH_NESTED
				+ "<contactcontent><name>email</name><type>Text</type></contactcontent></contactcontents></contactconfiguration>");

		List<ContactContent> contents = config.getContactContents();
		assertEquals(2, contents.size());
		assertEquals("email", contents.get(1).getName());
		List<Object> items = contents.get(0).getContentItems();
		assertEquals(2, items.size());
		assertEquals("Call", ((ContactContentCheckItem) items.get(1)).getTitle());
		List<ContactContent> nested = ((ContactContentCheckItem) items.get(0)).getMyContactContentList();
		// The nested field's type is mapped to the TextBox constant of ContactContent.
		assertEquals(ContactContent.ContactContentType_TextBox, nested.get(0).getContentType());
	}
}
