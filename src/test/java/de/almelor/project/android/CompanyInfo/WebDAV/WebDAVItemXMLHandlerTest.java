package de.almelor.project.android.CompanyInfo.WebDAV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebDAVItemXMLHandlerTest {

	private static String response(String href, String props) {
		return "<D:response><D:href>" + href + "</D:href><D:propstat><D:prop>" + props
				+ "</D:prop><D:status>HTTP/1.1 200 OK</D:status></D:propstat></D:response>";
	}

	@Test
	public void propfindReplyBecomesSortedItemsWithTheListedCollectionFirst() throws Exception {
		String folder = "<D:resourcetype><D:collection/></D:resourcetype>";
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><D:multistatus xmlns:D=\"DAV:\">"
				+ response("/docs/zeta.pdf", "<D:resourcetype/><D:getcontenttype>application/pdf</D:getcontenttype>"
						+ "<D:getcontentlength>2048</D:getcontentlength><D:getlastmodified>Sat, 14 Dec 2024 10:05:00 GMT</D:getlastmodified>")
				+ response("/docs/Alpha/", folder)
				+ response("/docs/", folder)
				+ "</D:multistatus>";
		WebDAVItemXMLHandler handler = new WebDAVItemXMLHandler();
		SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
		List<WebDAVItem> items = handler.getMyWebDAVItemList();
		Collections.sort(items);

		assertEquals(3, items.size());
		assertEquals("/docs/", items.get(0).getPath());
		assertTrue(items.get(0).isFolder());
		assertEquals("/docs/Alpha/", items.get(1).getPath());
		WebDAVItem file = items.get(2);
		assertEquals("/docs/zeta.pdf", file.getPath());
		assertFalse(file.isFolder());
		assertEquals("application/pdf", file.getContentType());
		assertEquals(2048, file.getContentLength());
		assertEquals(new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(new Date(1734170700000L)), file.getLastModified());
	}
}
