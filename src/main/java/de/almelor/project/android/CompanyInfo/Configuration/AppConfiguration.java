/*
 * Holds the app's parsed configuration: tab bar items, database version, string resource URL,
 * language settings, theme, user and ad list. It can be passed between Android components as a
 * Parcelable. It is filled through its setters (for example by AppConfigurationXMLHandler) and
 * rebuilt from a Parcel through CREATOR, which calls the Parcel constructor. writeToParcel and
 * that constructor must handle the fields in exactly the same order and with matching types,
 * because a Parcel is read back by position, not by name.
 */
package de.almelor.project.android.CompanyInfo.Configuration;

import android.os.Parcel;
import android.os.Parcelable;

import de.almelor.project.android.CompanyInfo.Ads.AdItem;

import java.util.ArrayList;
import java.util.List;

public class AppConfiguration implements Parcelable{
    
    private List<AppConfigurationItem> mTabBarItems;
    /**
     * Stays 4 unless a configuration supplies a dbversion value or a Parcel overwrites it.
     */
    private int mDatabaseVersion = 4;
    private String myStringResourceURL, myDefaultLanguage;
    private List<String> mySupportedLanguages;
    private AppThemeConfiguration myAppThemeConfiguration;
    private boolean mForceStrings;
    private AppUserItem myUserItem;
    private List<AdItem> myAdItemList;
    
	public AppConfiguration(){
	    
	}
	
	/**
	 * Reads fields in the same order writeToParcel wrote them. Each list is created fresh first
	 * because readList fills an existing list rather than returning a new one. The class loader
	 * arguments let the Parcel rebuild the custom element types.
	 */
	public AppConfiguration(Parcel pIn){
	    this.mTabBarItems = new ArrayList<AppConfigurationItem>();
	    pIn.readList(this.mTabBarItems, AppConfigurationItem.class.getClassLoader());
	    this.mDatabaseVersion = pIn.readInt();
	    this.myStringResourceURL = pIn.readString();
	    this.myDefaultLanguage = pIn.readString();
	    this.mySupportedLanguages = new ArrayList<String>();
	    pIn.readList(this.mySupportedLanguages, String.class.getClassLoader());
	    this.myAppThemeConfiguration = (AppThemeConfiguration) pIn.readParcelable(AppThemeConfiguration.class.getClassLoader());
	    // The boolean travels as an int: 1 means true and any other value means false, matching
	    // the 1/0 written in writeToParcel.
	    this.mForceStrings = pIn.readInt() == 1 ? true : false;
	    this.myUserItem = (AppUserItem) pIn.readParcelable(AppUserItem.class.getClassLoader());
	    this.myAdItemList = new ArrayList<AdItem>();
	    pIn.readList(this.myAdItemList, AdItem.class.getClassLoader());
    }
	
	public List<AppConfigurationItem> getTabBarItems() {
		return this.mTabBarItems;
	}
	
	/**
	 * Assigning only on a changed reference has the same outcome as a plain assignment. The list
	 * is kept by reference, so items the caller adds afterwards show up here; the XML handler
	 * relies on this.
	 */
	public void setTabBarItems(List<AppConfigurationItem> pVal) {
		if(this.mTabBarItems != pVal){
			this.mTabBarItems = pVal;
		}
	}
	
    public int getDatabaseVersion() {
        return this.mDatabaseVersion;
    }
    
    public void setDatabaseVersion(int pVal) {
        if(this.mDatabaseVersion != pVal){
            this.mDatabaseVersion = pVal;
        }
    }
    
    
    public String getMyStringResourceURL() {
        return myStringResourceURL;
    }

    public void setMyStringResourceURL(String myStringResourceURL) {
        this.myStringResourceURL = myStringResourceURL;
    }

    public String getMyDefaultLanguage() {
        return myDefaultLanguage;
    }

    public void setMyDefaultLanguage(String myDefaultLanguage) {
        this.myDefaultLanguage = myDefaultLanguage;
    }

    public List<String> getMySupportedLanguages() {
        return mySupportedLanguages;
    }

    public void setMySupportedLanguages(List<String> mySupportedLanguages) {
        this.mySupportedLanguages = mySupportedLanguages;
    }

    public AppThemeConfiguration getMyAppThemeConfiguration() {
        return myAppThemeConfiguration;
    }

    public void setMyAppThemeConfiguration(AppThemeConfiguration myAppThemeConfiguration) {
        this.myAppThemeConfiguration = myAppThemeConfiguration;
    }

    public boolean getForceStrings() {
        return mForceStrings;
    }

    public void setForceStrings(boolean mForceStrings) {
        this.mForceStrings = mForceStrings;
    }

    
    public AppUserItem getMyUserItem() {
        return myUserItem;
    }

    public void setMyUserItem(AppUserItem myUserItem) {
        this.myUserItem = myUserItem;
    }

    public List<AdItem> getMyAdItemList() {
        return myAdItemList;
    }

    public void setMyAdItemList(List<AdItem> myAdItemList) {
        this.myAdItemList = myAdItemList;
    }

    @Override
	public int describeContents() {
		return 0;
	}
	
    /**
     * Used by the Android framework to recreate instances. newArray only allocates, leaving every
     * slot null.
     */
    public static final Parcelable.Creator<AppConfiguration> CREATOR = new Parcelable.Creator<AppConfiguration>(){
        @Override
        public AppConfiguration createFromParcel(Parcel pIn) {
            return new AppConfiguration(pIn);
        }

        @Override
        public AppConfiguration[] newArray(int size) {
            return new AppConfiguration[size];
        }
    };

    /**
     * The field order here is a contract with the Parcel constructor. A new field has to be
     * written and read at the same position in both places, or every later field is read from the
     * wrong bytes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(this.mTabBarItems);
        dest.writeInt(this.mDatabaseVersion);
        dest.writeString(this.myStringResourceURL);
        dest.writeString(this.myDefaultLanguage);
        dest.writeList(this.mySupportedLanguages);
        dest.writeParcelable(this.myAppThemeConfiguration, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        dest.writeInt(this.mForceStrings ? 1 : 0);
        dest.writeParcelable(this.myUserItem, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        dest.writeList(this.myAdItemList);
    }
    
}
