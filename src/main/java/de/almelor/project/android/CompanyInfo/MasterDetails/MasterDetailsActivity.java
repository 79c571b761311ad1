/*
 * Shows a master/details list and opens a selected entry's URL or inline content in a web-view
 * fragment. onCreate reads the configuration ID, size flag and tablet type from the intent. On an
 * extra-large device with tablet type 1 it builds a horizontal split of list frame, separator and
 * details frame; otherwise it builds one full-screen frame. The list fragment always goes into
 * CONTENT_VIEW_ID and is reused by tag after a recreation. Two receivers refresh or re-check the
 * list for matching configuration IDs: a configuration-change receiver and a push-update receiver.
 * Both are registered in onCreate and unregistered in onDestroy.
 */
package de.almelor.project.android.CompanyInfo.MasterDetails;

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
import de.almelor.project.android.CompanyInfo.Chooser.ChooserSharedMethods;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;
import de.almelor.project.android.CompanyInfo.Configuration.AppConfigurationItem;
import de.almelor.project.android.CompanyInfo.Helper.LayoutHelper;
import de.almelor.project.android.CompanyInfo.R;
import de.almelor.project.android.CompanyInfo.WebDetailsHelper;
import de.almelor.project.android.CompanyInfo.WebView.WebViewFragment;

public class MasterDetailsActivity extends PABaseActivity implements MasterDetailsListFragment.MasterDetailsListFragmentListener {

	protected boolean mIsXLarge;
	/**
	 * Read from the "TabletType" extra; only the value 1 together with mIsXLarge selects the split
	 * layout.
	 */
	protected int mTabletType;
	protected MasterDetailsListFragment mMasterDetailsFragment;
	protected int mAppConfigurationID;
	protected BroadcastReceiver mConfigurationChangedBroadcastReceiver;
	protected IntentFilter mConfigurationChangedIntentFilter;
	
	private BroadcastReceiver mUpdateFromPushBroadcastReceiver;
	private IntentFilter mUpdateFromPushIntentFilter;
	/**
	 * Starting value for the web-view fragment tags; it increases with every opened entry, so each
	 * tag stays distinct.
	 */
	private int myWebViewID = 3098;
	
	/*
	 * BEGIN - Activity Life Cycle
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Get Intent data
	    Intent intent = getIntent();
	    if(intent != null && intent.getExtras() != null) {
	    	mAppConfigurationID = intent.getExtras().getInt("AppConfigurationID");
	    	// Read under the key "isXLarge" and false when the extra is missing.
	    	mIsXLarge = intent.getExtras().getBoolean("isXLarge");
	    	mTabletType = intent.getExtras().getInt("TabletType");
	    }

    	// Ends up as the details frame in split mode and the single content frame otherwise.
    	FrameLayout frame = null;

    	// tablet type 1: dual view
    	if(mIsXLarge && mTabletType == 1) {
    		// Create Dual-View with Frames from code
    		// Create ContentView
            LinearLayout splitViewLayout = new LinearLayout(this);
            splitViewLayout.setOrientation(LinearLayout.HORIZONTAL);
            setContentView(splitViewLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // Create Content (Left Side) Frame from code
            FrameLayout frame1 = new FrameLayout(this);
            frame1.setId(R.id.CONTENT_VIEW_ID);
            // Weights 1 and 2 split the width left after the 1-pixel separator; on a 1201-pixel
            // screen the list gets 400 pixels and the details get 800.
            splitViewLayout.addView(frame1, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));

            // Create Separator View
            View v = new View(this);
            v.setBackgroundColor(getResources().getColor(R.color.default_fragment_seperator_color));
            // The separator has a fixed width of 1 pixel, so it takes no share of the weighted
            // space.
            splitViewLayout.addView(v, new ViewGroup.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));

            // Create Details (Right Side) Frame from code
            frame = new FrameLayout(this);
            frame.setId(R.id.DETAILS_VIEW_ID);
            splitViewLayout.addView(frame, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2));
    		
    		// Set ChooserLogo placeholder on Details Page
    		int resID = getResources().getIdentifier("ic_chooser_logo_placeholder", "drawable", getPackageName());
    		// A placeholder is drawn when either a bundled drawable or a theme-configured logo
    		// exists; getIdentifier yields 0 when the drawable is missing.
    		if(resID > 0 || CompanyInfoApplication.getAppThemeConfiguration().getChooserLogoPlaceholder() != null) {
    			LayoutHelper.setChooserLogo(false, null, frame, this, resID);
    			LayoutHelper.setBackgroundPattern(this, frame);
    		}
    	}
    	else {
    		// Create Content Frame from code
            frame = new FrameLayout(this);
            frame.setId(R.id.CONTENT_VIEW_ID);
            this.setContentView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    	}

    	// Add Fragments
        if(frame != null) {
            // Create Fragments
			FragmentManager fragmentManager = getSupportFragmentManager();

			// MasterDetails
			MasterDetailsListFragment fragment = null;
			// A tag lookup only makes sense when the activity is being restored. On first creation
			// a new fragment is always made.
			if(savedInstanceState != null) {
				fragment = (MasterDetailsListFragment)fragmentManager.findFragmentByTag("Fragment_MasterDetails");
			}
			if(fragment != null) {
				mMasterDetailsFragment = fragment;
			}
			else {
			fragment = new MasterDetailsListFragment();
			mMasterDetailsFragment = fragment;
			if(intent != null) {
				fragment.setArguments(intent.getExtras()); // simply use the extras from the intent which has started the activity
			}

			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			// The tag is what makes the restore-time lookup above find this fragment.
			fragmentTransaction.add(R.id.CONTENT_VIEW_ID, fragment, "Fragment_MasterDetails");
			fragmentTransaction.commit();
			// This runs only for a new fragment, so the add completes before the receivers below
			// are registered.
			fragmentManager.executePendingTransactions();
			}
        }

		// Broadcast Receivers
		// ConfigurationChanged
		mConfigurationChangedBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent != null && intent.getExtras() != null) {
					AppConfigurationItem itm = (AppConfigurationItem)intent.getExtras().getParcelable("AppConfigurationItem");
					// Only items for this activity's configuration trigger a refresh.
					if(itm != null && itm.getItemID() == mAppConfigurationID) {
						if(mMasterDetailsFragment != null && mMasterDetailsFragment instanceof PABaseFragmentListener) {
							mMasterDetailsFragment.onNeedsRefresh(itm);
						}
					}
				}
			}
		};
		mConfigurationChangedIntentFilter = new IntentFilter(CompanyInfoApplication.kBroadcastAppConfigurationChanged);
		registerReceiver(mConfigurationChangedBroadcastReceiver, mConfigurationChangedIntentFilter);

		// Update from PushNotification
		mUpdateFromPushBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent != null && intent.getExtras() != null) {
					int appConfigID = intent.getExtras().getInt("AppConfigurationID");
					// getInt returns 0 for a missing extra, so a push without an ID matches only
					// when this activity also has ID 0.
					if(appConfigID == mAppConfigurationID) {
						if(mMasterDetailsFragment != null && mMasterDetailsFragment instanceof PABaseFragmentListener) {
							mMasterDetailsFragment.onCheckRefreshForID(appConfigID);
						}
					}
				}
			}
		};
		// Registered under a literal action string, unlike the configuration receiver, which uses
		// an application constant.
		mUpdateFromPushIntentFilter = new IntentFilter("de.almelor.project.android.CompanyInfo.Broadcast.UpdateFromPush");
		registerReceiver(mUpdateFromPushBroadcastReceiver, mUpdateFromPushIntentFilter);

	}
	
	/*
	 * END - Activity Life Cycle
	 */

	@Override
	protected void onDestroy() {
		// unregister the Receivers
		unregisterReceiver(mConfigurationChangedBroadcastReceiver);
		// Both receivers registered in onCreate are released here, before the superclass teardown.
		unregisterReceiver(mUpdateFromPushBroadcastReceiver);

		super.onDestroy();
	}

	/*
	 * BEGIN - MasterDetailsListFragmentListener
	 */
	
	@Override
	public void onMasterDetailsItemSelected(MasterDetailItem itm) {
		// An entry needs a URL or inline content, otherwise nothing happens. The web view opens
		// unless the entry is marked external, has a URL, and checkOpenExternalWebContent returns
		// true. For example, external=1 with a URL the helper accepts skips the web view, while
		// external=0 always shows it.
		if(itm != null && (itm.getURL() != null || itm.getContent() != null)) {
		    // open external ?
	        if(!itm.getOpenExternal() || itm.getURL() == null || !WebDetailsHelper.checkOpenExternalWebContent(this, itm.getURL())) { 
    			// open web-view
    			WebViewFragment fragment = ChooserSharedMethods.getOpenWebDetailsFragment(itm.getURL(), itm.getContent(), this);

    			// show Fragment for details
                showDetailsFragment(fragment, "Fragment_WebView" + myWebViewID, false, (mIsXLarge && mTabletType == 1), false);
                // Increments after each show, so consecutive selections use tags such as
                // "Fragment_WebView3098" and then "Fragment_WebView3099".
                myWebViewID++; // unique tag for each details fragment
	        }
		}
	}

	/*
	 * END - MasterDetailsListFragmentListener
	 */

}
