/*
 * Builds a list of PortalSectionItem objects from SAX events for a document rooted at a portal
 * element. The checks compare the base class's currentPath against slash-separated paths
 * case-insensitively, and they read currentPropertyContent as the text of the element that is
 * closing. startElement creates container objects as their elements open and attaches each one to
 * the most recently opened parent. endElement passes leaf text to the configuration, master-detail
 * and event helpers, while rsschannel content is forwarded to a nested PARSSXMLHandler. Each
 * "current" field therefore points at the latest object open at its level.
 */
package de.almelor.project.android.CompanyInfo.Portal;

import de.almelor.lib.android.AlmeLor.RSS.PARSSXMLHandler;
import de.almelor.lib.android.AlmeLor.XMLParser.PABaseXMLHandler;
import de.almelor.project.android.CompanyInfo.Configuration.AppConfigurationItem;
import de.almelor.project.android.CompanyInfo.Configuration.AppConfigurationXMLHandler;
import de.almelor.project.android.CompanyInfo.Database.LocationItem;
import de.almelor.project.android.CompanyInfo.Events.EventItem;
import de.almelor.project.android.CompanyInfo.Events.EventsXMLHandler;
import de.almelor.project.android.CompanyInfo.MasterDetails.MasterDetailItem;
import de.almelor.project.android.CompanyInfo.MasterDetails.MasterDetailXMLHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PortalXMLHandler extends PABaseXMLHandler {

    /**
     * The most recently opened section; entries, lists and the channel found later in the document
     * are attached to it.
     */
    private PortalSectionItem mPortalSectionItem;
    private List<PortalSectionItem> mPortalSectionList;
    
    private AppConfigurationItem myAppConfigurationItem;
    private List<MasterDetailItem> myMasterDetailList;
    private MasterDetailItem myMasterDetailItem;
    private EventItem myEventItem;
    private List<EventItem> myEventList;
    private LocationItem myLocationItem;
    private AppConfigurationItem myEventAppConfigurationItem;
    
    /**
     * Non-null only while an rsschannel element is open; it is created on the opening tag and
     * dropped on the closing tag.
     */
    private PARSSXMLHandler myRSSHandler = null;

    /**
     * Get the parsed portal sections
     * 
     * @return the portal section list object
     */
    public List<PortalSectionItem> getmPortalSectionList() {
        // Null if the parsed document had no portal root element.
        return mPortalSectionList;
    }    
    
    
    /*
     * (non-Javadoc)
     * 
     * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        // portal root was found
        if (currentPath.equalsIgnoreCase("portal")) {
            // A portal element starts a new list and discards any sections collected before.
            mPortalSectionList = new ArrayList<PortalSectionItem>();
        }
        // section was found
        else if (currentPath.equalsIgnoreCase("portal/section") && mPortalSectionList != null) {
            // Sections are added in document order. A section seen before any portal root is
            // ignored because the list is still null.
            mPortalSectionItem = new PortalSectionItem();
            mPortalSectionList.add(mPortalSectionItem);
        }
        // entry has found
        else if (currentPath.equalsIgnoreCase("portal/section/entry") && mPortalSectionItem != null) {
            myAppConfigurationItem = new AppConfigurationItem();
            mPortalSectionItem.setMyAppConfigurationItem(myAppConfigurationItem);
        }
        // rsschannel
        else if (currentPath.equalsIgnoreCase("portal/section/rsschannel")) {
            // The nested handler receives only the channel's descendants, not the rsschannel
            // element itself.
            if (myRSSHandler == null) {
                myRSSHandler = new PARSSXMLHandler();
            }
        }
        // rsschannel
        else if (currentPath.toLowerCase(Locale.getDefault()).startsWith("portal/section/rsschannel/") && myRSSHandler != null) {
            // The current element's attributes are forwarded before the start event, so the nested
            // handler sees them when it handles the event.
            myRSSHandler.setCurrentElementAttributes(currentElementAttributes);
            myRSSHandler.startElement(uri, localName, qName, attributes);
        }
        else if ((currentPath.equalsIgnoreCase("portal/section/masterdetailsentries") || currentPath.equalsIgnoreCase("portal/section/masterdetails/entries")) && mPortalSectionItem != null) {
            // Two spellings of the container are accepted, and both lead to the same list.
            myMasterDetailList = new ArrayList<MasterDetailItem>();
            mPortalSectionItem.setMyMasterDetailList(myMasterDetailList);
        }
        // entry has found
        else if ((currentPath.equalsIgnoreCase("portal/section/masterdetailsentries/entry") || currentPath.equalsIgnoreCase("portal/section/masterdetails/entries/entry")) && mPortalSectionItem != null) {
            myMasterDetailItem = new MasterDetailItem();
            // This requires the entries container to have opened earlier in the same section,
            // because the item is appended to myMasterDetailList.
            myMasterDetailList.add(myMasterDetailItem);
        }
        //eventsfeed entry has found
        else if (currentPath.equalsIgnoreCase("portal/section/events") && mPortalSectionItem != null) {
            myEventList = new ArrayList<EventItem>();
            mPortalSectionItem.setMyEventList(myEventList);
        }
        //event entry has found
        else if (currentPath.equalsIgnoreCase("portal/section/events/event") && mPortalSectionItem != null) {
            // As with master details, the events container must open first so that myEventList
            // exists.
            myEventItem = new EventItem();
            myEventList.add(myEventItem);
        }
        //location 
        else if (currentPath.equalsIgnoreCase("portal/section/events/event/location") && myEventItem != null) {
            // The location is attached to the event that is currently open and stays current for
            // the events helper.
            myLocationItem = new LocationItem();
            myEventItem.setLocation(myLocationItem);
        }
        //event options 
        else if (currentPath.equalsIgnoreCase("portal/section/events/event/eventoptions/entry") && myEventItem != null) {
            // The options list is created on the first option entry, so events without options
            // keep a null list.
            if (myEventItem.getEventOptions() == null) {
                List<AppConfigurationItem> eventOptions = new ArrayList<AppConfigurationItem>();
                myEventItem.setEventOptions(eventOptions);
            }
            // The newest option stays current so that the events helper writes the following leaf
            // values into it.
            myEventAppConfigurationItem = new AppConfigurationItem();
            myEventItem.getEventOptions().add(myEventAppConfigurationItem);
        }

    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Empty text is skipped and the count stays 0; text that is not numeric makes
        // Integer.parseInt throw NumberFormatException.
        if (currentPath.equalsIgnoreCase("portal/section/numberofelements") && currentPropertyContent.length() > 0 && mPortalSectionItem != null) {
            mPortalSectionItem.setNumberOfElements(Integer.parseInt(currentPropertyContent.toString()));
        }
        else if (currentPath.toLowerCase(Locale.getDefault()).startsWith("portal/section/entry/") && myAppConfigurationItem != null) {
            // Leaves under a section's entry are passed to the configuration helper with the full
            // path and their text.
            AppConfigurationXMLHandler.doCreateEndElement(uri, localName, qName, myAppConfigurationItem, currentPath, currentPropertyContent);
        }
        // rsschannel
        else if (currentPath.toLowerCase(Locale.getDefault()).startsWith("portal/section/rsschannel/") && myRSSHandler != null) {
            // The text is handed over first, because the nested handler's endElement reads it.
            myRSSHandler.setCurrentPropertyContent(currentPropertyContent);
            myRSSHandler.endElement(uri, localName, qName);
        }
        else if (currentPath.equalsIgnoreCase("portal/section/rsschannel") && myRSSHandler != null) {
            // The finished channel is stored on the current section. Clearing the handler means
            // the next rsschannel gets a fresh one.
            mPortalSectionItem.setMyPARSSChannelItem(myRSSHandler.getChannelItem());
            myRSSHandler = null;
        }
        //masterdetails
        else if ((currentPath.toLowerCase(Locale.getDefault()).startsWith("portal/section/masterdetailsentries/entry/") || currentPath.toLowerCase(Locale.getDefault()).startsWith("portal/section/masterdetails/entries/entry/")) && myMasterDetailItem != null) {
            // "/portal/section/".length() is 16, so substring(15) removes "portal/section/". For
            // example, "portal/section/masterdetailsentries/entry/title" becomes
            // "masterdetailsentries/entry/title", in the original case.
            MasterDetailXMLHandler.doCreateEndElement(uri, localName, qName, myMasterDetailItem, currentPath.substring("/portal/section/".length()-1), currentPropertyContent);
        }
        //events
        else if (currentPath.toLowerCase(Locale.getDefault()).startsWith("portal/section/events/event/") && myEventItem != null) {
            // The path is trimmed the same way, for example to "events/event/title". The current
            // option and location are passed too, so the events helper can fill whichever one the
            // path addresses.
            EventsXMLHandler.doCreateEndElement(uri, localName, qName, myEventItem, myEventAppConfigurationItem, myLocationItem, currentPath.substring("/portal/section/".length()-1), currentPropertyContent);
        }

        // The base call runs last so that currentPath still names the closing element while the
        // checks above run.
        super.endElement(uri, localName, qName);
    }

}
