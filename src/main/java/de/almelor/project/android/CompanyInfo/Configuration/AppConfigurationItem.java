/*
 * Holds one configured screen entry of the app and turns it into the screen that shows it. An
 * entry has a type code, title, image name, content or URL, timestamp, sort position, tablet
 * layout, header texts and an optional list of child entries of the same class. setTypeFromString
 * and setTabletTypeFromString convert incoming type and layout names into the int constants below.
 * requestIntentForContext and requestFragmentForContext then switch on the type code and build an
 * activity Intent or a support Fragment, copying fields into a Bundle under the key names each
 * target screen reads. Items travel between components as Parcelables, children included, so
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package de.almelor.project.android.CompanyInfo.Configuration;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Html;

import de.almelor.lib.android.AlmeLor.WebView.PAWebViewActivity;
import de.almelor.project.android.CompanyInfo.Chooser.ChooserActivity;
import de.almelor.project.android.CompanyInfo.Chooser.ChooserFragment;
import de.almelor.project.android.CompanyInfo.Chooser.ChooserListActivity;
import de.almelor.project.android.CompanyInfo.Chooser.ChooserListFragment;
import de.almelor.project.android.CompanyInfo.Chooser.ChooserSharedMethods;
import de.almelor.project.android.CompanyInfo.CompanyInfo.CompanyInfoActivity;
import de.almelor.project.android.CompanyInfo.CompanyInfo.CompanyInfoFragment;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;
import de.almelor.project.android.CompanyInfo.CompanyInfoStartActivity;
import de.almelor.project.android.CompanyInfo.Contact.ContactActivity;
import de.almelor.project.android.CompanyInfo.Contact.ContactDialogFragment;
import de.almelor.project.android.CompanyInfo.Events.EventsListActivity;
import de.almelor.project.android.CompanyInfo.Events.EventsListFragment;
import de.almelor.project.android.CompanyInfo.Files.FilesActivity;
import de.almelor.project.android.CompanyInfo.Files.FilesListFragment;
import de.almelor.project.android.CompanyInfo.Gallery.GalleryFragment;
import de.almelor.project.android.CompanyInfo.Locations.LocationDetailsDialogFragment;
import de.almelor.project.android.CompanyInfo.Locations.LocationsDetailsActivity;
import de.almelor.project.android.CompanyInfo.Locations.LocationsListActivity;
import de.almelor.project.android.CompanyInfo.Locations.LocationsListFragment;
import de.almelor.project.android.CompanyInfo.MasterDetails.MasterDetailsActivity;
import de.almelor.project.android.CompanyInfo.MasterDetails.MasterDetailsListFragment;
import de.almelor.project.android.CompanyInfo.More.AboutAlmeLorActivity;
import de.almelor.project.android.CompanyInfo.More.AboutAlmeLorFragment;
import de.almelor.project.android.CompanyInfo.More.AboutSmingoActivity;
import de.almelor.project.android.CompanyInfo.More.AboutSmingoFragment;
import de.almelor.project.android.CompanyInfo.More.ImprintActivity;
import de.almelor.project.android.CompanyInfo.More.ImprintFragment;
import de.almelor.project.android.CompanyInfo.News.RSSListActivity;
import de.almelor.project.android.CompanyInfo.News.RSSListFragment;
import de.almelor.project.android.CompanyInfo.Portal.PortalActivity;
import de.almelor.project.android.CompanyInfo.Portal.PortalFragment;
import de.almelor.project.android.CompanyInfo.ProductConfigurator.ProductConfiguratorFragment;
import de.almelor.project.android.CompanyInfo.ProductPortal.ProductCatalogFragment;
import de.almelor.project.android.CompanyInfo.ProductPortal.ProductFavoritesFragment;
import de.almelor.project.android.CompanyInfo.ProductPortal.ProductPortalActivity;
import de.almelor.project.android.CompanyInfo.ProductPortal.ProductPortalFragment;
import de.almelor.project.android.CompanyInfo.ProductPortal.ProductPreviewListFragment;
import de.almelor.project.android.CompanyInfo.ProductPortal.ProductScannerFragment;
import de.almelor.project.android.CompanyInfo.ProductPortal.ProductSearchFragment;
import de.almelor.project.android.CompanyInfo.R;
import de.almelor.project.android.CompanyInfo.Settings.SettingFragment;
import de.almelor.project.android.CompanyInfo.Special.SpecialActivity;
import de.almelor.project.android.CompanyInfo.Special.SpecialFragment;
import de.almelor.project.android.CompanyInfo.StringResources.StringResource;
import de.almelor.project.android.CompanyInfo.WebDAV.WebDAVFragment;
import de.almelor.project.android.CompanyInfo.WebView.WebViewFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Items form a tree. Chooser, List and ProductPortal items carry their children in mEntries and
 * hand them on as a Parcelable list under "Entries", so the next screen can build intents or
 * fragments from those children.
 */
public class AppConfigurationItem implements Parcelable 
{
	/**
	 * Parcelable members
	 */
	private int mItemID;
	/**
	 * Raw title as stored. getTitle resolves it through StringResource, while parceling and the
	 * Web fragment branch use this raw value directly.
	 */
	private String mTitle;
	/**
	 * Only stored and parceled here; no screen argument built in this class reads it.
	 */
	private String mImageName; 
	/**
	 * One of the AppConfigurationType constants. It selects the branch in both request methods and
	 * stays 0 (Unknown) until it is set.
	 */
	private int mType;
	/**
	 * Inline content, read only by the Web branches. The intent branch uses it only when mUrl is
	 * null.
	 */
	private String mContent;
	/**
	 * Configuration or content address, passed on under a different key per screen, for example
	 * "LocationsURL", "FilesURL", "DetailURL" or "ConfigURL".
	 */
	private String mUrl;
	/**
	 * Passed to screens as "XMLTimestamp". The empty constructor starts it at -1, while the Parcel
	 * constructor takes whatever value was written.
	 */
	private int mTimestamp;
	/**
	 * Only stored and parceled in this class.
	 */
	private int mSortid;
	private boolean mEnabled;
	/**
	 * Child items. The request methods cast this to ArrayList, so a list given to setEntries must
	 * be an ArrayList or null when a Chooser, List or ProductPortal screen is requested; otherwise
	 * the cast throws ClassCastException.
	 */
	private List<AppConfigurationItem> mEntries;
	/**
	 * One of the TabletType constants. It stays TabletType_Default (0) when
	 * setTabletTypeFromString finds no match.
	 */
	private int mTabletType;
	/**
	 * One of the DetailsViewType constants; this class only stores and parcels it.
	 */
	private int mDetailsViewType;
	/**
	 * The three header fields are forwarded together, and only when hasHeader finds at least one
	 * of them non-null.
	 */
	private String mHeaderTitle;
	private String mHeaderText;
	private String mHeaderImageName;
	/**
	 * Set by setTypeFromString (true for every type except AddressList), parceled, and read back
	 * through getSaveInstance.
	 */
	private boolean mSaveInstance;
	
	/**
	 * Cached intent, created on first request.
	 */
	private Intent mIntent;
	
	/**
	 * Item Type Constants
	 */
	public static final int AppConfigurationType_Unknown = 0;
	/**
	 * Type codes are not in declaration order: the preview variants use 34 to 37 and
	 * ProductPreviewList uses 38. Codes travel inside parcels, so existing values must not be
	 * renumbered. A new type needs an unused number, a name in setTypeFromString and a case in
	 * each request method that should handle it.
	 */
	public static final int AppConfigurationType_Chooser = 1;
	public static final int AppConfigurationType_List = 2;
	public static final int AppConfigurationType_News = 3;
	public static final int AppConfigurationType_MasterDetail = 4;
	public static final int AppConfigurationType_CompanyInfo = 5;
	public static final int AppConfigurationType_Contact = 6;
	public static final int AppConfigurationType_LocationList = 7;
	public static final int AppConfigurationType_Location = 8;
	public static final int AppConfigurationType_OwnLocationList = 9;
	public static final int AppConfigurationType_OwnLocation = 10;
	public static final int AppConfigurationType_AddressList = 11;
	public static final int AppConfigurationType_Address = 12;
	public static final int AppConfigurationType_Imprint = 13;
	public static final int AppConfigurationType_AboutAlmeLor = 14;
	public static final int AppConfigurationType_About = 15;
	public static final int AppConfigurationType_Recommend = 16;
	public static final int AppConfigurationType_Feedback = 17;
	public static final int AppConfigurationType_Files = 18;
	public static final int AppConfigurationType_Special = 19;
	public static final int AppConfigurationType_EventList = 20;
	public static final int AppConfigurationType_Event = 21;
	public static final int AppConfigurationType_Web = 22;
	public static final int AppConfigurationType_Portal = 23;
	public static final int AppConfigurationType_ProductPortal = 24;
	public static final int AppConfigurationType_ProductPortalPreview = 34;
	public static final int AppConfigurationType_ProductScanner = 25;
	public static final int AppConfigurationType_ProductCatalog = 26;
	public static final int AppConfigurationType_ProductCatalogPreview = 35;
	public static final int AppConfigurationType_ProductSearch = 27;
	public static final int AppConfigurationType_ProductSearchPreview = 36;
	public static final int AppConfigurationType_ProductFavorites = 28;
	public static final int AppConfigurationType_ProductFavoritesPreview = 37;
	public static final int AppConfigurationType_Setting = 29;
	public static final int AppConfigurationType_WebDAV = 30;
	public static final int AppConfigurationType_ProductConfigurator = 31;
	public static final int AppConfigurationType_Gallery = 32;
	public static final int AppConfigurationType_ReportList = 33;
	public static final int AppConfigurationType_ProductPreviewList = 38;
	
	
	/**
	 * TabletType Constants
	 */
	public static final int TabletType_Default = 0;
	/**
	 * TabletType_Modal is independent of isModal, which looks only at the item type.
	 */
	public static final int TabletType_SplitView = 1;
	public static final int TabletType_SplitViewMaster = 2;
	public static final int TabletType_SplitViewDetail = 3;
	public static final int TabletType_Modal = 4;
	
	/**
	 * DetailsViewType Constants
	 */
	public static final int DetailsViewType_Default = 0;
	public static final int DetailsViewType_NoNav = 1;
	
	/**
	 * Constants
	 */
	public static final String kAppConfigurationID = "AppConfigurationID";
	public static final String kAppConfigurationItem = "AppConfigurationItem";
	
	/**
	 * Empty constructor
	 */
	public AppConfigurationItem() 
	{
		super();
		// -1 marks a timestamp that was never set. The Parcel constructor does not apply this
		// default and reads the written value instead.
		mTimestamp = -1;
	}
	
	/**
	 * 
	 * @param source
	 * Parcelable Constructor
	 */
	public AppConfigurationItem(Parcel source)
	{
		super();
		// Fields are read in exactly the order writeToParcel writes them. mTabletType precedes the
		// header strings and mDetailsViewType comes last, so moving or adding a field means
		// changing both methods together.
		mItemID = source.readInt();
		mTitle = source.readString();
		mImageName = source.readString();
		mType = source.readInt();
		mContent = source.readString();
		mUrl = source.readString();
		mTimestamp = source.readInt();
		mSortid = source.readInt();
		// Booleans travel as ints, 1 for true and 0 for false.
		mEnabled = source.readInt() == 1 ? true : false;
		mEntries = new ArrayList<AppConfigurationItem>();
		// readList fills a fresh ArrayList, using this class's loader so nested items are rebuilt
		// through CREATOR. This makes mEntries an ArrayList for every unparceled item, which the
		// list casts in the request methods rely on.
		source.readList(mEntries, AppConfigurationItem.class.getClassLoader());
		mTabletType = source.readInt();
		mHeaderTitle = source.readString();
		mHeaderText = source.readString();
		mHeaderImageName = source.readString();
		mSaveInstance = source.readInt() == 1 ? true : false;
		mDetailsViewType = source.readInt();
	}

	public int getItemID()
	{
		return mItemID;
	}
	
	public void setItemID(int pValue)
	{
		// For ints and booleans the guard compares values; in the String and list setters the same
		// pattern compares references. In every setter the outcome is the same as a plain
		// assignment.
		if(mItemID != pValue)
			mItemID = pValue;
	}	
		
	public String getTitle(Context myContext)
	{
		// The stored title goes through StringResource.getStringValue together with the given
		// context, so unlike the other getters the result depends on that context rather than
		// returning the field directly.
		return StringResource.getStringValue(mTitle, myContext);
	}
	
	public void setTitle(String pValue)
	{
		if(mTitle != pValue)
			mTitle = pValue;
	}
	
	public String getImageName()
	{
		return mImageName;
	}
	
	public void setImageName(String pValue)
	{
		if(mImageName != pValue)
			mImageName = pValue;
	}
	
	public int getType()
	{
		return mType;
	}
	
	public void setType(int pValue)
	{
		if(mType != pValue)
			mType = pValue;
	}

	public String getContent()
	{
		return mContent;
	}
	
	public void setContent(String pValue)
	{
		if(mContent != pValue)
			mContent = pValue;
	}
	
	public String getURL()
	{
		return mUrl;
	}
	
	public void setURL(String pValue)
	{
		if(mUrl != pValue)
			mUrl = pValue;
	}
	
	public int getTimestamp()
	{
		return mTimestamp;
	}
	
	public void setTimestamp(int pValue)
	{
		if(mTimestamp != pValue)
			mTimestamp = pValue;
	}

	public int getSortID()
	{
		return mSortid;
	}
	
	public void setSortID(int pValue)
	{
		if(mSortid != pValue)
			mSortid = pValue;
	}
	
	public boolean getEnabled()
	{
		return mEnabled;
	}
	
	public void setEnabled(boolean pValue)
	{
		if(mEnabled != pValue)
			mEnabled = pValue;
	}

	public List<AppConfigurationItem> getEntries()
	{
		return mEntries;
	}
	
	public void setEntries(List<AppConfigurationItem> pValue)
	{
		if(mEntries != pValue)
			mEntries = pValue;
	}

	public int getTabletType()
	{
		return mTabletType;
	}
	
	public void setTabletType(int pValue)
	{
		if(mTabletType != pValue)
			mTabletType = pValue;
	}
	
	public int getDetailsViewType()
	{
		return mDetailsViewType;
	}
	
	public void setDetailsViewType(int pValue)
	{
		if(mDetailsViewType != pValue)
			mDetailsViewType = pValue;
	}

	public String getHeaderTitle()
	{
		return mHeaderTitle;
	}
	
	public void setHeaderTitle(String pValue)
	{
		if(mHeaderTitle != pValue)
			mHeaderTitle = pValue;
	}
	
	public String getHeaderText()
	{
		return mHeaderText;
	}
	
	public void setHeaderText(String pValue)
	{
		if(mHeaderText != pValue)
			mHeaderText = pValue;
	}
	
	public String getHeaderImageName()
	{
		return mHeaderImageName;
	}

	public void setHeaderImageName(String pValue)
	{
		if(mHeaderImageName != pValue)
			mHeaderImageName = pValue;
	}
	
	/**
	 * True when any of the three header fields is non-null. For example, with only mHeaderText set
	 * it returns true, and the request methods then put all three keys, the other two with null
	 * values.
	 */
	public boolean hasHeader()
	{
		if(mHeaderTitle != null || mHeaderText != null || mHeaderImageName != null)
			return true;
		else
			return false;
	}

	/**
	 * Depends only on the type code. Recommend and Feedback are the two types that
	 * requestIntentForContext handles with ACTION_SEND intents and that requestFragmentForContext
	 * gives no branch. mTabletType is not consulted.
	 */
	public boolean isModal()
	{
		if(mType == AppConfigurationType_Recommend || mType == AppConfigurationType_Feedback)
			return true;
		else
			return false;
	}
	
	public boolean getSaveInstance()
	{
		return mSaveInstance;
	}
	
	public void setSaveInstance(boolean pValue)
	{
		if(mSaveInstance != pValue)
			mSaveInstance = pValue;
	}
	
	/**
	 * Maps a type name to its code. Matching ignores case except for "Location", which uses
	 * compareTo and so matches only that exact spelling. An unknown name leaves mType as it was,
	 * and a null name throws NullPointerException at the first comparison. The name for
	 * AppConfigurationType_Setting is "Settings", and ReportList matches "Reportlist" in any case.
	 */
	public void setTypeFromString(String strType)
	{
		// Set before the branches, so every call, including one with an unknown name, leaves
		// mSaveInstance true unless the AddressList branch below turns it off.
		mSaveInstance = true;
		
		// Each test compares the whole string, so pairs such as "Event"/"EventList" or
		// "OwnLocation"/"OwnLocationList" cannot capture each other, and branch order does not
		// change the result.
		if(strType.compareToIgnoreCase("Chooser") == 0)
			this.setType(AppConfigurationType_Chooser);
		else if(strType.compareToIgnoreCase("List") == 0)
			this.setType(AppConfigurationType_List);
		else if(strType.compareToIgnoreCase("News") == 0)
			this.setType(AppConfigurationType_News);
		else if(strType.compareToIgnoreCase("MasterDetail") == 0)
			this.setType(AppConfigurationType_MasterDetail);
		else if(strType.compareToIgnoreCase("CompanyInfo") == 0)
			this.setType(AppConfigurationType_CompanyInfo);
		else if(strType.compareToIgnoreCase("Contact") == 0)
			this.setType(AppConfigurationType_Contact);
		else if(strType.compareToIgnoreCase("LocationList") == 0)
			this.setType(AppConfigurationType_LocationList);
		else if(strType.compareTo("Location") == 0)
			this.setType(AppConfigurationType_Location);
		else if(strType.compareToIgnoreCase("OwnLocationList") == 0)
			this.setType(AppConfigurationType_OwnLocationList);
		else if(strType.compareToIgnoreCase("OwnLocation") == 0)
			this.setType(AppConfigurationType_OwnLocation);
		else if(strType.compareToIgnoreCase("AddressList") == 0)
		{
			// Don't save instance
			mSaveInstance = false;
			
			this.setType(AppConfigurationType_AddressList);
		}
		else if(strType.compareToIgnoreCase("Address") == 0)
			this.setType(AppConfigurationType_Address);
		else if(strType.compareToIgnoreCase("Imprint") == 0)
			this.setType(AppConfigurationType_Imprint);
		else if(strType.compareToIgnoreCase("AboutAlmeLor") == 0)
			this.setType(AppConfigurationType_AboutAlmeLor);
		else if(strType.compareToIgnoreCase("About") == 0)
			this.setType(AppConfigurationType_About);
		else if(strType.compareToIgnoreCase("Recommend") == 0)
			this.setType(AppConfigurationType_Recommend);
		else if(strType.compareToIgnoreCase("Feedback") == 0)
			this.setType(AppConfigurationType_Feedback);
		else if(strType.compareToIgnoreCase("Files") == 0)
			this.setType(AppConfigurationType_Files);
		else if(strType.compareToIgnoreCase("Special") == 0)
			this.setType(AppConfigurationType_Special);		
		else if(strType.compareToIgnoreCase("EventList") == 0)
			this.setType(AppConfigurationType_EventList);		
		else if(strType.compareToIgnoreCase("Event") == 0)
			this.setType(AppConfigurationType_Event);		
		else if(strType.compareToIgnoreCase("Web") == 0)
			this.setType(AppConfigurationType_Web);	
		else if(strType.compareToIgnoreCase("Portal") == 0)
			this.setType(AppConfigurationType_Portal);	
		else if(strType.compareToIgnoreCase("ProductPortal") == 0)
			this.setType(AppConfigurationType_ProductPortal);	
		else if(strType.compareToIgnoreCase("ProductPortalPreview") == 0)
			this.setType(AppConfigurationType_ProductPortalPreview);
		else if(strType.compareToIgnoreCase("ProductScanner") == 0)
			this.setType(AppConfigurationType_ProductScanner);	
		else if(strType.compareToIgnoreCase("ProductCatalog") == 0)
			this.setType(AppConfigurationType_ProductCatalog);	
		else if(strType.compareToIgnoreCase("ProductCatalogPreview") == 0)
			this.setType(AppConfigurationType_ProductCatalogPreview);	
		else if(strType.compareToIgnoreCase("ProductSearch") == 0)
			this.setType(AppConfigurationType_ProductSearch);	
		else if(strType.compareToIgnoreCase("ProductSearchPreview") == 0)
			this.setType(AppConfigurationType_ProductSearchPreview);
		else if(strType.compareToIgnoreCase("ProductFavorites") == 0)
			this.setType(AppConfigurationType_ProductFavorites);
		else if(strType.compareToIgnoreCase("ProductFavoritesPreview") == 0)
			this.setType(AppConfigurationType_ProductFavoritesPreview);
		else if(strType.compareToIgnoreCase("Settings") == 0)
			this.setType(AppConfigurationType_Setting);
		else if(strType.compareToIgnoreCase("WebDAV") == 0)
			this.setType(AppConfigurationType_WebDAV);
		else if(strType.compareToIgnoreCase("ProductConfigurator") == 0)
			this.setType(AppConfigurationType_ProductConfigurator);
		else if(strType.compareToIgnoreCase("Gallery") == 0)
			this.setType(AppConfigurationType_Gallery);
		else if(strType.compareToIgnoreCase("Reportlist") == 0)
			this.setType(AppConfigurationType_ReportList);
		else if(strType.compareToIgnoreCase("ProductPreviewList") == 0)
			this.setType(AppConfigurationType_ProductPreviewList);
		
	}
	
	/**
	 * Recognises only the four non-default layouts, ignoring case. Any other string, including
	 * "Default", leaves mTabletType unchanged, which is TabletType_Default for a fresh item. A
	 * null argument throws NullPointerException.
	 */
	public void setTabletTypeFromString(String strTabletType)
	{
		if(strTabletType.compareToIgnoreCase("SplitView") == 0)
			this.setTabletType(TabletType_SplitView);
		else if(strTabletType.compareToIgnoreCase("SplitViewMaster") == 0)
			this.setTabletType(TabletType_SplitViewMaster);
		else if(strTabletType.compareToIgnoreCase("SplitViewDetail") == 0)
			this.setTabletType(TabletType_SplitViewDetail);
		else if(strTabletType.compareToIgnoreCase("Modal") == 0)
			this.setTabletType(TabletType_Modal);
	}
	
	/**
	 * Returns the intent for the specified context, created on the first call and cached afterwards.
	 * @param myContext activity context.
	 * @return intent
	 */
	public Intent getIntentForContext(Context myContext, boolean isTablet)
	{
		// The intent is built once and reused. Later calls return the cached object even when
		// given a different context or isTablet value. A null result, from a type with no intent
		// branch, is rebuilt on every call. mIntent is not parceled, so an item rebuilt from a
		// Parcel builds its own intent.
		if(mIntent == null)
			mIntent = requestIntentForContext(myContext, isTablet);
		
		return mIntent;
	}
	
	public Fragment getFragmentForContext(Context myContext, boolean isTablet)
	{	
		// Unlike the intent path there is no cache: each call returns a new fragment instance, or
		// null for a type without a fragment branch.
		return requestFragmentForContext(myContext, isTablet);
	}
	
	/**
	 * Returns null for types without a case here: Unknown, Location, Address, Event,
	 * ProductScanner, the catalog, search and favorites types with their previews, Setting,
	 * WebDAV, ProductConfigurator, Gallery and ProductPreviewList. Each branch uses the key names
	 * its target activity reads, and the tablet flag is spelled "XLarge" or "isXLarge" depending
	 * on the screen, so keep each spelling when editing a branch.
	 */
	public Intent requestIntentForContext(Context myContext, boolean isTablet)
	{
		Intent tmpIntent = null;
		
		switch(this.getType())
		{
		case AppConfigurationType_Chooser:
		{
			// Chooser passes the item ID, tablet flag, layout and child entries to
			// ChooserActivity, plus the header texts when present.
			tmpIntent = new Intent().setClass(myContext, ChooserActivity.class);
			
			// Setting bundles
			Bundle b = new Bundle();
			b.putInt(kAppConfigurationID, mItemID);
			b.putBoolean("XLarge", isTablet);
			b.putInt("TabletType", mTabletType);
			b.putParcelableArrayList("Entries", (ArrayList<? extends Parcelable>)mEntries);
			
			if(hasHeader())
			{
				b.putString("HeaderTitle", mHeaderTitle);
				b.putString("HeaderText", mHeaderText);
				b.putString("HeaderImageName", mHeaderImageName);
			}
			
			// Pass Bundle
			tmpIntent.putExtras(b);
			
			break;
		}
		case AppConfigurationType_List:
		{
			// Same arguments as the Chooser branch, but without header texts, sent to
			// ChooserListActivity.
			tmpIntent = new Intent().setClass(myContext, ChooserListActivity.class);
			
			// Setting bundles
			Bundle b = new Bundle();
			b.putInt(kAppConfigurationID, mItemID);
			b.putBoolean("XLarge", isTablet);
			b.putInt("TabletType", mTabletType);
			b.putParcelableArrayList("Entries", (ArrayList<? extends Parcelable>)mEntries);
			
			// Pass Bundle
			tmpIntent.putExtras(b);
			
			break;
		}
		case AppConfigurationType_News:
		{
			tmpIntent = new Intent().setClass(myContext, RSSListActivity.class);
			
			// Setting bundles
			Bundle b = new Bundle();
			b.putInt(kAppConfigurationID, mItemID);
			// News uses the "isXLarge" spelling. isTablet is put again as "isSplitView", so on a
			// tablet the feed screen receives both flags as true.
			b.putBoolean("isXLarge", isTablet);
			b.putInt("TabletType", mTabletType);
			b.putBoolean("isSplitView", isTablet);
			b.putString("feedURLString", mUrl);
			
			// Pass Bundle
			tmpIntent.putExtras(b);

			break;
		}
		case AppConfigurationType_MasterDetail:
		{	
			tmpIntent = new Intent().setClass(myContext, MasterDetailsActivity.class);
	
			// Setting bundles
			Bundle b = new Bundle();
			b.putInt(kAppConfigurationID, mItemID);
			// Master-detail passes mUrl as "MasterDetailsURL" and sends no timestamp.
			b.putString("MasterDetailsURL", mUrl);
			b.putBoolean("isXLarge", isTablet);
			b.putInt("TabletType", mTabletType); 
			
			// Pass Bundle 
			tmpIntent.putExtras(b);
			
			break;
		}
		case AppConfigurationType_CompanyInfo:
		{	
			tmpIntent = new Intent().setClass(myContext, CompanyInfoActivity.class);
	
			// Setting bundles
			Bundle b = new Bundle();
			b.putInt(kAppConfigurationID, mItemID);
			// CompanyInfo sends no tablet flag or layout, only the ID, timestamp and URL.
			b.putInt("XMLTimestamp", mTimestamp);
			b.putString("CompanyInfoURL", mUrl);
			
			// Pass Bundle 
			tmpIntent.putExtras(b);
			
			break;
		}
		case AppConfigurationType_Contact:
		{	
			tmpIntent = new Intent().setClass(myContext, ContactActivity.class);
	
			// Setting bundles
			Bundle b = new Bundle();
			b.putInt(kAppConfigurationID, mItemID);
			// Contact passes the full set: URL, timestamp, tablet flag, layout and the optional
			// header.
			b.putString("ContactConfigurationURL", mUrl);
			b.putInt("XMLTimestamp", mTimestamp);
			b.putBoolean("isXLarge", isTablet);
			b.putInt("TabletType", mTabletType);
			
			if(hasHeader())
			{
				b.putString("HeaderTitle", mHeaderTitle);
				b.putString("HeaderText", mHeaderText);
				b.putString("HeaderImageName", mHeaderImageName);
			}
			
			// Pass Bundle 
			tmpIntent.putExtras(b);
			
			break;
		}
		case AppConfigurationType_LocationList:
		{	
			tmpIntent = new Intent().setClass(myContext, LocationsListActivity.class);
	
			// Setting bundles
			Bundle b = new Bundle();
			b.putInt(kAppConfigurationID, mItemID);
			b.putInt("XMLTimestamp", mTimestamp);
			// "LocationType" tells apart the list types that share LocationsListActivity: 0 for
			// LocationList, 1 for OwnLocationList and OwnLocation, 2 for AddressList.
			b.putInt("LocationType", 0);
			b.putString("LocationsURL", mUrl);
			
			// Pass Bundle 
			tmpIntent.putExtras(b);
			
			break;
		}
		case AppConfigurationType_OwnLocationList:
		{	
			tmpIntent = new Intent().setClass(myContext, LocationsListActivity.class);
	
			// Setting bundles
			Bundle b = new Bundle();
			b.putInt(kAppConfigurationID, mItemID);
			b.putInt("XMLTimestamp", mTimestamp);
			b.putInt("LocationType", 1);
			b.putString("LocationsURL", mUrl);
			
			// Pass Bundle 
			tmpIntent.putExtras(b);
			
			break;
		}
		case AppConfigurationType_OwnLocation:
		{	
			// Only OwnLocation has an intent branch; plain Location is handled only in the
			// fragment method.
			tmpIntent = new Intent().setClass(myContext, LocationsDetailsActivity.class);
	
			// Setting bundles
			Bundle b = new Bundle();
			b.putInt(kAppConfigurationID, mItemID);
			b.putInt("XMLTimestamp", mTimestamp);
			b.putString("LocationsURL", mUrl);
			b.putInt("LocationType", 1);
			
			// Pass Bundle 
			tmpIntent.putExtras(b);
			
			break;
		}
		case AppConfigurationType_AddressList:
		{	
			tmpIntent = new Intent().setClass(myContext, LocationsListActivity.class);
	
			// Setting bundles
			Bundle b = new Bundle();
			b.putInt(kAppConfigurationID, mItemID);
			b.putInt("XMLTimestamp", mTimestamp);
			b.putInt("LocationType", 2);
			b.putString("LocationsURL", mUrl);
			
			// Pass Bundle 
			tmpIntent.putExtras(b);
			
			break;
		}
		case AppConfigurationType_Imprint:
		{	
			// Imprint, AboutAlmeLor and About start their activities without any extras.
			tmpIntent = new Intent().setClass(myContext, ImprintActivity.class);
	
			break;
		}
		case AppConfigurationType_AboutAlmeLor:
		{	
			tmpIntent = new Intent().setClass(myContext, AboutAlmeLorActivity.class);
	
			break;
		}
		case AppConfigurationType_About:
		{	
			tmpIntent = new Intent().setClass(myContext, AboutSmingoActivity.class);
	
			break;
		}
		case AppConfigurationType_Recommend:
		{	
			// Recommend builds a share intent instead of opening an in-app screen. The subject
			// comes from STR_Recommend_Subject.
			tmpIntent = new Intent(android.content.Intent.ACTION_SEND);
			tmpIntent.setType("text/html");
			tmpIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, StringResource.getStringValue("STR_Recommend_Subject", myContext));
			String strStoreLink = null;
			
			// The store link is formatted into str_recommendStoreLink only when the start
			// activity's first-call item exists and has a store link; otherwise strStoreLink stays
			// null.
			if(CompanyInfoStartActivity.sFirstCallItem != null && CompanyInfoStartActivity.sFirstCallItem.getStoreLink() != null)
				strStoreLink = String.format(StringResource.getStringValue("str_recommendStoreLink", myContext), CompanyInfoStartActivity.sFirstCallItem.getStoreLink());
			
			// The message template receives the formatted link, or an empty string, and
			// Html.fromHtml turns the resulting HTML into styled text for EXTRA_TEXT, matching the
			// text/html type.
			tmpIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(String.format(StringResource.getStringValue("STR_Recommend_Message", myContext), strStoreLink != null ? strStoreLink : "")));
			
			break;
		}
		case AppConfigurationType_Feedback:
		{	
			tmpIntent = new Intent(android.content.Intent.ACTION_SEND);
			// message/rfc822 marks the payload as a mail message. EXTRA_EMAIL expects an array,
			// here holding the single STR_Feedback_To address.
			tmpIntent.setType("message/rfc822");
			tmpIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{StringResource.getStringValue("STR_Feedback_To", myContext)});
			tmpIntent.putExtra(Intent.EXTRA_SUBJECT, StringResource.getStringValue("STR_Feedback_Subject", myContext));
			
			String strAppVersion = "";
			// versionSMINGO is read from the compiled string resources, not through
			// StringResource.
			String strSminGoVersion = myContext.getResources().getString(R.string.versionSMINGO);
			
			try 
			{
				// Looks up this package's own version name. If the lookup throws
				// NameNotFoundException, the version stays an empty string.
				strAppVersion = myContext.getPackageManager().getPackageInfo(myContext.getPackageName(), 0).versionName;
			} 
			catch (PackageManager.NameNotFoundException e) 
			{
				
			}
			
			// STR_Feedback_Message is filled with five arguments in this order: app name, app
			// version, versionSMINGO, Build.VERSION.RELEASE and Build.DEVICE. Reordering them
			// changes which value lands in which placeholder.
			String strFinalFeedback = String.format(StringResource.getStringValue("STR_Feedback_Message", myContext), StringResource.getStringValue("app_name", myContext), strAppVersion, strSminGoVersion, Build.VERSION.RELEASE, Build.DEVICE);	
			tmpIntent.putExtra(android.content.Intent.EXTRA_TEXT, strFinalFeedback);
			
			break;
		}
		case AppConfigurationType_Files:
		{	
			// Files passes only the ID, timestamp and URL, with no tablet flags.
			tmpIntent = new Intent().setClass(myContext, FilesActivity.class);
			
			// Setting bundles
			Bundle b = new Bundle();
			b.putInt(kAppConfigurationID, mItemID);
			b.putInt("XMLTimestamp", mTimestamp);
			b.putString("FilesURL", mUrl);
			
			// Pass Bundle 
			tmpIntent.putExtras(b);
			break;
		}
		case AppConfigurationType_Special:
		{	
			// Builds the name of the application package plus ".Special.SpecialActivityOverride".
			// If a class with that name can be loaded, it becomes the target instead of
			// SpecialActivity. Otherwise ClassNotFoundException falls back to the default.
			String strFullQualifiedFragmentClass = myContext.getPackageName();
			strFullQualifiedFragmentClass += ".Special.SpecialActivityOverride";
			
			Class myFragmentClass = SpecialActivity.class;
			
			try 
			{
				myFragmentClass = Class.forName(strFullQualifiedFragmentClass);
			}
			catch (ClassNotFoundException e1) 
			{
				myFragmentClass = SpecialActivity.class;
			}

			tmpIntent = new Intent().setClass(myContext, myFragmentClass);
			
			// Setting bundles
			Bundle b = new Bundle();
			b.putInt(kAppConfigurationID, mItemID);
			b.putBoolean("isXLarge", isTablet);
			b.putInt("TabletType", mTabletType);
			
			// Pass Bundle 
			tmpIntent.putExtras(b);
			
			break;
		}
		case AppConfigurationType_EventList:
		{	
			// EventList passes the ID, timestamp, URL as "EventsURL", tablet flag and layout.
			tmpIntent = new Intent().setClass(myContext, EventsListActivity.class);
			
			// Setting bundles
			Bundle b = new Bundle();
			b.putInt(kAppConfigurationID, mItemID);
			b.putInt("XMLTimestamp", mTimestamp);
			b.putString("EventsURL", mUrl);
			b.putBoolean("isXLarge", isTablet);
			b.putInt("TabletType", mTabletType);
			
			// Pass Bundle 
			tmpIntent.putExtras(b);
			
			break; 
		}
		case AppConfigurationType_ReportList:
		{	
			// ReportList reuses ContactActivity with the same extras as the Contact branch. The
			// only difference is the extra "ReportList" flag set to true.
			tmpIntent = new Intent().setClass(myContext, ContactActivity.class);
	
			// Setting bundles
			Bundle b = new Bundle();
			b.putInt(kAppConfigurationID, mItemID);
			b.putString("ContactConfigurationURL", mUrl);
			b.putInt("XMLTimestamp", mTimestamp);
			b.putBoolean("isXLarge", isTablet);
			b.putInt("TabletType", mTabletType);
			
			if(hasHeader())
			{
				b.putString("HeaderTitle", mHeaderTitle);
				b.putString("HeaderText", mHeaderText);
				b.putString("HeaderImageName", mHeaderImageName);
			}
			
			// Override with true
			b.putBoolean("ReportList", true);
			
			// Pass Bundle 
			tmpIntent.putExtras(b);
			
			break;
		}
		case AppConfigurationType_Web:
		{
			// Web opens PAWebViewActivity without an item ID or tablet flags.
			tmpIntent = new Intent().setClass(myContext, PAWebViewActivity.class);
			
			// Setting bundles
			Bundle b = new Bundle();
			
			// A URL takes precedence over inline content; when both are null the bundle stays
			// empty.
			if(mUrl != null)
				b.putString("WebViewURL", mUrl);
			else if(mContent != null)
				b.putString("WebViewContent", mContent);
			
			// Pass Bundle 
			tmpIntent.putExtras(b);
			
			break;
		}
		case AppConfigurationType_Portal:
		{
			// Portal passes the ID, tablet flag, layout, the URL as "PortalConfigurationURL" and
			// the optional header.
			tmpIntent = new Intent().setClass(myContext, PortalActivity.class);
			
			// Setting bundles
			Bundle b = new Bundle();
			b.putInt(kAppConfigurationID, mItemID);
			b.putBoolean("isXLarge", isTablet);
			b.putInt("TabletType", mTabletType);
			b.putString("PortalConfigurationURL", mUrl);
			
			if(hasHeader())
			{
				b.putString("HeaderTitle", mHeaderTitle);
				b.putString("HeaderText", mHeaderText);
				b.putString("HeaderImageName", mHeaderImageName);
			}
	
			// Pass Bundle 
			tmpIntent.putExtras(b);
			
			break;
		}
		case AppConfigurationType_ProductPortalPreview:
		case AppConfigurationType_ProductPortal:
		{
			// Both ProductPortal codes open ProductPortalActivity with the same extras; the
			// preview code only adds "isPreviewOnly" set to true.
			tmpIntent = new Intent().setClass(myContext, ProductPortalActivity.class);
			
			// Setting bundles
			Bundle b = new Bundle();
			b.putInt(kAppConfigurationID, mItemID);
			b.putBoolean("isXLarge", isTablet);
			b.putInt("TabletType", mTabletType);
			
			if(getType() == AppConfigurationType_ProductPortalPreview)
				b.putBoolean("isPreviewOnly", true);

			b.putParcelableArrayList("Entries", (ArrayList<? extends Parcelable>)mEntries);
			
			if(hasHeader())
			{
				b.putString("HeaderTitle", mHeaderTitle);
				b.putString("HeaderText", mHeaderText);
				b.putString("HeaderImageName", mHeaderImageName);
			}
			
			// Pass Bundle 
			tmpIntent.putExtras(b);
			
			break;
		}
		// Types without a branch leave tmpIntent null, which the caller receives and
		// getIntentForContext does not cache.
		default:
			break;
		}
		
		return tmpIntent;
	}
	
	/**
	 * Returns null for Unknown, Address, Recommend, Feedback, Event and ReportList, which have no
	 * branch here, and also when a Special override cannot be instantiated. Arguments go in
	 * through setArguments. The tablet flag is spelled "XLarge", "isXLarge" or "IsXLarge"
	 * depending on the screen, and several fragments receive fewer keys than the matching
	 * activity.
	 */
	public Fragment requestFragmentForContext(Context myContext, boolean isTablet)
	{
		Fragment tmpFragment = null;
		
		switch(this.getType())
		{
		case AppConfigurationType_Chooser:
		{
			// The Chooser fragment gets exactly the same arguments as ChooserActivity.
			tmpFragment = new ChooserFragment();
			
			// Setting bundles
			Bundle b = new Bundle();
			b.putInt(kAppConfigurationID, mItemID);
			b.putBoolean("XLarge", isTablet);
			b.putInt("TabletType", mTabletType);
			b.putParcelableArrayList("Entries", (ArrayList<? extends Parcelable>)mEntries);
			
			if(hasHeader())
			{
				b.putString("HeaderTitle", mHeaderTitle);
				b.putString("HeaderText", mHeaderText);
				b.putString("HeaderImageName", mHeaderImageName);
			}
			
			// Pass Bundle
			tmpFragment.setArguments(b);

			
			break;
		}
		case AppConfigurationType_List:
		{
			tmpFragment = new ChooserListFragment();
			
			// Setting bundles
			Bundle b = new Bundle();
			b.putInt(kAppConfigurationID, mItemID);
			b.putBoolean("XLarge", isTablet);
			b.putInt("TabletType", mTabletType);
			b.putParcelableArrayList("Entries", (ArrayList<? extends Parcelable>)mEntries);
			
			// Pass Bundle
			tmpFragment.setArguments(b);
			
			break;
		}
		case AppConfigurationType_News:
		{
			tmpFragment = new RSSListFragment();
			
			// Setting bundles
			Bundle b = new Bundle();
			b.putInt(kAppConfigurationID, mItemID);
			b.putBoolean("isXLarge", isTablet);
			b.putInt("TabletType", mTabletType);
			b.putString("feedURLString", mUrl);
			// Unlike the News intent, the fragment also gets the theme's mark color as
			// "colorForAdapter" and no "isSplitView" flag. This line dereferences the
			// application's theme configuration, so that configuration must exist when the
			// fragment is requested.
			b.putInt("colorForAdapter",CompanyInfoApplication.getAppThemeConfiguration().getMarkColor());
			
			// Pass Bundle
			tmpFragment.setArguments(b);

			break;
		}
		case AppConfigurationType_MasterDetail:
		{	
			tmpFragment = new MasterDetailsListFragment();
	
			// Setting bundles
			Bundle b = new Bundle();
			b.putInt(kAppConfigurationID, mItemID);
			b.putString("MasterDetailsURL", mUrl);
			b.putBoolean("isXLarge", isTablet);
			b.putInt("TabletType", mTabletType);
			
			// Pass Bundle
			tmpFragment.setArguments(b);
			
			break;
		}
		case AppConfigurationType_CompanyInfo:
		{	
			tmpFragment = new CompanyInfoFragment();
	
			// Setting bundles
			Bundle b = new Bundle();
			b.putInt(kAppConfigurationID, mItemID);
			b.putInt("XMLTimestamp", mTimestamp);
			b.putString("CompanyInfoURL", mUrl);
			
			// Pass Bundle
			tmpFragment.setArguments(b);
			
			break;
		}
		case AppConfigurationType_Contact:
		{	
			// Contact uses the dialog fragment variant. It receives the tablet flag but, unlike
			// the intent, no "TabletType".
			tmpFragment = new ContactDialogFragment();
	
			// Setting bundles
			Bundle b = new Bundle();
			b.putBoolean("isXLarge", isTablet);
			b.putInt(kAppConfigurationID, mItemID);
			b.putString("ContactConfigurationURL", mUrl);
			b.putInt("XMLTimestamp", mTimestamp);
			
			if(hasHeader())
			{
				b.putString("HeaderTitle", mHeaderTitle);
				b.putString("HeaderText", mHeaderText);
				b.putString("HeaderImageName", mHeaderImageName);
			}
			
			// Pass Bundle
			tmpFragment.setArguments(b);
			
			break;
		}
		case AppConfigurationType_LocationList:
		{	
			tmpFragment = new LocationsListFragment();
	
			// Setting bundles
			Bundle b = new Bundle();
			b.putInt(kAppConfigurationID, mItemID);
			b.putInt("XMLTimestamp", mTimestamp);
			b.putInt("LocationType", 0);
			b.putString("LocationsURL", mUrl);
			// Location list fragments use the capitalised "IsXLarge" key, with LocationType
			// following the same 0, 1, 2 scheme as the intent branches.
			b.putBoolean("IsXLarge", isTablet);
			
			// Pass Bundle
			tmpFragment.setArguments(b);
			
			break;
		}
		case AppConfigurationType_OwnLocationList:
		{	
			tmpFragment = new LocationsListFragment();
	
			// Setting bundles
			Bundle b = new Bundle();
			b.putInt(kAppConfigurationID, mItemID);
			b.putInt("XMLTimestamp", mTimestamp);
			b.putInt("LocationType", 1);
			b.putString("LocationsURL", mUrl);
			b.putBoolean("IsXLarge", isTablet);
			
			// Pass Bundle
			tmpFragment.setArguments(b);
			
			break;
		}
		case AppConfigurationType_Location:
		{	
			// Plain Location shows LocationDetailsDialogFragment without a "LocationType"; the
			// OwnLocation branch below adds type 1.
			tmpFragment = new LocationDetailsDialogFragment();
	
			// Setting bundles
			Bundle b = new Bundle();
			b.putInt(kAppConfigurationID, mItemID);
			b.putInt("XMLTimestamp", mTimestamp);
			b.putString("LocationsURL", mUrl);
			
			// Pass Bundle
			tmpFragment.setArguments(b);
			
			break;
		}
		case AppConfigurationType_OwnLocation:
		{	
			tmpFragment = new LocationDetailsDialogFragment();
	
			// Setting bundles
			Bundle b = new Bundle();
			b.putInt(kAppConfigurationID, mItemID);
			b.putInt("XMLTimestamp", mTimestamp);
			b.putString("LocationsURL", mUrl);
			b.putInt("LocationType", 1);
			
			// Pass Bundle
			tmpFragment.setArguments(b);
			
			break;
		}
		case AppConfigurationType_AddressList:
		{	
			tmpFragment = new LocationsListFragment();
	
			// Setting bundles
			Bundle b = new Bundle();
			b.putInt(kAppConfigurationID, mItemID);
			b.putInt("XMLTimestamp", mTimestamp);
			b.putInt("LocationType", 2);
			b.putString("LocationsURL", mUrl);
			b.putBoolean("IsXLarge", isTablet);
			
			// Pass Bundle
			tmpFragment.setArguments(b);
			
			break;
		}
		case AppConfigurationType_Imprint:
		{	
			// Imprint and the two About fragments receive no arguments.
			tmpFragment = new ImprintFragment();
			break;
		}
		case AppConfigurationType_AboutAlmeLor:
		{	
			tmpFragment = new AboutAlmeLorFragment();
			break;
		}
		case AppConfigurationType_About:
		{	
			tmpFragment = new AboutSmingoFragment();
			break;
		}
		case AppConfigurationType_Files:
		{	
			// After its arguments are set, this fragment is cast to DialogFragment to apply
			// STYLE_NORMAL with the custom light dialog theme, so FilesListFragment must extend
			// DialogFragment.
			tmpFragment = new FilesListFragment();
			
			// Setting bundles
			Bundle b = new Bundle();
			b.putInt(kAppConfigurationID, mItemID);
			b.putInt("XMLTimestamp", mTimestamp);
			b.putString("FilesURL", mUrl);
				
			// Pass Bundle
			tmpFragment.setArguments(b);
			
	        ((DialogFragment)tmpFragment).setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Light_Custom_Dialog);
		
			break;
		}
		case AppConfigurationType_Special:
		{	
			// Same override lookup as the intent branch, with the name ending in
			// ".Special.SpecialFragmentOverride". An override class must extend Fragment and have
			// an accessible no-argument constructor.
			String strFullQualifiedFragmentClass = myContext.getPackageName();
			strFullQualifiedFragmentClass += ".Special.SpecialFragmentOverride";
			
			Class myFragmentClass = SpecialFragment.class;
			
			try 
			{
				myFragmentClass = Class.forName(strFullQualifiedFragmentClass);
			}
			catch (ClassNotFoundException e1) 
			{
				myFragmentClass = SpecialFragment.class;
			}
			
			try 
			{
				// newInstance calls the no-argument constructor. On IllegalAccessException or
				// InstantiationException the stack trace is printed and tmpFragment stays null, so
				// the method returns null. A class that is not a Fragment fails the cast with an
				// uncaught ClassCastException.
				tmpFragment = (Fragment) myFragmentClass.newInstance();
				
				// Setting bundles
				Bundle b = new Bundle();
				// The special fragment receives only the item ID.
				b.putInt(kAppConfigurationID, mItemID);
				
				// Pass Bundle
				tmpFragment.setArguments(b);
			}
			catch (IllegalAccessException e) 
			{
				e.printStackTrace();
			} 
			catch (InstantiationException e) 
			{
				e.printStackTrace();
			}
			
			break;
		}
		case AppConfigurationType_EventList:
		{	
			tmpFragment = new EventsListFragment();
			
			// Setting bundles
			Bundle b = new Bundle();
			b.putInt(kAppConfigurationID, mItemID);
			b.putInt("XMLTimestamp", mTimestamp);
			b.putString("EventsURL", mUrl);
			b.putBoolean("isXLarge", isTablet);
			b.putInt("TabletType", mTabletType);
			
			// Pass Bundle
			tmpFragment.setArguments(b);

			break; 
		}
		case AppConfigurationType_Web:
		{
			// The shared helper receives both URL and content. The cast requires it to return a
			// WebViewFragment, and the raw mTitle, not the StringResource-resolved title, is set
			// on it.
			tmpFragment = ChooserSharedMethods.getOpenWebDetailsFragment(mUrl, mContent, myContext);
			
			((WebViewFragment)tmpFragment).setMyTitle(this.mTitle);
			
			break;
		}
		case AppConfigurationType_Portal:
		{
			tmpFragment = new PortalFragment();
			
			// Setting bundles
			Bundle b = new Bundle();
			b.putInt(kAppConfigurationID, mItemID);
			b.putBoolean("isXLarge", isTablet);
			b.putInt("TabletType", mTabletType);
			b.putString("PortalConfigurationURL", mUrl);
			
			if(hasHeader())
			{
				b.putString("HeaderTitle", mHeaderTitle);
				b.putString("HeaderText", mHeaderText);
				b.putString("HeaderImageName", mHeaderImageName);
			}
			
			// Pass Bundle 
			tmpFragment.setArguments(b);
			
			break;
		}	
		case AppConfigurationType_ProductPortalPreview:
		case AppConfigurationType_ProductPortal:
		{
			// Both ProductPortal codes create the same fragment with the tablet flag, children and
			// optional header. It gets no item ID, no layout and none of the "isPreviewOnly" flag
			// that the intent branch adds.
			tmpFragment = new ProductPortalFragment();
			
			// Setting bundles
			Bundle b = new Bundle();
			b.putBoolean("isXLarge", isTablet);

			b.putParcelableArrayList("Entries", (ArrayList<? extends Parcelable>)mEntries);
			
			if(hasHeader())
			{
				b.putString("HeaderTitle", mHeaderTitle);
				b.putString("HeaderText", mHeaderText);
				b.putString("HeaderImageName", mHeaderImageName);
			}
			
			// Pass Bundle
			tmpFragment.setArguments(b);
			
			break;
		}
		case AppConfigurationType_ProductScanner:
		{
			tmpFragment = new ProductScannerFragment();
			
			// Setting bundles
			Bundle b = new Bundle();
			b.putBoolean("isXLarge", isTablet);
			// The scanner passes mUrl as "DetailURL", the key shared with the catalog and search
			// branches.
			b.putString("DetailURL", mUrl);
			
			// Pass Bundle
			tmpFragment.setArguments(b);
			
			break;
		}
		case AppConfigurationType_ProductPreviewList:
		{
			tmpFragment = new ProductPreviewListFragment();
			
			// Setting bundles
			Bundle b = new Bundle();
			// The preview list gets only the tablet flag.
			b.putBoolean("isXLarge", isTablet);

			// Pass Bundle
			tmpFragment.setArguments(b);
			
			break;
		}
		case AppConfigurationType_ProductCatalogPreview:
		case AppConfigurationType_ProductCatalog:
		{
			// Catalog and search, with their preview codes, get only "DetailURL"; preview and full
			// codes produce identical fragments.
			tmpFragment = new ProductCatalogFragment();
			
			// Setting bundles
			Bundle b = new Bundle();
			b.putString("DetailURL", mUrl);
			
			// Pass Bundle
			tmpFragment.setArguments(b);
			
			break;
		}
		case AppConfigurationType_ProductSearchPreview:
		case AppConfigurationType_ProductSearch:
		{
			tmpFragment = new ProductSearchFragment();
			
			// Setting bundles
			Bundle b = new Bundle();
			b.putString("DetailURL", mUrl);
			
			// Pass Bundle
			tmpFragment.setArguments(b);
			
			break;
		}
		case AppConfigurationType_ProductFavoritesPreview:
		case AppConfigurationType_ProductFavorites:
		{
			// Favorites, full or preview, gets no arguments at all.
			tmpFragment = new ProductFavoritesFragment();
			
			break;
		}
		case AppConfigurationType_Setting:
		{
			// Settings uses the "XLarge" spelling and passes mUrl as "SettingURL".
			tmpFragment = new SettingFragment();
			
			// Setting bundles
			Bundle b = new Bundle();
			b.putInt(kAppConfigurationID, mItemID);
			b.putBoolean("XLarge", isTablet);
			b.putInt("TabletType", mTabletType);
			b.putString("SettingURL", mUrl);
			
			// Pass Bundle
			tmpFragment.setArguments(b);
			
			break;
		}
		case AppConfigurationType_WebDAV:
		{
			// WebDAV and ProductConfigurator both pass the ID, and mUrl as "ConfigURL", with no
			// tablet flag.
			tmpFragment = new WebDAVFragment();

			// Setting bundles
			Bundle b = new Bundle();
			b.putInt(kAppConfigurationID, mItemID);
			b.putString("ConfigURL", mUrl);
			
			// Pass Bundle
			tmpFragment.setArguments(b);
			
			break;
		}
		case AppConfigurationType_ProductConfigurator:
		{
			tmpFragment = new ProductConfiguratorFragment();

			// Setting bundles
			Bundle b = new Bundle();
			b.putInt(kAppConfigurationID, mItemID);
			b.putString("ConfigURL", mUrl);
			
			// Pass Bundle
			tmpFragment.setArguments(b);
			
			break;
		}
		case AppConfigurationType_Gallery:
		{
			// Gallery adds the "XLarge" flag to the ID and "ConfigURL".
			tmpFragment = new GalleryFragment();
			
			// Setting bundles
			Bundle b = new Bundle();
			b.putInt(kAppConfigurationID, mItemID);
			b.putBoolean("XLarge", isTablet);
			b.putString("ConfigURL", mUrl);
			
			// Pass Bundle
			tmpFragment.setArguments(b);

			break;
		}
		default:
			break;
		}
		
		return tmpFragment;
	}
	
	
	// Parcelable Methods
	
	@Override
	public int describeContents() 
	{
		// No file descriptors are written, so the content mask is 0.
		return 0; 
	}

	/**
	 * Creates instances from a Parcel
	 */
	public static final Parcelable.Creator<AppConfigurationItem> CREATOR = new Parcelable.Creator<AppConfigurationItem>() 
    {
            // The framework finds this field by the name CREATOR. createFromParcel delegates to
            // the Parcel constructor, which is also how readList rebuilds nested entries.
            public AppConfigurationItem createFromParcel(Parcel in) 
            {
                    return new AppConfigurationItem(in);
            }
            
            public AppConfigurationItem[] newArray(int size) 
            {
                    // Returns an array of nulls of the requested size.
                    return new AppConfigurationItem[size];
            }
    };
	
	/**
	 * write to parcel
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		// The write order must mirror the Parcel constructor field for field. mIntent is not
		// written, so the cache starts empty after unparceling.
		dest.writeInt(mItemID);
		dest.writeString(mTitle); 
		dest.writeString(mImageName);
		dest.writeInt(mType);
		dest.writeString(mContent);
		dest.writeString(mUrl);
		dest.writeInt(mTimestamp);
		dest.writeInt(mSortid);
		dest.writeInt(mEnabled ? 1 : 0); 
		// writeList writes each child through its own writeToParcel, so the whole tree of entries
		// is copied into the parcel.
		dest.writeList(mEntries);
		dest.writeInt(mTabletType);
		dest.writeString(mHeaderTitle);
		dest.writeString(mHeaderText);
		dest.writeString(mHeaderImageName);
		dest.writeInt(mSaveInstance ? 1 : 0);
		dest.writeInt(mDetailsViewType);
	}
}
