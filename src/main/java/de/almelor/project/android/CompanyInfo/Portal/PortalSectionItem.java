/*
 * Holds the parsed content of one portal section: a single configuration entry, a master-detail
 * list, an RSS channel, an event list and an element count. PortalXMLHandler fills it while
 * parsing, and it moves between components as a Parcelable. writeToParcel and the Parcel
 * constructor must use the same field order, so any field that is added or reordered has to change
 * in both places.
 */
package de.almelor.project.android.CompanyInfo.Portal;

import android.os.Parcel;
import android.os.Parcelable;

import de.almelor.lib.android.AlmeLor.RSS.PARSSChannelItem;
import de.almelor.project.android.CompanyInfo.Configuration.AppConfigurationItem;
import de.almelor.project.android.CompanyInfo.Events.EventItem;
import de.almelor.project.android.CompanyInfo.MasterDetails.MasterDetailItem;

import java.util.ArrayList;
import java.util.List;

public class PortalSectionItem implements Parcelable {

    public static final String kPortalSectionItem = "PortalSectionItem";
    public static final String kPortalSectionID = "PortalSectionID";

    private AppConfigurationItem myAppConfigurationItem;

    private List<MasterDetailItem> myMasterDetailList;

    private PARSSChannelItem myPARSSChannelItem;

    private List<EventItem> myEventList;
    
    /**
     * Set from a section's numberofelements text and kept separately from the list sizes; it stays
     * 0 when the XML has no such element.
     */
    private int numberOfElements;

    /**
     * Parcelling
     */
    public static final Parcelable.Creator<PortalSectionItem> CREATOR = new Parcelable.Creator<PortalSectionItem>() {
	// Delegates to the Parcel constructor, so the read order is defined in that one place.
	public PortalSectionItem createFromParcel(Parcel in) {
	    return new PortalSectionItem(in);
	}

	public PortalSectionItem[] newArray(int size) {
	    return new PortalSectionItem[size];
	}
    };

    /**
     * Only the count is set here; the configuration item, the channel and both lists stay null
     * until a setter runs, so callers of the getters must allow for null.
     */
    public PortalSectionItem() {
	numberOfElements = 0;
    }
    
    /**
     * @param source
     */
    public PortalSectionItem(Parcel source) {
	// The reads mirror writeToParcel step by step: value, list, value, list, int. readValue brings
	// back a null that was written with writeValue, so the configuration item and the channel may
	// be null.
	myAppConfigurationItem = (AppConfigurationItem) source.readValue(AppConfigurationItem.class.getClassLoader());
	// A fresh list is needed because readList only appends to the list it is given. A list written
	// as null therefore comes back empty rather than null.
	myMasterDetailList = new ArrayList<MasterDetailItem>();
	source.readList(myMasterDetailList, MasterDetailItem.class.getClassLoader());
	myPARSSChannelItem = (PARSSChannelItem) source.readValue(PARSSChannelItem.class.getClassLoader());
	myEventList = new ArrayList<EventItem>();
	source.readList(myEventList, EventItem.class.getClassLoader());
	numberOfElements = source.readInt();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
	// No file descriptors are carried, so no content flags are reported.
	return 0;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
	// This order is the wire format; the Parcel constructor reads in exactly this sequence.
	dest.writeValue(myAppConfigurationItem);
	dest.writeList(myMasterDetailList);
	dest.writeValue(myPARSSChannelItem);
	dest.writeList(myEventList);
	dest.writeInt(numberOfElements);
    }

    /**
     * @return the myAppConfigurationItem
     */
    public AppConfigurationItem getMyAppConfigurationItem() {
        return myAppConfigurationItem;
    }

    /**
     * @param myAppConfigurationItem the myAppConfigurationItem to set
     */
    public void setMyAppConfigurationItem(AppConfigurationItem myAppConfigurationItem) {
        this.myAppConfigurationItem = myAppConfigurationItem;
    }

    /**
     * @return the myMasterDetailList
     */
    public List<MasterDetailItem> getMyMasterDetailList() {
        return myMasterDetailList;
    }

    /**
     * @param myMasterDetailList the myMasterDetailList to set
     */
    public void setMyMasterDetailList(List<MasterDetailItem> myMasterDetailList) {
        // The list is stored by reference. PortalXMLHandler adds entries to its own reference
        // after calling this, and those entries appear here.
        this.myMasterDetailList = myMasterDetailList;
    }

    /**
     * @return the myPARSSChannelItem
     */
    public PARSSChannelItem getMyPARSSChannelItem() {
        return myPARSSChannelItem;
    }

    /**
     * @param myPARSSChannelItem the myPARSSChannelItem to set
     */
    public void setMyPARSSChannelItem(PARSSChannelItem myPARSSChannelItem) {
        this.myPARSSChannelItem = myPARSSChannelItem;
    }

    /**
     * @return the eventList
     */
    public List<EventItem> getMyEventList() {
        return myEventList;
    }

    /**
     * @param myEventList the eventList to set
     */
    public void setMyEventList(List<EventItem> myEventList) {
        this.myEventList = myEventList;
    }

    /**
     * @return the numberOfElements
     */
    public int getNumberOfElements() {
        return numberOfElements;
    }

    /**
     * @param numberOfElements the numberOfElements to set
     */
    public void setNumberOfElements(int numberOfElements) {
        this.numberOfElements = numberOfElements;
    }
    
}
