/*
 * Hosts one CompanyInfoFragment in a full-screen FrameLayout built in code, and passes all launch
 * intent extras to it as fragment arguments. It also reads the configuration ID from those extras.
 * It then registers two receivers, one for configuration-changed broadcasts and one for
 * database-changed broadcasts. Both forward a matching AppConfigurationItem to the fragment's
 * onNeedsRefresh. Registration happens in onCreate and unregistration in onDestroy, so each
 * activity instance holds exactly one registration of each receiver.
 */
package de.almelor.project.android.CompanyInfo.CompanyInfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import de.almelor.lib.android.AlmeLor.PABaseActivity;
import de.almelor.lib.android.AlmeLor.PABaseFragmentListener;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;
import de.almelor.project.android.CompanyInfo.Configuration.AppConfigurationItem;
import de.almelor.project.android.CompanyInfo.R;

public class CompanyInfoActivity extends PABaseActivity
{
	/**
	 * Either the fragment the FragmentManager restored after recreation or a new one; the
	 * receivers read this field when a broadcast arrives.
	 */
	protected CompanyInfoFragment mCompanyInfoFragment;

	protected BroadcastReceiver mConfigurationChangedBroadcastReceiver;
	protected BroadcastReceiver mDatabaseChangedBroadcastReceiver;

	protected IntentFilter mConfigurationChangedIntentFilter;
	protected IntentFilter mDatabaseChangedIntentFilter;

	/**
	 * Identifies which configuration this screen shows; broadcasts carrying any other item ID are
	 * ignored. Stays 0 when the intent has no extras.
	 */
	protected int mAppConfigurationID;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Intent iGet = getIntent();

		if (iGet != null && iGet.getExtras() != null)
		{
			mAppConfigurationID = iGet.getExtras().getInt(CompanyInfoFragment.kAppConfigurationID);
		}

		// Create an external view group to attach the Fragment to

		FrameLayout fmLayout = new FrameLayout(this);
		// The fixed ID lets findFragmentById locate a fragment restored into this container, so
		// recreation does not stack a second fragment.
		fmLayout.setId(R.id.CONTENT_VIEW_ID);

		// Set our view as the content view

		this.setContentView(fmLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		FragmentManager fManager = this.getSupportFragmentManager();

		// Initialize CompanyInfoFragment

		mCompanyInfoFragment = (CompanyInfoFragment) fManager.findFragmentById(R.id.CONTENT_VIEW_ID);

		// Only when nothing was restored; a restored fragment keeps the arguments it was first
		// given.
		if (mCompanyInfoFragment == null)
		{
			mCompanyInfoFragment = new CompanyInfoFragment();

			// NOTE: Give all intent extras to our CompanyInfoFragment

			if (iGet != null)
			{
	            mCompanyInfoFragment.setArguments(iGet.getExtras());
			}

			FragmentTransaction fTr = fManager.beginTransaction();
			fTr.add(R.id.CONTENT_VIEW_ID, mCompanyInfoFragment);
			fTr.commit();
		}
		// Runs the add transaction now instead of on a later message-loop pass, so the fragment is
		// attached before the receivers can deliver refreshes to it.
		fManager.executePendingTransactions();

		// BroadcastReceiver to refresh the fragment if settings will be changed

        mConfigurationChangedBroadcastReceiver = new BroadcastReceiver()
        {
            public void onReceive(Context context, Intent intent)
            {
                if (intent != null && intent.getExtras() != null)
                {
                    AppConfigurationItem appConfigurationItem = (AppConfigurationItem) intent.getExtras().getParcelable("AppConfigurationItem");

                    // Example: a broadcast for item ID 5 while mAppConfigurationID is 3 is dropped
                    // without touching the fragment.
                    if (appConfigurationItem != null && appConfigurationItem.getItemID() == mAppConfigurationID)
                    {
                        if (mCompanyInfoFragment != null)
                        {
                            if (mCompanyInfoFragment instanceof PABaseFragmentListener)
                            {
                                mCompanyInfoFragment.onNeedsRefresh(appConfigurationItem);
                            }
                        }
                    }
                }
            }
        };

        // Handles broadcasts exactly like the configuration receiver, so a database change and a
        // configuration change both end in the same fragment refresh with the broadcast item.
        mDatabaseChangedBroadcastReceiver = new BroadcastReceiver()
        {
            public void onReceive(Context context, Intent intent)
            {
                if (intent != null && intent.getExtras() != null)
                {
                    AppConfigurationItem appConfigurationItem = (AppConfigurationItem) intent.getExtras().getParcelable("AppConfigurationItem");

                    if (appConfigurationItem != null && appConfigurationItem.getItemID() == mAppConfigurationID)
                    {
                        if (mCompanyInfoFragment != null)
                        {
                            if (mCompanyInfoFragment instanceof PABaseFragmentListener)
                            {
                                mCompanyInfoFragment.onNeedsRefresh(appConfigurationItem);
                            }
                        }
                    }
                }
            }
        };

        mConfigurationChangedIntentFilter = new IntentFilter(CompanyInfoApplication.kBroadcastAppConfigurationChanged);
        mDatabaseChangedIntentFilter = new IntentFilter(CompanyInfoApplication.kBroadcastDatabaseChanged);

        // Each registration must be paired with an unregisterReceiver call in onDestroy, or the
        // receiver leaks with the destroyed activity.
        registerReceiver(mConfigurationChangedBroadcastReceiver, mConfigurationChangedIntentFilter);
        registerReceiver(mDatabaseChangedBroadcastReceiver, mDatabaseChangedIntentFilter);

	}

	@Override
	protected void onDestroy()
	{
		// Unregistering a receiver that is not registered throws IllegalArgumentException, so this
		// relies on onCreate having completed both registrations.
		unregisterReceiver(mConfigurationChangedBroadcastReceiver);
		unregisterReceiver(mDatabaseChangedBroadcastReceiver);

		super.onDestroy();
	}
}
