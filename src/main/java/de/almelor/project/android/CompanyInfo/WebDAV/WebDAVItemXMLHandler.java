/*
 * Turns a WebDAV multistatus response, parsed with SAX, into a list of WebDAVItem objects. Each
 * response element starts a new item and appends it to the list. End events for href, name or
 * displayname, content type, length, last-modified and collection then fill the most recent item.
 * The base handler supplies the current element path and the text buffer. This handler runs its
 * own checks before handing each event to the base class.
 */
package de.almelor.project.android.CompanyInfo.WebDAV;

import de.almelor.lib.android.AlmeLor.WebDAV.PAWebDAVUtils;
import de.almelor.lib.android.AlmeLor.XMLParser.PABaseXMLHandler;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class WebDAVItemXMLHandler extends PABaseXMLHandler {

	/**
	 * Items appear in document order, one per response element, and the getter returns this same
	 * list rather than a copy.
	 */
	private List<WebDAVItem> myWebDAVItemList = new ArrayList<WebDAVItem>();
	private WebDAVItem myWebDAVItem;
	
	public WebDAVItemXMLHandler() {
		super();
	}
	
	public List<WebDAVItem> getMyWebDAVItemList() {
		return this.myWebDAVItemList;
	}
	
	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		super.startElement(namespaceURI, localName, qName, atts);
		
		// The exact relative path, compared case-insensitively, must match, so response elements
		// nested at other depths do not start items.
		if (currentLocalPath.equalsIgnoreCase("multistatus/response")) {
			myWebDAVItem = new WebDAVItem();
			myWebDAVItemList.add(myWebDAVItem);
		}
	}
	
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		
		if (currentLocalPath.toLowerCase().endsWith("/href") && currentPropertyContent.length() > 0) {
			
			if (!currentPropertyContent.toString().toLowerCase().startsWith("http://") && !currentPropertyContent.toString().toLowerCase().startsWith("https://")) {
				// The uri doesn't start with an absolute path
				if (currentPropertyContent.toString().endsWith("/"))
					// The item is a folder
					myWebDAVItem.setPath(currentPropertyContent.toString().substring(0, currentPropertyContent.toString().lastIndexOf("/")));
				else
					// The item is a file
					myWebDAVItem.setPath(currentPropertyContent.toString());
			} else {
				// The uri starts with an absolute path
				if (currentPropertyContent.toString().endsWith("/"))
					// The item is a folder
					myWebDAVItem.setPath(currentPropertyContent.toString().substring(currentPropertyContent.toString().lastIndexOf("/", currentPropertyContent.toString().lastIndexOf("/") - 1), currentPropertyContent.toString().lastIndexOf("/")));
				else
					// The item is a file
					myWebDAVItem.setPath(currentPropertyContent.toString().substring(currentPropertyContent.toString().lastIndexOf("/")));
			}

		} else if ((currentLocalPath.toLowerCase().endsWith("/name") || currentLocalPath.toLowerCase().endsWith("/displayname")) && currentPropertyContent.length() > 0) {
			myWebDAVItem.setName(currentPropertyContent.toString());
		} else if (currentLocalPath.toLowerCase().endsWith("/getcontenttype") && currentPropertyContent.length() > 0) {
			myWebDAVItem.setContentType(currentPropertyContent.toString());
		} else if (currentLocalPath.toLowerCase().endsWith("/getcontentlength") && currentPropertyContent.length() > 0) {
			// Non-numeric length text makes Long.parseLong throw NumberFormatException, which ends
			// the parse.
			myWebDAVItem.setContentLength(Long.parseLong(currentPropertyContent.toString()));
		} else if (currentLocalPath.toLowerCase().endsWith("/getlastmodified") && currentPropertyContent.length() > 0) {
			myWebDAVItem.setLastModified(PAWebDAVUtils.parseDate(currentPropertyContent.toString()));
		} else if(currentLocalPath.toLowerCase().endsWith("/collection")) {
			// The item is a folder
			myWebDAVItem.setPath(myWebDAVItem.getPath() + "/");
			// Together with the slash appended just above, this makes folder paths end in "/". It
			// expects the href of the same response to have been handled before its collection
			// element.
			myWebDAVItem.setFolder(true);
		}									
		// Called after the checks, so they see the path and text as they stand before the base
		// class processes the closing tag.
		super.endElement(namespaceURI, localName, qName);
	}
}
