/*
 * Builds a scrollable portal screen from a remote XML configuration. Each configured section
 * becomes a chooser button followed by a rounded box holding a master/detail, RSS or event list.
 * refreshContent clears the outer layout, adds a header or logo, then starts an asynchronous
 * parse; the parser's finish callback hands the section list to createLayout, which appends the
 * sections below the header. Embedded lists get fixed heights from per-row constants and ignore
 * drag gestures, so the outer ScrollView does all scrolling. Item and button clicks are forwarded
 * to the hosting activity through PortalFragmentListener, after the start activity has had a
 * chance to intercept the navigation.
 */
package de.almelor.project.android.CompanyInfo.Portal;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import de.almelor.lib.android.AlmeLor.BaseListView.PABaseListView;
import de.almelor.lib.android.AlmeLor.Helper.PAHelper;
import de.almelor.lib.android.AlmeLor.Helper.PALogger;
import de.almelor.lib.android.AlmeLor.Helper.PAReachabilityHelper;
import de.almelor.lib.android.AlmeLor.ImageLoader.PAImageLoader;
import de.almelor.lib.android.AlmeLor.ImageLoader.PAImageQueueItem;
import de.almelor.lib.android.AlmeLor.RSS.PARSSItem;
import de.almelor.lib.android.AlmeLor.RSS.PARSSListView;
import de.almelor.lib.android.AlmeLor.XMLParser.PABaseXMLParser;
import de.almelor.project.android.CompanyInfo.BaseDialogFragment;
import de.almelor.project.android.CompanyInfo.Chooser.ChooserSharedMethods;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;
import de.almelor.project.android.CompanyInfo.Configuration.AppConfigurationItem;
import de.almelor.project.android.CompanyInfo.Events.EventItem;
import de.almelor.project.android.CompanyInfo.Events.EventsSharedMethods;
import de.almelor.project.android.CompanyInfo.Header.AppConfigurationHeader;
import de.almelor.project.android.CompanyInfo.Helper.LayoutHelper;
import de.almelor.project.android.CompanyInfo.MasterDetails.MasterDetailItem;
import de.almelor.project.android.CompanyInfo.MasterDetails.MasterDetailsSharedMethods;
import de.almelor.project.android.CompanyInfo.R;
import de.almelor.lib.android.AlmeLor.RSS.PARSSElementBuilder;

import java.util.Date;
import java.util.List;

/**
 * Takes its setup from fragment arguments: AppConfigurationID in onCreate, and HeaderTitle,
 * HeaderText, HeaderImageName and PortalConfigurationURL in onCreateView.
 */
public class PortalFragment extends BaseDialogFragment{

	
	/**
	 * Set in setListener only when the activity implements the interface; while it is null, every
	 * click handler below does nothing.
	 */
	protected PortalFragmentListener myPortalFragmentListener;
	private ProgressBar mProgressBar;
	protected String mPortalURL;
	/**
	 * Created lazily by getImageLoader; use that method rather than this field.
	 */
	protected PAImageLoader mImageLoader;
	/**
	 * Compared in onCheckRefreshForID to decide whether a refresh request concerns this portal; it
	 * is 0 when the argument is absent, because Bundle.getInt defaults to 0.
	 */
	protected int mAppConfigurationID;
	/**
	 * Row heights are multiplied by an item count and passed to PAHelper.convertToDip to give each
	 * embedded list a fixed height, since the lists cannot scroll on their own.
	 */
	protected final double kMasterDetailRowHeight = 68.0;
	/**
	 * Handed to the master/detail adapter; the list itself is sized with kMasterDetailRowHeight.
	 */
	protected final double kMasterDetailAdapterRowHeight = 67.0;
	protected final double kRSSRowHeight = 62.5;
	protected final double kEventRowHeight = 68.5;
	/**
	 * Becomes true when an item of a URL-loaded RSS list is opened and false when any other list
	 * item is opened. It decides whether later RSS clicks are forwarded and whether the progress
	 * bar is hidden after a parse.
	 */
	protected boolean isRSSContent = false;
	protected String mHeaderTitle;
	protected String mHeaderText;
	protected String mHeaderImageName;
	protected boolean mIsActive;
	/**
	 * Marks the first section in createLayout so that it gets a smaller top margin than the
	 * sections after it.
	 */
	protected boolean isFirst;
	ViewGroup mContentView;
	/**
	 * Becomes true after the first successful parse; from then on checkConnectionLayout no longer
	 * changes the progress and no-connection views.
	 */
	protected boolean mInitialProcessDone = false;
	
	
	
	/**
	 * Builds the loader once, with images saved to the filesystem. Its listener puts each loaded
	 * bitmap into the queue item's container, which must be an ImageView; a null bitmap or a
	 * missing container leaves the view as it was.
	 */
	protected PAImageLoader getImageLoader(){
		if(mImageLoader == null){
			mImageLoader = new PAImageLoader(getActivity());
			mImageLoader.setSaveImagesToFilesystem(true);
			mImageLoader.setOnImageLoaderListener(new PAImageLoader.OnImageLoaderListener() {
				
				@Override
				public void didFinishLoadingFromQueue(Bitmap myBitmap, PAImageQueueItem myImageQueueItem) {
					if(myBitmap != null){
						if(myImageQueueItem.getImageContainer() != null){
							ImageView myImageView = (ImageView)myImageQueueItem.getImageContainer();
							if(myImageView != null){
								myImageView.setImageBitmap(myBitmap);
							}
						}
					}
				}
			});
		}
		return mImageLoader;
	}
	
	/**
	 * sets the current portal URL
	 * @param myPortalURL URL of the portal configuration XML
	 */
	public void setPortalURL(String myPortalURL){
		if(mPortalURL != myPortalURL){
			mPortalURL = myPortalURL;
		}
		// Any non-null URL, even the one already set, rebuilds the whole content; a null URL
		// changes nothing on screen.
		if(mPortalURL != null){
			refreshContent();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Bundle.getInt returns 0 if the key is missing, so mAppConfigurationID stays 0 in that
		// case too.
		if(getArguments() != null){
			mAppConfigurationID = getArguments().getInt("AppConfigurationID");
		}
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		
		// Every later view lookup, including those in refreshContent, goes through mContentView,
		// so it must be assigned before setPortalURL is called.
		mContentView = (ViewGroup)inflater.inflate(R.layout.fragment_portal, container, false);
		
		LayoutHelper.setBackgroundPattern(getActivity(), mContentView);
		
		PABaseListView myPullToRefreshContainer = (PABaseListView)mContentView.findViewById(R.id.portal_pullToRefreshContainer);
				
		if(mContentView != null){
			mProgressBar = (ProgressBar)mContentView.findViewById(R.id.portal_listProgress);
			
			if(myPullToRefreshContainer != null){
				final ScrollView myScrollView = (ScrollView)mContentView.findViewById(R.id.portalScrollLayout);
				
				myPullToRefreshContainer.setOnRefreshListener(new PABaseListView.OnRefreshListener() {
					
					@Override
					public void onRefresh() {
						refreshContent();
					}
				});
				// Configures the pull-to-refresh container to wrap the ScrollView with the given
				// ID; a pull calls refreshContent, which reloads everything.
				myPullToRefreshContainer.setMyIsScrollLayout(true);
				myPullToRefreshContainer.setMyScrollViewID(R.id.portalScrollLayout);
				myPullToRefreshContainer.setEnablePullToRefresh(true);
				myPullToRefreshContainer.setPullToRefreshBarrier(PABaseListView.kBarrierNone);
				myScrollView.setPadding(myPullToRefreshContainer.getPaddingLeft(), myPullToRefreshContainer.getPaddingBottom(), myPullToRefreshContainer.getPaddingRight(), (myPullToRefreshContainer.getPaddingTop()*-1));
				PAHelper.disableOverscroll(myScrollView);
			}

			
			// Arguments are read only after mContentView exists, because setPortalURL immediately
			// calls refreshContent, which needs the inflated layout.
			Bundle b = getArguments();
			if(b != null){
				mHeaderTitle = b.getString("HeaderTitle");
				mHeaderText = b.getString("HeaderText");
				mHeaderImageName = b.getString("HeaderImageName");
				this.setPortalURL(b.getString("PortalConfigurationURL"));
		    }

		}
		
		PAHelper.disableOverscroll(mContentView);
		
		return mContentView;
	}

	@Override
	public void onNeedsRefresh(Object itm) {
		super.onNeedsRefresh(itm);
		if(itm != null){
			// The exact class is compared, so a subclass of AppConfigurationItem does not trigger
			// a reload here.
			if(itm.getClass().equals(AppConfigurationItem.class)){
				String myURLString = ((AppConfigurationItem)itm).getURL();
				this.setPortalURL(myURLString);
			}
		}
	}
	
	@Override
	public void onCheckRefreshForID(int ID) {
		
		super.onCheckRefreshForID(ID);
		// Reloads from the current URL only when the ID matches the one given in the arguments.
		if(ID == mAppConfigurationID){
			this.setPortalURL(mPortalURL);
		}
	}
	
	@Override
	public void setListener() {
		// The super call comes after this assignment, so the field is already set when the base
		// class runs its own logic.
		if (getActivity() instanceof PortalFragmentListener ) {
			myPortalFragmentListener = (PortalFragmentListener)getActivity();
		}
		
		super.setListener();
	}
	
	protected void resetContent(){
		// Removes the header and all sections, so that createHeader and createLayout always start
		// from an empty layout.
		LinearLayout portalLayout = (LinearLayout)mContentView.findViewById(R.id.portalOuterLayout);
		portalLayout.removeAllViews();
	}
	
	protected void createHeader(){

		LinearLayout portalLayout = (LinearLayout)mContentView.findViewById(R.id.portalOuterLayout);
		
		// getIdentifier returns 0 when the app has no drawable with this name.
		int resID = getResources().getIdentifier("ic_chooser_logo","drawable", getActivity().getPackageName());

		// A chooser logo is shown when the drawable exists or the theme supplies a logo; only when
		// neither is there does the text and image header take its place.
		if(!(resID == 0 && CompanyInfoApplication.getAppThemeConfiguration().getChooserLogo() == null)){
			if(portalLayout != null){
				LayoutHelper.setChooserLogo(true, portalLayout, null ,getActivity(), resID);	
			}
		} 
		else{
			if(resID == 0 && portalLayout != null){
				// The header is built only if at least one of the three header arguments was
				// given; otherwise no header is shown.
				if(mHeaderTitle != null || mHeaderText != null || mHeaderImageName != null ){
					AppConfigurationHeader header = new AppConfigurationHeader();
					
					header.setHeaderTitle(mHeaderTitle);
					header.setHeaderText(mHeaderText);
					header.setHeaderImageName(mHeaderImageName);
					
					RelativeLayout headerView = header.getHeaderView(getActivity());
					LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					// Bottom margin in pixels, separating the header from the first section.
					headerParams.setMargins(0, 0, 0, 10);
					if(headerView != null){
						// Index 0 keeps the header above the sections that createLayout appends
						// later.
						portalLayout.addView(headerView, 0, headerParams);	
					}
					if(mHeaderImageName != null && (mHeaderImageName.startsWith("http://") || mHeaderImageName.startsWith("https://"))){
						PAImageQueueItem mTempQueueItem = new PAImageQueueItem();
						mTempQueueItem.setImageURL(mHeaderImageName);
						mTempQueueItem.setImageContainer(header.getHeaderImageView());
						getImageLoader().addImageQueueItemToQueue(mTempQueueItem);
					}
				}
			}
		}
	}
	
	private void loadConfiguration(){
		// Create new XML parser
		PABaseXMLParser parser = new PABaseXMLParser(mPortalURL, getActivity());
		parser.setConnectionType(0);
		
		// The handler collects the parsed sections; the finish callback reads them back with
		// getmPortalSectionList.
		PortalXMLHandler portalXMLHandler = new PortalXMLHandler();
		parser.setXMLHandler(portalXMLHandler);
		
		// Show the progress indicator or the no-connection text depending on reachability
		checkConnectionLayout();
		
		parser.setOnBaseXMLParserStateChangedListener(new PABaseXMLParser.OnBaseXMLParserStateChangedListener() {
			
			@Override
			public void onBaseXMLParserDidFinish(PABaseXMLParser parser) {
				// The parse finishes asynchronously, so the fragment may have been detached by
				// then; without this check, views and resources would be used without an activity.
				if(isAdded()){
					PortalXMLHandler handler = (PortalXMLHandler)parser.getXMLHandler();
					
					List<PortalSectionItem> mPortalSectionList = handler.getmPortalSectionList();
					PABaseListView myPullToRefreshContainer = (PABaseListView)mContentView.findViewById(R.id.portal_pullToRefreshContainer);			
					TextView mNoInternetConnectionTextView = (TextView)mContentView.findViewById(R.id.portal_listNoConnectionText);
					// Sections are appended after whatever createHeader put into the layout.
					createLayout(mPortalSectionList);
					if(myPullToRefreshContainer != null){
						myPullToRefreshContainer.endWithDate(new Date());
					}
					mInitialProcessDone = true;
					// Remove Progress Indicator
					if(mProgressBar != null && !isRSSContent){
						mProgressBar.setVisibility(View.GONE);
					}
					// Remove NoInternetText
					if(mNoInternetConnectionTextView != null){
						mNoInternetConnectionTextView.setVisibility(View.GONE);
					}
				}
			}
			
			@Override
			public void onBaseXMLParserDidFail(PABaseXMLParser parser) {
				// Failure is logged, pull-to-refresh is ended and the progress bar hidden. The
				// no-connection text keeps the state checkConnectionLayout gave it.
				PALogger.LogMessage(Log.DEBUG, "PortalActivity", "PortalXMLParser didFail");
				if(isAdded()){
					PABaseListView myPullToRefreshContainer = (PABaseListView)mContentView.findViewById(R.id.portal_pullToRefreshContainer);
					if(myPullToRefreshContainer != null){
						// A null date ends the refresh state without recording a successful update
						// time.
						myPullToRefreshContainer.endWithDate(null);
					}
					if(mProgressBar != null){
						mProgressBar.setVisibility(View.GONE);
					}
				}
				
				
			}
		});
		
		// Returns before the result is known; both outcomes arrive through the listener set above.
		parser.parse();
	}
	
	
	@SuppressLint("NewApi")
	private void createLayout(List<PortalSectionItem> myPortalSelectionList){
		
		final LinearLayout portalLayout = (LinearLayout)mContentView.findViewById(R.id.portalOuterLayout);
		// Reset on every rebuild so that the first section of each layout gets the smaller 7 dp
		// top margin.
		isFirst = true;
		
		LinearLayout.LayoutParams myButtonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams myElementParams  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// 2 dp side margins for the list inside each box; the box itself gets 8 dp (below).
		myElementParams.setMargins(PAHelper.convertToDip(2.0, this.getResources()),0,PAHelper.convertToDip(2.0, this.getResources()),0);
		
		LinearLayout.LayoutParams myElementContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		myElementContainerParams.setMargins(PAHelper.convertToDip(8.0, this.getResources()),0,PAHelper.convertToDip(8.0, this.getResources()),0);
			
		if(portalLayout != null){
			// Each section produces a pair of containers: one for its chooser button and one
			// rounded box for its list, which may stay empty.
			for(final PortalSectionItem mItem : myPortalSelectionList){
	
				LinearLayout myButtonContainer = new LinearLayout(getActivity());
				LinearLayout myElementContainer = new LinearLayout(getActivity());
				LinearLayout.LayoutParams myButtonContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				
				// Top margin of 20 dp between sections, and 7 dp above the first one.
				if(!isFirst){
					myButtonContainerParams.setMargins(0, PAHelper.dpToPx(20, getActivity()),0,0);
				}
				else{
					myButtonContainerParams.setMargins(0, PAHelper.dpToPx(7, getActivity()),0,0);
					isFirst = false;
				}
				Button myButton = null;
				
				// The button opens the section as a chooser item through the listener.
				if(mItem.getMyAppConfigurationItem() != null){
					myButton = ChooserSharedMethods.getChooserButton(mItem.getMyAppConfigurationItem(), getActivity());
					myButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(mItem.getMyAppConfigurationItem() != null && myPortalFragmentListener != null){
								myPortalFragmentListener.onChooserItemSelected(PortalFragment.this, mItem.getMyAppConfigurationItem());
							}
						}
					});
				}

				// 4: master/detail section
				if(mItem.getMyAppConfigurationItem().getType() == 4){
					// An empty or missing list leaves only the button, as in the else branch.
					if(mItem.getMyMasterDetailList() != null && mItem.getMyMasterDetailList().size() > 0){
						ViewGroup myMasterDetailGroup = (ViewGroup)View.inflate(getActivity(), R.layout.fragment_masterdetails, null);
										
						PABaseListView myMasterDetailList = (PABaseListView)myMasterDetailGroup.findViewById(R.id.masterdetails_listView);	
						
						if(myMasterDetailList != null){
							ListView lst = myMasterDetailList.getListView();
							if(lst != null){
								
								lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
									@Override
									public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
										MasterDetailItem item = (MasterDetailItem) (parent.getAdapter().getItem(position));
										// The listener is told only if the URL is null, there is
										// no start activity, or checkInterceptNavigation returns
										// false for the URL; when it returns true, the start
										// activity has taken over the navigation.
										if((item.getURL() == null || CompanyInfoApplication.getStartActivity() == null ||!CompanyInfoApplication.getStartActivity().checkInterceptNavigation(item.getURL()))){
											if(item != null && myPortalFragmentListener != null){
												isRSSContent = false;
												myPortalFragmentListener.onMasterDetailsItemSelected(item);
												
											}	
										}
									}
					
								});
								lst.setFooterDividersEnabled(false);
							}
							
							MasterDetailsSharedMethods.MasterDetailsListViewAdapter myMasterDetailAdapter = new MasterDetailsSharedMethods.MasterDetailsListViewAdapter(getActivity(), R.layout.row_masterdetails, mItem.getMyMasterDetailList(),kMasterDetailAdapterRowHeight);						 
							lst.setAdapter(myMasterDetailAdapter);
						}
						
						// The height covers every row, for example 3 items give 68.0 × 3 = 204.0
						// before conversion, so the whole list shows without scrolling.
						myMasterDetailList.getLayoutParams().height = PAHelper.convertToDip((kMasterDetailRowHeight*mItem.getMyMasterDetailList().size()), this.getResources());
						// Drag gestures must reach the outer ScrollView, otherwise the
						// fixed-height list would compete with it.
						disableScrolling(myMasterDetailList);
						
						if(myButton != null){
							myButtonContainer.addView(myButton, myButtonParams);
						}
						myElementContainer.addView(myMasterDetailGroup, myElementParams);
					}
					else{
						if(myButton != null){
							myButtonContainer.addView(myButton, myButtonParams);
						}
					}
				}
				// 3: RSS section
				else if(mItem.getMyAppConfigurationItem().getType() == 3){
					// This branch uses channel items that the configuration already contains; the
					// branch below loads the feed from the item's URL.
					if(mItem.getMyPARSSChannelItem() != null && mItem.getMyPARSSChannelItem().getItemList() != null && mItem.getMyPARSSChannelItem().getItemList().size() > 0){
						ViewGroup myRSSGroup = (ViewGroup)View.inflate(getActivity(), R.layout.fragment_parsslist, null);
	
						PARSSListView myRSSList = (PARSSListView)myRSSGroup.findViewById(R.id.parss_listView);
						
						if(myRSSList != null){
							ListView lst = myRSSList.getListView();
							if(lst != null){
	
								lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
										PARSSItem item = (PARSSItem) (parent.getAdapter().getItem(position));
										
										if((item.getItemLink() == null || CompanyInfoApplication.getStartActivity() == null || !CompanyInfoApplication.getStartActivity().checkInterceptNavigation(item.getItemLink()))){
											if(item != null && myPortalFragmentListener != null){
												isRSSContent = false;
												myPortalFragmentListener.onRSSListItemSelected(item);
											}	
										}
									}
								});
								lst.setFooterDividersEnabled(false);
							}
							
							
							PARSSElementBuilder.PARSSListViewAdapter myRSSAdapter = new PARSSElementBuilder.PARSSListViewAdapter(getActivity(), R.layout.row_parss, mItem.getMyPARSSChannelItem());						 
							myRSSList.getListView().setAdapter(myRSSAdapter);
						}
						
						// For example 4 feed items give 62.5 × 4 = 250.0 before conversion.
						myRSSList.getLayoutParams().height = PAHelper.convertToDip((kRSSRowHeight*mItem.getMyPARSSChannelItem().getItemList().size()), getResources());
						disableScrolling(myRSSList);
						
						if(myButton != null){
							myButtonContainer.addView(myButton, myButtonParams);
						}
						myElementContainer.addView(myRSSGroup, myElementParams);
					}
					else if(mItem.getMyAppConfigurationItem().getType() == 3){								
						// The whole portal stays hidden until the first onRSSProcessed callback,
						// which shows it again whether or not processing succeeded.
						// It is hidden only for an item with a url, whose feed is loaded.
						if(portalLayout != null && mItem.getMyAppConfigurationItem().getURL() != null) portalLayout.setVisibility(View.GONE);
																		
						// The list starts without a fixed height; it is sized once onRSSProcessed
						// knows how many rows arrived.
						ViewGroup myRSSGroup = (ViewGroup)View.inflate(getActivity(), R.layout.fragment_parsslist, null);
						final PARSSListView myRSSList = (PARSSListView)myRSSGroup.findViewById(R.id.parss_listView);
						
						if(myRSSList !=  null){
							myRSSList.setMyColorForAdapter(CompanyInfoApplication.getAppThemeConfiguration().getMarkColor());
							// Limits the number of feed entries to the section's configured number
							// of elements.
							myRSSList.setMaxNumberOfFeeds(mItem.getNumberOfElements());
							myRSSList.setOnRSSProcessedListener(new PARSSListView.OnRSSProcessedListener() {
												
								@Override
								public void onRSSProcessed(boolean success) {
									if(!isAdded()){
										return;
									}
									if(success){
										// The height is clamped to the rows actually loaded: with
										// 5 configured elements but 3 loaded rows, it becomes 62.5
										// × 3 = 187.5. An empty result hides the list, and a
										// failure leaves its visibility unchanged.
										if(myRSSList.getListView().getAdapter().getCount() > 0){
											int numberOfFeeds = mItem.getNumberOfElements();
											
											if(numberOfFeeds > myRSSList.getListView().getAdapter().getCount()){
												numberOfFeeds = myRSSList.getListView().getAdapter().getCount();
											}
										
											myRSSList.getLayoutParams().height = PAHelper.convertToDip((kRSSRowHeight*numberOfFeeds), getResources());
											myRSSList.setVisibility(View.VISIBLE);
										}
										else{
											myRSSList.setVisibility(View.GONE);
										}
									}
									if(mProgressBar != null && !mProgressBar.isShown()){
										mProgressBar.setVisibility(View.GONE);
									}
									if(portalLayout != null) portalLayout.setVisibility(View.VISIBLE);
								}
							});
	
							// Setting the URL starts the feed load, whose result arrives through
							// onRSSProcessed; without a URL, nothing is loaded.
							if(mItem.getMyAppConfigurationItem().getURL() != null){
								myRSSList.setURLString(mItem.getMyAppConfigurationItem().getURL());
							}	
									
							ListView lst = myRSSList.getListView();
							if(lst !=  null){
								
								lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
									@Override
									public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
										PARSSItem item = (PARSSItem) (parent.getAdapter().getItem(position));
										if((item.getItemLink() == null || CompanyInfoApplication.getStartActivity() == null ||  CompanyInfoApplication.getStartActivity() != null && !CompanyInfoApplication.getStartActivity().checkInterceptNavigation(item.getItemLink()))){
											// Before any item of such a list has been opened,
											// every click is forwarded. After that, a click is
											// forwarded only if the item has encoded content or
											// checkForOpenRSS finds that its link is not the feed
											// URL itself.
											if(item != null && (myPortalFragmentListener != null) && (!isRSSContent || item.getContentEncoded() != null || (isRSSContent && checkForOpenRSS(item.getItemLink(),mItem.getMyAppConfigurationItem().getURL())))){
												
												isRSSContent = true;
												
												myPortalFragmentListener.onRSSListItemSelected(item);
											}
										}
									}
								});
								lst.setFooterDividersEnabled(false);
							}
						}
						// The list is passed on here without a check for null.
						disableScrolling(myRSSList);
						
						if(myButton != null){
							myButtonContainer.addView(myButton, myButtonParams);
						}
						myElementContainer.addView(myRSSGroup, myElementParams);
					}
					else{
						if(myButton != null){
							myButtonContainer.addView(myButton, myButtonParams);
						}
					}
				}
				// 20: event section
				else if(mItem.getMyAppConfigurationItem().getType() == 20){
					// Event lists are sized like the others: each row counts kEventRowHeight.
					if(mItem.getMyEventList() != null && mItem.getMyEventList().size() > 0){
						ViewGroup myEventGroup = (ViewGroup)View.inflate(getActivity(), R.layout.fragment_eventlist, null);
	
						PABaseListView myEventList = (PABaseListView)myEventGroup.findViewById(R.id.events_listView);
						
						if(myEventList != null){
							ListView lst = myEventList.getListView();
							if(lst != null){
	
								lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
									@Override
									public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
										EventItem item = (EventItem) (parent.getAdapter().getItem(position));
										if(item != null && myPortalFragmentListener != null){
											isRSSContent = false;
											myPortalFragmentListener.onEventItemSelected(item);
										}	
									}
					
								});
								lst.setFooterDividersEnabled(false);
							}
							// The adapter gets the application context, not the activity.
							EventsSharedMethods.EventsListViewAdapter myEventsAdapter = new EventsSharedMethods.EventsListViewAdapter(getActivity().getApplicationContext(), R.layout.row_events, mItem.getMyEventList());				 
							lst.setAdapter(myEventsAdapter);
						}	
						
						// For example 2 events give 68.5 × 2 = 137.0 before conversion.
						myEventList.getLayoutParams().height = PAHelper.convertToDip((kEventRowHeight*mItem.getMyEventList().size()), this.getResources());
						disableScrolling(myEventList);
						
						if(myButton != null){
							myButtonContainer.addView(myButton, myButtonParams);
						}
						myElementContainer.addView(myEventGroup, myElementParams);
					}					
					else{
						if(myButton != null){
							myButtonContainer.addView(myButton, myButtonParams);
						}
					}
				}
				
				// A button container is added even when it holds no button, so the spacing between
				// sections stays the same.
				myButtonContainer.setLayoutParams(myButtonContainerParams);
									
				myElementContainer.setLayoutParams(myElementContainerParams);
				// setBackground exists only from API 16, so older devices use the older
				// setBackgroundDrawable.
				if(Build.VERSION.SDK_INT < 16){
					myElementContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_roundedrect_portal));
				}
				else{
					myElementContainer.setBackground(getResources().getDrawable(R.drawable.shape_roundedrect_portal));
				}
				myElementContainer.setOrientation(LinearLayout.VERTICAL);
				// The button goes above its list box, in the order of the configuration's
				// sections.
				portalLayout.addView(myButtonContainer);
				portalLayout.addView(myElementContainer);
			}
		}
	}
	
	/**
	 * Used to reset the content and get a new Content Configuration XML
	 */
	protected void refreshContent(){
		// The order matters: the layout is cleared first, then the header is inserted, and the
		// asynchronous load appends sections after it.
		resetContent();
		createHeader();
		loadConfiguration();
	}
	
	
	private void checkConnectionLayout(){
		
		
		// Only before the first successful parse does reachability decide between the spinner and
		// the no-connection text; later refreshes keep the current content visible.
		if(!mInitialProcessDone){
			// This is the same view the mProgressBar field holds, looked up again by its ID.
			ProgressBar mProgressBar = (ProgressBar)mContentView.findViewById(R.id.portal_listProgress);
			TextView mNoInternetConnectionTextView = (TextView)mContentView.findViewById(R.id.portal_listNoConnectionText);

			// When connected, the spinner is shown and the message hidden; when not, the reverse.
			if (PAReachabilityHelper.isConnected(getActivity().getApplicationContext())) {
				if(mProgressBar != null){
					mProgressBar.setVisibility(View.VISIBLE);
				}
				if (mNoInternetConnectionTextView != null) {
					mNoInternetConnectionTextView.setVisibility(View.GONE);	
				}
				
			}
			else {	    			
				if(mProgressBar != null){
					mProgressBar.setVisibility(View.GONE);
				}
				if (mNoInternetConnectionTextView != null) {
					mNoInternetConnectionTextView.setVisibility(View.VISIBLE);	
				}
			}
		}
	}
	
	/**
	 * Hides the scrollbar and consumes ACTION_MOVE in a touch listener, so the view's own touch
	 * handling never sees drags; other actions return false and pass through, so taps still select
	 * rows.
	 */
	private void disableScrolling(PABaseListView myListToDisable){
		myListToDisable.setVerticalScrollBarEnabled(false);
		myListToDisable.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return (event.getAction() == MotionEvent.ACTION_MOVE);
			}
		});
	}
	
	/**
	 * Returns false only when the item's link, after normalizing, is exactly the feed URL; null on
	 * either side returns true.
	 */
	private boolean checkForOpenRSS(String itemURL, String feedURL){
		
		boolean loadLink = true;
		
		if(itemURL != null && feedURL != null){
			String myFeedURL = feedURL.replace("://www.", "://");
			String myItemURL = itemURL.replace("://www.", "://");
			
			if(myItemURL.contains("/#")){
				myItemURL = myItemURL.substring(0, myItemURL.indexOf("/#"));
			}
	
			if(myItemURL.equals(myFeedURL)){
				loadLink = false;
			}
		}
		return loadLink;
	}
	
	
	/**
	 * The hosting activity implements this to receive the selections; the chooser callback also
	 * gets this fragment as its source.
	 */
	public interface PortalFragmentListener {  
		public void onMasterDetailsItemSelected(MasterDetailItem itm);
		public void onRSSListItemSelected(PARSSItem itm);
		public void onChooserItemSelected(Fragment src, AppConfigurationItem itm);  
		public void onEventItemSelected(EventItem itm);
	}

}
