/*
 * Hosts the contact form and the report list as fragments inside one activity. It uses a single
 * full-screen frame, or, on extra-large screens with tablet type 1, a side-by-side list and
 * details layout. Launch extras decide whether the report list or the contact dialog comes first.
 * Callbacks from the scanner, the report list and the dialog then lead back into
 * showContactDialog, which reuses a dialog fragment it finds and refreshes it. A broadcast
 * receiver registered in onCreate and unregistered in onDestroy refreshes the dialog when its app
 * configuration changes, and onDestroy may delete the stored files of sent reports.
 */
package de.almelor.project.android.CompanyInfo.Contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import de.almelor.lib.android.AlmeLor.PABaseActivity;
import de.almelor.lib.android.AlmeLor.PABaseDialogFragment;
import de.almelor.lib.android.AlmeLor.PABaseFragmentListener;
import de.almelor.lib.android.AlmeLor.PACodeReader.PACodeReaderVCardItem;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;
import de.almelor.project.android.CompanyInfo.Configuration.AppConfigurationItem;
import de.almelor.project.android.CompanyInfo.Helper.LayoutHelper;
import de.almelor.project.android.CompanyInfo.R;
import de.almelor.project.android.CompanyInfo.ReportList.ReportListFragment;
import de.almelor.project.android.CompanyInfo.ReportListDatabase.ReportlistItem;
import de.almelor.project.android.CompanyInfo.ReportListDatabase.ReportlistItemDBHelper;

import java.util.ArrayList;

public class ContactActivity extends PABaseActivity implements ContactDialogFragment.ContactDialogFragmentReportListListener, ContactScannerFragment.ContactScannerFragmentListener, ReportListFragment.ReportListFragmentListener {

	protected int mAppConfigurationID;
	protected boolean mIsXLarge;
	protected int mTabletType;
	protected boolean isReportList;
	protected BroadcastReceiver mConfigurationChangedBroadcastReceiver;
	protected IntentFilter mConfigurationChangedIntentFilter;
	
	protected ContactDialogFragment mContactFragment;

	private Intent myIntent;
	/**
	 * Last scanned vCard. showContactDialog reads it from this field when fillFromVCard is true,
	 * so it must be set before that call.
	 */
	private PACodeReaderVCardItem myVCardItem;
	/**
	 * Report chosen for loading. onReportSelected sets it and onLoadingFinished uses it; it is
	 * null when nothing is to be loaded.
	 */
	private ReportlistItem myReportlistItem;

	/**
	 * When true, which is the default, onDestroy in report-list mode deletes the saved files of
	 * every report the database lists as sent.
	 */
	protected boolean deleteSentOnExit = true;
	
    public void setDeleteSentOnExit(boolean deleteSentOnExit) {
		this.deleteSentOnExit = deleteSentOnExit;
	}

	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
	    myIntent = getIntent();
	    
	    // Without extras every setting keeps its Java default: ID 0, not extra-large and report
	    // list off. mTabletType is then 0, not the 4 used when extras exist but lack that key.
	    if(myIntent != null && myIntent.getExtras() != null) {
	    	mAppConfigurationID = myIntent.getExtras().getInt("AppConfigurationID");
	    	mIsXLarge = myIntent.getExtras().getBoolean("isXLarge", false);
	    	mTabletType = myIntent.getExtras().getInt("TabletType", 4);
	    	isReportList = myIntent.getExtras().getBoolean("ReportList", false);
	    }

	    // split view with list and details side by side
	    if(mIsXLarge && mTabletType == 1) {
	    	// Built only for extra-large screens with tablet type 1: a horizontal row holding the
	    	// content frame, a 1-pixel separator and the details frame.
	    	LinearLayout splitViewLayout = new LinearLayout(this);
	    	splitViewLayout.setOrientation(LinearLayout.HORIZONTAL);
	        setContentView(splitViewLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	        
            FrameLayout frame = new FrameLayout(this);
            frame.setId(R.id.CONTENT_VIEW_ID);
            // With zero widths and weights 1 and 2, the content frame takes one third and the
            // details frame two thirds of the width left after the separator. On a 1201-pixel-wide
            // screen that is 400 and 800 pixels.
            splitViewLayout.addView(frame, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

            View v = new View(this);
            v.setBackgroundColor(getResources().getColor(R.color.default_fragment_seperator_color));
            splitViewLayout.addView(v, new ViewGroup.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));

            FrameLayout frame1 = new FrameLayout(this);
            frame1.setId(R.id.DETAILS_VIEW_ID);
            splitViewLayout.addView(frame1, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2));
	        
		    int resID = 0;
		    // getIdentifier returns 0 when no drawable of that name exists. The logo and pattern
		    // are therefore set only if that drawable is packaged or the theme configuration
		    // supplies a placeholder.
		    resID = getResources().getIdentifier("ic_chooser_logo_placeholder", "drawable", getPackageName());
		    if(resID > 0 || CompanyInfoApplication.getAppThemeConfiguration().getChooserLogoPlaceholder() != null) {
		    	LayoutHelper.setChooserLogo(false, null, frame1, this, resID);
		    	LayoutHelper.setBackgroundPattern(this, frame1);
		    }
	    } else {
            FrameLayout frame = new FrameLayout(this);
            frame.setId(R.id.CONTENT_VIEW_ID);
	        setContentView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	    }

	    // Report-list mode starts with the list and opens the dialog only after a report is
	    // selected. Otherwise the dialog opens at once, built from the launch intent's extras.
	    if(isReportList) {
	    	showReportlist(myIntent);
	    } else {
		    showContactDialog(myIntent, false, null, false, false);
	    }
	    
	    // create broadcast receiver for configuration changes
        mConfigurationChangedBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            	if(intent != null && intent.getExtras() != null) {
                	AppConfigurationItem itm = (AppConfigurationItem)intent.getExtras().getParcelable("AppConfigurationItem");
                	// Broadcasts for other configurations are ignored. Only an item whose ID
                	// equals the one this activity was launched with refreshes the open dialog.
                	if(itm != null && itm.getItemID() == mAppConfigurationID) {
                	    if(mContactFragment != null  && mContactFragment instanceof PABaseFragmentListener) {
                	    	mContactFragment.onNeedsRefresh(itm);
                    	}
                	}
            	}
            }
        };
        mConfigurationChangedIntentFilter = new IntentFilter(CompanyInfoApplication.kBroadcastAppConfigurationChanged);
        registerReceiver(mConfigurationChangedBroadcastReceiver, mConfigurationChangedIntentFilter);
    } 

    @Override
    protected void onDestroy() {
        // Pairs with the registration at the end of onCreate.
        unregisterReceiver(mConfigurationChangedBroadcastReceiver);

        if(isReportList && deleteSentOnExit) {
        	ArrayList<Long> myReportsToCheck = ReportlistItemDBHelper.getSentDatabaseIDs();
        	// For report ID 42 this removes 42_attributes.dat, 42_photo.dat and
        	// 42_businesscard.dat. The empty catch lets the loop go on to the remaining reports if
        	// one deletion throws.
        	for (int i = 0; i < myReportsToCheck.size(); i++) {
                try {
                	deleteFile(String.valueOf(myReportsToCheck.get(i)) + "_attributes.dat");
                	deleteFile(String.valueOf(myReportsToCheck.get(i)) + "_photo.dat");
                	deleteFile(String.valueOf(myReportsToCheck.get(i)) + "_businesscard.dat");
				} catch (Exception e) {
				}
        	}
        }
        
        super.onDestroy();
    }

	@Override
	public void onQRScannerPressed() {
		showScanner();
	}

	@Override
	public void onBusinessCardScannerPressed() {
	}

	@Override
	public void onContactScanned(PACodeReaderVCardItem myVCardItem) {
		// The scanner is popped first so the dialog takes its place. A null vCard still reopens
		// the dialog, only without filling it.
		popFragment();
		if(myVCardItem != null) {
			this.myVCardItem = myVCardItem; 
		    // A null intent is passed, so a newly created dialog fragment gets no arguments here.
		    showContactDialog(null, true, null, false, false);
		} else {
		    showContactDialog(null, false, null, false, false);
		}
	}

	@Override
	public void onReportSelected(ReportListFragment.Selection_Type mySelection, ContactConfiguration myContactConfiguration, ReportlistItem myReportlistItem, boolean isSentReport) {
		// Cleared first, so an item from an earlier load selection is not downloaded again when a
		// different kind of selection arrives.
		this.myReportlistItem = null;
		if(mySelection == ReportListFragment.Selection_Type.SelectionType_Load && myReportlistItem != null) {
			this.myReportlistItem = myReportlistItem;
		}
		// Sent reports open read-only, because showContactDialog turns isSentReport into
		// ChangesAllowed false.
		showContactDialog(myIntent, false, myContactConfiguration, true, isSentReport);
	}
	
	@Override
	public void onLoadingFinished() {
		// Downloads only when a load selection is pending. The stored item is not cleared, so a
		// later call downloads it again.
		if(mContactFragment != null && this.myReportlistItem != null) {
			mContactFragment.downloadReportData(this.myReportlistItem);
		}
	}
	
	public void showScanner() {
		// A fragment found under this tag is reused only if it is a ContactScannerFragment.
		// Otherwise a new one is created with the XLarge flag as its argument.
		PABaseDialogFragment myFragment = checkForPABaseDialogFragment("Fragment_ContactScanner");
		if(myFragment == null || !(myFragment instanceof ContactScannerFragment)) {
			myFragment = new ContactScannerFragment();
		    Bundle b = new Bundle();
		    b.putBoolean("XLarge", mIsXLarge);
		    myFragment.setArguments(b);
		}
		// Extra-large screens show the scanner as an untitled dialog; smaller screens push it like
		// any other fragment.
		if(mIsXLarge) {
		    myFragment.setStyle(PABaseDialogFragment.STYLE_NO_TITLE, R.style.Theme_Light_Custom_Dialog);
		    myFragment.show(getSupportFragmentManager(), "Fragment_ContactScanner");
		} else {
			pushFragment(myFragment, "Fragment_ContactScanner", true);			
		}
	}

	public void showContactDialog(Intent intent, boolean fillFromVCard, ContactConfiguration myContactConfiguration, boolean refresh, boolean isSentReport) {
		// Set only when an existing dialog fragment is reused, so the refresh steps below never
		// run on a freshly created one.
		boolean needsRefresh = false;
		PABaseDialogFragment myFragment = checkForPABaseDialogFragment("Fragment_ContactDialog");
		if(myFragment == null || !(myFragment instanceof ContactDialogFragment)) {
			myFragment = new ContactDialogFragment();
		    // The extras are written into the passed intent itself and then used as arguments, so
		    // they also remain on the activity's intent for later calls. A null intent leaves the
		    // new fragment without arguments.
		    if(intent != null) {
		    	if(myContactConfiguration != null) {
		    		intent.putExtra("ContactConfiguration", myContactConfiguration);
		    	}
		    	intent.putExtra("ChangesAllowed", isSentReport ? false : true);
	    		intent.putExtra("isXLarge", mIsXLarge);
		    	myFragment.setArguments(intent.getExtras());
		    }
		} else {
			needsRefresh = true;
		}
		// Kept so that the configuration receiver and onLoadingFinished reach the current dialog.
		mContactFragment = ((ContactDialogFragment)myFragment);
		if(mIsXLarge) {
			showDetailsFragment(myFragment, "Fragment_ContactDialog", false, true, true);
		} else {
		    if(refresh) {
		    	pushFragment(myFragment, "Fragment_ContactDialog", false);
		    } else {
		    	pushFragment(myFragment, "Fragment_ContactDialog", true);
		    }
		}
		// For a reused fragment on a small screen, only a refresh call updates the edit permission
		// and the content. On extra-large screens any reuse refreshes the content unless a vCard
		// is being filled, then calls onLoadingFinished so a pending report starts downloading at
		// once. For example, a Load selection on a tablet reloads the form and then downloads that
		// report.
		if(refresh && needsRefresh && !mIsXLarge) {
			((ContactDialogFragment)myFragment).setAllowChanges(isSentReport ? false : true);
			((ContactDialogFragment)myFragment).refreshContent();
		} else if(mIsXLarge && needsRefresh) {
			if(!fillFromVCard) {
				if(refresh) {
					((ContactDialogFragment)myFragment).setAllowChanges(isSentReport ? false : true);
				}
				((ContactDialogFragment)myFragment).refreshContent(); 
				onLoadingFinished();
			}
		}
		// Runs last, so the vCard values are applied after any refresh above.
		if(fillFromVCard) {
			((ContactDialogFragment)myFragment).fillFromVCard(myVCardItem);
		}
	}
	
	/**
	 * Unlike the dialog, a reused list fragment is pushed again unchanged. A new one receives the
	 * intent's extras as arguments.
	 */
	public void showReportlist(Intent intent) {
		PABaseDialogFragment myFragment = checkForPABaseDialogFragment("Fragment_ReportList");
		if(myFragment == null || !(myFragment instanceof ReportListFragment)) {
			myFragment = new ReportListFragment();
		    if(intent != null) {
		    	myFragment.setArguments(intent.getExtras());
		    }
		}
		pushFragment(myFragment, "Fragment_ReportList", true);
	}
	
}
