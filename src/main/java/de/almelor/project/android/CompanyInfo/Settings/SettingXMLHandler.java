/*
 * Builds a list of setting sections from SAX events. Each opening tag is matched,
 * case-insensitively, against the slash-joined currentPath; it creates the object for that level
 * and attaches it to its parent. Each closing tag stores the collected text in the innermost
 * object that is still being filled. The fields hold those current objects, so sections, settings
 * and select values are appended in document order. A level is only created when its parent
 * exists, so a document with no settings root leaves the getter returning null.
 */
package de.almelor.project.android.CompanyInfo.Settings;

import de.almelor.lib.android.AlmeLor.XMLParser.PABaseXMLHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SettingXMLHandler extends PABaseXMLHandler {
	// Properties
	private SettingSectionItem mySettingSectionItem;
	private List<SettingSectionItem> mySettingSectionItemList;
	private List<SettingItem> mySettingItemList;
	private SettingItem mySettingItem;
	private String myKey;
	private String myValue;
	private HashMap<String, String> mySelectValues;

	// Methods
	public List<SettingSectionItem> getMySettingSectionItemList() {
		// Null until a settings element opens; a second settings element replaces the list with a
		// new empty one.
		return mySettingSectionItemList;
	}

	// Overrides
	@Override
	public void startElement(String uri, String localName, String qname, Attributes attribs) throws SAXException {
		super.startElement(uri, localName, qname, attribs);

		// Alloc classes
		if (currentPath.equalsIgnoreCase("settings")) {
			mySettingSectionItemList = new ArrayList<SettingSectionItem>();
		} else if (currentPath.equalsIgnoreCase("settings/section") && mySettingSectionItemList != null) {
			mySettingSectionItem = new SettingSectionItem();
			mySettingSectionItemList.add(mySettingSectionItem);
		} else if (currentPath.equalsIgnoreCase("settings/section/items") && mySettingSectionItem != null) {
			mySettingItemList = new ArrayList<SettingItem>();
			mySettingSectionItem.setMySettingItemList(mySettingItemList);
		} else if (currentPath.equalsIgnoreCase("settings/section/items/setting") && mySettingItemList != null) {
			mySettingItem = new SettingItem();
			mySettingItemList.add(mySettingItem);
		} else if (currentPath.equalsIgnoreCase("settings/section/items/setting/items") && mySettingItem != null) {
			mySelectValues = new HashMap<String, String>();
			mySettingItem.setMySelectValues(mySelectValues);
		} else if (currentPath.equalsIgnoreCase("settings/section/items/setting/items/item") && mySelectValues != null) {
			// Clearing both at each item start keeps a value from pairing with the key left over
			// from the previous item.
			myKey = null;
			myValue = null;
		}
	}

	/**
	 * The select-value prefix is tested before the settings/section/items prefix it extends. This
	 * way, key and value tags inside a select item fill the pair instead of overwriting the
	 * setting's own key and value. In every branch, empty text is skipped, so a field keeps its
	 * earlier value (null for a new object).
	 */
	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {

		// For EndElements we have to check if we are inside a specific class and than assign the value
		if (currentPath.toLowerCase().startsWith("settings/section/items/setting/items") && mySelectValues != null) {
			// Assign Values to properties
			if (currentPath.toLowerCase().endsWith("/key") && currentPropertyContent.length() > 0) {
				myKey = currentPropertyContent.toString();
			} else if (currentPath.toLowerCase().endsWith("/value") && currentPropertyContent.length() > 0) {
				myValue = currentPropertyContent.toString();
			}

			// The pair is stored once both halves are set, which is at the value tag when key
			// comes first. Later closing tags inside the same item, and the closing item tag
			// itself, put the same pair again, which only overwrites it.
			if (myKey != null && myValue != null) {
				mySelectValues.put(myKey, myValue);
			}

		} else if (currentPath.toLowerCase().startsWith("settings/section/items") && mySettingItem != null) {
			// Assign Values to properties
			if (currentPath.toLowerCase().endsWith("/title") && currentPropertyContent.length() > 0) {
				mySettingItem.setTitle(currentPropertyContent.toString());
			} else if (currentPath.toLowerCase().endsWith("/description") && currentPropertyContent.length() > 0) {
				mySettingItem.setDescription(currentPropertyContent.toString());
			} else if (currentPath.toLowerCase().endsWith("/type") && currentPropertyContent.length() > 0) {
				mySettingItem.setType(currentPropertyContent.toString());
			} else if (currentPath.toLowerCase().endsWith("/key") && currentPropertyContent.length() > 0) {
				mySettingItem.setKey(currentPropertyContent.toString());
			} else if (currentPath.toLowerCase().endsWith("/value") && currentPropertyContent.length() > 0) {
				mySettingItem.setValue(currentPropertyContent.toString());
			}
		} else if (currentPath.toLowerCase().startsWith("settings") && mySettingSectionItem != null) {
			// Assign Values to properties
			if (currentPath.toLowerCase().endsWith("/title") && currentPropertyContent.length() > 0) {
				// Any title not caught by the branches above, such as a section's own title, goes
				// to the current section.
				mySettingSectionItem.setTitle(currentPropertyContent.toString());
			}
		}
		super.endElement(uri, localName, name);
	}
}
