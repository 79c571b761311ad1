/*
 * Checks that the first-call XML handler keeps a parsed item only when its hash element matches an
 * MD5 of the item's fields wrapped in the app's hash phrase, and yields null otherwise. parse
 * wraps fixed field values and a chosen hash in XML and runs it through a SAX parser with the
 * handler.
 */
package de.almelor.lib.android.AlmeLor.FirstCall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.almelor.lib.android.AlmeLor.Helper.PAHelper;

@RunWith(RobolectricTestRunner.class)
public class PAFirstCallXMLHandlerTest {

	private static PAFirstCallItem parse(String hash) throws Exception {
		String xml = "<data><firstcall><App_ShortName>demo</App_ShortName><App_ForceClose>false</App_ForceClose>"
				+ "<App_ConfigurationURL>http://127.0.0.1/config.xml</App_ConfigurationURL><App_Message>hi</App_Message>"
				+ "<App_DeviceDBID>7</App_DeviceDBID><hash>" + hash + "</hash></firstcall></data>";
		PAFirstCallXMLHandler handler = new PAFirstCallXMLHandler();
		SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
		return handler.getCurrentFirstCallItem();
	}

	private static String md5(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
		// Signum 1 makes the digest a positive number, and %032x pads it to 32 hex digits, so a
		// digest whose first byte is below 0x10 keeps its leading zero.
		return String.format("%032x", new BigInteger(1, d));
	}

	@Test
	public void firstCallIsKeptOnlyWhenItsHashMatches() throws Exception {
		String phrase = PAHelper.getHashPhrase();
		// The hashed text is the phrase, then the short name, force-close flag, configuration URL
		// and message joined by underscores, then the phrase again; the device id is not part of
		// it.
		String hash = md5(phrase + "_demo_false_http://127.0.0.1/config.xml_hi_" + phrase);

		PAFirstCallItem item = parse(hash);
		assertEquals("http://127.0.0.1/config.xml", item.getAppConfigurationURL());
		assertEquals(7, item.getDeviceDBID());

		assertNull(parse(md5("something else")));
	}
}
