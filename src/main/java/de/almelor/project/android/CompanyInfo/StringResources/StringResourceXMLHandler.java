/*
 * SAX handler that builds resource items, each with its list of content items, from a
 * strings/string/stringcontents/stringcontent XML layout, and writes them to the database when the
 * document ends. startElement creates objects as their elements open, choosing by the currentPath
 * kept in the base handler. endElement fills their fields from the accumulated text in
 * currentPropertyContent. endDocument upserts each resource and then its contents, using the
 * returned row id as their stringID.
 */
package de.almelor.project.android.CompanyInfo.StringResources;

import de.almelor.lib.android.AlmeLor.XMLParser.PABaseXMLHandler;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StringResourceXMLHandler extends PABaseXMLHandler {
    /**
     * The most recently opened resource and content items; later text is written into these.
     */
    private StringResourceItem myStringResourceItem;
    private List<StringResourceItem> myStringResourceItemList;
    private List<StringContentItem> myStringContentItemList;
    private StringContentItem myStringContentItem;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // Each strings element starts a fresh list, so items from an earlier strings element are
        // not written.
        if (currentPath.equalsIgnoreCase("strings")) {
            myStringResourceItemList = new ArrayList<>();
        } else if (currentPath.equalsIgnoreCase("strings/string")) {
            // The null guards skip child elements that appear without their expected parent.
            if (myStringResourceItemList != null) {
                myStringResourceItem = new StringResourceItem();
                myStringResourceItemList.add(myStringResourceItem);
            }
        } else if (currentPath.equalsIgnoreCase("strings/string/stringcontents")) {
            if (myStringResourceItem != null) {
                myStringContentItemList = new ArrayList<>();
                myStringResourceItem.setMyStringContentItemList(myStringContentItemList);
            }
        } else if (currentPath.equalsIgnoreCase("strings/string/stringcontents/stringcontent")) {
            if (myStringContentItemList != null) {
                myStringContentItem = new StringContentItem();
                myStringContentItemList.add(myStringContentItem);
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // The path is inspected before super.endElement is called, while it still names the
        // element being closed.
        if (currentPath.toLowerCase().startsWith("strings/string/")) {
            if (myStringResourceItem != null) {
                if ((currentPath.toLowerCase().startsWith("strings/string/stringcontents/stringcontent")) && (myStringContentItem != null)) {
                    if (currentPath.toLowerCase().endsWith("/language")) {
                        if (currentPropertyContent.length() > 0) {
                            // Language codes are lowercased so they match the lowercase Locale
                            // codes used when looking strings up.
                            myStringContentItem.setLanguage(currentPropertyContent.toString().toLowerCase());
                        }
                    } else if (currentPath.toLowerCase().endsWith("/content")) {
                        if (currentPropertyContent.length() > 0) {
                            myStringContentItem.setValue(currentPropertyContent.toString());
                        }
                    }
                }
                // Identifier and timestamp are matched by suffix anywhere under strings/string/.
                if (currentPath.toLowerCase().endsWith("/identifier")) {
                    if (currentPropertyContent.length() > 0) {
                        myStringResourceItem.setName(currentPropertyContent.toString());
                    }
                }
                if (currentPath.toLowerCase().endsWith("/timestamp")) {
                    if (currentPropertyContent.length() > 0) {
                        // Non-numeric timestamp text makes parseInt throw NumberFormatException,
                        // which ends the parse.
                        myStringResourceItem.setTimestamp(Integer.parseInt(currentPropertyContent.toString()));
                    }
                }
            }
        }
        super.endElement(uri, localName, qName);
    }

    @Override
    public void endDocument() throws SAXException {
        if (myStringResourceItemList != null) {
            for (StringResourceItem tmpStringResourceItem : myStringResourceItemList) {
                long rowID =  StringResourceItemDBHelper.upsertStringResourceItem(tmpStringResourceItem);
                // A rowID of 0 means the stored resource is as new or newer, so its contents are
                // not written. For example, an incoming timestamp of 100 over a stored 100 leaves
                // the existing values untouched.
                if (rowID != 0) {
                    if ((tmpStringResourceItem.getMyStringContentItemList() != null) && (tmpStringResourceItem.getMyStringContentItemList().size() > 0)) {
                        for (StringContentItem tmpStringContentItem : tmpStringResourceItem.getMyStringContentItemList()) {
                            // Links each content item to its resource row before the upsert; the
                            // content table stores stringID as an int.
                            tmpStringContentItem.setStringID((int)rowID);
                            StringContentItemDBHelper.upsertStringContentItem(tmpStringContentItem);
                        }
                    }
                }
            }
        }
        super.endDocument();
    }
}
