/*
 * Reads one WebDAV server configuration from XML with SAX into a single WebDAVConfiguration. Only
 * end tags whose full path starts with webdav/configuration are considered. Each matching tag with
 * non-empty text sets one field, and a repeated tag overwrites the earlier value.
 */
package de.almelor.project.android.CompanyInfo.WebDAV;

import de.almelor.lib.android.AlmeLor.XMLParser.PABaseXMLHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class WebDAVXMLHandler extends PABaseXMLHandler {

	private WebDAVConfiguration myConfiguration = new WebDAVConfiguration();
	
	public WebDAVXMLHandler() {
		super();
	}
	
	public WebDAVConfiguration getMyConfiguration() {
		return myConfiguration;
	}
	
	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		// Only delegates; all values are taken at end tags, once the text content is complete.
		super.startElement(namespaceURI, localName, qName, atts);
	}
	
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		
		if (currentPath.toLowerCase().startsWith("webdav/configuration") && myConfiguration != null) {
			
			if (currentPath.toLowerCase().endsWith("/allowmultipleserver") && currentPropertyContent.length() > 0) {
				// Only the exact text "0" gives false; any other non-empty text, such as "1" or
				// "no", gives true.
				myConfiguration.setAllowMultipleServer((currentPropertyContent.toString().equals("0") ? false : true));
			} else if (currentPath.toLowerCase().endsWith("/servername") && currentPropertyContent.length() > 0) {
				myConfiguration.setServerName(currentPropertyContent.toString());
			} else if (currentPath.toLowerCase().endsWith("/serverurl") && currentPropertyContent.length() > 0) {
				
				if (!currentPropertyContent.toString().endsWith("/"))
					myConfiguration.setServerURL(currentPropertyContent.toString());
				else
					myConfiguration.setServerURL(currentPropertyContent.toString().substring(0, (currentPropertyContent.toString().length() - 1)));
			} else if (currentPath.toLowerCase().endsWith("/webdavaccess") && currentPropertyContent.length() > 0) {
				// Non-numeric text throws NumberFormatException. Any integer is stored unchecked,
				// though the access enum defines only 1 and 2.
				myConfiguration.setWebDAVAccess(Integer.parseInt(currentPropertyContent.toString()));
			} else if (currentPath.toLowerCase().endsWith("/username") && currentPropertyContent.length() > 0) {
				myConfiguration.setUserName(currentPropertyContent.toString());
			} else if (currentPath.toLowerCase().endsWith("/password") && currentPropertyContent.length() > 0) {
				myConfiguration.setPassword(currentPropertyContent.toString());
			}									
		}
		
		// Runs after the field checks, so they see the path and text as they stand before the base
		// class processes the closing tag.
		super.endElement(namespaceURI, localName, qName);
	}
}
