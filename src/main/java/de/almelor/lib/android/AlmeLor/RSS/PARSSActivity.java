package de.almelor.lib.android.AlmeLor.RSS;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.FrameLayout;

import de.almelor.lib.android.AlmeLor.Helper.PALogger;
import de.almelor.lib.android.AlmeLor.PABaseActivity;
import de.almelor.lib.android.AlmeLor.R;
import de.almelor.lib.android.AlmeLor.WebView.PAWebViewActivity;
import de.almelor.lib.android.AlmeLor.WebView.PAWebViewFragment;

import java.util.Locale;

/**
 * Activity showing an RSS feed list, with the item details shown next to it when a split view layout is available.
 * 
 */
public class PARSSActivity extends PABaseActivity implements PARSSListFragment.RSSListFragmentListener {
	
	// bundle key for passing in a URL
	public static final String kFeedURLString = "feedURLString";
	
	// instance of our list fragment used for displaying items
	protected PARSSListFragment mListFragment;
	
	// instance of our web view fragment used for displaying details when we're in split view
	protected PAWebViewFragment mRSSDetailsFragment;
	
	// local instance of the fragment manager for interacting with fragments
	protected FragmentManager mFragmentManager;
	
	// is split view or not
	protected boolean isSplitView;
	
	// regions for checking for network changes
	protected BroadcastReceiver mConnectionStateChangeIntentReceiver;
	protected IntentFilter mConnectionStateChangeFilter;
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The list fragment is built below with isSplitView, so the split view check has to run
		// before its arguments are created.
		super.onCreate(savedInstanceState);
		
		// set the content view
		setContentView(R.layout.activity_parss);
		
		// get an instance of our calling intent.
		// it should contain the URL/RSS feed we need to show
		Intent i = getIntent();
		
		// check to see if the details view is available, if it is then we're in split view
		FrameLayout details = (FrameLayout) findViewById(R.id.rssdetails_fragment);
		// Split view is decided only by whether the layout contains the details container.
		if(details != null){
			isSplitView = true;
		}
		
		// get an instance of the fragment manager for working with fragments
		mFragmentManager = getSupportFragmentManager();
    	
    	// first we need to add the the list fragment to the view, and pass it the bundle
    	mListFragment = new PARSSListFragment();
    	
    	// pass in the URL we were suppose to display
    	if(i != null && mListFragment != null) {
    		
    		// create a new bundle for the fragment arguments
    		Bundle bundle = new Bundle();
    		
    		// add the value from our intent to the bundle
    		bundle.putString(kFeedURLString, i.getStringExtra(kFeedURLString));
    		
    		// add if this is split view or not to the bundle
    		bundle.putBoolean("isSplitView", isSplitView);
    		
    		// add the bundle to the fragment
    		mListFragment.setArguments(bundle);
    	}
    	
    	// get an instance of the fragment transaction for working with fragments
    	FragmentTransaction transaction = mFragmentManager.beginTransaction();
    	
    	// add fragment into the container 
    	transaction.replace(R.id.rsslist_fragment, mListFragment);

    	// commit the transaction
    	transaction.commit();
    	
    	// go ahead and execute pending transactions - we've added our list to the activity and need it setup before we add details to the activity when in split view
    	mFragmentManager.executePendingTransactions();
    	
    	// check to see if we're in split view - if we are, then we need to add the view details onto the split view screen
    	if(details != null) {
    		
    		// we're going to re-set that it's split view at this point
    		isSplitView = true;
    		
    		// get an instance of the web view details fragment
    		mRSSDetailsFragment = new PAWebViewFragment();
    		
    		// get an instance of the fragment transaction for working with fragments
        	transaction = mFragmentManager.beginTransaction();
        	
        	// replace the details fragment
        	transaction.replace(R.id.rssdetails_fragment, mRSSDetailsFragment);
        	
        	// commit the transaction
        	transaction.commit();
        	
        	// go ahead and execute pending transactions
        	mFragmentManager.executePendingTransactions();
    	}
    	
    	// Receiver and filter are created here so they exist before onResume registers them.
    	setupInternetConnectionChangeListener();
		
	}

	/**
	 * Registers the receiver that onPause removes; the two must stay paired, because unregistering
	 * a receiver that is not registered throws IllegalArgumentException.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// register to listen for connectivity changes
		registerReceiver(mConnectionStateChangeIntentReceiver, mConnectionStateChangeFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// remove the internet connectivity checker
		unregisterReceiver(mConnectionStateChangeIntentReceiver);
	}

	/* This method is from our RSSListFragmentListener. It is implemented so when a list item is clicked inside of 
	 * our list fragment, we can display the item details if we're in single window mode or pass it off to our details
	 * fragment if we're in split view.
	 */
	@Override
	public void onRSSListItemSelected(PARSSItem itm) {
		
		PALogger.LogMessage(Log.DEBUG, "PARSSListActivity", "Click Entry");
		
		// operate only on something with a item
		if (itm != null) {
			
			// show RSS item details, either in DetailsFragment or WebViewActivity
			showRSSDetails(itm);
			
		}
		
	}
	
	/**
	 * Sets the URL for the RSS feed should we need to change it.
	 * 
	 * @param urlString
	 */
	public void setURL(String urlString){
		
		// A null URL is ignored and the current feed is kept.
		if (mListFragment != null && urlString != null) {
			
			mListFragment.setURL(urlString);
			
		}
		
	}	
	
	/**
	 * This tells our PARSSListFragment to refresh it's data.
	 */
	public void refresh(){
		
		if (mListFragment != null) {
			
			mListFragment.refresh();
			
		}
		
	}
	
	/**
	 * Shows the RSS Items, either in detail fragment or in new activity
	 * 
	 * @param itm
	 */
	protected void showRSSDetails(PARSSItem itm) {
		
		// Items with neither a link nor content are ignored.
		if (itm.getItemLink() != null || itm.getItemContent() != null) {
			
			// mRSSDetailsFragment is created under the same condition that sets isSplitView, so it
			// exists in this branch.
			if (isSplitView) {
				
				// A link takes precedence over content in both split and single view.
				if (itm.getItemLink() != null) {
					
					mRSSDetailsFragment.setURL(itm.getItemLink());
					
				} else if (itm.getItemContent() != null) {
					
					// Content that already starts with a doctype or html tag, in any case, is
					// passed as is; any other content uses the overload with true.
					if (itm.getItemContent().toLowerCase(Locale.getDefault()).startsWith("<!doctype") || itm.getItemContent().toLowerCase(Locale.getDefault()).startsWith("<html")) {
						
						mRSSDetailsFragment.setHTMLContent(itm.getItemContent());
						
					} else {
						
						mRSSDetailsFragment.setHTMLContent(itm.getItemContent(), true);
						
					}
					
				}
								
			} else {
				
				// setup WebView content for calling an activity
				Intent i = new Intent(getApplicationContext(), PAWebViewActivity.class);
				
				// add the bundle to the intent
				Bundle b = new Bundle();
				
				// Only one of the two extras is set, the link if there is one, otherwise the
				// content.
				if (itm.getItemLink() !=  null) {
					
					b.putString("WebViewURL", itm.getItemLink());
					
				} else if (itm.getItemContent() != null) {
					
					b.putString("WebViewContent", itm.getItemContent());
					
				}
				
				i.putExtras(b);
				
				// -- start the activity
				startActivity(i);
				
			}	
			
		}
		
	}
	
	/**
	 * Sets up the internet connection change listiner, and our method to call when connectivity changes 
	 */
	private void setupInternetConnectionChangeListener() {
		
		// setup the connectivity change filter and the listener
		mConnectionStateChangeFilter = new IntentFilter();
		// Only connectivity change broadcasts reach the receiver.
		mConnectionStateChangeFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    	mConnectionStateChangeIntentReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				
				// check the state of our connection
				if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
					
					// Forwards the change to the list fragment; the new connection state is not
					// inspected here.
					checkInternetConnectionChanged();
				
				}				
				
			}
    		
    	};
    	
	}
	
	/**
	 * This is called when our internet connectivity has changed.
	 */
	private void checkInternetConnectionChanged() {
		
		if (mListFragment != null) {
			
			mListFragment.checkInternetConnectionChanged();
			
		}
		
	}
	
}
