/*
 * Turns a masterdetails XML document into a list of MasterDetailItem objects during SAX parsing.
 * startElement creates the list on masterdetails/entries and appends a fresh item for every entry
 * under it. endElement hands each closing child element of an entry to doCreateEndElement, which
 * copies the collected text into the matching property. The base handler supplies currentPath and
 * currentPropertyContent.
 */
package de.almelor.project.android.CompanyInfo.MasterDetails;

import de.almelor.lib.android.AlmeLor.XMLParser.PABaseXMLHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MasterDetailXMLHandler extends PABaseXMLHandler {
    
    /*
     * Private Properties
     */
    
    private List<MasterDetailItem> mMasterDetailList;
    /**
     * The item most recently appended; the child elements that follow write into it until the next
     * entry replaces it.
     */
    private MasterDetailItem mCurrentMasterDetailItem;
    
    /*
     * Methods
     */
    
    public List<MasterDetailItem> getMasterDetailsList() {
        // Null until a masterdetails/entries element has been seen.
        return mMasterDetailList;
    }
    
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        
        // The path test runs after the base handler has processed the element and ignores case. A
        // second entries element replaces the list with a new, empty one.
        if(currentPath.equalsIgnoreCase("masterdetails/entries")) {
            // init list
            mMasterDetailList = new ArrayList<MasterDetailItem>();
        }
        else if(currentPath.equalsIgnoreCase("masterdetails/entries/entry")) {
            // create a new item and add it to the list
            if(mMasterDetailList != null) {
                // The item is added to the list as soon as it is created, so each later property
                // write changes the listed object directly.
                mCurrentMasterDetailItem = new MasterDetailItem();
                mMasterDetailList.add(mCurrentMasterDetailItem);
            }            
        }
        
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Only paths below an entry are dispatched, so the entry element's own end and anything
        // outside entries are skipped. The dispatch runs before super.endElement, while
        // currentPath still names the closing element.
        if(mCurrentMasterDetailItem != null && currentPath.toLowerCase(Locale.getDefault()).startsWith("masterdetails/entries/entry/")) {
            doCreateEndElement(uri, localName, qName, mCurrentMasterDetailItem, currentPath, currentPropertyContent);
        }
        
        super.endElement(uri, localName, qName);
    }
    
    public static void doCreateEndElement(String uri, String localName, String qName, MasterDetailItem myMasterDetailItem, String currentPath, StringBuilder currentPropertyContent) {
        // Exactly one branch applies per call, chosen by the last path segment ignoring case; the
        // leading slash keeps "/filesurl" from matching "/url". Empty text never overwrites a
        // value, so an empty <title/> leaves the title unchanged.
        if(currentPath.toLowerCase(Locale.getDefault()).endsWith("/title") && currentPropertyContent.length() > 0) {
            myMasterDetailItem.setTitle(currentPropertyContent.toString());
        }
        else if(currentPath.toLowerCase(Locale.getDefault()).endsWith("/subtitle") && currentPropertyContent.length() > 0) {
            myMasterDetailItem.setSubtitle(currentPropertyContent.toString());
        }
        else if(currentPath.toLowerCase(Locale.getDefault()).endsWith("/text") && currentPropertyContent.length() > 0) {
            myMasterDetailItem.setText(currentPropertyContent.toString());
        }
        else if(currentPath.toLowerCase(Locale.getDefault()).endsWith("/image") && currentPropertyContent.length() > 0) {
            myMasterDetailItem.setImageString(currentPropertyContent.toString());
        }
        else if(currentPath.toLowerCase(Locale.getDefault()).endsWith("/url") && currentPropertyContent.length() > 0) {
            myMasterDetailItem.setURL(currentPropertyContent.toString());
        }
        else if(currentPath.toLowerCase(Locale.getDefault()).endsWith("/content") && currentPropertyContent.length() > 0) {
            myMasterDetailItem.setContent(currentPropertyContent.toString());
        }
        else if(currentPath.toLowerCase(Locale.getDefault()).endsWith("/external") && currentPropertyContent.length() > 0) {
            // Only the integer 1 counts as true: "1" sets the flag and "0" or "2" clear it.
            // Non-numeric text makes parseInt throw NumberFormatException.
            myMasterDetailItem.setOpenExternal((Integer.parseInt(currentPropertyContent.toString()) == 1));
        }
        else if(currentPath.toLowerCase(Locale.getDefault()).endsWith("/filesurl") && currentPropertyContent.length() > 0) {
            myMasterDetailItem.setFilesURL(currentPropertyContent.toString());
        }
        else if(currentPath.toLowerCase(Locale.getDefault()).endsWith("/isyoutube") && currentPropertyContent.length() > 0) {
            // Uses the same integer rule as external: "1" means YouTube and any other number means
            // not.
            myMasterDetailItem.setYouTube((Integer.parseInt(currentPropertyContent.toString()) == 1));
        }
    }
    
}
