/*
 * Shows a list of locations in one full-screen fragment and opens the details for a tapped
 * location as a dialog. onCreate reads the configuration ID and size flag from the launching
 * intent. It then reuses or adds the list fragment, passing the intent extras as its arguments,
 * and registers two receivers. Those receivers refresh the list only for broadcast items whose ID
 * matches the activity's configuration ID. The fragment reports a selection through
 * onLocationItemSelected. The receivers live from onCreate until onDestroy.
 */
package de.almelor.project.android.CompanyInfo.Locations;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import de.almelor.lib.android.AlmeLor.PABaseActivity;
import de.almelor.lib.android.AlmeLor.PABaseFragmentListener;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;
import de.almelor.project.android.CompanyInfo.Configuration.AppConfigurationItem;
import de.almelor.project.android.CompanyInfo.Database.LocationItem;
import de.almelor.project.android.CompanyInfo.R;

public class LocationsListActivity extends PABaseActivity implements LocationsListFragment.LocationListFragmentListener {

	/**
	 * Taken from the "IsXLarge" extra and defaults to false when the extra is missing.
	 */
	protected boolean mIsXLarge;
	protected LocationsListFragment mLocationListFragment;
	/**
	 * Defaults to 0 when the launching intent has no extras; the receivers match broadcasts
	 * against this value.
	 */
	protected int mAppConfigurationID;
	protected BroadcastReceiver mConfigurationChangedBroadcastReceiver;
	protected IntentFilter mConfigurationChangedIntentFilter;
	protected BroadcastReceiver mDatabaseChangedBroadcastReceiver;
	protected IntentFilter mDatabaseChangedIntentFilter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Get Intent data
	    Intent intent = getIntent();
	    if(intent != null && intent.getExtras() != null) {
	    	mAppConfigurationID = intent.getExtras().getInt("AppConfigurationID");
	    	mIsXLarge = intent.getExtras().getBoolean("IsXLarge", false);
	    }

		// Create Content Frame from code
        FrameLayout frame = new FrameLayout(this);
        frame.setId(R.id.CONTENT_VIEW_ID);
        this.setContentView(frame, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        
        // Create Fragments
		FragmentManager fragmentManager = getSupportFragmentManager();

		// locations
		LocationsListFragment fragment = (LocationsListFragment)fragmentManager.findFragmentById(R.id.CONTENT_VIEW_ID);
		// The fragment is null only on first creation. After a recreation the manager has restored
		// it into CONTENT_VIEW_ID, and skipping the add here avoids stacking a duplicate list.
		boolean isNewFragment = fragment == null;
		if(isNewFragment) {
			fragment = new LocationsListFragment();
		}
		mLocationListFragment = fragment;
		// Arguments are set only before the fragment is first added; a restored fragment keeps the
		// arguments it was created with.
		if(isNewFragment && intent != null) {
			fragment.setArguments(intent.getExtras()); // simply use the extras from the intent which has started the activity
		}
		
		if(isNewFragment) {
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(R.id.CONTENT_VIEW_ID, fragment);
			fragmentTransaction.commit();
		}
		// Completes the add synchronously, so mLocationListFragment is attached before either
		// receiver can call onNeedsRefresh.
		fragmentManager.executePendingTransactions();
		
		// Broadcast Receivers
		// ConfigurationChanged
		mConfigurationChangedBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent != null && intent.getExtras() != null) {
					AppConfigurationItem itm = (AppConfigurationItem)intent.getExtras().getParcelable("AppConfigurationItem");
					// Only items for this activity's configuration pass. A broadcast whose item ID
					// is 3 is ignored when mAppConfigurationID is 5.
					if(itm != null && itm.getItemID() == mAppConfigurationID) {
						if(mLocationListFragment != null && mLocationListFragment instanceof PABaseFragmentListener) {
							mLocationListFragment.onNeedsRefresh(itm);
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
						if(mLocationListFragment != null && mLocationListFragment instanceof PABaseFragmentListener) {
							// A database change for this configuration produces the same refresh
							// as a configuration change.
							mLocationListFragment.onNeedsRefresh(itm);
						}
					}
				}
			}
		};
		
		mConfigurationChangedIntentFilter = new IntentFilter(CompanyInfoApplication.kBroadcastAppConfigurationChanged);
		mDatabaseChangedIntentFilter = new IntentFilter(CompanyInfoApplication.kBroadcastDatabaseChanged);
		// Each receiver listens for its own action and is paired with an unregister call in
		// onDestroy.
		registerReceiver(mConfigurationChangedBroadcastReceiver, mConfigurationChangedIntentFilter);
		registerReceiver(mDatabaseChangedBroadcastReceiver, mDatabaseChangedIntentFilter);		
		
	}
	
	@Override
	protected void onDestroy() {
		// unregister the Receivers
		unregisterReceiver(mConfigurationChangedBroadcastReceiver);
		// Both receivers are released before the superclass tears the activity down.
		unregisterReceiver(mDatabaseChangedBroadcastReceiver);
		
		super.onDestroy();
	}

	/*
	 * BEGIN - LocationListFragmentListener
	 */
	
	@Override
	public void onLocationItemSelected(LocationItem itm) {
		// A null selection is ignored and no dialog is shown.
		if(itm != null) {
			LocationDetailsDialogFragment fragment = new LocationDetailsDialogFragment();

			// pass data as arguments via bundle
			Bundle args = new Bundle();
			// The details dialog receives only the tapped item under "LocationItem", not the
			// activity's intent extras.
			args.putParcelable("LocationItem", itm);
			// The style has to be set before show(), because it is applied when the dialog is
			// created.
			fragment.setArguments(args);

			// style for custom dialog
			fragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_Light_Custom_Dialog);
			
			// show
			fragment.show(getSupportFragmentManager(), "Fragment_LocationDetails");
		}
	}

	/*
	 * END - LocationListFragmentListener
	 */

}
