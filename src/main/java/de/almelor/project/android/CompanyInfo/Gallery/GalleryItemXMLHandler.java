/*
 * Parses gallery XML through SAX into a list of GalleryItem objects plus phone and tablet
 * thumbnail sizes. startElement opens the list at gallery/images and appends a new item at each
 * gallery/images/image. endElement sends non-empty element text to the size fields or to the
 * current item by the suffix of the path. The path and text buffers come from the base handler.
 */
package de.almelor.project.android.CompanyInfo.Gallery;

import de.almelor.lib.android.AlmeLor.XMLParser.PABaseXMLHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GalleryItemXMLHandler extends PABaseXMLHandler {

	private List<GalleryItem> myGalleryItemList;
	private GalleryItem myGalleryItem;
	private int phonesize;
	private int tabletsize;

	public List<GalleryItem> getMyGalleryItemList() {
		return myGalleryItemList;
	}

	/**
	 * Returns 0 for a size element missing from the XML; ImageAdapter then uses its 100 dp
	 * default.
	 */
	public int getSize(boolean isTablet) {
		return (isTablet == false ? phonesize : tabletsize);
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attrs) throws SAXException {
		super.startElement(uri, localName, qName, attrs);
		// The list is recreated at every gallery/images element, so a later such element drops
		// items parsed before it; image elements outside it find no list to add to.
		if (currentLocalPath.equalsIgnoreCase("gallery/images")) {
			myGalleryItemList = new ArrayList<GalleryItem>();
		} else if (currentLocalPath.equalsIgnoreCase("gallery/images/image")) {
			myGalleryItem = new GalleryItem();
			myGalleryItemList.add(myGalleryItem);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		// Empty text is skipped, so an empty element leaves the earlier value in place. Title and
		// URL elements fill whichever item was opened most recently.
		if (currentPath.toLowerCase(Locale.getDefault()).endsWith(
				"/phonesize") == true
				&& currentPropertyContent.length() > 0) {
			// Non-numeric size text makes parseInt throw NumberFormatException, which ends the
			// parse.
			phonesize = Integer.parseInt(currentPropertyContent.toString());
		} else if (currentPath.toLowerCase(Locale.getDefault()).endsWith(
				"/tabletsize") == true
				&& currentPropertyContent.length() > 0) {
			tabletsize = Integer.parseInt(currentPropertyContent.toString());
		} else if (currentPath.toLowerCase(Locale.getDefault()).endsWith(
				"/title") == true
				&& currentPropertyContent.length() > 0) {
			myGalleryItem.setTitle(currentPropertyContent.toString());
		} else if (currentPath.toLowerCase(Locale.getDefault()).endsWith(
				"/thumbnailurl") == true
				&& currentPropertyContent.length() > 0) {
			myGalleryItem.setImageThumbnailURL(currentPropertyContent.toString());
		} else if (currentPath.toLowerCase(Locale.getDefault()).endsWith(
				"/url") == true
				&& currentPropertyContent.length() > 0) {
			myGalleryItem.setImageURL(currentPropertyContent.toString());
		}
		super.endElement(uri, localName, qName);
	}

}
