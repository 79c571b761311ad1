package de.almelor.project.android.CompanyInfo.News;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import de.almelor.lib.android.AlmeLor.PABaseActivity;
import de.almelor.lib.android.AlmeLor.PABaseFragmentListener;
import de.almelor.lib.android.AlmeLor.R;
import de.almelor.lib.android.AlmeLor.RSS.PARSSItem;
import de.almelor.lib.android.AlmeLor.RSS.PARSSListFragment;
import de.almelor.project.android.CompanyInfo.Chooser.ChooserSharedMethods;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;
import de.almelor.project.android.CompanyInfo.Configuration.AppConfigurationItem;
import de.almelor.project.android.CompanyInfo.Contact.ContactDialogFragment;
import de.almelor.project.android.CompanyInfo.WebView.WebViewFragment;

/**
 * Hosts an RSSListFragment. On an xlarge tablet with tablet type 1 it shows the list and details
 * side by side; otherwise the list fills the screen. It also receives item selections from the
 * list.
 */
public class RSSListActivity extends PABaseActivity implements PARSSListFragment.RSSListFragmentListener {

	/**
	 * Item ID
	 */
	protected int mAppConfigurationID;
	
	/**
	 * List Fragment
	 */
	protected RSSListFragment mListFragment;
	
	/**
	 * Contact Fragment
	 */
	protected ContactDialogFragment mContactFragment;
	
	/**
	 * FragmentManager
	 */
	protected FragmentManager mFragmentManager;
	
	/**
	 * Indicates if we're on an xlarge tablet
	 * Set in {@link RSSListActivity#onCreate(Bundle)}
	 */
	protected boolean mIsXLarge;
	/**
	 * Indicates the tablet type
	 * Set in {@link RSSListActivity#onCreate(Bundle)}
	 */
	protected int mTabletType;	
	
	/**
	 * Broadcast Receiver that receives the configuration changed broadcast to refresh the list
	 */
	protected BroadcastReceiver mConfigurationChangedBroadcastReceiver;
	/**
	 * IntentFilter for the Configuration changed Broadcast
	 */
	protected IntentFilter mConfigurationChangedIntentFilter;	

	/**
	 * BroadcastReceiver that will react to connectivity change
	 */
	protected BroadcastReceiver mConnectionStateChangeIntentReceiver;
	
	/**
	 * Intent Filter that will filter for intents to react to connectivity change
	 */
	protected IntentFilter mConnectionStateChangeFilter;		
	
	/**
	 * Indicates whether this activity is in split view mode
	 */
	protected boolean isSplitView;
	
	/**
	 * IntentFilter for the update from push broadcast
	 */
	private IntentFilter mUpdateFromPushIntentFilter;
	/**
	 * BroadcastReceiver that refreshes the details view on an update from push
	 */
	private BroadcastReceiver mUpdateFromPushBroadcastReceiver;
	
	/**
	 * Fragment that displays the details (WebView) for the RSS item
	 */
	protected WebViewFragment mRSSDetailsFragment;
	
	/**
	 * List Fragment URL
	 */
	public final static String kFeedURLString = "feedURLString";
	
	/**
	 * Counter used to build unique tags for the web view detail fragments
	 */
	private int myWebViewID = 4098;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adding custom layout here to support tablet version
		FrameLayout vMainLayout = null;
		
		// Without an Intent or extras the fields keep their defaults (ID 0, not xlarge, type 0),
		// which selects the single-pane layout.
		Intent vIntent = getIntent();
		if (vIntent != null) {
			if (vIntent.getExtras() != null){
				// Get AppConfiguration ID
				mAppConfigurationID = vIntent.getExtras().getInt(RSSListFragment.kAppConfigurationID);
				// Get Tablet Information
				mIsXLarge = vIntent.getExtras().getBoolean(RSSListFragment.kIsXLarge);
				mTabletType = vIntent.getExtras().getInt(RSSListFragment.kTabletType);
			}
		}
		
		// Check if we have to place our content frame within a bigger layout
		if ((mIsXLarge)&&(mTabletType == 1)){
			// Split layout, left to right: list frame, 1px separator, details frame.
			LinearLayout vTheLayout = new LinearLayout(this);
			vTheLayout.setOrientation(LinearLayout.HORIZONTAL);
			
			setContentView(vTheLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			
			// Now create the Fragments Content Frame
			FrameLayout vFrameLayout = new FrameLayout(this);
			vFrameLayout.setId(R.id.CONTENT_VIEW_ID);
			// Zero width with weights 1 and 2 gives the list one third and the details two thirds
			// of the width left after the separator, e.g. 1201px gives a 400px list and 800px
			// details.
			vTheLayout.addView(vFrameLayout, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
			
			// Create a view that functions as a separator between list and details
			View vSeperatorView = new View(this);
			vSeperatorView.setBackgroundColor(getResources().getColor(R.color.default_fragment_seperator_color));
			vTheLayout.addView(vSeperatorView, new ViewGroup.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));

			// Create a frame layout that will function as a container for the details frame
			FrameLayout vDetailsLayout = new FrameLayout(this);
			vDetailsLayout.setId(R.id.DETAILS_VIEW_ID);
			vTheLayout.addView(vDetailsLayout, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2f));
			
			// Only used for the non-null check below; the list still goes into the CONTENT_VIEW_ID
			// frame.
			vMainLayout = vDetailsLayout;
		}
		else{
			vMainLayout = new FrameLayout(this);
			// Both layouts must provide a CONTENT_VIEW_ID container because the list fragment is
			// always added there.
			vMainLayout.setId(R.id.CONTENT_VIEW_ID);
			setContentView(vMainLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		}

		// Create the list fragment and pass the Intent Extras
		if (vMainLayout != null){
			FragmentManager vFragmentManager = getSupportFragmentManager();

			mListFragment = (RSSListFragment) vFragmentManager.findFragmentByTag("RSSListFragment");
			if (mListFragment == null){
			mListFragment = new RSSListFragment();
			
			// The fragment reads kAppConfigurationID from these same extras, so its ID matches
			// mAppConfigurationID.
			if (vIntent != null)
				mListFragment.setArguments(vIntent.getExtras());

			FragmentTransaction vFragmentTransaction = vFragmentManager.beginTransaction();
			
			vFragmentTransaction.add(R.id.CONTENT_VIEW_ID, mListFragment, "RSSListFragment");
			vFragmentTransaction.commit();
			
			// Make the Fragment Manager run the transactions NOW so we can perform other actions following this content change
			vFragmentManager.executePendingTransactions();
			}
		}		
		
		// Broadcast Receiver that will intercept any configuration changes to reload content if needed and react to dynamic updates if needed
		mConfigurationChangedBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent != null){
					if (intent.getExtras() != null){
						AppConfigurationItem itm = (AppConfigurationItem)intent.getExtras().getParcelable("AppConfigurationItem");
						if (itm != null){
							// Broadcasts for other configuration items are ignored; only the item
							// this activity was started for refreshes the list.
							if (itm.getItemID() == mAppConfigurationID){
								// If there's a configuration change for the "active" item, only call onNeedsRefresh if that item is derived from PABaseFragmentListener
								if ((mListFragment != null)&&(mListFragment instanceof PABaseFragmentListener)){
									mListFragment.onNeedsRefresh(itm);
								}
							}
						}
					}
				}
			}
		};
		
		// Create IntentFilter that will look for our particular intent
		mConfigurationChangedIntentFilter = new IntentFilter(CompanyInfoApplication.kBroadcastAppConfigurationChanged);
		// Register mConfigurationChangedBroadcastReceiver
		registerReceiver(mConfigurationChangedBroadcastReceiver, mConfigurationChangedIntentFilter);
		
		// BroadcastReceiver that will intercept any push message detail changes and reload details view 
		mUpdateFromPushBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent != null){
					if (intent.getExtras() != null){
						// A missing extra reads as 0, which only matches an activity that was also
						// started without an ID.
						int vAppConfigurationID = intent.getExtras().getInt(RSSListFragment.kAppConfigurationID);
						// Handling this broadcast for the Details Fragment
						if (vAppConfigurationID == mAppConfigurationID){
							if (mRSSDetailsFragment != null){
								if (mRSSDetailsFragment instanceof PABaseFragmentListener){
									mRSSDetailsFragment.onCheckRefreshForID(vAppConfigurationID);
								}
							}
						}
					}
				}
			}
		};
		
		// Create IntentFilter that will look for our particular intent
		mUpdateFromPushIntentFilter = new IntentFilter("de.almelor.project.android.CompanyInfo.Broadcast.UpdateFromPush");
		// Register mUpdateFromPushBroadcastReceiver
		registerReceiver(mUpdateFromPushBroadcastReceiver, mUpdateFromPushIntentFilter);		
		
	}
	
	/**
	 * Both receivers registered in onCreate are released here. unregisterReceiver throws for a
	 * receiver that is not registered, so registration and removal must stay paired.
	 */
	@Override
	protected void onDestroy() {
		// Stop the configuration change receiver
		unregisterReceiver(mConfigurationChangedBroadcastReceiver);

		// Unregister mUpdateFromPushBroadcastReceiver
		unregisterReceiver(mUpdateFromPushBroadcastReceiver);
		
		super.onDestroy();
	}

	/**
	 * Ignores null items and items with neither a link nor content.
	 */
	@Override
	public void onRSSListItemSelected(PARSSItem itm) {
		// If the selected item either contains a link or some content
		if (itm != null){

			if ((itm.getItemLink() != null)||(itm.getItemContent() != null)){
				WebViewFragment vWebViewFragment = ChooserSharedMethods.getOpenWebDetailsFragment(itm.getItemLink(), itm.getItemContent(), this);
				vWebViewFragment.setMyTitle(itm.getItemTitle());
				
				// The counter makes each tag unique, e.g. "Fragment_WebView4098", then
				// "Fragment_WebView4099". The fourth argument is true only in the split layout.
				showDetailsFragment(vWebViewFragment, "Fragment_WebView" + String.valueOf(myWebViewID), false, ((mIsXLarge)&&(mTabletType == 1))?true:false, false);
				
				myWebViewID++;
			}
			
		}
	}
}
