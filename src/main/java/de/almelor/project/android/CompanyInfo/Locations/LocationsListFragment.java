/*
 * Shows company locations or contact addresses from the local database in a searchable list, with
 * a map for location types 0 and 1, either embedded or as a dialog. When a locations URL arrives,
 * through the fragment arguments or a refresh with an AppConfigurationItem, setLocationsURL either
 * fetches newer XML first or goes straight to loadLocationItems, which clears the list and map and
 * starts LoadLocationItemsTask. That task reads the items off the UI thread, sorts them by
 * distance when a current location is known, streams them into mLocationsList, then creates or
 * refreshes LocationsListViewAdapter and fits the map to all items. The adapter's filter narrows
 * the rows as text is typed into the search header. Two row holders fill either location rows or
 * address rows, and row images load asynchronously through one PAImageLoader that redraws the list
 * as each image arrives.
 */
package de.almelor.project.android.CompanyInfo.Locations;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import de.almelor.lib.android.AlmeLor.BaseListView.PABaseListView;
import de.almelor.lib.android.AlmeLor.Helper.PAHelper;
import de.almelor.lib.android.AlmeLor.Helper.PALogger;
import de.almelor.lib.android.AlmeLor.Helper.PAReachabilityHelper;
import de.almelor.lib.android.AlmeLor.ImageLoader.PAImageLoader;
import de.almelor.lib.android.AlmeLor.ImageLoader.PAImageQueueItem;
import de.almelor.lib.android.AlmeLor.Location.PALocationItem;
import de.almelor.lib.android.AlmeLor.Location.PALocationMapListBaseFragment;
import de.almelor.lib.android.AlmeLor.XMLParser.PABaseXMLParser;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;
import de.almelor.project.android.CompanyInfo.Configuration.AppConfigurationItem;
import de.almelor.project.android.CompanyInfo.Database.LocationItem;
import de.almelor.project.android.CompanyInfo.Database.LocationItemDBHelper;
import de.almelor.project.android.CompanyInfo.Database.LocationsXMLHandler;
import de.almelor.project.android.CompanyInfo.Helper.LayoutHelper;
import de.almelor.project.android.CompanyInfo.R;
import de.almelor.project.android.CompanyInfo.StringResources.StringResource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Reads and writes base-class state directly: mLocationsList, mCurrentLocation, mMapLayout,
 * mLocationsListView, mViewGroup, mIsActive, myTitle and changeTitleAllowed. The parser callbacks,
 * the load task's result and the delayed zoom each check mIsActive before touching the list or
 * map.
 */
public class LocationsListFragment extends PALocationMapListBaseFragment {
	
	private ProgressBar mProgressBar;
	private TextView mNoInternetConnectionTextView;
	private TextView mNoSearchResultsTextView;
	
	/**
	 * Becomes true once the first load task has delivered its result; until then
	 * checkConnectionLayout shows either the progress bar or the no-connection text, afterwards it
	 * does nothing and onResume keeps the progress bar hidden.
	 */
	private boolean mInitialProcessDone;
	
	/**
	 * Argument key; kIsXLarge chooses where addMapView places the map.
	 */
	public static final String kLocationType = "LocationType";
	public static final String kIsXLarge = "IsXLarge";
	/**
	 * View id given to the map header created in addMapView, so a later call finds the existing
	 * header by id instead of adding a second one.
	 */
	private static int MAPCONTAINER = 666;
	
	private int mAppConfigurationID;
	/**
	 * Timestamp of the current configuration; setLocationsURL fetches XML only when it is greater
	 * than the newest stored item timestamp.
	 */
	private int mXMLTimestamp;
	private int mLocationType;
	private String mLocationsURL;
	private boolean mIsXLarge;
	
	/**
	 * Argument keys read in onCreate, except kLocationsURL, which onCreateView reads after the
	 * views exist.
	 */
	public static final String kAppConfigurationID = "AppConfigurationID";
	public static final String kXMLTimestamp = "XMLTimestamp";
	public static final String kLocationsURL = "LocationsURL";
	
	/**
	 * Set whenever setLocationsURL receives a different String reference; nothing in this class
	 * resets it.
	 */
	protected boolean mURLChanged;
	
	private LocationsListViewAdapter mAdapter;
	/**
	 * Set when the map view is newly attached to a container and consumed by zoomCenter, so the
	 * camera is fitted to the items once per attachment rather than after every reload.
	 */
	private boolean mNeedsPositioning;
	
	/**
	 * Container currently holding the map: the layout's map container on extra-large screens,
	 * otherwise the list header built in addMapView; onHide sets it to null after detaching the
	 * map.
	 */
	private LinearLayout myMapLayout;
	
	private PAImageLoader mImageLoader;
	
	private EditText mSearchTxt;
	private RelativeLayout mSearchContent;
	
	/**
	 * Implemented by the hosting activity to receive taps on rows; setListener picks it up only
	 * when the activity implements it, otherwise taps are ignored in showDetails.
	 */
	public interface LocationListFragmentListener {
		public void onLocationItemSelected(LocationItem itm);			
	}
	
	private LocationListFragmentListener mLocationListFragmentListener;
	
	/**
	 * Creates the loader on the first call only, so the resize target is the size of whichever row
	 * image view asked first and later arguments are ignored. On each finished download the
	 * callback stores the bitmap in the queued item, clears its processing flag and redraws the
	 * whole list, so the row picks up the bitmap through populateFromItem.
	 */
	private PAImageLoader getImageLoader(int reqWidth,int reqHeight){
		if(mImageLoader == null){
			mImageLoader = new PAImageLoader(getActivity());
			mImageLoader.setSaveImagesToFilesystem(true);
			mImageLoader.setNeedsResize(reqWidth,reqHeight);
			mImageLoader.setOnImageLoaderListener(new de.almelor.lib.android.AlmeLor.ImageLoader.PAImageLoader.OnImageLoaderListener(){
				@Override
				public void didFinishLoadingFromQueue(Bitmap bitmap, PAImageQueueItem queueItem) {
					// A null bitmap leaves the item's processing flag set, so getView does not
					// queue that image again.
					if(bitmap != null && queueItem != null && queueItem.getImageContainer() != null){
						LocationItem item = (LocationItem)queueItem.getImageContainer();
						if(item != null){
							item.setBitmap(bitmap);	
							item.setIsImageProcessing(false);
							int pos = queueItem.getPosition();
							if(pos >= 0 && mLocationsListView != null && mLocationsListView.getListView() != null && mAdapter != null){
								mAdapter.notifyDataSetChanged();
							}
						}					
					}
				}				
			});			
		}
		return mImageLoader;
	}
	
	protected int getAppConfigurationID(){
		return mAppConfigurationID;
	}
	
	protected void setAppConfigurationID(int appConfigurationID){
		if(mAppConfigurationID != appConfigurationID){
			mAppConfigurationID = appConfigurationID;
		}
	}
	
	protected int getXMLTimestamp(){
		return mXMLTimestamp;
	}
	
	protected void setXMLTimestamp(int xmlTimestamp){
		if(mXMLTimestamp != xmlTimestamp){
			mXMLTimestamp = xmlTimestamp;
		}
	}
	
	protected int getLocationType(){
		return mLocationType;
	}
	
	protected void setLocationType(int locationType){
		if(mLocationType != locationType){
			mLocationType = locationType;
		}
	}
	
	protected String getLocationsURL(){
		return mLocationsURL;
	}
	
	/**
	 * The URL check compares references, not string contents, so an equal URL held in a new String
	 * object still counts as changed. Fetching depends only on timestamps: with a configuration
	 * timestamp of 12 against a newest stored item of 9, the XML is parsed first and the list
	 * reloads from the database when parsing ends; with 9 against 9, or without a connection, the
	 * stored items load at once.
	 */
	protected void setLocationsURL(String locationsURL){
		if(mLocationsURL != locationsURL){			
			mLocationsURL = locationsURL;
			mURLChanged = true;
		}
		if(getXMLTimestamp() > getMaxTimestamp()){
			if(PAReachabilityHelper.isConnected(getActivity().getApplicationContext())){
				PABaseXMLParser parser = new PABaseXMLParser(mLocationsURL,getActivity());
				parser.setConnectionType(0);
				
				LocationsXMLHandler loationsXMLHandler = new LocationsXMLHandler();
				loationsXMLHandler.setConfigurationTimestamp(getMaxTimestamp());
				parser.setXMLHandler(loationsXMLHandler);
				parser.setOnBaseXMLParserStateChangedListener(new PABaseXMLParser.OnBaseXMLParserStateChangedListener(){
					@Override
					public void onBaseXMLParserDidFinish(PABaseXMLParser parser) {
						PALogger.LogMessage(Log.DEBUG, "CompanyInfoStartActivity", "LocationsXMLParser didFinish");
						// Both outcomes reload from the database, so a failed download still shows
						// the items stored earlier; once the fragment is inactive the reload is
						// skipped.
						if(mIsActive){
							loadLocationItems();
						}
					}
					@Override
					public void onBaseXMLParserDidFail(PABaseXMLParser parser) {
						PALogger.LogMessage(Log.DEBUG, "CompanyInfoStartActivity", "LocationsXMLParser didFail");
						if(mIsActive){
							loadLocationItems();
						}
					}	
				});
				parser.parse();
			}
			else{
				loadLocationItems();
			}
		}
		else{
			loadLocationItems();
		}
	}
	
	/**
	 * Reads the configuration from the arguments before anything else uses it and, for the map
	 * types, enables one-shot location lookup. Each new fix recomputes distances, re-sorts
	 * mLocationsList in place and replaces the adapter's filtered rows with the full sorted list,
	 * so an active search result is replaced until the text changes again.
	 */
	@Override
	public void onCreate(Bundle icicle){
		super.onCreate(icicle);

		// This style applies when the fragment is shown as a dialog, the case onCreateView detects
		// through getDialog().
		setStyle(0, R.style.Theme_Light_Custom_Dialog);
		
		if(getArguments() != null){
			Bundle b = getArguments();
			setAppConfigurationID(b.getInt(kAppConfigurationID));
			setXMLTimestamp(b.getInt(kXMLTimestamp));
			setLocationType(b.getInt(kLocationType));
			mIsXLarge = b.getBoolean(kIsXLarge);
		}
		if(getLocationType() == 0 || getLocationType() == 1){
			mEnableContiniousLocationDetection = false;
			mEnableLocationManager = true;
			mLocationRenewThreshold = 120000;
			setOnCurrentLocationChangedListener(new OnCurrentLocationChangedListener(){
				@Override
				public void onCurrentLocationChanged(Location currentLocation) {
					if(mAdapter != null){
						if(mLocationsList != null && mCurrentLocation != null){
							// Views the same list object as LocationItem, so the sort below
							// reorders mLocationsList itself; the double cast only gets past the
							// generics check.
							List<LocationItem> lst = (List<LocationItem>) (List<?>) mLocationsList;
							for(LocationItem itm : lst){
								itm.setDistanceToCurrentLocation(getDistanceToCurrentLocation(itm));								
							}
							// Uses LocationItem's natural ordering, the same one the load task
							// applies after computing distances.
							Collections.sort(lst);
							mAdapter.mFilteredLocationList = new ArrayList<PALocationItem>(lst);
						}
						mAdapter.notifyDataSetChanged();
					}
				}
				
			});
		}
	}
	
	/**
	 * Builds the view in a fixed order: the progress and no-connection views are looked up before
	 * checkConnectionLayout toggles them, init runs before setLocationsURL starts the first load,
	 * and the no-results label is added afterwards for the filter to show. With a null container
	 * the inflated view is wrapped in a new RelativeLayout before being returned.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mViewGroup = (ViewGroup)inflater.inflate(R.layout.fragment_locationlist, container, false);
		
		if(getDialog() != null){			
			// Inside a dialog the title goes into the layout's own header, and clearing
			// changeTitleAllowed makes showTitle, hideTitle and refreshTitle leave the app-wide
			// title bar untouched.
			changeTitleAllowed = false;
			getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
			RelativeLayout mDialogTitle = (RelativeLayout)mViewGroup.findViewById(R.id.dialog_locationlist_title);
			if(mDialogTitle != null){
				LayoutHelper.setGradientMainDrawable(mDialogTitle);
				mDialogTitle.setVisibility(View.VISIBLE);
			}
			
			TextView myDialogTitleText = (TextView)mViewGroup.findViewById(R.id.dialog_title);
			if(myDialogTitleText != null){
				if(myTitle != null){
					myDialogTitleText.setText(myTitle);		
				}
				else{
					myDialogTitleText.setText("");
				}
			}
		}
		
		LayoutHelper.setGradientBackDrawable(mViewGroup);
		
		mProgressBar = (ProgressBar)mViewGroup.findViewById(R.id.locationlist_listProgress);
		mNoInternetConnectionTextView = (TextView)mViewGroup.findViewById(R.id.locationlist_listNoConnectionText);
		checkConnectionLayout();		
		
		init(savedInstanceState, container);
				
		if(getArguments() != null){
			setLocationsURL(getArguments().getString(kLocationsURL));
		}		
		
		RelativeLayout relativeLayoutContainer = (RelativeLayout)mViewGroup.findViewById(R.id.locationlist_relativelayoutcontainer);
		if(relativeLayoutContainer != null){
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
			// Sits 250 dip below the container's top, centred horizontally; it stays hidden until
			// a filter returns no rows.
			params.setMargins(0, PAHelper.convertToDip(250, getResources()),0,0);
			mNoSearchResultsTextView = new TextView(getActivity());
			mNoSearchResultsTextView.setText(StringResource.getStringValue("STR_NoSearchResults", getActivity().getApplicationContext()));
			mNoSearchResultsTextView.setVisibility(View.GONE);
			relativeLayoutContainer.addView(mNoSearchResultsTextView,params);
		}		
		
		ViewGroup group = mViewGroup;
		if(container == null){
			RelativeLayout layout = new RelativeLayout(getActivity());
			layout.addView(mViewGroup,new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
			group = layout;	
		}
				
		return group;
	}
	
	/**
	 * Picks up the activity as selection listener before the base class sets up its own listeners;
	 * an activity without the interface leaves mLocationListFragmentListener null.
	 */
	@Override
	public void setListener(){
		if(getActivity() instanceof LocationListFragmentListener){
			mLocationListFragmentListener = (LocationListFragmentListener) getActivity();
		}
		super.setListener();
	}
		
	/**
	 * Only an AppConfigurationItem causes a reload here; its timestamp is stored first because
	 * setLocationsURL compares it with the newest stored item to decide whether to fetch XML.
	 */
	@Override
	public void onNeedsRefresh(Object itm){
		super.onNeedsRefresh(itm);
		if(itm != null && itm.getClass().equals(AppConfigurationItem.class)){
			setXMLTimestamp(((AppConfigurationItem)itm).getTimestamp());
			setLocationsURL(((AppConfigurationItem)itm).getURL());
		}
	}
	
	/**
	 * Re-applies the app title bar text and, once the first load is done, keeps the progress bar
	 * hidden when the fragment resumes.
	 */
	@Override
	public void onResume() {
		if(myTitle != null){
			showTitle();
		}
		else{
			hideTitle();
		}
		super.onResume();
		if(mProgressBar != null && mInitialProcessDone){
			mProgressBar.setVisibility(View.GONE);
		}
	}
			
	@Override
	public void onPause() {
		hideTitle();
		super.onPause();
	}
	
	/**
	 * Attaches the map each time a map-type fragment is shown, because onHide detaches it;
	 * addMapView first takes it out of any other parent.
	 */
	@Override
	public void onShow(){
		if(getLocationType() == 0 || getLocationType() == 1){
			addMapView();			
		}
		if(myTitle != null){
			showTitle();
		}
		else{
			hideTitle();
		}
		super.onShow();
	}
	
	/**
	 * Detaches the map from its parent only while its container is on screen; isShown is false
	 * when any ancestor is hidden, and then the map stays attached. Clearing myMapLayout means
	 * onShow attaches it again.
	 */
	@Override
	public void onHide(){
		hideTitle();
		super.onHide();
		if(myMapLayout != null && myMapLayout.isShown()){
			((ViewGroup)mMapLayout.getParent()).removeView(mMapLayout);
			myMapLayout = null;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}	
	
	/**
	 * Writes the title into the app-wide title bar held statically by CompanyInfoApplication, and
	 * makes it visible; skipped in dialog mode.
	 */
	@Override
	public void showTitle() {	
		super.showTitle();
		if(changeTitleAllowed){
			ViewGroup customTitle = CompanyInfoApplication.customTitleBar;
			if(customTitle != null){			
				TextView myTitleView = (TextView)customTitle.findViewById(R.id.customtitle_title);
				if(myTitleView != null){
					myTitleView.setText(myTitle);
					myTitleView.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * Empties the shared title text but leaves its visibility unchanged.
	 */
	@Override
	public void hideTitle(){
		super.hideTitle();
		if(changeTitleAllowed){
			ViewGroup customTitle = CompanyInfoApplication.customTitleBar;
			if(customTitle != null){
				TextView myTitleView = (TextView)customTitle.findViewById(R.id.customtitle_title);
				if(myTitleView != null){
					myTitleView.setText("");
				}		
			}
		}		
	}
	
	/**
	 * Like showTitle, but writes an empty string when myTitle is null.
	 */
	@Override
	public void refreshTitle() {	
		super.refreshTitle();
		if(changeTitleAllowed){
			ViewGroup customTitle = CompanyInfoApplication.customTitleBar;
			if(customTitle != null){	
				TextView myTitleView = (TextView)customTitle.findViewById(R.id.customtitle_title);
				if(myTitleView != null){
					if(myTitle != null){
						myTitleView.setText(myTitle);
					}
					else{
						myTitleView.setText("");
					}					
					myTitleView.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * Builds the search header in code: search icon on the left, single-line text field to its
	 * right, clear button on the far right. It is created in layoutInit but only added to the list
	 * by addMapView. Every edit filters through afterTextChanged; the clear button empties the
	 * field, which fires the same callback with empty text and brings back the full list.
	 */
	@SuppressLint("NewApi")
	private void createSearchContent(){		
		mSearchContent = new RelativeLayout(getActivity());
		ImageView iv = new ImageView(getActivity());
		iv.setImageResource(R.drawable.default_search);
		// The fixed id lets the text field be placed RIGHT_OF the icon, since RelativeLayout rules
		// refer to views by id.
		iv.setId(777);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
        params.setMargins(5, 5, 10, 5);
        mSearchContent.addView(iv,params);	        
        mSearchTxt = new EditText(getActivity());
        mSearchTxt.setSingleLine(true);
        LayoutParams params1 = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        params1.addRule(RelativeLayout.RIGHT_OF,iv.getId());
        params1.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
        params1.setMargins(0, 0, 5, 0);
        mSearchContent.addView(mSearchTxt,params1);
        mSearchTxt.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {				
			}

			@Override
			public void afterTextChanged(Editable s) {
				if(mAdapter != null){
					mAdapter.getFilter().filter(s);
				}
			}
        	
        });
        ImageButton btn = new ImageButton(getActivity());
        btn.setImageResource(R.drawable.default_cancel);		
        // setBackground exists only from API level 16, so older versions use
        // setBackgroundDrawable; the NewApi lint warning is suppressed on the method for this
        // reason.
        if(android.os.Build.VERSION.SDK_INT < 16){
        	btn.setBackgroundDrawable(null);
        }
        else{
        	btn.setBackground(null);
        }
        btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mSearchTxt.setText("");				
			}        	
        });
        LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
        params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
        mSearchContent.addView(btn,params2);
	}
	
	/**
	 * Creates the search header first, so that addMapView, when called below, can add it to the
	 * list.
	 */
	@Override
	protected void layoutInit(){
		createSearchContent();
		
		mLocationsListView = (PABaseListView)mViewGroup.findViewById(R.id.locationList);
		
		// types 0 and 1 list locations with a map, type 2 lists addresses without one
		if(getLocationType() == 0 || getLocationType() == 1){
			mLocationsListView.getListView().setTextFilterEnabled(true);
			mLocationsListView.getListView().setScrollingCacheEnabled(false);			
			// Attaches the map here only if it exists and is not yet in a container.
			if(mMapLayout != null && mMapLayout.getParent() == null){
				addMapView();
			}
		}
		else if(getLocationType() == 2){
			LinearLayout mapContainer = (LinearLayout)mViewGroup.findViewById(R.id.locationList_mapContainer);
			if(mapContainer != null){
				mapContainer.setVisibility(View.GONE);
			}
		}
	}	
	
	/**
	 * Fits the camera to every item with 65 dp padding, then shifts it by 20 dp vertically. The
	 * flag is cleared before the empty check, so an empty list leaves no pending fit; the check is
	 * needed because LatLngBounds.Builder cannot build bounds from no points.
	 */
	protected void zoomCenter(){
		if(getMap() != null && mNeedsPositioning){
			mNeedsPositioning = false;
			if(mLocationsList == null || mLocationsList.isEmpty()){
				return;
			}
			LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
			for(PALocationItem locItem : mLocationsList){
				boundsBuilder.include(locItem.getGeoPoint());
			}
			LatLngBounds bounds = boundsBuilder.build();
			getMap().moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, PAHelper.dpToPx(65, getActivity())));
			getMap().moveCamera(CameraUpdateFactory.scrollBy(0, PAHelper.dpToPx(-20, getActivity())));
		}
	}
	
	/**
	 * Puts the map in one of two places. On extra-large screens it fills the layout's map
	 * container and the search field is the only list header; otherwise it goes into a 150 dip
	 * list header built once and found again by MAPCONTAINER, with the search field as a second
	 * header after it. Either way the map is first removed from any other parent, since a view has
	 * one parent only, and a fresh attachment sets mNeedsPositioning so the next zoomCenter fits
	 * the camera.
	 */
	protected void addMapView(){
		myMapLayout = (LinearLayout)mViewGroup.findViewById(R.id.locationList_mapContainer);		
		if(mIsXLarge && myMapLayout != null){
			if(mMapLayout != null && mMapLayout.getParent() != null){
				if(mMapLayout.getParent() != myMapLayout){
					((ViewGroup)mMapLayout.getParent()).removeView(mMapLayout);	
				}
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			if(mMapLayout.getParent() == null){
				mNeedsPositioning = true;
				myMapLayout.addView(mMapLayout,params);
			}			
			// The parent check keeps the search header from being added twice when the map is
			// attached again.
			if(mSearchContent != null && mSearchContent.getParent() == null){
	        	LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				params1.setMargins(0, 0, 0, 0);
	        	mLocationsListView.getListView().addHeaderView(mSearchContent);
	        }			
		}
		else if(mLocationsListView.getListView() != null){
			myMapLayout = (LinearLayout)mLocationsListView.getListView().findViewById(MAPCONTAINER);
			if(myMapLayout == null){
				myMapLayout = new LinearLayout(getActivity());
				myMapLayout.setId(MAPCONTAINER);
				myMapLayout.setOrientation(LinearLayout.VERTICAL);
				AbsListView.LayoutParams myParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,PAHelper.convertToDip(150,getActivity().getResources()));
				myMapLayout.setLayoutParams(myParams);
				mLocationsListView.getListView().addHeaderView(myMapLayout);
			}
			if(myMapLayout != null){				
				if(mMapLayout != null && mMapLayout.getParent() != null){
					if(mMapLayout.getParent() != myMapLayout){
						((ViewGroup)mMapLayout.getParent()).removeView(mMapLayout);						
					}
				}
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				if(mMapLayout.getParent() == null){
					// Margins are in pixels: the map extends 80 px above and below the edges of
					// its header.
					params.setMargins(0,-80,0,-80);
					mNeedsPositioning = true;
					myMapLayout.addView(mMapLayout,0,params);
				}
				if(mSearchContent != null && mSearchContent.getParent() == null){
					// The search field is a list header of its own below the map's.
					mLocationsListView.getListView().addHeaderView(mSearchContent);
				}				
			}
		}		
	}	
	
	/**
	 * Forwards the tapped item to the host activity; the load task fills mLocationsList with
	 * LocationItem objects only, which the cast relies on.
	 */
	@Override
	protected void showDetails(PALocationItem item){		
		if(item != null && mLocationListFragmentListener != null){				
			mLocationListFragmentListener.onLocationItemSelected((LocationItem)item);
		}	
	}
	
	/**
	 * Clears the list and markers before starting a new task, so each load rebuilds the content
	 * from the database.
	 */
	@Override
	public void loadLocationItems(){
		resetContent();
		new LoadLocationItemsTask().execute();
	}
	
	/**
	 * Matters only before the first load finishes: with a connection the progress bar shows,
	 * without one the no-connection text takes its place. Afterwards both views stay as
	 * onPostExecute left them.
	 */
	private void checkConnectionLayout(){
		if(!mInitialProcessDone){
			if(PAReachabilityHelper.isConnected(getActivity().getApplicationContext())){
				if(mProgressBar != null){
					mProgressBar.setVisibility(View.VISIBLE);
				}
				if(mNoInternetConnectionTextView != null){
					mNoInternetConnectionTextView.setVisibility(View.GONE);
				}
			}
			else{
				if(mProgressBar != null){
					mProgressBar.setVisibility(View.GONE);
				}
				if(mNoInternetConnectionTextView != null){
					mNoInternetConnectionTextView.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * Refreshes the views only when a connection is now present and the first load has not
	 * finished, which swaps the no-connection text for the progress bar.
	 */
	public void checkInternetConnectionChanged(){
		if(!mInitialProcessDone && PAReachabilityHelper.isConnected(getActivity().getApplicationContext())){
			checkConnectionLayout();							
		}		
	}
	
	/**
	 * Newest timestamp among stored items, compared with the configuration timestamp in
	 * setLocationsURL.
	 */
	private int getMaxTimestamp(){
		return LocationItemDBHelper.getMaxLocationItemTimestamp();
	}	
	
	private void resetContent(){
		if(mLocationsList != null && mLocationsList.size() > 0){
			mLocationsList.clear();
		}
		if(getMap() != null){
			getMap().clear();
		}
	}
	
	/**
	 * Reads items on a background thread and hands them one at a time to the UI thread through
	 * publishProgress, so addLocationItem runs on the UI thread. An exception is logged and the
	 * task still completes, so onPostExecute builds the adapter from whatever was published.
	 */
	private class LoadLocationItemsTask extends AsyncTask<Void, LocationItem, Void> {			
		@Override
		protected Void doInBackground(Void... params) {
			try{
				List<LocationItem> lst = LocationItemDBHelper.getLocationItems(getLocationType());
				
				if(lst != null){
					// Distances are computed and sorted by only when a fix already exists;
					// otherwise the items keep the order the database returns.
					if(mCurrentLocation != null){
						for(LocationItem itm : lst){
							itm.setDistanceToCurrentLocation(getDistanceToCurrentLocation(itm));								
						}
						Collections.sort(lst);
					}				
					
					for (LocationItem itm : lst) {
						publishProgress(itm);
					}
				}
			}
			catch(Exception e){
				PALogger.LogException(Log.ERROR, "LocationsActivity", e.getMessage(), e);
			}			
			return null;			
		}
		
		@Override
		protected void onProgressUpdate(LocationItem...values) {
			LocationItem itm = values[0];
			if(itm != null){			
				addLocationItem(values[0]);				
			}					
		}
		
		@Override
		protected void onPostExecute(Void result) {			
			super.onPostExecute(result);
			// Skipped entirely once the fragment is inactive, in which case mInitialProcessDone
			// stays false.
			if(mIsActive){			
				// The first result creates the adapter with the row layout for the type; later
				// results copy mLocationsList into both adapter lists, which also replaces any
				// filtered rows.
				if(mAdapter == null){
					if(getLocationType() == 0 || getLocationType() == 1){
						mAdapter = new LocationsListViewAdapter(getActivity().getApplicationContext(),R.layout.row_locations,mLocationsList);				
					}
					else if(getLocationType() == 2){
						mAdapter = new LocationsListViewAdapter(getActivity().getApplicationContext(),R.layout.row_address, mLocationsList);
					}
					if(mLocationsListView.getListView() != null){
						mLocationsListView.getListView().setAdapter(mAdapter);				
					}
				}
				else{
					mAdapter.mCurrentLocationList = new ArrayList<PALocationItem>(mLocationsList);
					mAdapter.mFilteredLocationList = new ArrayList<PALocationItem>(mLocationsList);
					mAdapter.notifyDataSetChanged();
				}
				
				mInitialProcessDone = true;
				
				if(mProgressBar != null){
					mProgressBar.setVisibility(View.GONE);
				}
				if(mNoInternetConnectionTextView != null){
					mNoInternetConnectionTextView.setVisibility(View.GONE);
				}
							
				if(getMap() != null){
					// The zoom runs 200 ms later and checks mIsActive again, since the fragment
					// may be inactive by then.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable(){
						@Override
						public void run() {
							if(mIsActive){
								zoomCenter();
							}
						}	
					}, 200);
				}
			}
		}		
	}
	
	/**
	 * Keeps two lists besides the ArrayAdapter's own: mCurrentLocationList, the unfiltered
	 * snapshot the filter searches, and mFilteredLocationList, which getView reads by position.
	 * Both start as copies of the constructor's list and are replaced by the fragment after
	 * reloads and location changes.
	 */
	public class LocationsListViewAdapter extends ArrayAdapter<PALocationItem>{
		private List<PALocationItem> mFilteredLocationList;
		private List<PALocationItem> mCurrentLocationList;
		
		private final Context mContext;
		private final int mRowResoucre;
		
		private LocationFilter mFilter;
		
		public List<PALocationItem> getCurrentLocationList(){
			return mCurrentLocationList;
		}
		
		public LocationsListViewAdapter(Context context,final int rowResource,List<PALocationItem> itemList){
			super(context,rowResource,itemList);
			this.mContext = context;
			this.mRowResoucre = rowResource;
			this.mCurrentLocationList = new ArrayList<PALocationItem>(itemList);
			this.mFilteredLocationList = new ArrayList<PALocationItem>(itemList);
		}
				
		@Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	// Positions index mFilteredLocationList, so it must hold at least as many items as the
	    	// adapter reports.
	    	LocationItem locationItem = (LocationItem) mFilteredLocationList.get(position);
	    	View locationRow = convertView;    	
	    	
	    	// A recycled row's tag must match the holder type checked here; this holds because an
	    	// adapter is created with a single row layout for the fragment's type.
	    	if(getLocationType() == 0 || getLocationType() == 1){
	    		LocationItemHolder holder = null;
	    		if (locationRow == null) {
	    			locationRow = LayoutInflater.from(mContext).inflate(mRowResoucre, null);
	    			LayoutHelper.setStateSelectorListDrawable(locationRow);
	    			holder = new LocationItemHolder(locationRow);
	    			locationRow.setTag(holder);
	    		} else {
	    			holder = (LocationItemHolder) locationRow.getTag();
	    		}
	    							
	    		// Each item's image is queued once: the processing flag is set before queuing and
	    		// cleared by the loader's callback after a successful download. The image view's
	    		// current size is passed, but only the first call's size configures the loader.
	    		if(locationItem != null && locationItem.getImageURL() != null && locationItem.getBitmap() == null && !locationItem.getIsImageProcessing()){
	    			locationItem.setIsImageProcessing(true);
	    			ImageView myImageView = (ImageView) locationRow.findViewById(R.id.locationsRow_Image);
	    			PAImageQueueItem queueItem = new PAImageQueueItem();
	    			queueItem.setImageURL(locationItem.getImageURL());
	    			queueItem.setImageContainer((LocationItem)locationItem);
	    			queueItem.setPosition(position);    			
	    			getImageLoader(myImageView.getWidth(),myImageView.getHeight()).addImageQueueItemToQueue(queueItem);
				}
	    		    		
	    		// Runs while the image is still loading as well; a null bitmap clears the image
	    		// view, so a recycled row does not keep the previous item's picture.
	    		holder.populateFromItem(locationItem);	    		
	    	}
	    	else if(getLocationType() == 2){
	    		AddressItemHolder holder = null;
	    		if (locationRow == null) {
	    			locationRow = LayoutInflater.from(mContext).inflate(mRowResoucre, null);
	    			LayoutHelper.setStateSelectorListDrawable(locationRow);
	    			holder = new AddressItemHolder(locationRow);
	    			locationRow.setTag(holder);
	    		} else {
	    			holder = (AddressItemHolder) locationRow.getTag();
	    		}
	    							    		
	    		if(locationItem != null && locationItem.getImageURL() != null && locationItem.getBitmap() == null && !locationItem.getIsImageProcessing()){
	    			locationItem.setIsImageProcessing(true);
	    			ImageView myImageView = (ImageView) locationRow.findViewById(R.id.addressRow_Image);
	    			PAImageQueueItem queueItem = new PAImageQueueItem();
	    			queueItem.setImageURL(locationItem.getImageURL());
	    			queueItem.setImageContainer(locationItem);
	    			queueItem.setPosition(position);    			
	    			getImageLoader(myImageView.getWidth(),myImageView.getHeight()).addImageQueueItemToQueue(queueItem);
				}
	    		    		
	    		holder.populateFromItem(locationItem);
	    	}
	    	return locationRow;
	    }
		
		/**
		 * One filter per adapter, created on first use.
		 */
		@Override
		public Filter getFilter(){
			if(mFilter == null){
				mFilter = new LocationFilter();
			}
			return mFilter;
		}
		
		private class LocationFilter extends Filter{

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults result = new FilterResults();

				// if constraint is there, we need to filter
				// if not, the original list is returned
				if (constraint != null && constraint.toString().length() > 0) {
					List<PALocationItem> filterList = new ArrayList<PALocationItem>();
					List<PALocationItem> orgItems = new ArrayList<PALocationItem>(
							mCurrentLocationList);
					for (PALocationItem itm : orgItems) {
						// match company, city and keywords anywhere, the zip code only at its start
						LocationItem locItem = (LocationItem) itm;
						// Both sides are lowercased with the default locale. For the text "ber", a
						// city "Berlin" matches; for "10", zip 10115 matches while 01099 does not.
						if(locItem.getCompany() != null && locItem.getCompany().toLowerCase(Locale.getDefault())
								.contains(constraint.toString().toLowerCase(Locale.getDefault()))
								||
								locItem.getCity() != null && locItem.getCity().toLowerCase(Locale.getDefault())
								.contains(constraint.toString().toLowerCase(Locale.getDefault()))
								||								
								locItem.getZip() != null && locItem.getZip().toLowerCase(Locale.getDefault())
								.startsWith(constraint.toString().toLowerCase(Locale.getDefault()))
								||
								locItem.getKeywords() != null && locItem.getKeywords().toLowerCase(Locale.getDefault())
								.contains(constraint.toString().toLowerCase(Locale.getDefault()))){
							filterList.add(itm);
						}
					}

					result.count = filterList.size();
					result.values = filterList;
				} else {
					// add all objects
					synchronized (this) {
						ArrayList<PALocationItem> orgItems = new ArrayList<PALocationItem>(
								mCurrentLocationList);
						result.values = orgItems;
						result.count = orgItems.size();
					}
				}
				return result;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// NOTE: this function is *always* called from the UI
				// thread.
				mFilteredLocationList = (ArrayList<PALocationItem>) results.values;
				
				// Order matters: the filtered list is set first so getView reads the new rows,
				// then the adapter's own list is cleared and refilled with the filtered items so
				// its count matches, and the markers are redrawn last. The no-results label shows
				// exactly when the filter returned zero items.
				LocationsListViewAdapter.this.notifyDataSetChanged();
				clear();
				if (mNoSearchResultsTextView != null
						&& results.count == 0) {
					mNoSearchResultsTextView.setVisibility(View.VISIBLE);

				} else if (mNoSearchResultsTextView != null
						&& results.count > 0) {
					mNoSearchResultsTextView.setVisibility(View.GONE);
				}
				
				// Markers are removed and rebuilt from mLocationsList, not from
				// mFilteredLocationList.
				if(getMap() != null){
					getMap().clear();
				}
				
				int l = mFilteredLocationList.size();
				for (int i = 0; i < l; i++)
					add(mFilteredLocationList.get(i));

				notifyDataSetInvalidated();
				
				if(getMap() != null){					
					for(PALocationItem itm : mLocationsList){
						getMap().addMarker(new MarkerOptions().position(itm.getGeoPoint()).title(itm.getTitle()));
					}
				}
			}
		}
	}
	
	/**
	 * Returns metres from the current fix to the item's coordinates via Location.distanceTo, or -1
	 * when location use is off or no fix exists yet; both row holders treat any negative value as
	 * unknown. The item title only serves as the Location's provider name, which distanceTo
	 * ignores.
	 */
	public float getDistanceToCurrentLocation(LocationItem itm){
		float retVal = -1f;
		if(mEnableLocationManager && mCurrentLocation != null){
			Location l = new Location(itm.getTitle());
			l.setLatitude(itm.getLatitude());
			l.setLongitude(itm.getLongitude());
			retVal = mCurrentLocation.distanceTo(l);
		}
		return retVal;
	}
	
	/**
	 * Holds a row's subviews on the row's tag so recycled rows skip repeated lookups; each getter
	 * calls findViewById once and then reuses the result.
	 */
	static class LocationItemHolder {
        private View mRow;
        private ImageView mImageView;
        private ImageView mDistanceImage;
        private TextView mTitleTextView;
        private TextView mSubtitleTextView;
        private TextView mDistanceTextView;
        
        public LocationItemHolder(View row) {
            mRow = row;
        }
        
        public ImageView getImageView() {
            if (null == mImageView) {
                mImageView = (ImageView) mRow.findViewById(R.id.locationsRow_Image);
            }
            return mImageView;
        }
        
        public TextView getTitleTextView() {
            if (null == mTitleTextView) {
                mTitleTextView = (TextView) mRow.findViewById(R.id.locationsRow_Title);
            }
            return mTitleTextView;
        }
        
        public TextView getSubtitleTextView() {
            if (null == mSubtitleTextView) {
                mSubtitleTextView = (TextView) mRow.findViewById(R.id.locationsRow_Subtitle);
            }
            return mSubtitleTextView;
        }
        
        public TextView getDistanceTextView(){
        	if(null == mDistanceTextView){
        		mDistanceTextView = (TextView) mRow.findViewById(R.id.locationsRow_Distance);
        	}
        	return mDistanceTextView;
        }
        
        public ImageView getDistanceImage(){
        	if(null == mDistanceImage){
        		mDistanceImage = (ImageView) mRow.findViewById(R.id.locationsRow_DistanceImage);
        	}
        	return mDistanceImage;
        }
        
        /**
         * Clears the image when the item has no bitmap yet, so a recycled row shows no stale
         * picture.
         */
        public void populateFromItem(LocationItem itm) {
        	ImageView imgView = getImageView();
        	if(imgView != null){
        		imgView.setImageBitmap(itm.getBitmap());        		
        	}
        	TextView txtView = getTitleTextView();
        	if(txtView != null){
        		txtView.setText(itm.getTitle());
        	}
        	txtView = getSubtitleTextView();
        	if(txtView != null){
        		txtView.setText(itm.getSnippet());
        	}        	
        	imgView = getDistanceImage();
        	if(imgView != null){
        		// The distance icon is toggled only between VISIBLE and GONE; an INVISIBLE icon is
        		// left as it is.
        		if(itm.getDistanceToCurrentLocation() < 0 && imgView.getVisibility() == View.VISIBLE){
        			imgView.setVisibility(View.GONE);
        		}
        		else if(itm.getDistanceToCurrentLocation() >= 0 && imgView.getVisibility() == View.GONE){
        			imgView.setVisibility(View.VISIBLE);        			
        		}
        	}
        	txtView = getDistanceTextView();
        	if(txtView != null){
        		if(itm.getDistanceToCurrentLocation() < 0){
        			txtView.setVisibility(View.GONE);
        		}
        		else{
        			if(txtView.getVisibility() == View.GONE){
        				txtView.setVisibility(View.VISIBLE);
        			}
        			// Example: 1534.7 shows as "1.5 km", while 999.9 shows as "999 m" because the
        			// cast truncates; the decimal separator follows the default locale.
        			if(itm.getDistanceToCurrentLocation() >= 1000){
        				txtView.setText(String.format("%.1f km",itm.getDistanceToCurrentLocation()/1000));
        			}
        			else{
        				txtView.setText(String.format("%d m",(int)itm.getDistanceToCurrentLocation()));
        			}        			
        		}        		
        	}
        }
	}	
	
	/**
	 * Same lazy view caching as LocationItemHolder, for address rows that show a name,
	 * organisation unit, phone and email but no distance.
	 */
	static class AddressItemHolder {
        private View mRow;
        private ImageView mImageView;
        private TextView mTitleTextView;
        private TextView mOrganizationTextView;
        private TextView mPhoneTextView;
        private TextView mEmailTextView;
        
        public AddressItemHolder(View row) {
            mRow = row;
        }
        
        public ImageView getImageView() {
            if (null == mImageView) {
                mImageView = (ImageView) mRow.findViewById(R.id.addressRow_Image);
            }
            return mImageView;
        }
        
        public TextView getTitleTextView() {
            if (null == mTitleTextView) {
                mTitleTextView = (TextView) mRow.findViewById(R.id.addressRow_Title);
            }
            return mTitleTextView;
        }
        
        public TextView getOrganizationTextView() {
            if (null == mOrganizationTextView) {
                mOrganizationTextView = (TextView) mRow.findViewById(R.id.addressRow_Organization);
            }
            return mOrganizationTextView;
        }
        
        public TextView getPhoneTextView(){
        	if(null == mPhoneTextView){
        		mPhoneTextView = (TextView) mRow.findViewById(R.id.addressRow_Phone);
        	}
        	return mPhoneTextView;
        }
        
        public TextView getEmailTextView(){
        	if(null == mEmailTextView){
        		mEmailTextView = (TextView) mRow.findViewById(R.id.addressRow_Email);
        	}
        	return mEmailTextView;
        }
        
        /**
         * Clears the image when no bitmap is loaded yet, and joins first and last name with one
         * space for the title.
         */
        public void populateFromItem(LocationItem itm) {
        	ImageView imgView = getImageView();
        	if(imgView != null){
        		imgView.setImageBitmap(itm.getBitmap());        		
        	}
        	TextView txtView = getTitleTextView();
        	if(txtView != null){
        		txtView.setText(String.format("%s %s", itm.getFirstName(), itm.getLastName()));
        	}
        	txtView = getOrganizationTextView();
        	if(txtView != null){
        		txtView.setText(itm.getOrganizationUnit());
        	} 
        	txtView = getPhoneTextView();
        	if(txtView != null){
        		txtView.setText(itm.getPhone());
        	} 
        	txtView = getEmailTextView();
        	if(txtView != null){
        		txtView.setText(itm.getEmail());
        	} 
        }
	}
}
