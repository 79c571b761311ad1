/*
 * Parses business-card XML through SAX callbacks into one OCRItem. startElement creates the item
 * when the path reaches document/businesscard and records the first attribute of each field
 * element. endElement then stores the text of a following value element through the setter that
 * matches that recorded field name. Paths and field names are compared ignoring case. getMyOCRItem
 * returns null if no businesscard element was parsed.
 */
package de.almelor.project.android.CompanyInfo.OCR;

import de.almelor.lib.android.AlmeLor.XMLParser.PABaseXMLHandler;

import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class OCRXMLHandler extends PABaseXMLHandler {

	/**
	 * Field name from the first attribute of the latest field element; it stays set until the next
	 * field element.
	 */
	private String actualAttribute;
	
	private OCRItem myOCRItem;
	
	public OCRItem getMyOCRItem() {
		return myOCRItem;
	}
	
	@Override
	public void startElement(String theElementURI, String theElementLocalName,
			String theElementName, Attributes theElementAttributes)
			throws SAXException {

		super.startElement(theElementURI, theElementLocalName, theElementName, theElementAttributes);

		if (currentPath.equalsIgnoreCase("document/businesscard")){
			// Each businesscard element starts a fresh item, so a second card replaces the first
			// one.
			myOCRItem = new OCRItem();
		}
		
		// Remember which field the following value belongs to
		if (currentPath.toLowerCase(Locale.getDefault()).equals("document/businesscard/field")){
			actualAttribute = currentElementAttributes.getValue(0);
		}
	}
	
	@Override
	public void endElement(String theElementURI, String theElementLocalName,
			String theElementName) throws SAXException {
		
		if (currentPath.toLowerCase(Locale.getDefault()).startsWith("document/businesscard/")){
			if (myOCRItem != null){
				if (currentPath.toLowerCase(Locale.getDefault()).endsWith("/value")){
					// Empty values are skipped, so they never overwrite an earlier value.
					if (currentPropertyContent.length() > 0){


						// Field names other than these seven leave the item unchanged.
						if (actualAttribute.toLowerCase(Locale.getDefault()).equals("phone")){
							myOCRItem.setPhone(currentPropertyContent.toString());
						}
						else if (actualAttribute.toLowerCase(Locale.getDefault()).equals("fax")){
							myOCRItem.setFax(currentPropertyContent.toString());
						}
						else if (actualAttribute.toLowerCase(Locale.getDefault()).equals("email")){
							myOCRItem.setEmail(currentPropertyContent.toString());
						}

						else if (actualAttribute.toLowerCase(Locale.getDefault()).equals("address")){
							myOCRItem.setAddress(currentPropertyContent.toString());
						}
						else if (actualAttribute.toLowerCase(Locale.getDefault()).equals("name")){
							myOCRItem.setName(currentPropertyContent.toString());
						}
						else if (actualAttribute.toLowerCase(Locale.getDefault()).equals("company")){
							myOCRItem.setCompany(currentPropertyContent.toString());
						}
						else if (actualAttribute.toLowerCase(Locale.getDefault()).equals("job")){
							myOCRItem.setJob(currentPropertyContent.toString());
						}
					}
				}
			}
		}
		
		super.endElement(theElementURI, theElementLocalName, theElementName);
		
	}

}
