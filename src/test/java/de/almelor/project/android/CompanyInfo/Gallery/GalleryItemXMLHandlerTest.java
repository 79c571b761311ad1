package de.almelor.project.android.CompanyInfo.Gallery;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GalleryItemXMLHandlerTest {

	@Test
	public void prefixedImagesAreFoundThroughTheLocalPath() throws Exception {
		String xml = "<g:gallery xmlns:g=\"urn:gallery\"><g:images>"
				+ "<g:image><title>First</title></g:image><g:image><title>Second</title></g:image>"
				+ "</g:images></g:gallery>";
		GalleryItemXMLHandler handler = new GalleryItemXMLHandler();
		SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);

		assertEquals(2, handler.getMyGalleryItemList().size());
		assertEquals("Second", handler.getMyGalleryItemList().get(1).getTitle());
	}
}
