package de.almelor.project.android.CompanyInfo.Portal;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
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
import de.almelor.project.android.CompanyInfo.Events.EventDetailsFragment;
import de.almelor.project.android.CompanyInfo.Events.EventItem;
import de.almelor.project.android.CompanyInfo.Events.EventsListFragment;
import de.almelor.project.android.CompanyInfo.Files.FilesListFragment;
import de.almelor.project.android.CompanyInfo.Helper.LayoutHelper;
import de.almelor.project.android.CompanyInfo.Locations.LocationDetailsDialogFragment;
import de.almelor.project.android.CompanyInfo.MasterDetails.MasterDetailItem;
import de.almelor.project.android.CompanyInfo.MasterDetails.MasterDetailsListFragment;
import de.almelor.project.android.CompanyInfo.MasterDetails.MasterDetailsWebViewFragment;
import de.almelor.project.android.CompanyInfo.R;
import de.almelor.project.android.CompanyInfo.StringResources.StringResource;
import de.almelor.project.android.CompanyInfo.WebDetailsHelper;
import de.almelor.project.android.CompanyInfo.WebView.WebViewFragment;

/**
 * Hosts the portal for one app configuration and receives the callbacks of the fragments it shows.
 * Only XLarge devices with TabletType 1 get the split view. There the master pane hosts the portal
 * and the details pane shows selected content. All other devices get a single content frame.
 */
public class PortalActivity extends PABaseActivity implements PortalFragment.PortalFragmentListener, PARSSListFragment.RSSListFragmentListener, MasterDetailsListFragment.MasterDetailsListFragmentListener, ChooserFragment.ChooserFragmentListener, EventsListFragment.EventsListFragmentListener, ContactDialogFragment.ContactFragmentListener, MasterDetailsWebViewFragment.MasterDetailsWebViewFragmentListener {
    
    protected IntentFilter mConfigurationChangedIntentFilter;
    protected BroadcastReceiver mConfigurationChangedBroadcastReceiver;
    protected int mAppConfigurationID;
    protected boolean mIsXLarge;
    protected int mTabletType;
    protected PortalFragment mPortalFragment;
    
    //Filter to react on a server update information by push notification
    private IntentFilter mUpdateFromPushIntentFilter;
    private BroadcastReceiver mUpdateFromPushBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	// Get the message from the intent
	Intent intent = getIntent();
	FrameLayout frame = null;
	// Without extras the fields keep their defaults (ID 0, not XLarge, type 0), so the single
	// frame is used and the portal tag becomes "FragmentID_0".
	if (intent.getExtras() != null) {
	    Bundle b = intent.getExtras();
	    mAppConfigurationID = b.getInt("AppConfigurationID");
	    mIsXLarge = b.getBoolean("isXLarge");
	    mTabletType = b.getInt("TabletType");
	}
	if (mIsXLarge && mTabletType == 1) {
	    LinearLayout splitViewLayout = new LinearLayout(this);
	    splitViewLayout.setOrientation(LinearLayout.HORIZONTAL);
	    setContentView(splitViewLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

	    frame = new FrameLayout(this);
	    frame.setId(R.id.CONTENT_VIEW_ID);
	    // Width 0 with weights lets the weights share the width. At 1.0 against 2.0 the content
	    // pane gets one third and the details pane two thirds, less the 1 px separator.
	    splitViewLayout.addView(frame, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));

	    View separator = new View(this);
	    separator.setBackgroundColor(this.getResources().getColor(R.color.default_fragment_seperator_color));
	    splitViewLayout.addView(separator, new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT));

	    // From here on frame refers to the details pane, so the logo and background pattern below
	    // go there and not on the portal pane.
	    frame = new FrameLayout(this);
	    frame.setId(R.id.DETAILS_VIEW_ID);
	    splitViewLayout.addView(frame, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2.0f));
	    
	    // Use the placeholder if no logo is present
	    int resID = getResources().getIdentifier("ic_chooser_logo_placeholder", "drawable", getPackageName());
	    // getIdentifier returns 0 when no such drawable exists. The logo is still set when the
	    // theme configuration supplies a placeholder.
	    if (resID > 0 || CompanyInfoApplication.getAppThemeConfiguration().getChooserLogoPlaceholder() != null) {
		LayoutHelper.setChooserLogo(false, null, frame, this, resID);
		LayoutHelper.setBackgroundPattern(this, frame);
	    }

	} else {
	    frame = new FrameLayout(this);
	    frame.setId(R.id.CONTENT_VIEW_ID);
	    setContentView(frame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}
	// Both branches assign frame, so the portal fragment is always created here.
	if (frame != null) {
	    mPortalFragment = new PortalFragment();

	    // The whole launch bundle is forwarded, so the portal fragment sees the same
	    // AppConfigurationID, isXLarge and TabletType keys.
	    if (intent != null) {
		// Get additional parameters for the PortalFragment
		mPortalFragment.setArguments(intent.getExtras());
	    }

	    // Push the fragment in backstack using the configuration ID as tag
	    pushFragment(mPortalFragment, String.format("FragmentID_%d", mAppConfigurationID), true);
	}
	
	// Declare an intent filter to react on configuration changes
	mConfigurationChangedBroadcastReceiver = new BroadcastReceiver() {

	    @Override
	    public void onReceive(Context context, Intent intent) {
		if (intent != null && intent.getExtras() != null) {
		    AppConfigurationItem itm = intent.getExtras().getParcelable("AppConfigurationItem");
		    // Only a change to this activity's own configuration refreshes the portal. Changes for
		    // other IDs are ignored.
		    if (itm != null && itm.getItemID() == mAppConfigurationID) {
			if (mPortalFragment != null && mPortalFragment instanceof PABaseFragmentListener) {
			    mPortalFragment.onNeedsRefresh(itm);
			}
		    }
		}
	    }
	};
	mConfigurationChangedIntentFilter = new IntentFilter(CompanyInfoApplication.kBroadcastAppConfigurationChanged);
	registerReceiver(mConfigurationChangedBroadcastReceiver, mConfigurationChangedIntentFilter);
	
	//Broadcastreceiver that can handle content update triggered by push notifications
	mUpdateFromPushBroadcastReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
		if (intent != null && intent.getExtras() != null) {
		    // A missing extra reads as 0, which matches only an activity that itself was started
		    // without an ID.
		    int appConfigID = intent.getExtras().getInt("AppConfigurationID");

		    //Is it necessary to trigger an update for the current content?
		    if (appConfigID == mAppConfigurationID) {
			if (mPortalFragment != null && mPortalFragment instanceof PABaseFragmentListener) {
			    mPortalFragment.onCheckRefreshForID(appConfigID);
			}
		    }
		}
	    }
	};
	mUpdateFromPushIntentFilter = new IntentFilter("de.almelor.project.android.CompanyInfo.Broadcast.UpdateFromPush");
	
	//Register the push notification update
	registerReceiver(mUpdateFromPushBroadcastReceiver, mUpdateFromPushIntentFilter);
    }

    /**
     * Both receivers are registered unconditionally in onCreate, so both can be unregistered here
     * without a check.
     */
    @Override
    protected void onDestroy() {
	unregisterReceiver(mConfigurationChangedBroadcastReceiver);
	unregisterReceiver(mUpdateFromPushBroadcastReceiver);
	super.onDestroy();
    }

    //Handle click on item in FragmentPortal
    @Override
    public void onChooserItemSelected(Fragment src, AppConfigurationItem itm) {
	if (itm != null) {
	    itm.getSaveInstance();
	    EventItem eventItem = null;
	    if (src instanceof EventDetailsFragment) {
		eventItem = ((EventDetailsFragment) src).getEventItem();
	    }
	    boolean saveInstance = false;
	    Fragment fragment = null;

	    // Reuse the existing fragment or create a new one to be placed in the activity layout
	    FragmentManager fragmentManager = getSupportFragmentManager();
	    fragment = fragmentManager.findFragmentByTag(String.format("FragmentID_%d", itm.getItemID()));
	    // An existing fragment is reused only if the item allows saved instances. Otherwise a
	    // fresh fragment is built each time.
	    if (fragment == null || !itm.getSaveInstance()) {
		fragment = itm.getFragmentForContext(this, mIsXLarge);
	    }
	    if (fragment != null) {
		if (fragment instanceof PABaseDialogFragment) {
		    ((PABaseDialogFragment) fragment).setMyTitle(itm.getTitle(this));
		}
		// Event context exists only when the selection came from EventDetailsFragment. The event
		// is attached for the location dialog, if the event has a location, and for the contact
		// dialog.
		if (eventItem != null) {
		    Bundle args = fragment.getArguments();
		    if (args == null) {
			args = new Bundle();
		    }
		    if (fragment.getClass().equals(LocationDetailsDialogFragment.class) && eventItem.getLocation() != null) {
			//Add current selected EventItem in order to show correct time, address,... 
			args.putParcelable("EventItem", eventItem);
		    } else if (fragment.getClass().equals(ContactDialogFragment.class)) {
			//Add the selected EventItem in order to show event specific information, such as name and address
			args.putParcelable("EventItem", eventItem);
		    }

		    fragment.setArguments(args);
		}

		// TabletType 4 shows a modal dialog, so the fragment must be a DialogFragment. Type 3 goes
		// to the details pane. Any other type is pushed on the master stack.
		if (mIsXLarge) {
		    if (itm.getTabletType() == 4) {
			((DialogFragment) fragment).setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Light_Custom_Dialog);
			((DialogFragment) fragment).show(getSupportFragmentManager(), String.format("ID_%d", itm.getItemID()));
		    } else if (itm.getTabletType() == 3) {
			if (itm.getItemID() > 0) {
			    showDetailsFragment(fragment, String.format("FragmentID_%d", itm.getItemID()), saveInstance, mTabletType == 1, true);
			} else {
			    // The format string has no specifier, so myWebViewID is ignored and the tag is
			    // always "FragmentEventDetails".
			    showDetailsFragment(fragment, String.format("FragmentEventDetails", myWebViewID), saveInstance, mTabletType == 1, true);
			}
		    } else {
			//Hide the title if a details fragment is already visible
			if (getmVisibleDetailsFragment() != null && fragment instanceof PABaseDialogFragment) {
			    ((PABaseDialogFragment) fragment).setMyTitle(null, false);
			}
			pushFragment(fragment, String.format("FragmentID_%d", itm.getItemID()), saveInstance);
		    }
		} else {
		    //Push the fragment in backstack using the item ID as tag
		    pushFragment(fragment, String.format("FragmentID_%d", itm.getItemID()), saveInstance);
		}
	    } else {

		// Create new intent based on context and desired
		// URL
		Intent intent = itm.getIntentForContext(this, mIsXLarge);
		if (intent != null) {
		    if (itm.getType() == 17 || itm.getType() == 16) {
			startActivity(Intent.createChooser(intent, StringResource.getStringValue("str_chooseEmail", this.getApplicationContext())));
		    } else {
			startActivity(intent);
		    }
		}
	    }
	}
    }
    
    @Override
    public void onChooserFragmentInvalidate(Fragment src, AppConfigurationItem itm) {
	if (itm != null) {
	    // Look up the existing fragment by its tag
	    FragmentManager fragmentManager = getSupportFragmentManager();
	    Fragment fragment = fragmentManager.findFragmentByTag(String.format("FragmentID_%d", itm.getItemID()));

	    //Refresh content in case the Fragment is still there
	    if (fragment != null && fragment instanceof PABaseFragmentListener) {
		PABaseFragmentListener myFragment = (PABaseFragmentListener) fragment;
		myFragment.onNeedsRefresh(itm);
	    }
	}
    }

    //Response to taping a selected item in the RSS Feed
    @Override
    public void onRSSListItemSelected(PARSSItem itm) {
	// Encoded content takes precedence over the link and plain content.
	if (itm != null && (itm.getItemLink() != null || itm.getItemContent() != null)) {
	    LayoutHelper.cleanTitleBar();
	    //Item selected
	    if (itm.getContentEncoded() != null) {
		openWebDetails(null, itm.getContentEncoded(), false, null, itm.getItemTitle());
	    } else {
		openWebDetails(itm.getItemLink(), itm.getItemContent(), false, null, itm.getItemTitle());
	    }
	}
    }

    //Response to taping a selected item in the MasterDetails sub section
    @Override
    public void onMasterDetailsItemSelected(MasterDetailItem itm) {
	if (itm != null && (itm.getURL() != null || itm.getContent() != null)) {
	    LayoutHelper.cleanTitleBar();
	    //Open YouTube links in an external app, everything else in the web details
	    if (itm.isYouTube()) {
		try {
		    String myLink = itm.getURL();
		    if (myLink.contains("v=")) {
			myLink = "http://m.youtube.com/watch?" + myLink.substring(myLink.indexOf("v="));
		    }
		    Intent intent = new Intent(Intent.ACTION_VIEW);
		    intent.setData(Uri.parse(myLink));
		    startActivity(intent);
		} catch (ActivityNotFoundException anf) {
		    anf.printStackTrace();
		} catch (Exception e){
		    e.printStackTrace();
		}
	    } else {
		openWebDetails(itm.getURL(), itm.getContent(), itm.getOpenExternal(), itm.getFilesURL(), itm.getTitle());
	    }
	}
    }

    /**
     * Add a new fragment to back stack to show selected event details
     * 
     * @param itm
     *            eventItem
     */
    @Override
    public void onEventItemSelected(EventItem itm) {
	// itm must not be null, since its title is read below.
	EventDetailsFragment fragment = new EventDetailsFragment();

	// Supply the event item as an argument
	Bundle b = new Bundle();
	b.putParcelable("EventItem", itm);
	fragment.setArguments(b);
	fragment.setMyTitle(itm.getEventTitle());

	//Make sure splitview is open
	if (mIsXLarge) {
	    // On XLarge the stack is popped back to the root first, so the details pane is visible
	    // before the event is shown.
	    popToRootIgnoreSplitMaster();
	}

	//And show event in details panel
	showDetailsFragment(fragment, "Fragment_EventDetails", false, mIsXLarge && mTabletType == 1, false);
    }
    
    /**
     * Going through onBackPressed removes the dialog together with its back stack entry.
     */
    @Override
    public void onContactRequestDismiss(Fragment fragment) {
	//Make sure that we elegantly removed the fragment including the backstack entry
	super.onBackPressed();
    }
    
    /**
     * Shared counter for details tags, raised after every show. That gives "Fragment_WebView1098",
     * then "Fragment_WebView1099", and so on, so each details fragment gets a distinct tag.
     */
    private int myWebViewID = 1098;
    //triggered by onRSSListItemSelected or onMasterDetailsItemSelected
    public void openWebDetails(String url, String content, boolean openExternal, String filesURL, String title) {
	//Let an external app open the content if requested
	if (openExternal && url != null) {
	    // If the helper declines, execution falls through and the content opens in-app.
	    if (WebDetailsHelper.checkOpenExternalWebContent(this, url)) {
		//Downloaded Content share in Intent opened
		return;
	    }
	}

	// Create fragment and give it an argument specifying the article it should show

	//Content with attached files or plain web content
	if (filesURL != null) {
	    MasterDetailsWebViewFragment fragment = MasterDetailsWebViewFragment.getMasterDetailsDetailsWebFragment(url, content, this, filesURL, mIsXLarge);
	    fragment.setMyTitle(title);

	    showDetailsFragment(fragment, "Fragment_WebView" + myWebViewID, false, mIsXLarge && mTabletType == 1, false);
	    myWebViewID++;

	} else {
	    // Use Fragment to show web content
	    WebViewFragment fragment = ChooserSharedMethods.getOpenWebDetailsFragment(url, content, this);
	    fragment.setMyTitle(title);

	    showDetailsFragment(fragment, "Fragment_WebView" + myWebViewID, false, mIsXLarge && mTabletType == 1, false);
	    myWebViewID++;

	}
    }
    
    //Show the files list for the given URL
    @Override
    public void onShowFilesFragment(String filesURL) {
	FilesListFragment myFilesFragment = new FilesListFragment();

	// The Intent only serves to build the argument bundle. Forcing a reload makes the list fetch
	// fresh content.
	Intent myIntent = new Intent();
	myIntent.putExtra("FilesURL", filesURL);
	myIntent.putExtra("FileListForceReload", true);
	myFilesFragment.setArguments(myIntent.getExtras());

	showDetailsFragment(myFilesFragment, "Fragment_WebView" + myWebViewID, false, mIsXLarge && mTabletType == 1, false);
	myWebViewID++;
    }

}
