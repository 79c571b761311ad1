/*
 * Shows one configuration item's event list and routes selections from its fragments to detail
 * views, dialogs or activities. onCreate reads the configuration ID, size flag and tablet type
 * from the launching intent. On extra-large screens with tablet type 1 it builds a horizontal
 * split of a list pane and a details pane; otherwise it builds one container. It adds the events
 * list fragment once, reusing it by tag when one exists. Two broadcast receivers, registered in
 * onCreate and unregistered in onDestroy, forward configuration changes and push updates to that
 * fragment when the configuration ID matches.
 */
package de.almelor.project.android.CompanyInfo.Events;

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

import de.almelor.lib.android.AlmeLor.PABaseActivity;
import de.almelor.lib.android.AlmeLor.PABaseDialogFragment;
import de.almelor.lib.android.AlmeLor.PABaseFragmentListener;
import de.almelor.lib.android.AlmeLor.RSS.PARSSItem;
import de.almelor.lib.android.AlmeLor.RSS.PARSSListFragment;
import de.almelor.project.android.CompanyInfo.Chooser.ChooserFragment;
import de.almelor.project.android.CompanyInfo.Chooser.ChooserSharedMethods;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;
import de.almelor.project.android.CompanyInfo.Configuration.AppConfigurationItem;
import de.almelor.project.android.CompanyInfo.Contact.ContactDialogFragment;
import de.almelor.project.android.CompanyInfo.Database.LocationItem;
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

public class EventsListActivity extends PABaseActivity implements ChooserFragment.ChooserFragmentListener, PARSSListFragment.RSSListFragmentListener,
																  MasterDetailsListFragment.MasterDetailsListFragmentListener, LocationsListFragment.LocationListFragmentListener,
																  ContactDialogFragment.ContactFragmentListener, EventsListFragment.EventsListFragmentListener,
																  MasterDetailsWebViewFragment.MasterDetailsWebViewFragmentListener {

	/**
	 * Configuration ID from the launching intent; both receivers compare incoming IDs against it.
	 * It stays 0 when the intent carries no extras.
	 */
	protected int mAppConfigurationID;
	protected boolean mIsXLarge;
	protected int mTabletType;

	protected BroadcastReceiver mConfigurationChangedBroadcastReceiver;
	protected IntentFilter mConfigurationChangedIntentFilter;

	protected EventsListFragment mEventsListFragment;
	
	private BroadcastReceiver mUpdateFromPushBroadcastReceiver;
	private IntentFilter mUpdateFromPushIntentFilter;

	/**
	 * Counter starting at 2099 that is appended to "Fragment_WebView" tags so each web view or
	 * files fragment gets its own tag; it is incremented after each such fragment is shown.
	 */
	private int myWebViewID = 2099;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// In the split layout this variable ends up pointing at the details pane, so the null
		// check and the list fragment add further down still run.
		FrameLayout mContentViewContainer;
		
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		// Without extras the three fields keep their defaults (0, false, 0), which selects the
		// single-pane layout.
		if((intent != null) && (intent.getExtras() != null))
		{
			mAppConfigurationID = intent.getExtras().getInt("AppConfigurationID");
			mIsXLarge = intent.getExtras().getBoolean("isXLarge");
			mTabletType = intent.getExtras().getInt("TabletType");
		}
		
		if(mIsXLarge && (mTabletType == 1))
		{
			LinearLayout mSplitViewLayout;
			
			mSplitViewLayout = new LinearLayout(this);
			mSplitViewLayout.setOrientation(LinearLayout.HORIZONTAL);
			setContentView(mSplitViewLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
			mContentViewContainer = new FrameLayout(this);
			mContentViewContainer.setId(R.id.CONTENT_VIEW_ID);
			// With zero base widths and weights 1 and 2, the list pane gets one third and the
			// details pane two thirds of the width left after the 1-pixel separator.
			mSplitViewLayout.addView(mContentViewContainer, new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
			View mSeperatorView = new View(this);
			mSeperatorView.setBackgroundColor(getResources().getColor(R.color.default_fragment_seperator_color));
			mSplitViewLayout.addView(mSeperatorView, new ViewGroup.LayoutParams(1,ViewGroup.LayoutParams.MATCH_PARENT));
			// Reassigning the variable means the chooser-logo setup acts on the details pane,
			// while the list fragment is still added by ID to CONTENT_VIEW_ID.
			mContentViewContainer = new FrameLayout(this);
			mContentViewContainer.setId(R.id.DETAILS_VIEW_ID);
			mSplitViewLayout.addView(mContentViewContainer, new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT, 2.0f));
				
			// Chooser? then set background image for details placeholder
			int resID = getResources().getIdentifier("ic_chooser_logo_placeholder", "drawable", getPackageName());
			// getIdentifier returns 0 when no such drawable exists, so the placeholder is set when
			// either the drawable is bundled or the theme configuration supplies one.
			if((resID > 0) || (CompanyInfoApplication.getAppThemeConfiguration().getChooserLogoPlaceholder() != null))
			{
				LayoutHelper.setChooserLogo(false, null, mContentViewContainer, this, resID);
				LayoutHelper.setBackgroundPattern(this, mContentViewContainer);
			}
		}
		else
		{
			mContentViewContainer = new FrameLayout(this);
			mContentViewContainer.setId(R.id.CONTENT_VIEW_ID);
			setContentView(mContentViewContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));			
		}
		
		if(mContentViewContainer != null)
		{
			FragmentManager mFM = this.getSupportFragmentManager();
			// After the activity is recreated the fragment manager already holds the list under
			// this tag, so looking it up first avoids adding a second list.
			mEventsListFragment = (EventsListFragment)mFM.findFragmentByTag("Fragment_EventsList");
			if(mEventsListFragment == null)
			{
			mEventsListFragment = new EventsListFragment();
			// The intent extras become the fragment's arguments, so the fragment reads the same
			// AppConfigurationID, isXLarge and TabletType keys plus EventsURL.
			if(intent != null)
				mEventsListFragment.setArguments(intent.getExtras());
			
			FragmentTransaction mFT = mFM.beginTransaction();
			mFT.add(R.id.CONTENT_VIEW_ID, mEventsListFragment, "Fragment_EventsList");
			mFT.commit();
			// Runs the add immediately, so the fragment is attached before the receivers below can
			// call into it.
			mFM.executePendingTransactions();
			}
		}
		
		mConfigurationChangedBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if((intent != null) && (intent.getExtras() != null))
				{
					AppConfigurationItem itm = intent.getExtras().getParcelable("AppConfigurationItem");
					// Only a configuration item whose ID equals this screen's ID triggers a reload
					// with that item; a missing item or another ID is ignored.
					if((itm != null) && (itm.getItemID() == mAppConfigurationID))
					{
						if(mEventsListFragment != null)
						{
							if(mEventsListFragment instanceof PABaseFragmentListener)
								mEventsListFragment.onNeedsRefresh(itm);
						}
					}
				}
			}
		};

		mUpdateFromPushBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if((intent != null) && (intent.getExtras() != null))
				{
					// getInt yields 0 when the key is absent, so a push broadcast without an ID
					// matches only when this screen's ID is also 0.
					int appConfigID = intent.getExtras().getInt("AppConfigurationID");
					if((appConfigID == mAppConfigurationID))
					{
						if(mEventsListFragment != null)
						{
							if(mEventsListFragment instanceof PABaseFragmentListener)
								mEventsListFragment.onCheckRefreshForID(appConfigID);
						}
					}
				}
			}
		};

		this.mConfigurationChangedIntentFilter = new IntentFilter(CompanyInfoApplication.kBroadcastAppConfigurationChanged);
		this.mUpdateFromPushIntentFilter = new IntentFilter("de.almelor.project.android.CompanyInfo.Broadcast.UpdateFromPush");

		// Registered here and unregistered in onDestroy, so each receiver lives exactly as long as
		// the activity instance.
		registerReceiver(this.mConfigurationChangedBroadcastReceiver, this.mConfigurationChangedIntentFilter);
		registerReceiver(this.mUpdateFromPushBroadcastReceiver, this.mUpdateFromPushIntentFilter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mConfigurationChangedBroadcastReceiver);
		unregisterReceiver(mUpdateFromPushBroadcastReceiver);
		super.onDestroy();
	}
	
	@Override
	public void onChooserItemSelected(Fragment src, AppConfigurationItem itm)
	{
		if(itm != null)
		{
			boolean mSaveInstance = itm.getSaveInstance();
			EventItem eventItem = null;
			// When the chooser sits inside event details, the current event is handed to the new
			// fragment and instance saving is turned off for this show.
			if(src instanceof EventDetailsFragment)
			{
				eventItem = ((EventDetailsFragment)src).getEventItem();
				mSaveInstance = false;
			}
			
			FragmentManager mFM = this.getSupportFragmentManager();
			Fragment mNewFragment = mFM.findFragmentByTag(String.format("FragmentID_%d", itm.getItemID()));
			// A fragment cached under the item's tag is reused only when the item itself allows
			// saving instances; this check uses the item's flag, not the local override above.
			if((mNewFragment == null) || (!itm.getSaveInstance()))
				mNewFragment = itm.getFragmentForContext(this, mIsXLarge);
			
			if(mNewFragment != null)
			{
				if(eventItem != null)
				{
					Bundle itmBundle = mNewFragment.getArguments();
					if(itmBundle == null)
						itmBundle = new Bundle();
					// The event is added only for a location-details fragment when the event has a
					// location, or for a contact dialog; other fragments get their existing bundle
					// set back unchanged.
					if(mNewFragment.getClass().equals(LocationDetailsDialogFragment.class) && (eventItem.getLocation() != null))
					{
						itmBundle.putParcelable("EventItem", eventItem);
					}
					else if(mNewFragment.getClass().equals(ContactDialogFragment.class))
					{
						itmBundle.putParcelable("EventItem", eventItem);
					}
					mNewFragment.setArguments(itmBundle);
				}
				
				if(mIsXLarge)
				{
					// Tablet type 4 shows the fragment as a dialog, so it must be a DialogFragment
					// for the cast to succeed; type 3 goes to the details pane; any other type is
					// pushed.
					if(itm.getTabletType() == 4)
					{
						((DialogFragment)mNewFragment).setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Light_Custom_Dialog);
						((DialogFragment)mNewFragment).show(getSupportFragmentManager(), String.format("ID_%d", itm.getItemID()));
					}
					else if(itm.getTabletType() == 3)
					{
						// Items with a positive ID use the per-ID tag; others share the fixed tag
						// "FragmentEventDetails".
						if(itm.getItemID() > 0)
							showDetailsFragment(mNewFragment, String.format("FragmentID_%d", itm.getItemID()), mSaveInstance, mTabletType == 1, true);
						else
							showDetailsFragment(mNewFragment, String.format("FragmentEventDetails", myWebViewID), mSaveInstance, mTabletType == 1, true);
					}
					else
					{
						// While a details fragment is visible the new fragment's title is set to
						// null before pushing; the cast requires a PABaseDialogFragment.
						if(getmVisibleDetailsFragment() != null)
							((PABaseDialogFragment)mNewFragment).setMyTitle(null, false);
						
						pushFragment(mNewFragment, String.format("FragmentID_%d", itm.getItemID()), mSaveInstance);
					}
				}
				else
				{
					pushFragment(mNewFragment, String.format("FragmentID_%d", itm.getItemID()), mSaveInstance);
				}
			}
			else
			{
				// When the item yields no fragment it falls back to an intent; types 16 and 17
				// open through a system chooser titled with the str_chooseEmail string.
				Intent mNewIntent = itm.getIntentForContext(this, mIsXLarge);
				if(mNewIntent != null)
				{
					if((itm.getType() == 17) || (itm.getType() == 16))
					{
						startActivity(Intent.createChooser(mNewIntent, StringResource.getStringValue("str_chooseEmail", getApplicationContext())));
					}
					else
					{
						startActivity(mNewIntent);
					}
				}
			}
		}
	}

	@Override
	public void onChooserFragmentInvalidate(Fragment src, AppConfigurationItem itm) {
		if(itm != null)
		{
			FragmentManager mFM = this.getSupportFragmentManager();
			Fragment mNewFragment = mFM.findFragmentByTag(String.format("FragmentID_%d", itm.getItemID()));
			if((mNewFragment != null) && (mNewFragment instanceof PABaseFragmentListener))
			{
				PABaseFragmentListener mCF = (PABaseFragmentListener)mNewFragment;
				mCF.onNeedsRefresh(itm);
			}
		}
	}

	@Override
	public void onEventItemSelected(EventItem itm) {
		// A new details fragment is built for every tap and carries the tapped event under the
		// "EventItem" key.
		EventDetailsFragment mDetailsFragment = new EventDetailsFragment();
		
		Bundle b = new Bundle();
		b.putParcelable("EventItem", itm);
		mDetailsFragment.setArguments(b);
		if(mIsXLarge)
			popToRootIgnoreSplitMaster();
		// The conditional equals mIsXLarge && mTabletType == 1, the same condition that built the
		// split layout.
		showDetailsFragment(mDetailsFragment, "Fragment_EventDetails", false, (!mIsXLarge || (mTabletType != 1)) ? false : true, false);
	}
	
	@Override
	public void onRSSListItemSelected(PARSSItem itm) {
		// Items with neither a link nor inline content are ignored.
		if((itm == null) || ((itm.getItemLink() == null) && (itm.getItemContent() == null)))
			return;

		LayoutHelper.cleanTitleBar();
		openWebDetails(itm.getItemLink(), itm.getItemContent(), false, null, itm.getItemTitle());
	}
	
	@Override
	public void onMasterDetailsItemSelected(MasterDetailItem itm) {
		if((itm == null) || ((itm.getURL() == null) && (itm.getContent() == null)))
			return;

		LayoutHelper.cleanTitleBar();
		openWebDetails(itm.getURL(), itm.getContent(), itm.getOpenExternal(), itm.getFilesURL(), itm.getTitle());
	}

	/**
	 * Tries external opening first when requested; a true result from checkOpenExternalWebContent
	 * means it was handled and nothing is shown in the app. Otherwise a non-null filesURL selects
	 * the master-details web fragment and a null one the plain web view fragment, each shown under
	 * a fresh counter-based tag.
	 */
	public void openWebDetails(String url, String content, boolean openExternal, String filesURL, String title)
	{
		if(openExternal && (url != null))
		{
			if(WebDetailsHelper.checkOpenExternalWebContent(this, url))
				return;
		}

		if(filesURL != null)
		{
			MasterDetailsWebViewFragment mWebViewFragment = MasterDetailsWebViewFragment.getMasterDetailsDetailsWebFragment(url, content, this, filesURL, mIsXLarge);
			mWebViewFragment.setMyTitle(title);
			showDetailsFragment(mWebViewFragment, "Fragment_WebView" + myWebViewID, false, (!mIsXLarge || (mTabletType != 1)) ? false : true, false);
			myWebViewID++;
		}
		else
		{
			WebViewFragment mWebViewFragment = ChooserSharedMethods.getOpenWebDetailsFragment(url, content, this);
			mWebViewFragment.setMyTitle(title);
			showDetailsFragment(mWebViewFragment, "Fragment_WebView" + myWebViewID, false, (!mIsXLarge || (mTabletType != 1)) ? false : true, false);
			myWebViewID++;
		}
	}
	
	@Override
	public void onLocationItemSelected(LocationItem itm) {
		if(itm != null)
		{
			LocationDetailsDialogFragment mLocationDetailsDialogFragment = new LocationDetailsDialogFragment();
			
			Bundle b = new Bundle();
			b.putParcelable("LocationItem", itm);
			mLocationDetailsDialogFragment.setArguments(b);
			// Extra-large screens show location details as an untitled dialog; smaller screens
			// show them as a details fragment.
			if(mIsXLarge)
			{
				mLocationDetailsDialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_Light_Custom_Dialog);
				mLocationDetailsDialogFragment.show(getSupportFragmentManager(), "Fragment_LocationDetails");
			}
			else
			{
				showDetailsFragment(mLocationDetailsDialogFragment, "Fragment_LocationDetails", false, false, false);
			}
		}
	}

	@Override
	public void onContactRequestDismiss(Fragment fragment) {
		// Dismissing a contact request acts as a back press handled by the base activity.
		super.onBackPressed();
	}
	
	@Override
	public void onShowFilesFragment(String filesURL) {
		// Builds the files list arguments through an Intent's extras with FileListForceReload set
		// to true, and shares the web view tag counter so its tag does not collide with a web
		// view's.
		FilesListFragment myFilesFragment = new FilesListFragment();
		Intent myIntent = new Intent();
		myIntent.putExtra("FilesURL", filesURL);
		myIntent.putExtra("FileListForceReload", true);
		myFilesFragment.setArguments(myIntent.getExtras());
		showDetailsFragment(myFilesFragment, "Fragment_WebView" + myWebViewID, false, (mIsXLarge && (mTabletType == 1)) ? true : false, false);
		myWebViewID++;
	}
}
