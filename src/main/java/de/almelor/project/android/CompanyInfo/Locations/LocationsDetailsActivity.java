/*
 * Hosts a single location-details fragment inside a full-screen frame under a custom title bar,
 * and refreshes it when a matching broadcast arrives. onCreate reads the configuration ID from the
 * launching intent and reuses or creates the fragment. It then tints and wires the title-bar
 * add-contact button and registers two broadcast receivers. Both receivers share one filter rule:
 * only items whose ID equals mAppConfigurationID trigger onNeedsRefresh. onDestroy unregisters the
 * receivers that onCreate registered, so the two methods must stay paired.
 */
package de.almelor.project.android.CompanyInfo.Locations;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.almelor.lib.android.AlmeLor.PABaseActivity;
import de.almelor.lib.android.AlmeLor.PABaseFragmentListener;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;
import de.almelor.project.android.CompanyInfo.Configuration.AppConfigurationItem;
import de.almelor.project.android.CompanyInfo.R;

public class LocationsDetailsActivity extends PABaseActivity {

	protected LocationDetailsDialogFragment mLocationDetailsFragment;
	/**
	 * Read from the "AppConfigurationID" extra, and stays 0 when the intent carries no extras;
	 * both receivers compare incoming item IDs against it.
	 */
	protected int mAppConfigurationID;
	protected BroadcastReceiver mConfigurationChangedBroadcastReceiver;
	protected IntentFilter mConfigurationChangedIntentFilter;
	protected BroadcastReceiver mDatabaseChangedBroadcastReceiver;
	protected IntentFilter mDatabaseChangedIntentFilter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The custom-title request that follows has to come before setContentView, which Android
		// requires; the title layout itself can only be set after the content view exists.
		super.onCreate(savedInstanceState);
		
		// request custom title bar
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		// Get Intent data
	    Intent intent = getIntent();
	    if(intent != null && intent.getExtras() != null) {
	    	mAppConfigurationID = intent.getExtras().getInt("AppConfigurationID");
	    }

		// Create Content Frame from code
        FrameLayout frame = new FrameLayout(this);
        // A fixed container ID lets the fragment manager put a restored fragment back into this
        // frame and lets findFragmentById locate it below.
        frame.setId(R.id.CONTENT_VIEW_ID);
        this.setContentView(frame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		// set custom title layout
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.layout_locationdetails_title);
        
        // Create Fragments
		FragmentManager fragmentManager = getSupportFragmentManager();
		
		// Create Fragment
		LocationDetailsDialogFragment fragment = (LocationDetailsDialogFragment)fragmentManager.findFragmentById(R.id.CONTENT_VIEW_ID);
		// After a recreation the restored fragment is found here, so no second copy is added and
		// its original arguments are kept; only a new fragment receives the intent extras.
		if(fragment == null) {
			fragment = new LocationDetailsDialogFragment();
			if(intent != null) {
				fragment.setArguments(intent.getExtras()); // simply use the extras from the intent which has started the activity
			}
			
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(R.id.CONTENT_VIEW_ID, fragment);
			fragmentTransaction.commit();
		}
		mLocationDetailsFragment = fragment;
		// Runs the add at once rather than later, so the fragment is attached before the button
		// handler or a receiver can call into it.
		fragmentManager.executePendingTransactions();
		
		// Add Contact
		ImageButton btnAddContact = (ImageButton)findViewById(R.id.locationdetails_addcontact);
		// The button is looked up in the window's views and may be absent, in which case tinting
		// and the click handler are both skipped.
		if(btnAddContact != null) {
			// set color from custom Titlebar
			ViewGroup customTitle = CompanyInfoApplication.customTitleBar;
			if(customTitle != null) {
				TextView tvAppName = (TextView)customTitle.findViewById(R.id.customtitle_appname);
		        Drawable drawable = btnAddContact.getDrawable();
		        // mutate() gives this button its own drawable state, so the tint does not spread
		        // to other users of the same resource. SRC_IN recolours every opaque pixel to the
		        // app-name text colour and keeps its alpha.
		        drawable.mutate().setColorFilter(tvAppName.getCurrentTextColor(), PorterDuff.Mode.SRC_IN);
			}
			
			btnAddContact.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The activity only forwards the click; the fragment handles adding the
					// contact.
					mLocationDetailsFragment.requestAddContact();
				}
			});
		}
		
		// Broadcast Receivers
		// ConfigurationChanged
		mConfigurationChangedBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent != null && intent.getExtras() != null) {
					AppConfigurationItem itm = (AppConfigurationItem)intent.getExtras().getParcelable("AppConfigurationItem");
					// Broadcasts for other configurations are ignored. An item with ID 7 refreshes
					// this screen only when it was started with AppConfigurationID 7.
					if(itm != null && itm.getItemID() == mAppConfigurationID) {
						if(mLocationDetailsFragment != null && mLocationDetailsFragment instanceof PABaseFragmentListener) {
							mLocationDetailsFragment.onNeedsRefresh(itm);
						}
					}
				}
			}
		};
		
		// DatabaseChanged
		mDatabaseChangedBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent != null && intent.getExtras() != null) {
					AppConfigurationItem itm = (AppConfigurationItem)intent.getExtras().getParcelable("AppConfigurationItem");
					if(itm != null && itm.getItemID() == mAppConfigurationID) {
						if(mLocationDetailsFragment != null && mLocationDetailsFragment instanceof PABaseFragmentListener) {
							// Same handling as the configuration receiver: a database change for
							// this configuration also triggers a plain refresh.
							mLocationDetailsFragment.onNeedsRefresh(itm);
						}
					}
				}
			}
		};
		
		mConfigurationChangedIntentFilter = new IntentFilter(CompanyInfoApplication.kBroadcastAppConfigurationChanged);
		mDatabaseChangedIntentFilter = new IntentFilter(CompanyInfoApplication.kBroadcastDatabaseChanged);
		// Registered for the activity's whole lifetime rather than only while visible, so
		// refreshes can reach the fragment even when it is in the background.
		registerReceiver(mConfigurationChangedBroadcastReceiver, mConfigurationChangedIntentFilter);
		registerReceiver(mDatabaseChangedBroadcastReceiver, mDatabaseChangedIntentFilter);		
	}
	
	@Override
	protected void onDestroy() {
		// unregister the Receivers
		unregisterReceiver(mConfigurationChangedBroadcastReceiver);
		// Both receivers are released before super.onDestroy; leaving one registered would keep
		// the destroyed activity reachable.
		unregisterReceiver(mDatabaseChangedBroadcastReceiver);
		
		super.onDestroy();
	}

}
