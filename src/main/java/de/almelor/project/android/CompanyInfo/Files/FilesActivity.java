/*
 * Hosts a FilesListFragment in a full-screen FrameLayout and forwards app configuration changes to
 * it. onCreate reads the configuration ID from the intent, reuses the fragment the fragment
 * manager restored or adds a new one that gets the intent extras as arguments, and then registers
 * a receiver for the configuration-changed broadcast. The receiver passes a matching
 * AppConfigurationItem to the fragment's onNeedsRefresh, which makes it reload its list, and
 * onDestroy unregisters the receiver.
 */
package de.almelor.project.android.CompanyInfo.Files;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import de.almelor.lib.android.AlmeLor.PABaseActivity;
import de.almelor.lib.android.AlmeLor.PABaseFragmentListener;
import de.almelor.lib.android.AlmeLor.R;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;
import de.almelor.project.android.CompanyInfo.Configuration.AppConfigurationItem;

public class FilesActivity extends PABaseActivity {

	protected int mAppConfigurationID;
	protected FilesListFragment mFilesFragment;

	protected BroadcastReceiver mConfigurationChangedBroadcastReceiver;
	protected IntentFilter mConfigurationChangedIntentFilter;

	// ==================================================================================================
	// override of super class
	// ==================================================================================================
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Without extras the ID stays 0, so only a configuration item with ID 0 would match in the
		// receiver below.
		if ((intent != null) && (intent.getExtras() != null)) {
			mAppConfigurationID = intent.getExtras().getInt("AppConfigurationID");
		}

		FrameLayout frame = new FrameLayout(this);
		// The fixed ID lets the fragment manager put the fragment back into this container after
		// recreation and lets findFragmentById find it there.
		frame.setId(R.id.CONTENT_VIEW_ID);
		setContentView(frame,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// initialize fragment
		FragmentManager fragmentManager = getSupportFragmentManager();
		if (savedInstanceState != null) {
			// On recreation the manager has already re-added the old fragment, so it is reused
			// here rather than stacking a second copy on top.
			mFilesFragment = (FilesListFragment)fragmentManager.findFragmentById(R.id.CONTENT_VIEW_ID);
		}
		if (mFilesFragment == null) {
		mFilesFragment = new FilesListFragment();
		if (intent != null) {
			// The extras are passed through unchanged; the fragment reads the same keys, such as
			// AppConfigurationID and its files URL.
			mFilesFragment.setArguments(intent.getExtras());
		}

		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.add(R.id.CONTENT_VIEW_ID,mFilesFragment);
		transaction.commit();
		// Runs the add right away, so the fragment is attached and has built its views before
		// onCreate returns.
		fragmentManager.executePendingTransactions();
		}

		mConfigurationChangedBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context,Intent intent) {
				if (intent != null && intent.getExtras() != null) {
					AppConfigurationItem itm = (AppConfigurationItem)intent.getExtras().getParcelable("AppConfigurationItem");
					// Broadcasts for other configuration items are ignored; only the item whose ID
					// equals this activity's ID reaches the fragment.
					if (itm != null && itm.getItemID() == mAppConfigurationID && mFilesFragment != null && mFilesFragment instanceof PABaseFragmentListener) {
						((PABaseFragmentListener)mFilesFragment).onNeedsRefresh(itm);
					} 
				}
			}
		};
		mConfigurationChangedIntentFilter = new IntentFilter(CompanyInfoApplication.kBroadcastAppConfigurationChanged);
		// Registered here and removed in onDestroy, so the receiver also gets broadcasts while the
		// activity is in the background.
		registerReceiver(mConfigurationChangedBroadcastReceiver,mConfigurationChangedIntentFilter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mConfigurationChangedBroadcastReceiver);
		super.onDestroy();
	}
}
