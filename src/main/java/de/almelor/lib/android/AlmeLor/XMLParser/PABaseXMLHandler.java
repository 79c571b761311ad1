/*
 * SAX handler that tracks the parser's position. startElement adds the element's name to
 * currentPath, and the name without its prefix to currentLocalPath; it also starts a new text
 * buffer and copies the attributes. characters appends text to that buffer, and endElement removes
 * the last segment from both paths.
 */
package de.almelor.lib.android.AlmeLor.XMLParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base of every XML handler: keeps the path of the open elements, the text of the current element
 * and the attributes of the element just started. Subclasses call super.startElement first and
 * super.endElement last, so currentPath names the element in both.
 */
public class PABaseXMLHandler extends DefaultHandler {

	// element qNames from the root joined by "/", e.g. "data/firstcall"
	protected String currentPath = "";
	// the same path without namespace prefixes, e.g. "multistatus/response"
	protected String currentLocalPath = "";
	protected StringBuilder currentPropertyContent = new StringBuilder();
	protected Attributes currentElementAttributes = new AttributesImpl();

	public PABaseXMLHandler() {
		super();
	}

	public void setCurrentElementAttributes(Attributes attributes) {
		// The parser may reuse its Attributes object after startElement returns, so a copy is
		// kept.
		this.currentElementAttributes = new AttributesImpl(attributes);
	}

	public void setCurrentPropertyContent(StringBuilder currentPropertyContent) {
		this.currentPropertyContent = currentPropertyContent;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		currentPath = currentPath.length() > 0 ? currentPath + "/" + qName : qName;
		// Drops everything up to the first colon, so "D:response" becomes "response"; without a
		// colon indexOf gives −1 and the whole name stays.
		String name = qName.substring(qName.indexOf(':') + 1);
		currentLocalPath = currentLocalPath.length() > 0 ? currentLocalPath + "/" + name : name;
		// A new buffer starts at every element start, so at endElement it holds the text since the
		// most recent element began, and a parent's own text before a child is not kept.
		currentPropertyContent = new StringBuilder();
		setCurrentElementAttributes(attributes);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// "data/firstcall" becomes "data". At the root lastIndexOf gives −1, which is clamped to
		// 0, so the path becomes empty.
		currentPath = currentPath.substring(0, Math.max(currentPath.lastIndexOf('/'), 0));
		currentLocalPath = currentLocalPath.substring(0, Math.max(currentLocalPath.lastIndexOf('/'), 0));
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// The parser may deliver one text in several pieces, and appending joins them.
		currentPropertyContent.append(ch, start, length);
	}
}
