/*
 * Hosts the chooser list for one configuration item and routes selections from it and from child
 * list fragments into fragments, dialogs or external intents. onCreate reads the configuration ID,
 * large-screen flag and tablet type from the intent extras. It then builds either one content
 * frame or a content/details split, and adds or reuses the ChooserListFragment tagged
 * "FragmentID_<id>". Two broadcast receivers, registered in onCreate and unregistered in
 * onDestroy, pass configuration and database change broadcasts to that fragment when the
 * broadcast's item ID matches. A counter keeps the tags of successive web and files detail pages
 * distinct.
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;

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

public class ChooserListActivity extends PABaseActivity implements ChooserFragment.ChooserFragmentListener, PARSSListFragment.RSSListFragmentListener, MasterDetailsListFragment.MasterDetailsListFragmentListener, LocationsListFragment.LocationListFragmentListener, ContactDialogFragment.ContactFragmentListener, EventsListFragment.EventsListFragmentListener, MasterDetailsWebViewFragment.MasterDetailsWebViewFragmentListener {
    /**
     * ID of the configuration item this activity shows; it builds the tag "FragmentID_<id>" and
     * filters both broadcasts. It stays 0 when the intent has no extras.
     */
    protected int mAppConfigurationID;
    private BroadcastReceiver mConfigurationChangedBroadcastReceiver;					//!< BroadcastReceiver for configuration changes
    private IntentFilter mConfigurationChangedIntentFilter;							//!< IntentFilter for configuration changes
    protected BroadcastReceiver mDatabaseChangedBroadcastReceiver;							//!< BroadcastReceiver for Database changes
    protected IntentFilter mDatabaseChangedIntentFilter;								//!< IntentFilter for Database changes
    protected boolean mIsXLarge;											//!< True if Xlarge Display (Tablet)
    /**
     * Tablet layout type from the extras; only the value 1, together with mIsXLarge, selects the
     * two-column layout and sets the split flag passed to showDetailsFragment.
     */
    protected int mTabletType;
    protected ChooserListFragment mChooserListFragment;										//!< Fragment for ChooserList

    /**
     * Counter appended to web and files detail tags and incremented after each use, so consecutive
     * pages get distinct tags, e.g. "Fragment_WebView6098" then "Fragment_WebView6099".
     */
    private int myWebViewID = 6098;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        FrameLayout frame = null;
        Intent intent = getIntent();
        // Without extras the fields keep their defaults (0, false, 0), which leads to the
        // single-frame layout below.
        if (intent.getExtras() != null) {
            Bundle b = intent.getExtras();
            mAppConfigurationID = b.getInt(ChooserListFragment.kAppConfigurationID);
            mIsXLarge = b.getBoolean(ChooserListFragment.kXLarge);
            mTabletType = b.getInt(ChooserListFragment.kTabletType);
        }
        //-- Register for change for one configuration item. A check will be made if this item is the
        //-- same as the item received in this intent. If it is it messages the adapter if any items
        //-- have changed
        mConfigurationChangedBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                if (intent != null) {
                    if (intent.getExtras() != null) {
                        // The parcelable names the configuration that changed; broadcasts for
                        // another ID, or arriving while mChooserListFragment is still null, are
                        // ignored.
                        AppConfigurationItem itm = intent.getExtras().getParcelable("AppConfigurationItem");
                        if (itm != null) {
                            if(itm.getItemID() == mAppConfigurationID && mChooserListFragment != null) {
                                mChooserListFragment.checkRefreshForEntries(itm.getEntries());
                            }
                        }
                    }
                }
            }
        };
        //-- Register for database changes for one configuration item. A check will be made if this item is the
        //-- same as the item received in this intent. If it is the fragments of its entries get invalidated
        mDatabaseChangedBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                if (intent != null) {
                    if (intent.getExtras() != null) {
                        AppConfigurationItem itm = intent.getExtras().getParcelable("AppConfigurationItem");
                        if (itm != null) {
                            if(itm.getItemID() == mAppConfigurationID && mChooserListFragment != null) {
                                // A database change leaves the list itself alone; each entry's
                                // tagged fragment is asked to refresh through
                                // onChooserFragmentInvalidate.
                                mChooserListFragment.checkRefreshForDatabaseChanged(itm.getEntries());
                            }
                        }
                    }
                }
            }
        };

        mConfigurationChangedIntentFilter = new IntentFilter(CompanyInfoApplication.kBroadcastAppConfigurationChanged);
        mDatabaseChangedIntentFilter = new IntentFilter(CompanyInfoApplication.kBroadcastDatabaseChanged);
        // Registration happens before the list fragment exists, which is why both receivers check
        // mChooserListFragment for null; each registration is paired with an unregister in
        // onDestroy.
        registerReceiver(mConfigurationChangedBroadcastReceiver, mConfigurationChangedIntentFilter);
        registerReceiver(mDatabaseChangedBroadcastReceiver, mDatabaseChangedIntentFilter);

        // Get the frame
        if (mIsXLarge && mTabletType == 1) {
            // If split view tablet, create two columns
            LinearLayout splitViewLayout = new LinearLayout(this);
            splitViewLayout.setOrientation(LinearLayout.HORIZONTAL);
            // Set this as the content view for below
            setContentView(splitViewLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            // Create the Content
            frame = new FrameLayout(this);
            // Set the Content ID
            frame.setId(R.id.CONTENT_VIEW_ID);
            // Width 0 with weights 1 and 2 splits the remaining width one third content, two
            // thirds details; the separator between them is 1 pixel wide.
            splitViewLayout.addView(frame, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            // Create the Separator
            View v = new View(this);
            v.setBackgroundColor(getResources().getColor(R.color.default_fragment_seperator_color));
            splitViewLayout.addView(v, new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT));
            // Create the Details
            frame = new FrameLayout(this);
            // Set the Details ID
            frame.setId(R.id.DETAILS_VIEW_ID);
            // frame now refers to the details frame; below, only whether it is non-null matters,
            // and the list fragment always goes into CONTENT_VIEW_ID.
            splitViewLayout.addView(frame, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2));
        } else {
            // If not a split view tablet, just one frame
            frame = new FrameLayout(this);
            frame.setId(R.id.CONTENT_VIEW_ID);
            setContentView(frame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }

        if (frame != null) {
            // Add the content fragment
            FragmentManager fragmentManager = getSupportFragmentManager();
            // A fragment already held by the fragment manager under this tag, such as one restored
            // after the activity is recreated, is reused instead of adding a second one.
            mChooserListFragment = (ChooserListFragment) fragmentManager.findFragmentByTag(String.format("FragmentID_%d", mAppConfigurationID));
            if (mChooserListFragment == null) {
            mChooserListFragment = new ChooserListFragment();
            if (intent != null)
                mChooserListFragment.setArguments(intent.getExtras());

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.CONTENT_VIEW_ID, mChooserListFragment, String.format("FragmentID_%d", mAppConfigurationID));
            transaction.commit();
            // Runs the add immediately, so the fragment is already attached when pushFragment is
            // called next.
            fragmentManager.executePendingTransactions();
            }
            // Reached for both a new and a reused fragment, always with saveInstance true.
            pushFragment(mChooserListFragment, String.format("FragmentID_%d", mAppConfigurationID), true);
        }
    }

    protected void onDestroy()
    {
        //-- Unregister the Broadcastreceivers
        unregisterReceiver(mConfigurationChangedBroadcastReceiver);
        unregisterReceiver(mDatabaseChangedBroadcastReceiver);
        //-- Call the super method
        super.onDestroy();
    }

    //------------------------------------------
    // Implements ChooserFragmentListener
    //------------------------------------------
    @Override
    public void onChooserItemSelected(Fragment src, AppConfigurationItem itm)
    {
        // A null item does nothing.
        if (itm != null) {
            boolean saveInstance = itm.getSaveInstance();
            Fragment fragment = null;
            EventItem eventItem = null;
            if (src != null) {
                // When the selection comes from an event details page, the event is carried into
                // the new fragment, and saveInstance is forced false so a fresh fragment receives
                // the event arguments.
                if (src instanceof EventDetailsFragment) {
                    eventItem = ((EventDetailsFragment)src).getEventItem();
                    saveInstance = false;
                }
            }
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragment = fragmentManager.findFragmentByTag(String.format("FragmentID_%d", itm.getItemID()));
            // A fragment already registered under the tag is reused only when the instance is to
            // be saved. Otherwise a fresh one is built even if a tagged one exists.
            if(fragment == null || !saveInstance) {
                // getFragmentForContext may return null; such items are handled as intents in the
                // else branch below.
                fragment = itm.getFragmentForContext(this, mIsXLarge);
            }
            if(fragment != null) {
                if (eventItem != null) {
                    Bundle args = fragment.getArguments();
                    if (args == null)
                        args = new Bundle();
                    // Exact class matches only: a location dialog gets the event only if the event
                    // has a location, a contact dialog always gets it, and other fragments keep
                    // their arguments as they were.
                    if (fragment.getClass().equals(LocationDetailsDialogFragment.class) && eventItem.getLocation() != null) {
                        args.putParcelable("EventItem", eventItem);
                    } else if (fragment.getClass().equals(ContactDialogFragment.class)) {
                        args.putParcelable("EventItem", eventItem);
                    }
                    fragment.setArguments(args);
                }
                if(mIsXLarge) {
                    // Tablet type 4 is cast to DialogFragment and shown as a themed dialog tagged
                    // "ID_<id>" rather than "FragmentID_<id>".
                    if (itm.getTabletType() == 4) {
                        ((DialogFragment)fragment).setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Light_Custom_Dialog);
                        ((DialogFragment)fragment).show(getSupportFragmentManager(), String.format("ID_%d", itm.getItemID()));
                    } else if (itm.getTabletType() == 3) {
                        // Items with a positive ID keep the usual tag. For others the format
                        // string has no placeholder, so the tag is always the literal
                        // "FragmentEventDetails".
                        if (itm.getItemID() > 0) {
                            showDetailsFragment(fragment, String.format("FragmentID_%d", itm.getItemID()), saveInstance, mTabletType == 1, true);
                        } else {
                            showDetailsFragment(fragment, String.format("FragmentEventDetails", myWebViewID), saveInstance, mTabletType == 1, true);
                        }
                    } else {
                        // While a details fragment is visible, setMyTitle(null, false) is called
                        // on the new fragment before it is pushed; the cast requires it to be a
                        // PABaseDialogFragment.
                        if (getmVisibleDetailsFragment() != null) {
                            PABaseDialogFragment pafragment = (PABaseDialogFragment)fragment;
                            pafragment.setMyTitle(null, false);
                        }
                        pushFragment(fragment, String.format("FragmentID_%d", itm.getItemID()), saveInstance);
                    }
                } else {
                    // On phones every fragment item is pushed onto the single stack, whatever its
                    // tablet type.
                    pushFragment(fragment, String.format("FragmentID_%d", itm.getItemID()), saveInstance);
                }
            }else {
                // With no fragment the item is opened as an intent; a null intent means nothing
                // happens.
                Intent intent = itm.getIntentForContext(this, mIsXLarge);
                if (intent != null) {
                    // E-mail item types get a chooser
                    if (itm.getType() == 17 || itm.getType() == 16) {
                        // Wraps the intent in a system chooser whose title comes from the string
                        // resource "str_chooseEmail".
                        startActivity(Intent.createChooser(intent, StringResource.getStringValue("str_chooseEmail", getApplicationContext())));
                    } else {
                        startActivity(intent);
                    }
                }
            }
        }
    }

    @Override
    public void onChooserFragmentInvalidate(Fragment src, AppConfigurationItem itm)
    {
        if (itm != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // Only an existing fragment under "FragmentID_<id>" that implements
            // PABaseFragmentListener is refreshed; if none exists nothing happens, and a later
            // selection builds the fragment from the updated item.
            Fragment fragment = fragmentManager.findFragmentByTag(String.format("FragmentID_%d", itm.getItemID()));
            if (fragment != null && fragment instanceof PABaseFragmentListener) {
                ((PABaseFragmentListener) fragment).onNeedsRefresh(itm);
            }
        }
    }

    //------------------------------------------
    // Implements EventsListFragmentListener
    //------------------------------------------
    @Override
    public void onEventItemSelected(EventItem itm) {
        // Create new Event Fragment
        EventDetailsFragment fragment = new EventDetailsFragment();
        // The event travels as the "EventItem" argument, the same key used when an event is passed
        // on in onChooserItemSelected.
        Bundle b = new Bundle();
        b.putParcelable("EventItem", itm);
        fragment.setArguments(b);
        // popToRootIgnoreSplitMaster is called only on large screens before the details are shown.
        // The tag is fixed, and the split flag needs both mIsXLarge and tablet type 1.
        if (mIsXLarge) {
            popToRootIgnoreSplitMaster();
        }
        showDetailsFragment(fragment, "Fragment_EventDetails", false, mIsXLarge && mTabletType == 1, false);
    }

    //------------------------------------------
    // Implements RSSListFragmentListener
    //------------------------------------------
    @Override
    public void onRSSListItemSelected(PARSSItem itm) {
        // An item needs a link or content to open; RSS items always pass openExternal false and no
        // files URL.
        if (itm != null && (itm.getItemLink() != null || itm.getItemContent() != null)) {
            LayoutHelper.cleanTitleBar();
            openWebDetails(itm.getItemLink(), itm.getItemContent(), false, null, itm.getItemTitle());
        }
    }

    @Override
    public void onMasterDetailsItemSelected(MasterDetailItem itm) {
        if (itm != null && (itm.getURL() != null || itm.getContent() != null)) {
            LayoutHelper.cleanTitleBar();
            // Master-detail items also pass openExternal and filesURL, which decide in
            // openWebDetails between an external page and one of the two web fragment kinds.
            openWebDetails(itm.getURL(), itm.getContent(), itm.getOpenExternal(), itm.getFilesURL(), itm.getTitle());
        }
    }

    @Override
    public void onLocationItemSelected(LocationItem itm) {
        if (itm != null) {
            LocationDetailsDialogFragment fragment = new LocationDetailsDialogFragment();
            Bundle b = new Bundle();
            b.putParcelable("LocationItem", itm);
            fragment.setArguments(b);
            if (mIsXLarge) {
                // On large screens the location details show as an untitled dialog; otherwise they
                // are a details page with the split flag false.
                fragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_Light_Custom_Dialog);
                fragment.show(getSupportFragmentManager(), "Fragment_LocationDetails");
            } else {
                showDetailsFragment(fragment, "Fragment_LocationDetails", false, false, false);
            }
        }
    }

    public void openWebDetails(String url, String content, boolean openExternal, String filesURL, String title) {
        // External opening is tried only when a URL exists. If checkOpenExternalWebContent returns
        // true the method returns early, so no fragment is shown and myWebViewID is not
        // incremented.
        if (openExternal && url != null) {
            // Check if external web page should be opened
            if (WebDetailsHelper.checkOpenExternalWebContent(this, url))
                return;
            // If not opened, we of course will open it in the Webview
        }

        // A files URL selects MasterDetailsWebViewFragment, which gets the URL and the size flag;
        // without one a plain WebViewFragment is built.
        if (filesURL != null) {
            MasterDetailsWebViewFragment fragment = MasterDetailsWebViewFragment.getMasterDetailsDetailsWebFragment(url, content, this, filesURL, mIsXLarge);
            fragment.setMyTitle(title);
            showDetailsFragment(fragment, "Fragment_WebView" + myWebViewID, false, mIsXLarge && mTabletType == 1, false);
        } else {
            WebViewFragment fragment = ChooserSharedMethods.getOpenWebDetailsFragment(url, content, this);
            fragment.setMyTitle(title);
            showDetailsFragment(fragment, "Fragment_WebView" + myWebViewID, false, mIsXLarge && mTabletType == 1, false);
        }
        // Incremented after the fragment is shown, so the next web or files page gets a new tag.
        myWebViewID ++;
    }

    @Override
    public void onContactRequestDismiss(Fragment dialog)
    {
        // Dismissing the contact dialog is handled as a back press by PABaseActivity's
        // onBackPressed.
        super.onBackPressed();
    }

    /**
     * Opens a new Files Fragment inside the Details view of a split view on tablets
     * or as a new page inside the view on smartphones
     * @param filesURL The URL to be called to retrieve the files list
     */
    @Override
    public void onShowFilesFragment(String filesURL) {
        FilesListFragment myFilesFragment = new FilesListFragment();
        // The Intent only serves to assemble the extras bundle that becomes the fragment's
        // arguments.
        Intent myIntent = new Intent();
        myIntent.putExtra("FilesURL", filesURL);
        // Forces the files list to reload instead of reusing earlier data.
        myIntent.putExtra("FileListForceReload", true);
        myFilesFragment.setArguments(myIntent.getExtras());
        // Shares the "Fragment_WebView" prefix and the counter with web pages, so a files page
        // never reuses a web page's tag.
        showDetailsFragment(myFilesFragment, "Fragment_WebView" + myWebViewID, false, mIsXLarge && mTabletType == 1, false);
        myWebViewID ++;
    }
}
