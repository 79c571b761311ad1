/*
 * Carries a user id and a display name across Android Parcels. writeToParcel writes the id as an
 * int and then the name as a string, the Parcel constructor reads them back in that same order,
 * and CREATOR rebuilds instances through that constructor.
 */
package de.almelor.project.android.CompanyInfo.Configuration;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * AppUserItem
 */
public class AppUserItem implements Parcelable {

    private int userID;
    private String showName;
    
    public AppUserItem() {
        // Delegates with id -1 and a null name, so getShowName returns null until a name is set.
        this(-1, null);
    }
    
    /**
     * Constructor
     * 
     * @param userID
     * @param showName
     */
    public AppUserItem(int userID, String showName) {
        super();
        
        this.userID = userID;
        this.showName = showName;
    }

    /**
     * Get the user id
     * 
     * @return int
     */
    public int getUserID() {
        return userID;
    }

    /**
     * Set the user id
     * 
     * @param userID
     */
    public void setUserID(int userID) {
        this.userID = userID;
    }

    /**
     * Get the show name
     * 
     * @return String
     */
    public String getShowName() {
        return showName;
    }

    /**
     * Set the show name
     * 
     * @param showName
     */
    public void setShowName(String showName) {
        this.showName = showName;
    }

    /**
     * Constructor
     */
    public AppUserItem(Parcel in) {
        // Must read in exactly the order writeToParcel writes; swapping these two reads would
        // misread the stream.
        this.userID = in.readInt();
        // A null name round-trips as null, since Parcel string reads and writes accept null.
        this.showName = in.readString();
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.userID);
        dest.writeString(this.showName);
    }

    public static final Parcelable.Creator<AppUserItem> CREATOR = new Parcelable.Creator<AppUserItem>() {

        @Override
        public AppUserItem createFromParcel(Parcel source) {
            return new AppUserItem(source);
        }

        @Override
        public AppUserItem[] newArray(int size) {
            // Every slot starts null; the caller fills them.
            return new AppUserItem[size];
        }
    };

}
