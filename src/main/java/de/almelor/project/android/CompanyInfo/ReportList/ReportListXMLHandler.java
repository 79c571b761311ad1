/*
 * Parses report-list XML with SAX into ReportlistItem objects and writes each one to the database
 * when the document ends. The base handler tracks the current element path and its text;
 * startElement creates the list at the root and a new item for each report, and endElement copies
 * each known child element's text into the latest item. getReportlistItemList returns the parsed
 * list, or null if no reportlist root was seen.
 */
package de.almelor.project.android.CompanyInfo.ReportList;

import de.almelor.lib.android.AlmeLor.XMLParser.PABaseXMLHandler;
import de.almelor.project.android.CompanyInfo.ReportListDatabase.ReportlistItem;
import de.almelor.project.android.CompanyInfo.ReportListDatabase.ReportlistItemDBHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ReportListXMLHandler extends PABaseXMLHandler {
	/**
	 * Created on the reportlist element; report elements seen before it are dropped.
	 */
	private List<ReportlistItem> myReportlistItemList;
	/**
	 * Item being filled; child values always go to the most recently opened report.
	 */
	private ReportlistItem myReportlistItem;

	public ReportListXMLHandler() {
		super();
	}

	public List<ReportlistItem> getReportlistItemList() {
		return myReportlistItemList;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// super runs first so currentPath already includes the element being opened.
		super.startElement(uri, localName, qName, attributes);
		// Path match ignores case; a second reportlist element would replace the list with a new
		// empty one.
		if (currentPath.equalsIgnoreCase("reportlist")) {
			this.myReportlistItemList = new ArrayList<ReportlistItem>();
		} else if (currentPath.equalsIgnoreCase("reportlist/report")) {
			if (this.myReportlistItemList != null) {
				// The item is added before its children are parsed, so it is kept even if no child
				// values arrive.
				this.myReportlistItem = new ReportlistItem();
				this.myReportlistItemList.add(this.myReportlistItem);
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Fields are copied before calling super, while currentPath still ends with the element
		// being closed.
		if (this.myReportlistItem != null && currentPath.toLowerCase(Locale.getDefault()).startsWith("reportlist/report")) {
			// The leading slash keeps suffixes apart: a path ending in /sendtimestamp does not
			// match /timestamp, nor /assignedfromuserid match /userid. Empty content is skipped,
			// leaving that field at its default; non-numeric text in a numeric field makes
			// Integer.parseInt throw NumberFormatException out of the handler.
			if (currentPath.toLowerCase(Locale.getDefault()).endsWith("/id") && this.currentPropertyContent.length() > 0) {
				this.myReportlistItem.setId(Integer.parseInt(this.currentPropertyContent.toString()));
			} else if (currentPath.toLowerCase(Locale.getDefault()).endsWith("/title") && this.currentPropertyContent.length() > 0) {
				this.myReportlistItem.setTitle(this.currentPropertyContent.toString());
			} else if (currentPath.toLowerCase(Locale.getDefault()).endsWith("/timestamp") && this.currentPropertyContent.length() > 0) {
				this.myReportlistItem.setTimestamp(Integer.parseInt(this.currentPropertyContent.toString()));
			} else if (currentPath.toLowerCase(Locale.getDefault()).endsWith("/serializedattributesurl") && this.currentPropertyContent.length() > 0) {
				this.myReportlistItem.setSerializedAttributeURL(this.currentPropertyContent.toString());
			} else if (currentPath.toLowerCase(Locale.getDefault()).endsWith("/serializedphotosurl") && this.currentPropertyContent.length() > 0) {
				this.myReportlistItem.setSerializedFotoURL(this.currentPropertyContent.toString());
			} else if (currentPath.toLowerCase(Locale.getDefault()).endsWith("/serializedbusinesscardurl") && this.currentPropertyContent.length() > 0) {
				this.myReportlistItem.setSerializedBusinessCardURL(this.currentPropertyContent.toString());
			} else if (currentPath.toLowerCase(Locale.getDefault()).endsWith("/userid") && this.currentPropertyContent.length() > 0) {
				this.myReportlistItem.setUserID(Integer.parseInt(this.currentPropertyContent.toString()));
			} else if (currentPath.toLowerCase(Locale.getDefault()).endsWith("/deleted") && this.currentPropertyContent.length() > 0) {
				// Any non-zero number, such as 2 or -1, marks the item deleted.
				this.myReportlistItem.setDeleted(Integer.parseInt(this.currentPropertyContent.toString()) == 0 ? false : true);
			} else if (currentPath.toLowerCase(Locale.getDefault()).endsWith("/assignedfromuserid") && this.currentPropertyContent.length() > 0) {
				this.myReportlistItem.setAssignedFromUserID(Integer.parseInt(this.currentPropertyContent.toString()));
			} else if (currentPath.toLowerCase(Locale.getDefault()).endsWith("/sendtimestamp") && this.currentPropertyContent.length() > 0) {
				this.myReportlistItem.setSendTimestamp(Integer.parseInt(this.currentPropertyContent.toString()));
			}
		}
		super.endElement(uri, localName, qName);
	}

	@Override
	public void endDocument() throws SAXException {
		// Items are upserted only once the whole document has been parsed, so a parse error midway
		// writes none of them; without a reportlist root nothing is written.
		if (this.myReportlistItemList != null) {
			for (ReportlistItem item : this.myReportlistItemList) {
				ReportlistItemDBHelper.upsertReportlistItem(item);
			}
		}		
		super.endDocument();
	}
}
