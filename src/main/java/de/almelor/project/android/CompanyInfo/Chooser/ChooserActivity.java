/*
 * Hosts a chooser fragment and routes selections from it and from its sub-lists (RSS,
 * master-details, events, locations, contact) into pushed fragments, detail panes, dialogs or
 * external intents. When the launch extras mark the device as XLarge with tablet type 1, it builds
 * a two-pane layout with the master in CONTENT_VIEW_ID and the details in DETAILS_VIEW_ID;
 * otherwise it uses a single frame. Three broadcast receivers are registered in onCreate and
 * unregistered in onDestroy. They forward configuration, database and push updates to fragments
 * found by the shared "FragmentID_<id>" tag scheme. The selected AppConfigurationItem and
 * EventItem survive recreation through the instance state and are replayed through selectChooser.
 * mCurrentDetailFragment and mLastMasterDetailsWebViewFragment track the detail being shown, so
 * onResume, onBackPressed and popToRoot can set the title-bar files button and title.
 */
package de.almelor.project.android.CompanyInfo.Chooser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.almelor.lib.android.AlmeLor.PABaseActivity;
import de.almelor.lib.android.AlmeLor.PABaseDialogFragment;
import de.almelor.lib.android.AlmeLor.PABaseFragmentListener;
import de.almelor.lib.android.AlmeLor.RSS.PARSSItem;
import de.almelor.lib.android.AlmeLor.RSS.PARSSListFragment;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;
import de.almelor.project.android.CompanyInfo.Configuration.AppConfigurationItem;
import de.almelor.project.android.CompanyInfo.Contact.ContactDialogFragment;
import de.almelor.project.android.CompanyInfo.Database.LocationItem;
import de.almelor.project.android.CompanyInfo.Events.EventDetailsFragment;
import de.almelor.project.android.CompanyInfo.Events.EventItem;
import de.almelor.project.android.CompanyInfo.Events.EventsListFragment;
import de.almelor.project.android.CompanyInfo.Files.FilesListFragment;
import de.almelor.project.android.CompanyInfo.Helper.LayoutHelper;
import de.almelor.project.android.CompanyInfo.Locations.LocationDetailsDialogFragment;
import de.almelor.project.android.CompanyInfo.Locations.LocationsListFragment;
import de.almelor.project.android.CompanyInfo.MasterDetails.MasterDetailItem;
import de.almelor.project.android.CompanyInfo.MasterDetails.MasterDetailsListFragment;
import de.almelor.project.android.CompanyInfo.MasterDetails.MasterDetailsWebViewFragment;
import de.almelor.project.android.CompanyInfo.R;
import de.almelor.project.android.CompanyInfo.StringResources.StringResource;
import de.almelor.project.android.CompanyInfo.WebDetailsHelper;
import de.almelor.project.android.CompanyInfo.WebView.WebViewFragment;

public class ChooserActivity extends PABaseActivity implements ChooserFragment.ChooserFragmentListener,
	PARSSListFragment.RSSListFragmentListener, MasterDetailsListFragment.MasterDetailsListFragmentListener,
	LocationsListFragment.LocationListFragmentListener, ContactDialogFragment.ContactFragmentListener,
	EventsListFragment.EventsListFragmentListener,
	MasterDetailsWebViewFragment.MasterDetailsWebViewFragmentListener {
	
	/**
	 * Read from the launch extras. Receivers compare incoming items against it, and it forms the
	 * chooser's own tag "FragmentID_<id>".
	 */
	protected int mAppConfigurationID;
	private BroadcastReceiver mConfigurationChangedBroadcastReceiver;
	private IntentFilter mConfigurationChangedIntentFilter;
	protected BroadcastReceiver mDatabaseChangedBroadcastReceiver;
	protected IntentFilter mDatabaseChangedIntentFilter;
	/**
	 * Either found again by tag after recreation or created in onCreate. Receivers null-check it
	 * because they may fire while it is unset.
	 */
	protected ChooserFragment mChooserFragment;
	/**
	 * Read from the "TabletType" extra. Two-pane layout needs this to be 1 and mIsXLarge to be
	 * true; without extras it stays 0 and the layout is single-pane.
	 */
	protected int mTabletType;
	
	protected boolean mIsXLarge;
	
	public static final String kAppConfigurationItem = "ChooserAppConfigurationItem"; //Bundle key
	public static final String kEventItem = "ChooserEventItem"; //Bundle key
	
	
	/**
	 * Last fragment placed in the details area by openWebDetails, onShowFilesFragment or the
	 * tablet-type-3 branch of selectChooser. onResume and the back handling branch on its type.
	 */
	private Fragment mCurrentDetailFragment;
	/**
	 * Detail that was current when the files list opened, so back and popToRoot can make it
	 * current again.
	 */
	private Fragment mLastMasterDetailsWebViewFragment;
	/**
	 * Appended to web view and files list tags and incremented after each use, so every such
	 * detail gets a distinct tag, e.g. "Fragment_WebView5098" and then "Fragment_WebView5099".
	 */
	private int myWebViewID = 5098; //Counter
	/**
	 * Set to true only when openWebDetails opens a page with a files URL. onResume requires it
	 * before re-showing the files button or the saved title.
	 */
	private boolean hasMasterDetailsWebViewDOCIcon = false;
	private String lastMasterDetailTitle;
	private AppConfigurationItem myAppConfigItem; //Kept to restore the selection after recreation
	private EventItem eventItem;
	

	private BroadcastReceiver mUpdateFromPushBroadcastReceiver;
	private IntentFilter mUpdateFromPushIntentFilter;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// These must be restored before the replay at the end of onCreate, which reads both
		// fields.
		if (savedInstanceState != null) {
			//Rebuild objects
			eventItem = savedInstanceState.getParcelable(kEventItem);
			myAppConfigItem = savedInstanceState.getParcelable(kAppConfigurationItem);
		}
		
		Intent intent = getIntent();

		// Without extras the ID stays 0 and the flags stay false, which selects the single-pane
		// layout.
		if (intent.getExtras() != null)	{
			Bundle b = intent.getExtras();
			
			mAppConfigurationID = b.getInt("AppConfigurationID");
			mIsXLarge = b.getBoolean("XLarge");
			mTabletType = b.getInt("TabletType");
		}
		
		//Configuration changed
		mConfigurationChangedBroadcastReceiver = new BroadcastReceiver() {	
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only an item whose ID equals this activity's configuration ID triggers a
				// refresh. Items for other configurations are ignored.
				if (intent != null && intent.getExtras() != null) {
					AppConfigurationItem itm = (AppConfigurationItem) intent.getExtras().getParcelable("AppConfigurationItem");
					if (itm != null && itm.getItemID() == mAppConfigurationID) {
						if (mChooserFragment != null) {
							mChooserFragment.checkRefreshForEntries(itm.getEntries());
						}
					}
				}
			}
		};
		
		//Database changed
		mDatabaseChangedBroadcastReceiver = new BroadcastReceiver() {	
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent != null && intent.getExtras() != null) {
					AppConfigurationItem itm = (AppConfigurationItem) intent.getExtras().getParcelable("AppConfigurationItem");
					if (itm != null && itm.getItemID() == mAppConfigurationID) {
						if (mChooserFragment != null) {
							mChooserFragment.checkRefreshForDatabaseChanged(itm.getEntries());
						}
						
					}
				}
			}
		};
		
		//Update from push notification
		mUpdateFromPushBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent != null && intent.getExtras() != null) {
					// getInt yields 0 when the key is absent, so the following > 0 check drops
					// broadcasts without an ID.
					int appConfigID = intent.getExtras().getInt("AppConfigurationID");
					
					if (appConfigID > 0) {
						FragmentManager fragmentManager = getSupportFragmentManager();
					    // Uses the same tag format as selectChooser's pushes, so only a fragment
					    // previously shown for that configuration is refreshed.
					    Fragment fragment = fragmentManager.findFragmentByTag(String.format("FragmentID_%d", appConfigID));
					    if (fragment != null && fragment instanceof PABaseFragmentListener) {
					    	((PABaseFragmentListener)fragment).onCheckRefreshForID(appConfigID);
					    }
					}
				}
			}
		};
		

		mConfigurationChangedIntentFilter = new IntentFilter(CompanyInfoApplication.kBroadcastAppConfigurationChanged);
		mDatabaseChangedIntentFilter = new IntentFilter(CompanyInfoApplication.kBroadcastDatabaseChanged);
		mUpdateFromPushIntentFilter = new IntentFilter("de.almelor.project.android.CompanyInfo.Broadcast.UpdateFromPush");
		// Each of the three registrations is paired with an unregister in onDestroy. Unregistering
		// a receiver that was never registered throws IllegalArgumentException.
		registerReceiver(mConfigurationChangedBroadcastReceiver, mConfigurationChangedIntentFilter);
		registerReceiver(mDatabaseChangedBroadcastReceiver, mDatabaseChangedIntentFilter);
		registerReceiver(mUpdateFromPushBroadcastReceiver, mUpdateFromPushIntentFilter);
		
		FrameLayout frame;
		
		// Weights 1 and 2 give the master a third and the details two thirds of the width, with a
		// 1-pixel separator view between them.
		if (mIsXLarge && mTabletType == 1) {
			//Setup 2 column view
			LinearLayout splitViewLayout = new LinearLayout(this);
			splitViewLayout.setOrientation(LinearLayout.HORIZONTAL);
			setContentView(splitViewLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			
			//Add Master View
			FrameLayout frame1 = new FrameLayout(this);
			frame1.setId(R.id.CONTENT_VIEW_ID); //Default
			splitViewLayout.addView(frame1, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
			
			//Seperator
			View v = new View(this);
			v.setBackgroundColor(this.getResources().getColor(R.color.default_fragment_seperator_color));
			splitViewLayout.addView(v, new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT));
			
			//Add Detail View
			frame = new FrameLayout(this);
			frame.setId(R.id.DETAILS_VIEW_ID); //Default
			splitViewLayout.addView(frame, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2));
			
			//Set Chooser Logo placeholder
			int resID = getResources().getIdentifier("ic_chooser_logo_placeholder", "drawable", this.getPackageName());
			// getIdentifier returns 0 when the drawable is missing, so the placeholder is drawn
			// only if that resource exists or the theme configuration supplies one.
			if ((resID > 0) || (CompanyInfoApplication.getAppThemeConfiguration().getChooserLogoPlaceholder() != null)) {
				LayoutHelper.setChooserLogo(false, null, frame, this, resID);
				LayoutHelper.setBackgroundPattern(this, frame);
			}
		}
		else {
			//Default single screen view
			frame = new FrameLayout(this);
			frame.setId(R.id.CONTENT_VIEW_ID); //Default
			setContentView(frame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}
		
		
		//Fill main view with chooser
		if (frame != null) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			// After recreation the FragmentManager already holds the chooser under its tag, and
			// reusing it avoids adding a second copy.
			mChooserFragment = (ChooserFragment) fragmentManager.findFragmentByTag(String.format("FragmentID_%d", mAppConfigurationID));
			if (mChooserFragment == null) {
			mChooserFragment = new ChooserFragment();
			
			if (intent != null) {
				// The chooser receives the same extras as the activity, including the
				// configuration ID and the XLarge and TabletType values.
				mChooserFragment.setArguments(intent.getExtras());
			}
			mChooserFragment.setMyTitle(null, true);
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.add(R.id.CONTENT_VIEW_ID, mChooserFragment, String.format("FragmentID_%d", mAppConfigurationID));
			transaction.commit();
			// Runs the add immediately so the chooser is attached before it is handed to
			// pushFragment below.
			fragmentManager.executePendingTransactions();	
			}
			
			// The chooser goes to the base class pushFragment with its tag and true as the save
			// flag, whether it was just created or found again.
			pushFragment(mChooserFragment, String.format("FragmentID_%d", mAppConfigurationID), true);
		}
		
		//Perform dedicated action
		if (myAppConfigItem != null) {
			selectChooser(null, myAppConfigItem, eventItem);			
		}
	}
	
	
	protected void onDestroy() {
		unregisterReceiver(mConfigurationChangedBroadcastReceiver);
		unregisterReceiver(mDatabaseChangedBroadcastReceiver);
		unregisterReceiver(mUpdateFromPushBroadcastReceiver);
		super.onDestroy();
	}
	
	
	protected void onSaveInstanceState(Bundle outState) {
		// Only non-null items are stored. On restore, getParcelable returns null for missing keys,
		// which leaves the fields null.
		if (eventItem != null) {
			outState.putParcelable(kEventItem, eventItem); //EventItem
		}
		
		if (myAppConfigItem != null) {
			outState.putParcelable(kAppConfigurationItem, myAppConfigItem);  //AppConfigurationItem
		}
		
        super.onSaveInstanceState(outState);
    }
	
	
	protected void onResume() {
		super.onResume();
		// On large screens this restores the files button visibility and the title. onPause hides
		// the button container, and LayoutHelper.cleanTitleBar runs before web details open.
		if (mIsXLarge) {
			//Xlarge devices have 2 column
			ViewGroup btnContainer = (ViewGroup)CompanyInfoApplication.customTitleBar.findViewById(R.id.customtitle_buttoncontainer);
			if (btnContainer.getChildCount() > 0) {
				//Set visibility of files list button
				if ((hasMasterDetailsWebViewDOCIcon && btnContainer.findViewWithTag("kMasterDetailsFilesListButton") != null && !(mCurrentDetailFragment instanceof FilesListFragment) && !(mCurrentDetailFragment instanceof WebViewFragment)) || (mCurrentDetailFragment instanceof MasterDetailsWebViewFragment)) {
					btnContainer.setVisibility(View.VISIBLE);
					View filesButton = btnContainer.findViewWithTag("kMasterDetailsFilesListButton");
					if (filesButton != null) {
						filesButton.setVisibility(View.VISIBLE);
					}
				}
				
			}
			else {
				//Webview options
				if (mCurrentDetailFragment instanceof MasterDetailsWebViewFragment) {
					((MasterDetailsWebViewFragment)mCurrentDetailFragment).showFileButton();
				}
			}
			
			
			//Title
			if ((lastMasterDetailTitle != null) && (hasMasterDetailsWebViewDOCIcon && mCurrentDetailFragment instanceof MasterDetailsWebViewFragment)) {
				TextView myTitleView = (TextView)CompanyInfoApplication.customTitleBar.findViewById(R.id.customtitle_title);
				if (myTitleView != null) {
					myTitleView.setText(lastMasterDetailTitle);
					myTitleView.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	protected void onPause() {
		//Hide file button
		ViewGroup btnContainer = (ViewGroup)CompanyInfoApplication.customTitleBar.findViewById(R.id.customtitle_buttoncontainer);
		// The whole container is hidden whenever it has children; onResume makes it visible again
		// only under its own conditions.
		if (btnContainer.getChildCount() > 0) {
			btnContainer.setVisibility(View.GONE);
		}
		super.onPause();
	}
	
	//Override backbutton
	public void onBackPressed() {
		// The files list is leaving, so the web view it was opened from becomes current again.
		// onResume's checks then see the web view type.
		if (mIsXLarge && mCurrentDetailFragment instanceof FilesListFragment) {
			mCurrentDetailFragment = mLastMasterDetailsWebViewFragment;
		}
		super.onBackPressed();
	}
	
	
	//Pop to root overload for files list fragment
	public void popToRoot() {
		if (mIsXLarge) {
			// When the base class reports a visible files list in the details pane, that
			// fragment's own back handling runs before the stack is popped.
			if ((this.mVisibleDetailsFragment != null) && (this.mVisibleDetailsFragment instanceof FilesListFragment)) {
				((PABaseDialogFragment)this.mVisibleDetailsFragment).onBackPressed();
			}
			
			if (mCurrentDetailFragment instanceof FilesListFragment) {
				mCurrentDetailFragment = mLastMasterDetailsWebViewFragment;
			}
		}
		super.popToRoot();
	}
	
	


	//Chooser fragment listener
	@Override
	public void onChooserItemSelected(Fragment src, AppConfigurationItem itm) {
		//Push for every selection!
		selectChooser(src, itm, null);
	}
	
	//Refreshs
	@Override
	public void onChooserFragmentInvalidate(Fragment src, AppConfigurationItem itm) {
		//Invalidates sub fragment
		if (itm != null) {
			FragmentManager fragmentManager = getSupportFragmentManager();
		    // Same tag scheme as selectChooser's pushes, so only a fragment already created for
		    // that item is told to refresh.
		    Fragment fragment = fragmentManager.findFragmentByTag(String.format("FragmentID_%d", itm.getItemID()));
		    if (fragment != null && fragment instanceof PABaseFragmentListener) {
		    	((PABaseFragmentListener)fragment).onNeedsRefresh(itm);
		    }
		}
	}
	
	
	//Events list fragment
	@Override
	public void onEventItemSelected(EventItem itm) {
		// The event is passed under "EventItem". On large screens the stack is first popped to
		// root while the split master is kept.
		EventDetailsFragment fragment = new EventDetailsFragment();
		
		Bundle b = new Bundle();
		b.putParcelable("EventItem", itm);
		fragment.setArguments(b);
		
		if (mIsXLarge) {
			popToRootIgnoreSplitMaster();
		}
		// The mIsXLarge && mTabletType == 1 expression is the same one that chose the two-pane
		// layout in onCreate.
		showDetailsFragment(fragment, "Fragment_EventDetails", false, mIsXLarge && mTabletType == 1, false);
	}
	
	//RSS item selected
	@Override
	public void onRSSListItemSelected(PARSSItem itm) {
		// An item needs a link or inline content; one with neither is ignored. RSS items never
		// request external opening and carry no files URL.
		if (itm != null && (itm.getItemLink() != null || itm.getItemContent() != null)) {
			LayoutHelper.cleanTitleBar();
			openWebDetails(itm.getItemLink(), itm.getItemContent(), false, null, itm.getItemTitle());
		}
	}
	
	
	//MasterDetail item selected
	@Override
	public void onMasterDetailsItemSelected(MasterDetailItem itm) {
		if (itm != null && (itm.getURL() != null || itm.getContent() != null)) {
			LayoutHelper.cleanTitleBar();
			// Unlike RSS, master-details items supply the open-external flag and a files URL,
			// which pick the branch taken in openWebDetails.
			openWebDetails(itm.getURL(), itm.getContent(), itm.getOpenExternal(), itm.getFilesURL(), itm.getTitle());
		}
	}
	
	
	//Locations list
	@Override
	public void onLocationItemSelected(LocationItem itm) {
		if (itm != null) {
			LocationDetailsDialogFragment fragment = new LocationDetailsDialogFragment();
			
			Bundle b = new Bundle();
			b.putParcelable("LocationItem", itm);
			fragment.setArguments(b);
			
			//Special treatment for dialog
			if (mIsXLarge) {
				fragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_Light_Custom_Dialog); //Set Style for Location dialog
				fragment.show(getSupportFragmentManager(), "Fragment_LocationDetails");
			}
			else {
				showDetailsFragment(fragment, "Fragment_LocationDetails", false, false, false);
			}
			
		}
	}
	
	
	
	
	//Contact Dialog
	@Override
	public void onContactRequestDismiss(Fragment fragment) {
		//Pop
		super.onBackPressed();
	}
	
	
	////////////Open web details
	public void openWebDetails(String url, String content, boolean openExternal, String filesURL, String title) {
		//Open external
		if (openExternal && url != null) {
			if (WebDetailsHelper.checkOpenExternalWebContent(this, url)) {
				return;
			}
		}
		
		//Open webdetails
		if (filesURL != null) {
			//Files icon
			MasterDetailsWebViewFragment fragment = MasterDetailsWebViewFragment.getMasterDetailsDetailsWebFragment(url, content, this, filesURL, mIsXLarge);
			hasMasterDetailsWebViewDOCIcon = true;
			lastMasterDetailTitle = title;
			fragment.setMyTitle(title);
			showDetailsFragment(fragment, "Fragment_WebView" + myWebViewID, false, mIsXLarge && mTabletType == 1, false);
			mCurrentDetailFragment = fragment;
			myWebViewID++;
		}
		else {
			WebViewFragment fragment = ChooserSharedMethods.getOpenWebDetailsFragment(url, content, this);
			fragment.setMyTitle(title);
			showDetailsFragment(fragment, "Fragment_WebView" + myWebViewID, false, mIsXLarge && mTabletType == 1, false);
			mCurrentDetailFragment = fragment;
			myWebViewID++;
		}
	}
	
	
	//Files list
	public void onShowFilesFragment(String filesURL) {
		FilesListFragment myFilesFragment = new FilesListFragment();
		Intent myIntent = new Intent();
		
		myIntent.putExtra("FilesURL", filesURL);
		myIntent.putExtra("FileListForceReload", true);
		myIntent.putExtra("FilesListShowButtonOnBack", true);
		myIntent.putExtra("isXLarge", mIsXLarge);
		
		ViewGroup customTitle = CompanyInfoApplication.customTitleBar;
		if (customTitle != null) {
			TextView myTitleView = (TextView)customTitle.findViewById(R.id.customtitle_title);
			if (myTitleView != null) {
				if (mIsXLarge) {
					myIntent.putExtra("FilesListShowTitleOnBack", true);
				}
				myFilesFragment.setMyTitle(myTitleView.getText().toString());
			}
		}
		
		myFilesFragment.setArguments(myIntent.getExtras());
		
		// Must run before mCurrentDetailFragment is overwritten; back and popToRoot restore this
		// saved value.
		mLastMasterDetailsWebViewFragment = mCurrentDetailFragment;
		mCurrentDetailFragment = myFilesFragment;
		// Only this call passes true as the last argument to showDetailsFragment.
		showDetailsFragment(myFilesFragment, "Fragment_FilesList" + myWebViewID, false, mIsXLarge && mTabletType == 1, true);
		myWebViewID++;
	}

	
	
	/////////Private selection functions
	private void selectChooser(Fragment src, AppConfigurationItem itm, EventItem myEventItem) {
		
		myAppConfigItem = null;
		
		if (itm != null) {
			myAppConfigItem = itm;
			
			// saveInstance starts from the item's flag and is turned off for an event context or
			// whenever a new fragment is built.
			boolean saveInstance = myAppConfigItem.getSaveInstance();
			
			eventItem = null;
			
			//Check for event
			if (src != null && src instanceof EventDetailsFragment) {
				eventItem = ((EventDetailsFragment)src).getEventItem();
				saveInstance = false;
			}
			else if (src == null && myEventItem != null) {
				eventItem = myEventItem;
				saveInstance = false;
			}
			
			//Save state always gather last fragment
			FragmentManager fragmentManager = getSupportFragmentManager();
		    Fragment fragment = fragmentManager.findFragmentByTag(String.format("FragmentID_%d", myAppConfigItem.getItemID()));
		    
		    // An existing fragment is reused only on non-large screens, when the item allows
		    // saving and the tag lookup finds one. For example, a phone's second tap on such an
		    // item pushes the same fragment with save true; on tablets a fresh fragment is always
		    // built.
		    if (fragment == null || !myAppConfigItem.getSaveInstance() || mIsXLarge) {
		    	fragment = myAppConfigItem.getFragmentForContext(this, mIsXLarge);
		    	saveInstance = false;
		    }
			
			
			//Create fragment
			if (fragment != null) {
				//Update title
				mChooserFragment.setMyTitle(null, false);
				
				//Set title
				if (fragment instanceof PABaseDialogFragment) {
					((PABaseDialogFragment) fragment).setMyTitle(itm.getTitle(this));
				}
				
				//Must hide file button if leaving masterdetails
				if (!(fragment instanceof MasterDetailsListFragment) || ((fragment instanceof MasterDetailsListFragment) && !(mCurrentDetailFragment instanceof MasterDetailsWebViewFragment))) {
					ViewGroup customTitle = CompanyInfoApplication.customTitleBar;
					if (customTitle != null) {
						ViewGroup btnContainer = (ViewGroup)customTitle.findViewById(R.id.customtitle_buttoncontainer);
						if (btnContainer.getChildCount() > 0) {
							//Hide files list button
							if (btnContainer.findViewWithTag("kMasterDetailsFilesListButton") != null) {
								btnContainer.findViewWithTag("kMasterDetailsFilesListButton").setVisibility(View.GONE);
							}
						}
					}
				}
				
				//Add event info in dedicated cases
				if (eventItem != null) {
					Bundle args = fragment.getArguments();
					
					if (args == null) {
						args = new Bundle();
					}
					
					if (fragment.getClass().equals(LocationDetailsDialogFragment.class) && eventItem.getLocation() != null) {
						args.putParcelable("EventItem", eventItem);
					}
					else if (fragment.getClass().equals(ContactDialogFragment.class)) {
						args.putParcelable("EventItem", eventItem);
					}
					
					fragment.setArguments(args);
				}
				
				// On large screens the item's tablet type picks the route: 4 shows a dialog tagged
				// "ID_<id>", 3 fills the details pane, and any other value pushes onto the stack.
				if (mIsXLarge) {
					//For Contact or location dialog fragment
					if (myAppConfigItem.getTabletType() == 4) {
						//Set style and show dialog
						((DialogFragment) fragment).setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Light_Custom_Dialog);
						((DialogFragment) fragment).show(getSupportFragmentManager(), String.format("ID_%d", myAppConfigItem.getItemID()));
					}
					else if (myAppConfigItem.getTabletType() == 3) {
						//Show in details view
						if (myAppConfigItem.getItemID() > 0) {
							// Items with a positive ID keep the "FragmentID_<id>" tag, so
							// receivers and invalidation can find them later.
							showDetailsFragment(fragment, String.format("FragmentID_%d", myAppConfigItem.getItemID()), saveInstance, mTabletType == 1, false);
						}
						else {
							showDetailsFragment(fragment, String.format("FragmentEventDetails", myWebViewID), saveInstance, mTabletType == 1, false);
						}
						
						mCurrentDetailFragment = fragment; //Update current detailed fragment
					}
					else {
						if (this.getmVisibleDetailsFragment() != null) {
							((PABaseDialogFragment) fragment).setMyTitle(null, false);
						}
						pushFragment(fragment, String.format("FragmentID_%d", myAppConfigItem.getItemID()), saveInstance);
					}
	            }
				else {
					pushFragment(fragment, String.format("FragmentID_%d", myAppConfigItem.getItemID()), saveInstance);
				}
			}
			else {
				//Intent
				Intent intent = myAppConfigItem.getIntentForContext(this, mIsXLarge);
				
				if (intent != null) {
					// Types 17 and 16 are wrapped in the system chooser titled from the
					// "str_chooseEmail" string resource; other intents start directly.
					if (myAppConfigItem.getType() == 17 || myAppConfigItem.getType() == 16) {
						//Add choose
						startActivity(Intent.createChooser(intent, StringResource.getStringValue("str_chooseEmail", getApplicationContext())));
					}
					else {
						//Simple intent go
						startActivity(intent);
					}
				}
			}
		}
	}
}
