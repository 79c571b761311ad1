/*
 * Parses a SAX stream of locations/location records into LocationItem objects and applies each
 * finished record to the database through LocationItemDBHelper. startElement begins a fresh item
 * when a location element opens. endElement copies the text of each child element into that item
 * by matching the tail of the base class's currentPath, and when the location element closes it
 * either upserts or deletes the item. Only records whose timestamp is newer than the value given
 * to setConfigurationTimestamp reach the database, so that value must be set before parsing
 * starts.
 */
package de.almelor.project.android.CompanyInfo.Database;

import de.almelor.lib.android.AlmeLor.XMLParser.PABaseXMLHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LocationsXMLHandler extends PABaseXMLHandler
{
    private LocationItem mCurrentLocationItem;
    /**
     * Cut-off timestamp: records at or below it are ignored. It stays 0 until
     * setConfigurationTimestamp is called, which lets every record with a positive timestamp
     * through.
     */
    private int mMaxDBTimestamp;

    public void setConfigurationTimestamp(int timestamp)
    {
        if (mMaxDBTimestamp != timestamp)
            mMaxDBTimestamp = timestamp;
    }

    /**
     * Applies one finished record. The comparison is strict: with a cut-off of 100, a record
     * stamped 100 is skipped and one stamped 101 is written. The delete flag then decides between
     * removal and upsert.
     */
    private void processDBOperations(LocationItem itm)
    {
        if (itm.getTimestamp() > mMaxDBTimestamp) {
            if (itm.getDelete()) {
                LocationItemDBHelper.deleteLocationItem(itm);
            } else {
                LocationItemDBHelper.upsertLocationItem(itm);
            }
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        // The base call runs first so that currentPath already includes the element being opened
        // when it is compared below.
        super.startElement(uri, localName, qName, attributes);

        // The match ignores case, so "Locations/Location" also starts a new item, and any earlier
        // unfinished item is replaced.
        if (this.currentPath.equalsIgnoreCase("locations/location")) {
            mCurrentLocationItem = new LocationItem();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        // This runs before the base endElement, so currentPath still ends with the element being
        // closed. The null check skips child elements that arrive before any location element has
        // opened.
        if (this.currentPath.equalsIgnoreCase("locations/location") && mCurrentLocationItem != null) {
            // process object;
            processDBOperations(mCurrentLocationItem);
        } else if (this.currentPath.toLowerCase().startsWith("locations/location/") && mCurrentLocationItem != null) {
            // Empty elements are skipped, so the field keeps whatever the item already holds. The
            // numeric parses below throw NumberFormatException on non-numeric text, and that
            // exception propagates out of the parser callback.
            if (this.currentPropertyContent.length() > 0) {
                // Only the end of the path is tested, so a deeper element such as
                // locations/location/x/city would also set the city. The delete flag at the end of
                // the chain is true only for the value 1, and any other integer reads as false.
                if (this.currentPath.toLowerCase().endsWith("/id"))
                    mCurrentLocationItem.setLocationID(Integer.parseInt(this.currentPropertyContent.toString()));
                else if (this.currentPath.toLowerCase().endsWith("/latitude"))
                    mCurrentLocationItem.setLatitude(Double.parseDouble(this.currentPropertyContent.toString()));
                else if (this.currentPath.toLowerCase().endsWith("/longitude"))
                    mCurrentLocationItem.setLongitude(Double.parseDouble(this.currentPropertyContent.toString()));
                else if (this.currentPath.toLowerCase().endsWith("/company"))
                    mCurrentLocationItem.setCompany(this.currentPropertyContent.toString());
                else if (this.currentPath.toLowerCase().endsWith("/firstname"))
                    mCurrentLocationItem.setFirstName(this.currentPropertyContent.toString());
                else if (this.currentPath.toLowerCase().endsWith("/lastname"))
                    mCurrentLocationItem.setLastName(this.currentPropertyContent.toString());
                else if (this.currentPath.toLowerCase().endsWith("/street"))
                    mCurrentLocationItem.setStreet(this.currentPropertyContent.toString());
                else if (this.currentPath.toLowerCase().endsWith("/zip"))
                    mCurrentLocationItem.setZip(this.currentPropertyContent.toString());
                else if (this.currentPath.toLowerCase().endsWith("/city"))
                    mCurrentLocationItem.setCity(this.currentPropertyContent.toString());
                else if (this.currentPath.toLowerCase().endsWith("/country"))
                    mCurrentLocationItem.setCountry(this.currentPropertyContent.toString());
                else if (this.currentPath.toLowerCase().endsWith("/email"))
                    mCurrentLocationItem.setEmail(this.currentPropertyContent.toString());
                else if (this.currentPath.toLowerCase().endsWith("/phone"))
                    mCurrentLocationItem.setPhone(this.currentPropertyContent.toString());
                else if (this.currentPath.toLowerCase().endsWith("/mobile"))
                    mCurrentLocationItem.setMobile(this.currentPropertyContent.toString());
                else if (this.currentPath.toLowerCase().endsWith("/fax"))
                    mCurrentLocationItem.setFax(this.currentPropertyContent.toString());
                else if (this.currentPath.toLowerCase().endsWith("/website"))
                    mCurrentLocationItem.setWebsite(this.currentPropertyContent.toString());
                else if (this.currentPath.toLowerCase().endsWith("/imageurl"))
                    mCurrentLocationItem.setImageURL(this.currentPropertyContent.toString());
                else if (this.currentPath.toLowerCase().endsWith("/descriptiontext"))
                    mCurrentLocationItem.setDescription(this.currentPropertyContent.toString());
                else if (this.currentPath.toLowerCase().endsWith("/bitmask"))
                    mCurrentLocationItem.setBitmask(Long.parseLong(this.currentPropertyContent.toString()));
                else if (this.currentPath.toLowerCase().endsWith("/timestamp"))
                    mCurrentLocationItem.setTimestamp(Integer.parseInt(this.currentPropertyContent.toString()));
                else if (this.currentPath.toLowerCase().endsWith("/organizationunit"))
                    mCurrentLocationItem.setOrganizationUnit(this.currentPropertyContent.toString());
                else if (this.currentPath.toLowerCase().endsWith("/locationtype"))
                    mCurrentLocationItem.setLocationType(Integer.parseInt(this.currentPropertyContent.toString()));
                else if (this.currentPath.toLowerCase().endsWith("/keywords"))
                    mCurrentLocationItem.setKeywords(this.currentPropertyContent.toString());
                else if (this.currentPath.toLowerCase().endsWith("/delete"))
                    mCurrentLocationItem.setDelete(Integer.parseInt(this.currentPropertyContent.toString()) == 1 ? true : false);
            }
        }

        // The base class handles the close only after currentPath and currentPropertyContent have
        // been read above.
        super.endElement(uri, localName, qName);
    }
}
