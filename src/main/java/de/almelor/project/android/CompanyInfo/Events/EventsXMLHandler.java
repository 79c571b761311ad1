/*
 * Turns an events XML document into EventItem objects, each with an optional LocationItem and an
 * optional list of AppConfigurationItem options. It relies on the base handler's currentPath, a
 * slash-joined element path compared against forms such as events/event/location, and on
 * currentPropertyContent, the text collected for the current element. startElement creates and
 * links objects when a container element opens. endElement passes the collected text to
 * doCreateEndElement, which picks the target object by path prefix and the field by the last path
 * segment. The finished list is read through getEventList after parsing.
 */
package de.almelor.project.android.CompanyInfo.Events;

import de.almelor.lib.android.AlmeLor.XMLParser.PABaseXMLHandler;
import de.almelor.project.android.CompanyInfo.Configuration.AppConfigurationItem;
import de.almelor.project.android.CompanyInfo.Database.LocationItem;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class EventsXMLHandler extends PABaseXMLHandler {
	private int mMaxDBTimestamp;
	private List<EventItem> mEventList = null;
	private AppConfigurationItem mCurrentAppConfigurationItem = null;
	private EventItem mCurrentEventItem = null;
	private LocationItem mCurrentLocationItem = null;

	public void setConfigurationTimestamp(int timestamp) {
		if (this.mMaxDBTimestamp != timestamp) {
			this.mMaxDBTimestamp = timestamp;
		}
	}

	/**
	 * Null until an events element has been opened; a second events element replaces the list.
	 */
	public List<EventItem> getEventList() {
		return this.mEventList;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		// Matching ignores case, as every later path check does through toLowerCase.
		if (this.currentPath.equalsIgnoreCase("events")) {
			this.mEventList = new ArrayList<EventItem>();
		}
		else if (this.currentPath.equalsIgnoreCase("events/event")) {
			// Added to the list at once, so fields set later land on the listed object. An event
			// with no enclosing events element finds mEventList null and throws.
			this.mCurrentEventItem = new EventItem();
			this.mEventList.add(this.mCurrentEventItem);
		}
		else if (this.currentPath.equalsIgnoreCase("events/event/location")) {
			// A location is created only inside an event and becomes that event's location.
			if (this.mCurrentEventItem != null) {
				this.mCurrentLocationItem = new LocationItem();
				this.mCurrentEventItem.setLocation(this.mCurrentLocationItem);
			}
		}
		else if (this.currentPath.equalsIgnoreCase("events/event/eventoptions/entry")) {
			if (this.mCurrentEventItem != null) {
				// The options list is created on the first entry; each further entry is appended
				// to it.
				if (this.mCurrentEventItem.getEventOptions() == null) {
					List<AppConfigurationItem> eventOptions = new ArrayList<AppConfigurationItem>();
					this.mCurrentEventItem.setEventOptions(eventOptions);
				}

				this.mCurrentAppConfigurationItem = new AppConfigurationItem();
				this.mCurrentEventItem.getEventOptions().add(this.mCurrentAppConfigurationItem);
			}
		}
    }

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Runs before super.endElement, while currentPath still ends with the closing element's
		// name, which the suffix checks depend on.
		EventsXMLHandler.doCreateEndElement(uri, localName, qName, this.mCurrentEventItem, this.mCurrentAppConfigurationItem, this.mCurrentLocationItem, this.currentPath, this.currentPropertyContent);

		super.endElement(uri, localName, qName);
	}

	/**
	 * Static, with all parser state passed in. Branch order matters: "events/event/location/id"
	 * also starts with "events/event/" and ends with "/id", so testing the option and location
	 * prefixes first keeps their values off the event. Empty text skips every branch and leaves
	 * fields unchanged. For example, path "events/event/eventoptions/entry/title" with text "News"
	 * sets the option's title to "News".
	 */
	public static void doCreateEndElement(String uri, String localName, String qName, EventItem myEventItem, AppConfigurationItem myAppConfigurationItem, LocationItem myLocationItem, String currentPath, StringBuilder currentPropertyContent) {
		if ((currentPath.toLowerCase().startsWith("events/event/eventoptions/entry/")) && (myEventItem != null) && (myAppConfigurationItem != null) && (currentPropertyContent.length() > 0)) {
			if ((currentPath.toLowerCase().endsWith("/id")) && (currentPropertyContent.length() > 0)) {
				// Integer.parseInt throws NumberFormatException on non-numeric text such as "12a".
				// It is unchecked, so it leaves endElement and ends the parse.
				myAppConfigurationItem.setItemID(Integer.parseInt(currentPropertyContent.toString()));
			}
			else if ((currentPath.toLowerCase().endsWith("/title")) && (currentPropertyContent.length() > 0)) {
				myAppConfigurationItem.setTitle(currentPropertyContent.toString());
			}
			else if ((currentPath.toLowerCase().endsWith("/image")) && (currentPropertyContent.length() > 0)) {
				myAppConfigurationItem.setImageName(currentPropertyContent.toString());
			}
			else if ((currentPath.toLowerCase().endsWith("/type")) && (currentPropertyContent.length() > 0)) {
				myAppConfigurationItem.setTypeFromString(currentPropertyContent.toString());
			}
			else if ((currentPath.toLowerCase().endsWith("/url")) && (currentPropertyContent.length() > 0)) {
				myAppConfigurationItem.setURL(currentPropertyContent.toString());
			}
			else if ((currentPath.toLowerCase().endsWith("/content")) && (currentPropertyContent.length() > 0)) {
				myAppConfigurationItem.setContent(currentPropertyContent.toString());
			}
			else if ((currentPath.toLowerCase().endsWith("/timestamp")) && (currentPropertyContent.length() > 0)) {
				myAppConfigurationItem.setTimestamp(Integer.parseInt(currentPropertyContent.toString()));
			}
			else if ((currentPath.toLowerCase().endsWith("/sortid")) && (currentPropertyContent.length() > 0)) {
				myAppConfigurationItem.setSortID(Integer.parseInt(currentPropertyContent.toString()));
			}
			else if ((currentPath.toLowerCase().endsWith("/enabled")) && (currentPropertyContent.length() > 0)) {
				// Becomes true only when the text parses to 1, so "1" and "01" give true and "0"
				// gives false. Text such as "true" throws.
				myAppConfigurationItem.setEnabled(Integer.parseInt(currentPropertyContent.toString()) == 1 ? true : false);
			}
			else if ((currentPath.toLowerCase().endsWith("/tablettype")) && (currentPropertyContent.length() > 0)) {
				myAppConfigurationItem.setTabletTypeFromString(currentPropertyContent.toString());
			}
			else if ((currentPath.toLowerCase().endsWith("/headerimage")) && (currentPropertyContent.length() > 0)) {
				myAppConfigurationItem.setHeaderImageName(currentPropertyContent.toString());
			}
			else if ((currentPath.toLowerCase().endsWith("/headertitle")) && (currentPropertyContent.length() > 0)) {
				myAppConfigurationItem.setHeaderTitle(currentPropertyContent.toString());
			}
			else if ((currentPath.toLowerCase().endsWith("/headertext")) && (currentPropertyContent.length() > 0)) {
				myAppConfigurationItem.setHeaderText(currentPropertyContent.toString());
			}
		}
		else if ((currentPath.toLowerCase().startsWith("events/event/location/")) && (myEventItem != null) && (myLocationItem != null) && (currentPropertyContent.length() > 0)) {
			if (currentPath.toLowerCase().endsWith("/id")) {
				myLocationItem.setLocationID(Integer.parseInt(currentPropertyContent.toString()));
			}
			else if (currentPath.toLowerCase().endsWith("/latitude")) {
				// Double.parseDouble always expects "." as the decimal separator, whatever the
				// device locale.
				myLocationItem.setLatitude(Double.parseDouble(currentPropertyContent.toString()));
			}
			else if (currentPath.toLowerCase().endsWith("/longitude")) {
				myLocationItem.setLongitude(Double.parseDouble(currentPropertyContent.toString()));
			}
			else if (currentPath.toLowerCase().endsWith("/company")) {
				myLocationItem.setCompany(currentPropertyContent.toString());
			}
			else if (currentPath.toLowerCase().endsWith("/firstname")) {
				myLocationItem.setFirstName(currentPropertyContent.toString());
			}
			else if (currentPath.toLowerCase().endsWith("/lastname")) {
				myLocationItem.setLastName(currentPropertyContent.toString());
			}
			else if (currentPath.toLowerCase().endsWith("/street")) {
				myLocationItem.setStreet(currentPropertyContent.toString());
			}
			else if (currentPath.toLowerCase().endsWith("/zip")) {
				myLocationItem.setZip(currentPropertyContent.toString());
			}
			else if (currentPath.toLowerCase().endsWith("/city")) {
				myLocationItem.setCity(currentPropertyContent.toString());
			}
			else if (currentPath.toLowerCase().endsWith("/country")) {
				myLocationItem.setCountry(currentPropertyContent.toString());
			}
			else if (currentPath.toLowerCase().endsWith("/email")) {
				myLocationItem.setEmail(currentPropertyContent.toString());
			}
			else if (currentPath.toLowerCase().endsWith("/phone") ) {
				myLocationItem.setPhone(currentPropertyContent.toString());
			}
			else if (currentPath.toLowerCase().endsWith("/mobile")) {
				myLocationItem.setMobile(currentPropertyContent.toString());
			}
			else if (currentPath.toLowerCase().endsWith("/fax")) {
				myLocationItem.setFax(currentPropertyContent.toString());
			}
			else if (currentPath.toLowerCase().endsWith("/website")) {
				myLocationItem.setWebsite(currentPropertyContent.toString());
			}
			else if (currentPath.toLowerCase().endsWith("/imageurl")) {
				myLocationItem.setImageURL(currentPropertyContent.toString());
			}
			else if (currentPath.toLowerCase().endsWith("/descriptiontext")) {
				// The descriptiontext element sets the location's description.
				myLocationItem.setDescription(currentPropertyContent.toString());
			}
			else if (currentPath.toLowerCase().endsWith("/timestamp")) {
				myLocationItem.setTimestamp(Integer.parseInt(currentPropertyContent.toString()));
			}
			else if (currentPath.toLowerCase().endsWith("/organizationunit")) {
				myLocationItem.setOrganizationUnit(currentPropertyContent.toString());
			}
			else if (currentPath.toLowerCase().endsWith("/locationtype")) {
				myLocationItem.setLocationType(Integer.parseInt(currentPropertyContent.toString()));
			}
			else if (currentPath.toLowerCase().endsWith("/delete")) {
				myLocationItem.setDelete(Integer.parseInt(currentPropertyContent.toString()) == 1 ? true : false);
			}
		}
		else if ((currentPath.toLowerCase().startsWith("events/event/")) && (myEventItem != null) && (currentPropertyContent.length() > 0)) {
			if (currentPath.toLowerCase().endsWith("/id")) {
				myEventItem.setEventID(Integer.parseInt(currentPropertyContent.toString()));
			}
			else if (currentPath.toLowerCase().endsWith("/title")) {
				myEventItem.setEventTitle(currentPropertyContent.toString());
			}
			else if (currentPath.toLowerCase().endsWith("/subtitle")) {
				myEventItem.setEventSubtitle(currentPropertyContent.toString());
			}
			else if (currentPath.toLowerCase().endsWith("/text")) {
				myEventItem.setEventText(currentPropertyContent.toString());
			}
			else if (currentPath.toLowerCase().endsWith("/url")) {
				myEventItem.setEventURL(currentPropertyContent.toString());
			}
			else if (currentPath.toLowerCase().endsWith("/content")) {
				myEventItem.setEventContent(currentPropertyContent.toString());
			}
			else if (currentPath.toLowerCase().endsWith("/image")) {
				// The image element holds a URL, which the list adapter later queues for download.
				myEventItem.setEventImageURL(currentPropertyContent.toString());
			}
			else if (currentPath.toLowerCase().endsWith("/startdate")) {
				// Start and end dates are stored as plain integers; the adapter later reads them
				// back through getStartDate and getEndDate to build the date subtitle.
				myEventItem.setEventStartDate(Integer.parseInt(currentPropertyContent.toString()));
			}
			else if (currentPath.toLowerCase().endsWith("/enddate")) {
				myEventItem.setEventEndDate(Integer.parseInt(currentPropertyContent.toString()));
			}
			else if (currentPath.toLowerCase().endsWith("/allday")) {
				// The allday, enabled and delete flags follow the same rule as the option flag:
				// only a value of 1 means true.
				myEventItem.setEventAllDayFlag(Integer.parseInt(currentPropertyContent.toString()) == 1 ? true : false);
			}
			else if (currentPath.toLowerCase().endsWith("/sortid")) {
				myEventItem.setSortID(Integer.parseInt(currentPropertyContent.toString()));
			}
			else if (currentPath.toLowerCase().endsWith("/enabled")) {
				myEventItem.setEnabled(Integer.parseInt(currentPropertyContent.toString()) == 1 ? true : false);
			}
			else if (currentPath.toLowerCase().endsWith("/delete")) {
				myEventItem.setDelete(Integer.parseInt(currentPropertyContent.toString()) == 1 ? true : false);
			}
			else if (currentPath.toLowerCase().endsWith("/timestamp")) {
				myEventItem.setTimestamp(Integer.parseInt(currentPropertyContent.toString()));
			}
		}
	}
}
