/*
 * Runs the app's tabbed start activity: it sends a first-call handshake to a server, loads a
 * remote or locally cached XML configuration, applies its theme, language, database version and
 * string resources, and then builds one tab for each enabled configured item. Control passes from
 * processFirstCall to onFirstCallProcessed, processFirstCallResponse,
 * loadCompanyInfoConfiguration, createLayout, checkForStringResources and setTabBarItems, and the
 * handshake and parser callbacks make each of these steps asynchronous. Boolean fields shared by
 * these steps decide whether a step may run again. After a wake-up, onResume resets them so the
 * flow repeats, and when an earlier load had finished the tabs are updated by comparing old and
 * new items instead of being rebuilt. A start screen overlay shows progress while loading, an ad
 * overlay may appear afterwards, and shared preferences keep the last handshake result so an
 * offline start can reuse the saved configuration file.
 */
package de.almelor.project.android.CompanyInfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import de.almelor.lib.android.AlmeLor.FirstCall.PAFirstCall;
import de.almelor.lib.android.AlmeLor.FirstCall.PAFirstCallItem;
import de.almelor.lib.android.AlmeLor.Helper.PAHelper;
import de.almelor.lib.android.AlmeLor.Helper.PALogger;
import de.almelor.lib.android.AlmeLor.Helper.PAReachabilityHelper;
import de.almelor.lib.android.AlmeLor.Helper.PAStringHelper;
import de.almelor.lib.android.AlmeLor.ImageView.PAImageView;
import de.almelor.lib.android.AlmeLor.PABaseActivity;
import de.almelor.lib.android.AlmeLor.StartScreen.PAStartScreen;
import de.almelor.lib.android.AlmeLor.WebView.PAWebViewActivity;
import de.almelor.lib.android.AlmeLor.XMLParser.PABaseXMLParser;
import de.almelor.lib.android.AlmeLor.c2dm.C2DMessaging;
import de.almelor.project.android.CompanyInfo.Ads.AdItem;
import de.almelor.project.android.CompanyInfo.Ads.AdItemDBHelper;
import de.almelor.project.android.CompanyInfo.Ads.AdScreen;
import de.almelor.project.android.CompanyInfo.Configuration.AppConfiguration;
import de.almelor.project.android.CompanyInfo.Configuration.AppConfigurationItem;
import de.almelor.project.android.CompanyInfo.Configuration.AppConfigurationXMLHandler;
import de.almelor.project.android.CompanyInfo.Configuration.TabItem;
import de.almelor.project.android.CompanyInfo.Helper.LayoutHelper;
import de.almelor.project.android.CompanyInfo.StringResources.StringResource;
import de.almelor.project.android.CompanyInfo.StringResources.StringResourceItemDBHelper;
import de.almelor.project.android.CompanyInfo.StringResources.StringResourceXMLHandler;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class CompanyInfoStartActivity extends TabActivity implements PAFirstCall.OnFirstCallProcessedListener {

	/**
	 * Static copy of the latest handshake response, set in processFirstCallResponse and carried
	 * through the saved instance state, so it stays readable after this instance is recreated.
	 */
	public static PAFirstCallItem sFirstCallItem;
	
	/**
	 * Keys used in the saved instance state bundle (selected tab, first-call flag, configuration,
	 * static first-call item, loading flag) and in shared preferences (first-call fields and
	 * database version); kDatabaseVersion is also read as an intent extra.
	 */
	public static final String kAppConfiguration = "AppConfiguration";
	public static final String kSelectedTab = "SelectedTab";
	public static final String kFirstCallDone = "FirstCallDone";
	public static final String kSelectedLanguage = "SelectedLanguage";
	public static final String kAdList = "AdList";
	public static final String kDatabaseVersion = "DatabaseVersion";
	public static final String kSFirstCallItem = "SFirstCallItem";
	public static final String kFirstCallForceClose = "FirstCallForceClose";
	public static final String kFirstCallMessage = "FirstCallMessage";
	public static final String kFirstCallConfigurationURL = "FirstCallConfigurationURL";
	public static final String kLoadingWasFinished = "LoadingWasFinished";
	
	/**
	 * Name of the private app file that the parser writes the downloaded configuration into, and
	 * that the offline path in loadCompanyInfoConfiguration reads back.
	 */
	public static final String kConfigurationFilename = "CompanyInfoConfiguration";
	
	/**
	 * Action of the broadcast sent by onNewIntent, whose extras carry a pushed configuration ID
	 * under "AppConfigurationID".
	 */
	public static final String kBroadcastUpdateFromPush = "de.almelor.project.android.CompanyInfo.Broadcast.UpdateFromPush";
	
	protected AppConfigurationXMLHandler mAppConfigurationHandler;
	
	protected BroadcastReceiver mConnectionStateChangeIntentReceiver;
	protected IntentFilter mConnectionStateChangeFilter;
	
	protected PAStartScreen mStartScreen;
	protected AdScreen mAdScreen;
	/**
	 * Holds the configuration currently shown; mPreviousAppConfiguration keeps the one it replaced
	 * so setTabBarItems can compare their tab items on a background start.
	 */
	protected AppConfiguration mCurrentAppConfiguration;
	protected AppConfiguration mPreviousAppConfiguration;
	protected TabHost mTabHost;
	protected PAFirstCallItem mFirstCallItem;
	
	/**
	 * Tab index restored from the saved state; only the full (non-background) path of
	 * setTabBarItems applies it.
	 */
	protected int myTabtoSelect = 0;
	
	/**
	 * True when the inflated layout contains the xlargeindicator view; it is passed on to the
	 * start screen, the ad screen and each item's intent creation.
	 */
	protected boolean isXLarge;
	/**
	 * Loaded from preferences (default from the STR_LoadedDBVersion string resource), overridden
	 * by the launching intent's extra, and compared against the configuration in
	 * checkForDatabaseUpdate.
	 */
	protected int mCurrentDatabaseVersion;

	protected Toast mToast;
	/**
	 * Time of the last back press that showed the exit toast; a second press within 4000 ms of it
	 * leaves the activity.
	 */
	protected long mLastBackPressedTimestamp = 0;
	
	/**
	 * Set as soon as a handshake request is sent, not when its response arrives, so connectivity
	 * changes do not send it a second time.
	 */
	protected boolean mFirstCallProcessed;
	/**
	 * Set once a configuration parse is started; processFirstCallResponse skips loading while it
	 * is true, and only a wake-up in onResume clears it.
	 */
	protected boolean mConfigurationProcessed;
	/**
	 * Marks a handshake resent only to deliver a new push registration ID; processFirstCall
	 * ignores its guard for it and processFirstCallResponse discards its response.
	 */
	protected boolean mSendFirstCallRegistrationID;
	/**
	 * Set at the end of a full setTabBarItems run; a later wake-up uses it to choose the
	 * background (diffing) path.
	 */
	protected boolean loadingWasFinished = false;
	/**
	 * Selects the path in setTabBarItems that compares old and new tab items instead of adding all
	 * tabs.
	 */
	protected boolean mBackgroundStart;
	/**
	 * Set by onNewIntent so the onResume that follows a push does not count as a wake-up and
	 * restart the handshake.
	 */
	protected boolean mPushReceive;
	/**
	 * True only from onCreate until the first onResume, which uses it to tell a fresh creation
	 * from a later return to the foreground.
	 */
	protected boolean mRegularStart;

	public void setmCurrentDatabaseVersion(int mCurrentDatabaseVersion) {
		this.mCurrentDatabaseVersion = mCurrentDatabaseVersion;
	}

	protected BroadcastReceiver mRegistrationBroadcastReceiver;
	protected IntentFilter mRegistrationIntentFilter;
	protected String mRegistrationID;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores exactly the keys that onSaveInstanceState writes; on a fresh start every field
        // keeps its default.
        if (savedInstanceState != null) {
        	mFirstCallProcessed = savedInstanceState.getBoolean(kFirstCallDone, false);
        	myTabtoSelect = savedInstanceState.getInt(kSelectedTab, 0);
        	mCurrentAppConfiguration = (AppConfiguration)savedInstanceState.getParcelable(kAppConfiguration);
        	sFirstCallItem = (PAFirstCallItem)savedInstanceState.getParcelable(kSFirstCallItem);
        	loadingWasFinished = savedInstanceState.getBoolean(kLoadingWasFinished, false);
        }
        
        // Marks the coming onResume as part of this creation so it does not restart the handshake.
        mRegularStart = true;
        
        // The custom title feature has to be requested before setContentView, and its layout set
        // with setFeatureInt only after it.
        getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
        getWindow().setBackgroundDrawableResource(R.drawable.window_background);
        setContentView(R.layout.activity_main);
        
        
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.layout_custom_title);
        // The title bar view is handed to the application object, so createLayout can later paint
        // the theme gradient on it.
        ViewGroup customTitle = (ViewGroup)getWindow().findViewById(R.id.customtitle);
        if (customTitle != null)
        	((CompanyInfoApplication)getApplication()).setCustomTitleBar(customTitle);
        
        
        View xLargeIndicator = findViewById(R.id.xlargeindicator);
        if (xLargeIndicator != null)
        	isXLarge = true;
        
    	// The start screen overlay is added only when no handshake has been sent yet, so a
    	// recreated activity that was already loaded shows none.
    	if (!mFirstCallProcessed)
    		addStartScreen();
    	
		mTabHost = getTabHost();
		CompanyInfoApplication.setMyTabHost(getTabHost());
		CompanyInfoApplication.setStartActivity(this);
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(final String tabId) {
				// On each tab change, every tab icon is tinted: the current tab gets the highlight
				// color and the others the normal tab bar color, and each tab gets a click
				// listener that selects it.
				for (int i=0; i < getTabWidget().getChildCount(); i++)
				{
					// set selected 
					if (i == getTabHost().getCurrentTab())
					{
						// Tabs without an icon hold a null drawable (createTabView passes null
						// when no resource is found), so the tint is skipped for them.
						if (((ImageView)getTabWidget().getChildAt(getTabHost().getCurrentTab()).findViewById(R.id.tabsImage)).getDrawable() != null)
							((ImageView)getTabWidget().getChildAt(getTabHost().getCurrentTab()).findViewById(R.id.tabsImage)).getDrawable().setColorFilter(CompanyInfoApplication.getAppThemeConfiguration().getTabBarImageHighlightColor(), PorterDuff.Mode.SRC_IN);
					}
					else
					{
						// set deselected
						if (((ImageView)getTabWidget().getChildAt(i).findViewById(R.id.tabsImage)).getDrawable() != null)
							((ImageView)getTabWidget().getChildAt(i).findViewById(R.id.tabsImage)).getDrawable().setColorFilter(CompanyInfoApplication.getAppThemeConfiguration().getTabBarImageColor(), PorterDuff.Mode.SRC_IN);
					}
			        
					// a click on a tab selects it
					final int index = i;
					getTabWidget().getChildAt(i).setOnClickListener(new View.OnClickListener() {
			            @Override
			            public void onClick(View v) {
			                getTabHost().setCurrentTab(index);
			            }
			        });
				}
				
				
				// a click on the active tab returns its activity to the root
				getTabWidget().getChildAt(getTabHost().getCurrentTab()).setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		        		// The tab ID is the tag built in setTabBarItems ("ID_" plus the item ID),
		        		// which the local activity manager also uses as the key of that tab's
		        		// activity.
		        		Activity activity = (Activity) CompanyInfoStartActivity.this.getLocalActivityManager().getActivity(tabId);
		        		if (activity != null && activity instanceof PABaseActivity) 
		        			((PABaseActivity)activity).popToRoot();
		            }
		        });
			}
		});
		
		
		// Load Preferences
        loadPreferences();
        
        Intent myIntent = getIntent();
        if (myIntent != null)
        {
        	// The intent extra wins over the preference value; without the extra the value loaded
        	// just above is kept.
        	mCurrentDatabaseVersion = myIntent.getIntExtra(kDatabaseVersion, mCurrentDatabaseVersion);
        }
        
        // Setup Broadcast Receiver for internet connection changes
        setupInternetConnectionChangeListener();
        
        // Setup Broadcast Receiver for push service registration id
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mRegistrationID = C2DMessaging.getRegistrationId(getApplicationContext());
                
                if (mFirstCallProcessed) {
                	mSendFirstCallRegistrationID = true;
                	processFirstCall();
                }
            }
        };

        // Both receivers are registered in onResume and unregistered in onPause, so broadcasts
        // arrive only while the activity is in the foreground.
        mRegistrationIntentFilter = new IntentFilter();
        mRegistrationIntentFilter.addAction("de.almelor.project.android.CompanyInfo.RegistrationProcessed");
        
        // On a fresh start the handshake runs. A restored instance that already has a
        // configuration only rebuilds theme and tabs through createLayout(true). A restored
        // first-call flag without a configuration is reset so the handshake runs again.
        if (!mFirstCallProcessed)
        	checkProcessFirstCall();
        else {
        	if (mCurrentAppConfiguration != null)
        		createLayout(true);
        	else {
        		mFirstCallProcessed = false;
        		checkProcessFirstCall();
        	}
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Set first, so the onResume after this new intent skips the wake-up handshake restart.
        mPushReceive = true;
    	
    	super.onNewIntent(intent);
        
        // Read Intent Bundle
        int appConfigurationID  = 0;
        Bundle b = intent.getExtras();
        if (b != null) {
        	// getInt returns 0 when "appconfigid" is absent, and only positive IDs are forwarded
        	// below.
        	appConfigurationID = b.getInt("appconfigid");
        }
        
        // Forward the pushed configuration id
        if (appConfigurationID > 0) {
        	// The pushed ID is rebroadcast for whichever receivers listen for
        	// kBroadcastUpdateFromPush; this activity itself does not reload anything here.
        	Intent i = new Intent(kBroadcastUpdateFromPush);
			Bundle pb = new Bundle();
			pb.putInt("AppConfigurationID", appConfigurationID);
			i.putExtras(pb);
			sendBroadcast(i);
        }
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Save current tab
		outState.putInt(kSelectedTab, mTabHost.getCurrentTab());
		
		// Save FirstCallDone
		outState.putBoolean(kFirstCallDone, mFirstCallProcessed);
		
		// The configuration is stored as a Parcelable so a recreated activity can rebuild its tabs
		// without downloading it again.
		outState.putParcelable(kAppConfiguration, mCurrentAppConfiguration);
		
		outState.putParcelable(kSFirstCallItem, sFirstCallItem);
		
		outState.putBoolean(kLoadingWasFinished, loadingWasFinished);
		
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onBackPressed() {
		// Back presses are handled in priority order: hide a shown ad screen that is not
		// animating, then show a hidden tab widget, and only then use the double-press exit check.
		if((mAdScreen != null) && (mAdScreen.isShown()) && (!mAdScreen.isInAnimation()))
		{
			removeAdScreen();
		}
		else if ((mTabHost != null) && (getTabWidget().getVisibility() == View.GONE))
		{
			getTabWidget().setVisibility(View.VISIBLE);
		}
		else if ((mLastBackPressedTimestamp < (System.currentTimeMillis() - 4000)))
		{
			mToast = Toast.makeText(this, getResources().getString(R.string.STR_AskExit), 4000);
			mToast.show();
			mLastBackPressedTimestamp = System.currentTimeMillis();
		}
		else
		{
			if (mToast != null)
			{
				mToast.cancel();
				mToast = null;
			}
			
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onResume() {
		// check first start
		boolean isAwake;
		// isAwake simply captures whether this is not the first resume after onCreate, before
		// mRegularStart is cleared below.
		if (mRegularStart) {
			isAwake = false;
		}
		else {
			isAwake = true;
		}
		
		super.onResume();
		
		// Register internet changes listener
		registerReceiver(mConnectionStateChangeIntentReceiver, mConnectionStateChangeFilter);
		
		// Register C2DM Broadcast Receiver
		registerReceiver(mRegistrationBroadcastReceiver, mRegistrationIntentFilter);
		
		// A return from the background that was not caused by a push resets both flags and reruns
		// the handshake. mBackgroundStart is true only if the earlier load reached setTabBarItems,
		// so the tabs are then compared with the previous ones instead of being rebuilt.
		if (!mRegularStart && isAwake && !mPushReceive) {
			// We have a previous start and an awake from standby
			mFirstCallProcessed = false;
			mConfigurationProcessed = false;
			
			if (!loadingWasFinished)
				mBackgroundStart = false;
			else
				mBackgroundStart = true;
			
			checkProcessFirstCall();
		}
		
		// Later resumes are no regular start
		mRegularStart = false;
		mPushReceive = false;
		
		// The first resume skips the ad check because setTabBarItems runs it at the end of
		// loading; later resumes check it here.
		if (isAwake)
			checkAdScreen();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mConnectionStateChangeIntentReceiver);
		unregisterReceiver(mRegistrationBroadcastReceiver);
		// Preferences are written on every pause, so the latest handshake fields and database
		// version are stored even if the process is ended later.
		savePreferences();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}
	
	public AppConfiguration getCurrentAppConfiguration() {
		return mCurrentAppConfiguration;
	}

	
	//
	// Private Methods
	//
	
	/**
	 * Check and try to re/register C2DM
	 */
	private void checkC2DM() {
        // The stored ID is cleared and a new registration is started with the sender ID from the
        // "gcmSenderId" string resource; the result arrives asynchronously through
        // mRegistrationBroadcastReceiver.
        C2DMessaging.clearRegistrationId(getApplicationContext());
		final String linkedInApiKey = StringResource.getStringValue("gcmSenderId", getApplicationContext());
        C2DMessaging.register(getApplicationContext(), linkedInApiKey);
	}
	
	private void checkProcessFirstCall() {
		// check for GCM Registration ID
		if ((mRegistrationID == null) || (mRegistrationID.length() == 0) || (mRegistrationID.equals("")))
			checkC2DM();
		
		// Online with no request sent yet: start the handshake. If the request was already sent,
		// this check falls through to the branches below.
		if ((PAReachabilityHelper.isConnected(getApplicationContext())) && (!mFirstCallProcessed)) {
			// Perform Hello/FirstCall with Server
			processFirstCall();
		}
		else if ((mFirstCallItem == null) || (mFirstCallItem.getForceClose() || (mFirstCallItem.getAppConfigurationURL() == null))) {
			// Show that the app can't started because no internet connection and a previous first call was made or first call forces a close
			AlertDialog alert = new AlertDialog.Builder(this).create();
		    alert.setMessage(StringResource.getStringValue("STR_InternetConnectionRequired", getApplicationContext()));
		    alert.setButton(StringResource.getStringValue("str_ok", getApplicationContext()), new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		    alert.show();
		}
		else {
			// we process the configuration because no new connection but a previous first call
			if (mStartScreen != null)
				mStartScreen.incrementProgressByValue(10);
			
			processFirstCallResponse(mFirstCallItem);
		}
	}

	private void processFirstCall() {
		// Runs when online and no request has been sent yet, or when resending only the push
		// registration ID.
		if (((PAReachabilityHelper.isConnected(getApplicationContext())) && (!mFirstCallProcessed)) || (mSendFirstCallRegistrationID)) {
			if (mStartScreen != null)
				mStartScreen.incrementProgressByValue(10);
			
			PackageInfo pInfo;
			int currentMinGoVersion = 0;
			int currentProjectVersion = 0;
			try {
				// Both versions stay 0 if the package lookup fails; the project version comes from
				// the "versionSMINGO" string resource, formatted by the same helper.
				pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				currentMinGoVersion = PAHelper.getVersionNumberFormatted(pInfo.versionName);
				
				currentProjectVersion = PAHelper.getVersionNumberFormatted(StringResource.getStringValue("versionSMINGO", getApplicationContext()));
			} catch (PackageManager.NameNotFoundException e) { }
			
			// The device DB ID from the previous response is sent back (0 when there is none); the
			// answer arrives later through onFirstCallProcessed.
			PAFirstCall firstCall = new PAFirstCall(this, 
					StringResource.getStringValue("firstCallURL", getApplicationContext()), 
					StringResource.getStringValue("firstCallAppIdentifier", getApplicationContext()), 
					((mFirstCallItem != null) ? mFirstCallItem.getDeviceDBID(): 0), currentMinGoVersion, currentProjectVersion, mRegistrationID);
			firstCall.setOnFirstCallProcessedListener(this);
			firstCall.firstCallRequest();
			
			// Set right after sending, so repeated checks and connectivity broadcasts do not send
			// a second request while this one is pending.
			mFirstCallProcessed = true;
		}
	}
	
	private void processFirstCallResponse(PAFirstCallItem firstCallItem) {
		// A null response is ignored, and so is a response to a resent registration ID, which only
		// clears the resend flag below.
		if ((firstCallItem != null) && (!mSendFirstCallRegistrationID))
		{
			mFirstCallItem = firstCallItem;
			// The static copy is what onSaveInstanceState stores.
			sFirstCallItem = mFirstCallItem;
			
			// Show Message 
			if (mFirstCallItem.getMessage() != null)
			{
				AlertDialog alert = new AlertDialog.Builder(this).create();
			    alert.setMessage(mFirstCallItem.getMessage());
			    alert.setButton(StringResource.getStringValue("str_ok", getApplicationContext()), new DialogInterface.OnClickListener() {				
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The OK button ends the app only when the response asks for a forced
						// close; otherwise it just dismisses the message.
						if ((mFirstCallItem != null) && (mFirstCallItem.getForceClose()))
							closeApp();
					}
				});
			    alert.show();
			}
			
			// Configuration AppConfiguration if forceClose is false
			if ((!mFirstCallItem.getForceClose()) && (mFirstCallItem.getAppConfigurationURL() != null) && (!mConfigurationProcessed)) {
				if (mStartScreen != null)
					mStartScreen.incrementProgressByValue(10);
				loadCompanyInfoConfiguration();
			}
		}
		else if (mSendFirstCallRegistrationID) {
			this.mSendFirstCallRegistrationID = false;
		}
	}
	
	private void setupInternetConnectionChangeListener() {
		mConnectionStateChangeFilter = new IntentFilter();
		mConnectionStateChangeFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		
		// Connectivity broadcasts start the handshake only if none was sent yet and the device is
		// now connected; see checkInternetConnectionChanged.
		mConnectionStateChangeIntentReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
					checkInternetConnectionChanged();
				}
			}
		};
	}

	private void checkInternetConnectionChanged() {
		// Perform Hello/FirstCall with Server
		if ((!mFirstCallProcessed) && (PAReachabilityHelper.isConnected(getApplicationContext())))
			processFirstCall();
	}

	private void closeApp() {
		
		// Close this app (with saving Prefs)
		savePreferences();
		// Preferences are saved first, so a forced close is remembered; a later offline start then
		// shows the internet-required dialog instead of loading.
		System.exit(0);
	}
	
	@Override
	public void onFirstCallProcessed(PAFirstCallItem firstCallItem) {
		processFirstCallResponse(firstCallItem);
	}
	
	// Load CompanyInfo configuration
	private void loadCompanyInfoConfiguration() {
		// Online, the configuration is parsed from the response URL and also saved to
		// kConfigurationFilename. Offline, the last saved copy is parsed. If no copy can be read,
		// myParser stays null and nothing further happens.
		PABaseXMLParser myParser = null;
		if (PAReachabilityHelper.isConnected(getApplicationContext())) {
			if (mCurrentAppConfiguration != null)
				mPreviousAppConfiguration = mCurrentAppConfiguration;
			
			// Read newest configuration from url and store it
			myParser = new PABaseXMLParser(mFirstCallItem.getAppConfigurationURL(), this);
			myParser.setEnableSaveFile(true);
			myParser.setSaveFileName(kConfigurationFilename);
		}
		else {
			// Read last configuration to be usable
			byte[] fileContent = null;
			try {
				FileInputStream fis = openFileInput(kConfigurationFilename);
				fileContent = PAHelper.readBytes(fis);
				fis.close();
			} catch (Exception e) {
				// A missing or unreadable file is only logged, leaving fileContent null.
				PALogger.LogException(Log.ERROR, "CompanyInfoStartActivity", "Error reading local config file: " + e.getLocalizedMessage(), e);
			}
			
			if (fileContent != null)
				myParser = new PABaseXMLParser(fileContent, this);
		}
		
		if (myParser != null) {
			if (mStartScreen != null)
				mStartScreen.incrementProgressByValue(10);
			
			// A fresh handler is created for each load, so no parsed state carries over from a
			// previous configuration.
			mAppConfigurationHandler = new AppConfigurationXMLHandler();
			
			myParser.setXMLHandler(mAppConfigurationHandler);
			myParser.setOnBaseXMLParserStateChangedListener(new PABaseXMLParser.OnBaseXMLParserStateChangedListener() {
				
				@Override
				public void onBaseXMLParserDidFinish(PABaseXMLParser parser) {
					PALogger.LogMessage(Log.DEBUG, "CompanyInfoStartActivity", "ConfigurationXMLParser DidFinish");
					if (mStartScreen != null)
						mStartScreen.incrementProgressByValue(10);
					
					AppConfigurationXMLHandler myAppConfigurationHandler = (AppConfigurationXMLHandler)parser.getXMLHandler();
					if (myAppConfigurationHandler != null) {
						// Only a configuration that parsed successfully replaces the current one
						// and starts createLayout(false).
						mCurrentAppConfiguration = myAppConfigurationHandler.getCurrentAppConfiguration();
						
						if (mCurrentAppConfiguration != null)
							createLayout(false);
					}
				}
				
				@Override
				public void onBaseXMLParserDidFail(PABaseXMLParser parser) {
					PALogger.LogMessage(Log.DEBUG, "CompanyInfoStartActivity", "ConfigurationXMLParser DidFailed");

					// On failure, tabs are built from whatever mCurrentAppConfiguration already
					// holds. If that is null, setTabBarItems only completes the progress and sets
					// loadingWasFinished.
					setTabBarItems();
				}
			});
			myParser.parse();
			
			// Set whether or not the parse later succeeds, so a failed parse is not retried until
			// onResume clears the flag after a wake-up.
			mConfigurationProcessed = true;
		}		
	}
	
	/**
	 * With resume true (a restored instance), only the theme is reapplied and the tabs are
	 * rebuilt. With false, the language, database and string resource checks run in order, and the
	 * last of them builds the tabs.
	 */
	private void createLayout(boolean resume) {
		// Apply configuration and set Background Gradient
		CompanyInfoApplication.setForceStrings(mCurrentAppConfiguration.getForceStrings());
		CompanyInfoApplication.setAppUserItem(mCurrentAppConfiguration.getMyUserItem());

		if ((mCurrentAppConfiguration != null) && (mCurrentAppConfiguration.getMyAppThemeConfiguration() != null)) {
			
            CompanyInfoApplication.setAppThemeConfiguration(mCurrentAppConfiguration.getMyAppThemeConfiguration());

			// The window background becomes a top-to-bottom gradient between the theme's start and
			// stop colors, replacing the drawable set in onCreate.
			getWindow().setBackgroundDrawable(
				    new GradientDrawable(
				    	   GradientDrawable.Orientation.TOP_BOTTOM,
				    	   new int[] {
	    					mCurrentAppConfiguration.getMyAppThemeConfiguration().getGradientStart(),
	    					mCurrentAppConfiguration.getMyAppThemeConfiguration().getGradientStop()
	    				}
				    )
			    );

		    // The same theme gradient is applied to the custom title bar kept by the application.
		    LayoutHelper.setGradientMainDrawable(CompanyInfoApplication.customTitleBar);
		}
			
		if (!resume) {
			// check Language
			checkForLanguage();

			// Check for ChangedDatabaseVersion
			checkForDatabaseUpdate();
			
			// Load all Strings to decrease latency in strings view
			checkForStringResources();
		}
		else {
			// Set Tab Bar Items
	        setTabBarItems();
		}
	}
	
	private void checkForDatabaseUpdate() 
	{
		// Upgrades only when the configuration's version is higher. Example: stored 3,
		// configuration 5 calls onUpgrade(db, 3, 5), stores 5, saves preferences, deletes cached
		// images and broadcasts kBroadcastDatabaseChanged for each enabled item. An equal or lower
		// version does nothing.
		if ((mCurrentAppConfiguration != null) && (mCurrentAppConfiguration.getDatabaseVersion() > mCurrentDatabaseVersion)) {
			CompanyInfoApplication.companyInfoDBOpenHelper.onUpgrade(CompanyInfoApplication.companyInfoDatabase, mCurrentDatabaseVersion, mCurrentAppConfiguration.getDatabaseVersion());
			mCurrentDatabaseVersion = mCurrentAppConfiguration.getDatabaseVersion();

			// Saved at once, so the same upgrade is not run again on the next start.
			savePreferences();
			
			deleteImages();
			
			// Each enabled item gets its own broadcast carrying the item as a Parcelable, so
			// receivers can reload the data for that item.
			for (AppConfigurationItem newItem : mCurrentAppConfiguration.getTabBarItems())
			{
				if (newItem.getEnabled())
				{
					// Send broadcast to reload data in each application
					Intent i = new Intent(CompanyInfoApplication.kBroadcastDatabaseChanged);
					Bundle b = new Bundle();
					b.putParcelable("AppConfigurationItem", newItem);
					i.putExtras(b);
				
					sendBroadcast(i);
				}
			}
		}
	}

	private void checkForStringResources() 
	{
		// With a non-empty string resource URL, strings are downloaded first. Both the finish and
		// the fail callback build the tabs, so loading always reaches setTabBarItems.
		if ((mCurrentAppConfiguration != null) && (mCurrentAppConfiguration.getMyStringResourceURL() != null) && (!mCurrentAppConfiguration.getMyStringResourceURL().equals(""))) {
			String myStringURL = mCurrentAppConfiguration.getMyStringResourceURL();
			// A positive timestamp of the newest stored string is added to the URL, presumably to
			// request only newer entries; 0 means nothing is stored and the plain URL is used.
			int maxTimestamp = StringResourceItemDBHelper.getMaxStringResourceItemTimestamp();
			if (maxTimestamp > 0)
			{
				myStringURL = PAStringHelper.getUrlWithTimestampAddition(myStringURL, maxTimestamp);
			}
			
			PABaseXMLParser myParser = new PABaseXMLParser(myStringURL, this);
			// String resources are not written to a file, unlike the configuration.
			myParser.setEnableSaveFile(false);
		
			if (myParser != null) {
				StringResourceXMLHandler myStringXMLHandler = new StringResourceXMLHandler();
				
				myParser.setXMLHandler(myStringXMLHandler);
				myParser.setOnBaseXMLParserStateChangedListener(new PABaseXMLParser.OnBaseXMLParserStateChangedListener() {
					
					@Override
					public void onBaseXMLParserDidFinish(PABaseXMLParser parser) {
						PALogger.LogMessage(Log.DEBUG, "CompanyInfoStartActivity", "StringResourceXMLParser DidFinish");
						
						// Set Tab Bar Items
						setTabBarItems();
					}
					
					@Override
					public void onBaseXMLParserDidFail(PABaseXMLParser parser) {
						PALogger.LogMessage(Log.DEBUG, "CompanyInfoStartActivity", "StringResourceXMLParser DidFailed");

						// Set Tab Bar Items
						setTabBarItems();
					}
				});
				myParser.parse();
			}
		}
		else {
			// Set Tab Bar Items
			setTabBarItems();
		}
	}
		
	private void checkForLanguage() {
		// The configured default language replaces the default Locale when the supported list is
		// missing or does not contain the device language, as long as a default language is set.
		// Example: device "fr", supported "de" and "en", default "de" sets Locale "de". Only the
		// Java default Locale changes here.
		if ((mCurrentAppConfiguration != null) && ((((mCurrentAppConfiguration.getMySupportedLanguages() != null) && (!mCurrentAppConfiguration.getMySupportedLanguages().contains(Locale.getDefault().getLanguage()))) || (mCurrentAppConfiguration.getMySupportedLanguages() == null)) && (mCurrentAppConfiguration.getMyDefaultLanguage() != null))) {
			Locale myLocale = new Locale(mCurrentAppConfiguration.getMyDefaultLanguage());
			Locale.setDefault(myLocale);
		}
	}

	private void deleteImages() {
		// Deletes the "images" folder inside the external storage folder named after the app_name
		// string resource.
		File path = new File(Environment.getExternalStorageDirectory(), StringResource.getStringValue("app_name", getApplicationContext()));
		if (path.exists()) {
		    File path1 = new File(path, "images");
		    DeleteRecursive(path1);
		}
	}
	
	void DeleteRecursive(File fileOrDirectory) {
	    // Children are deleted first, because File.delete cannot remove a directory that still has
	    // contents.
	    if (fileOrDirectory.isDirectory())
	        for (File child : fileOrDirectory.listFiles())
	                DeleteRecursive(child);

	    fileOrDirectory.delete();
	}
	
	private void loadPreferences()
	{
		// Read preferences
		SharedPreferences preferences = getSharedPreferences(CompanyInfoApplication.kPREF_FILE, 0);
		// use default if not exists....
		boolean firstCallForceClose = preferences.getBoolean(kFirstCallForceClose, false);
		String firstCallMessage = preferences.getString(kFirstCallMessage, null);
		String firstCallConfigurationURL = preferences.getString(kFirstCallConfigurationURL, null);
		// The default comes from the STR_LoadedDBVersion string resource and has to be numeric
		// text for Integer.parseInt.
		mCurrentDatabaseVersion = preferences.getInt(kDatabaseVersion, Integer.parseInt(StringResource.getStringValue("STR_LoadedDBVersion", getApplicationContext())));
		
    	mFirstCallItem = new PAFirstCallItem();
    	mFirstCallItem.setForceClose(firstCallForceClose);
    	mFirstCallItem.setMessage(firstCallMessage);
    	mFirstCallItem.setAppConfigurationURL(firstCallConfigurationURL);
		
		// Check C2DM registration ID
		checkC2DM();
		mRegistrationID = C2DMessaging.getRegistrationId(this);
	}
	
	private void savePreferences() {
		// Writes the same three handshake fields and database version that loadPreferences reads;
		// commit writes them synchronously.
		if (mFirstCallItem != null) {
			SharedPreferences preferences = getSharedPreferences(CompanyInfoApplication.kPREF_FILE, 0);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean(kFirstCallForceClose, mFirstCallItem.getForceClose());
			editor.putString(kFirstCallMessage, mFirstCallItem.getMessage());
			editor.putString(kFirstCallConfigurationURL, mFirstCallItem.getAppConfigurationURL());
			editor.putInt(kDatabaseVersion, mCurrentDatabaseVersion);
			// Commit the edits!
			editor.commit();
		}
	}
	
	/**
	 * The start screen is laid over the content with addContentView. Its image is looked up by
	 * name for the current orientation and skipped when getIdentifier returns 0. Progress rises by
	 * 10 at each loading step and is set to 100 in setTabBarItems.
	 */
	private void addStartScreen()
	{
		// Fill the whole content area
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
		    LinearLayout.LayoutParams.FILL_PARENT,
		    LinearLayout.LayoutParams.FILL_PARENT, 1.0f);
		// create the startscreen
		mStartScreen = new PAStartScreen(this);
		mStartScreen.setProgressBarEnabled(true);
		
		// set startscreen properties
		// check orientation
		int myResID;
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			myResID = getResources().getIdentifier("ic_screen_startscreen_landscape", "drawable", getPackageName());
			
			if (myResID != 0)
				mStartScreen.setImage(getResources().getDrawable(myResID), true, isXLarge);	
		}
		else {
			myResID = getResources().getIdentifier("ic_screen_startscreen_portrait", "drawable", getPackageName());
			
			if (myResID != 0)
				mStartScreen.setImage(getResources().getDrawable(myResID), false, isXLarge);
		}
		
		mStartScreen.setProgressColor(getResources().getColor(R.color.default_progress_color_startscreen));
		mStartScreen.setBorderColor(getResources().getColor(R.color.default_progress_color_startscreen));
		mStartScreen.setAnimationType(1);
		
		mStartScreen.setOnStartScreenStateChangedListener(new PAStartScreen.OnStartScreenStateChangedListener() {
			
			@Override
			public void onStartScreenWillDisappear() {
			}
			
			@Override
			public void onStartScreenProgressChanged(int oldValue, int newValue) {
			}
			
			@Override
			public void onStartScreenDidDisappear() {
				// Clearing the field after the screen has gone makes every later progress update a
				// no-op.
				mStartScreen = null;
			}
		});
		
		addContentView(mStartScreen, params); 
	}
	
	/**
	 * Inflates one tab indicator with the themed state selector and tints its icon with the tab
	 * bar color; the highlight color is applied later by the tab change listener.
	 */
	private static View createTabView(final Context context, final String text, Drawable imageDrawable) {
		View view = LayoutInflater.from(context).inflate(R.layout.layout_tabs, null);
		LayoutHelper.setStateSelectorTabDrawable(view);
		
		// Tab Image
		PAImageView img = ((PAImageView)view.findViewById(R.id.tabsImage));
		img.setImageDefaultColor(CompanyInfoApplication.getAppThemeConfiguration().getTabBarImageColor());
		img.setImageSelectedColor(CompanyInfoApplication.getAppThemeConfiguration().getTabBarImageColor());
		
		if (imageDrawable != null) {
			// mutate() keeps the tint from spreading to other drawables loaded from the same
			// resource, which share state by default.
			imageDrawable.mutate();
			imageDrawable.setColorFilter(CompanyInfoApplication.getAppThemeConfiguration().getTabBarImageColor(), PorterDuff.Mode.SRC_IN);
		}

		img.setImageDrawable(imageDrawable);
		
		TextView txt = (TextView) view.findViewById(R.id.tabsText);
		txt.setText(text);
		return view;
	}
	
	private void setTabBarItems()
	{
		// Without a configuration no tabs are built, but the start screen progress and
		// loadingWasFinished are still completed below.
		if (mCurrentAppConfiguration != null)
		{
			// The background path compares the previous and the current tab items and touches the
			// tab host only when something differs.
			if (mBackgroundStart) {
				// Apply only changes during start without restarting app
				
				if ((mPreviousAppConfiguration != null) && (mCurrentAppConfiguration.getTabBarItems() != null))
				{
					// addEntries starts with every new item and loses those that stay unchanged;
					// removeEntries collects old items that vanished, were disabled, changed or
					// were newly enabled. The new list is then the old list minus removeEntries
					// plus addEntries.
					List<AppConfigurationItem> addEntries = new ArrayList<AppConfigurationItem>();
					for (AppConfigurationItem itm : mCurrentAppConfiguration.getTabBarItems())
					{
						addEntries.add(itm);
					}
					
					List<AppConfigurationItem> removeEntries = new ArrayList<AppConfigurationItem>();
					for (AppConfigurationItem oldItem : mPreviousAppConfiguration.getTabBarItems())
					{
						boolean itemFound = false;
						boolean itemChanged = false;
						// Example: old {A ts1, B}, new {A ts2, C}. A matches by ID and is newer,
						// so a change broadcast is sent, old A is removed and new A stays to be
						// added. B has no match and is removed. C stays to be added, which gives
						// {A new, C}.
						for (AppConfigurationItem newItem : mCurrentAppConfiguration.getTabBarItems())
						{
							if (newItem.getItemID() == oldItem.getItemID())
							{
								itemFound = true;
								
								if (!newItem.getEnabled())
								{
									removeEntries.add(oldItem);
								}
								else if ((newItem.getEnabled()) && (newItem.getTimestamp() > oldItem.getTimestamp()))
								{
									// Send broadcast to reload data in each application
									Intent i = new Intent(CompanyInfoApplication.kBroadcastAppConfigurationChanged);
									Bundle b = new Bundle();
									b.putParcelable("AppConfigurationItem", newItem);
									i.putExtras(b);
								
									sendBroadcast(i);
									
									itemChanged = true;
								}
								
								// Read as (old disabled and new enabled) or changed; in that case
								// the old entry is replaced by the new one, otherwise the new item
								// is dropped from addEntries so the old entry stays as it is.
								if ((oldItem.getEnabled() != true) && (newItem.getEnabled() == true) || (itemChanged == true))
									removeEntries.add(oldItem);
								else
									addEntries.remove(newItem);
								
								break;
							}
						}
						
						// no entry found => remove
						if (!itemFound)
							removeEntries.add(oldItem);
					}
					
					if (((addEntries != null) && (addEntries.size() > 0)) || (removeEntries.size() > 0))
					{
						// something had to be done for the tab bar items
						List<AppConfigurationItem> arr = new ArrayList<AppConfigurationItem>();
						for (AppConfigurationItem itm : mPreviousAppConfiguration.getTabBarItems())
						{
							arr.add(itm);
						}
						
						if (removeEntries.size() > 0)
						{
							// Remove not longer needed entries
							for (AppConfigurationItem itm : removeEntries)
							{
								arr.remove(itm);
							}
						}
						
						if ((addEntries != null) && (addEntries.size() > 0))
						{
							// Add new entries to queue
							for (AppConfigurationItem itm : addEntries)
							{
								arr.add(itm);
							}
						}
						
						// Now every entry has to be proved for enabled an filled the rest
						if ((arr != null) && (arr.size() > 0))
						{
							for (int i = (arr.size()-1); i >= 0; i--)
							{
								AppConfigurationItem itm = arr.get(i);
								
								if ((itm != null) && (!itm.getEnabled()))
								{
									arr.remove(itm);
									i--;
								}
							}
							
							// Sort array for sort ids
							Collections.sort(arr, new Comparator<AppConfigurationItem>() {
								@Override
								public int compare(AppConfigurationItem i1, AppConfigurationItem i2) {
							        return (int)Math.signum(i1.getSortID() - i2.getSortID());
								}
							});
							
							// Create Tabs
							List<TabItem> tabItems = new ArrayList<TabItem>();
							for (AppConfigurationItem itm : arr)
							{
								// An item gets a tab only when it is enabled and produces an
								// intent; its icon is looked up by image name and left empty when
								// the resource ID is not positive.
								if ((itm.getEnabled()) && (itm.getIntentForContext(this, isXLarge) != null))
								{
									// TabSpec Setup
									TabHost.TabSpec spec = null;

									View tabView;
									int resID = LayoutHelper.getButtonResourceID(this, itm.getImageName());
									if (resID > 0)
										tabView = createTabView(mTabHost.getContext(), itm.getTitle(this), getResources().getDrawable(resID));
									else
										tabView = createTabView(mTabHost.getContext(), itm.getTitle(this), null);
									
									// tag is ID_ followed by the item id
									spec = mTabHost.newTabSpec(("ID_" + String.valueOf(itm.getItemID()))).setIndicator(tabView).setContent(itm.getIntentForContext(this, isXLarge));
									TabItem tabItem = new TabItem();
									tabItem.setSpec(spec);
									tabItems.add(tabItem);
									
									// For one specific package, items of type 22 are registered
									// for navigation interception; only one registration is kept,
									// so the last such item wins.
									if ((getPackageName().equals("de.almelor.project.android.smingo.ebuchen")) && (itm.getType() == 22)) {
										// register navigation interception for this app
										registerAppConfigurationItemForInterceptNavigation(itm, ("ID_" + String.valueOf(itm.getItemID())));
									}
								}
							}
							
							// Finally add tabs to view
							String tabStr = mTabHost.getCurrentTabTag();
							boolean tabStrFound = false;
							
							// Set to first Tab
							mTabHost.setCurrentTab(0);
							mTabHost.clearAllTabs();
							
							// Write Tabs
							for (TabItem tab : tabItems)
							{
								mTabHost.addTab(tab.getSpec());
								
								if ((tabStr != null) && (tab.getSpec().getTag().equals(tabStr)))
								{
									tabStrFound = true;
								}
							}

							// Selecte right tab again
							if (mTabHost.getTabWidget().getTabCount() > 0)
							{
								if (tabStrFound)
									mTabHost.setCurrentTabByTag(tabStr);
								else
									mTabHost.setCurrentTab(0);
							}
						}
					}
				}
				
				// a background start leaves the loading state untouched
				return;
			}
			else {
				// Apply changes during start that the hole process on CompanyInfo startup (without background start)
				if (mCurrentAppConfiguration.getTabBarItems() != null)
				{
					// First sort Tab Bar Items
					
					// Sort array for sort ids
					Collections.sort(mCurrentAppConfiguration.getTabBarItems(), new Comparator<AppConfigurationItem>() {
						@Override
						public int compare(AppConfigurationItem i1, AppConfigurationItem i2) {
							return (int)Math.signum(i1.getSortID() - i2.getSortID());
						}
					});
					
					// Create Tabs
					List<TabItem> tabItems = new ArrayList<TabItem>();
					for (AppConfigurationItem itm : mCurrentAppConfiguration.getTabBarItems())
					{
						if ((itm.getEnabled()) && (itm.getIntentForContext(this, isXLarge) != null))
						{
							// TabSpec Setup
							TabHost.TabSpec spec = null;

							View tabView;
							int resID = LayoutHelper.getButtonResourceID(this, itm.getImageName());
							if (resID > 0)
								tabView = createTabView(mTabHost.getContext(), itm.getTitle(this), getResources().getDrawable(resID));
							else
								tabView = createTabView(mTabHost.getContext(), itm.getTitle(this), null);
							
							// tag is ID_ followed by the item id
							spec = mTabHost.newTabSpec(("ID_" + String.valueOf(itm.getItemID()))).setIndicator(tabView).setContent(itm.getIntentForContext(this, isXLarge));
							TabItem tabItem = new TabItem();
							tabItem.setSpec(spec);
							tabItems.add(tabItem);
							
							if ((getPackageName().equals("de.almelor.project.android.smingo.ebuchen")) && (itm.getType() == 22)) {
								// register navigation interception for this app
								registerAppConfigurationItemForInterceptNavigation(itm, ("ID_" + String.valueOf(itm.getItemID())));
							}
						}
					}
					
					// Finally add tabs to view
					for (TabItem tab : tabItems)
					{
						mTabHost.addTab(tab.getSpec());
					}
				}

				// Selecte right tab again
				if (mTabHost.getTabWidget().getTabCount() > 0)
				{
					// Selects the index restored from the saved state, or 0, but only when at
					// least one tab was added.
					mTabHost.setCurrentTab(myTabtoSelect);
				}
				
				// Check for ad button
				checkAdScreen();
			}
		}
		
		// Setting 100 completes the start screen, whose disappear callback then clears
		// mStartScreen.
		if (mStartScreen != null)
			mStartScreen.setProgressValue(100);
		
		// A later wake-up in onResume reads this flag to choose the background path.
		loadingWasFinished = true;
	}
	
	private void checkAdScreen() {
		// The empty branch is taken when no ad screen exists and there is no configuration, no ad
		// list, an empty ad list, or too little time since the last ad. The pause is taken from
		// the first ad item. Example: 2 pause hours are 7,200,000 ms, so an ad last shown 3 hours
		// ago allows a new one.
		if (((!(mCurrentAppConfiguration != null)) || (!(mCurrentAppConfiguration.getMyAdItemList() != null)) || (!(mCurrentAppConfiguration.getMyAdItemList().size() > 0)) || !(System.currentTimeMillis() - (mCurrentAppConfiguration.getMyAdItemList().get(0).getPauseHours()*60*60*1000) > AdItemDBHelper.getLastAdTimestamp())) && (mAdScreen == null)) {
		} else {
			// The else branch is also reached while an ad screen exists; this check then does
			// nothing, so two ad screens are never stacked.
			if (mAdScreen == null)
			{
				// show ad screen
				addAdScreen();
				
				// save current timestamp
				AdItemDBHelper.upsertAdTimestamp(System.currentTimeMillis());
			}
		}
	}
	
	private void addAdScreen()
	{
		// pick ad item
		final AdItem myAdItem = mCurrentAppConfiguration.getMyAdItemList().get((new Random()).nextInt(mCurrentAppConfiguration.getMyAdItemList().size()));
		
		// Fill the whole content area
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
		    LinearLayout.LayoutParams.FILL_PARENT,
		    LinearLayout.LayoutParams.FILL_PARENT, 1.0f);
		// create the ad screen
		mAdScreen = new AdScreen(this);
		mAdScreen.setId(R.id.ad_image);
		mAdScreen.setBackgroundColor(Color.TRANSPARENT);
		
		// set ad screen properties
		// check orientation
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// The image for the current orientation is set only if the ad item has one; otherwise
			// the overlay has no image.
			if (myAdItem.getAdImageLandscape() != null)
				mAdScreen.setImageURL(myAdItem.getAdImageLandscape(), true, isXLarge);
		}
		else {
			if (myAdItem.getAdImagePortrait() != null)
				mAdScreen.setImageURL(myAdItem.getAdImagePortrait(), false, isXLarge);
		}
		
		mAdScreen.setAnimationOutType(1);
		mAdScreen.setAnimationInType(1);
		mAdScreen.setOnAdScreenStateChangedListener(new AdScreen.OnAdScreenStateChangedListener() {
			
			@Override
			public void onAdScreenWillDisappear() {
				// Clicks are switched off as soon as the hide animation begins, so a tap during it
				// cannot open the ad URL.
				mAdScreen.setOnClickListener(null);
			}
			
			@Override
			public void onAdScreenProgressChanged(int oldValue, int newValue) {
			}
			
			@Override
			public void onAdScreenDidDisappear() {
				// After the hide animation, the overlay is removed from the content view and the
				// field cleared, so a later checkAdScreen can show a new ad.
				deleteAdScreen();
				mAdScreen = null;
			}

			@Override
			public void onCancelButtonPressed() {
				// The cancel button starts the animated hide; the actual removal happens in
				// onAdScreenDidDisappear.
				removeAdScreen();
			}

			@Override
			public void onAdScreenDidAppear() {
				
				// The ad becomes clickable only once fully shown; a click opens the ad URL with
				// ACTION_VIEW and removes the overlay at once, without the hide animation.
				mAdScreen.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	Intent myIntent = new Intent(Intent.ACTION_VIEW);
		            	myIntent.setData(Uri.parse(myAdItem.getAdURL()));
		            	startActivity(myIntent);
		 
		            	deleteAdScreen();
		        		mAdScreen = null;
		            }
		        });
			}
		});
		
		// The overlay is added while GONE and made visible only after its show animation has been
		// started.
		mAdScreen.setVisibility(View.GONE);
		addContentView(mAdScreen, params); 
		
		mAdScreen.showWidthStartScreenHideAnimationType();
		mAdScreen.setVisibility(View.VISIBLE);
	}
	
	private void removeAdScreen() {
		// Starts the animated hide only when an ad screen exists; the listener's did-disappear
		// callback finishes the removal.
		if (mAdScreen != null)
			mAdScreen.hideWidthStartScreenHideAnimationType();
	}
	
	private void deleteAdScreen() {
    	// addContentView placed the overlay as a direct child of android.R.id.content, so it is
    	// found there by identity.
    	ViewGroup rootView = (ViewGroup)findViewById(android.R.id.content);
        for(int i = 0; i < rootView.getChildCount(); i++) {
            if(rootView.getChildAt(i) == mAdScreen) {
                rootView.removeViewAt(i);
            }
        }
	}
	
	/**
	 * Only one item and tab tag can be registered for navigation interception at a time; a new
	 * registration replaces the old one.
	 */
	protected AppConfigurationItem interceptWebNavigationAppConfigurationItem;
	protected int interceptWebNavigationID;
	protected String interceptWebNavigationTabTag;
	public void registerAppConfigurationItemForInterceptNavigation(AppConfigurationItem appConfigurationItem, String tabTag) {
		interceptWebNavigationAppConfigurationItem = appConfigurationItem;
		interceptWebNavigationTabTag = tabTag;
	}
	
	public void unregisterAppConfigurationItemForInterceptNavigation(AppConfigurationItem appConfigurationItem) {
		// The argument is not checked, so any call clears the current registration.
		interceptWebNavigationAppConfigurationItem = null;
		interceptWebNavigationTabTag = null;
	}
	
	public boolean checkInterceptNavigation(String url) {
		// Only a registered type-22 item with a URL can intercept navigation.
		if ((interceptWebNavigationAppConfigurationItem != null) && (interceptWebNavigationAppConfigurationItem.getType() == 22) && (interceptWebNavigationAppConfigurationItem.getURL() != null)) {
			String prefix = interceptWebNavigationAppConfigurationItem.getURL();
			// Each URL is cut to start at "://", which drops the scheme; a registered https URL
			// and a requested http URL with the same host and path prefix then match.
			if (prefix.contains("://"))
				prefix = prefix.substring(prefix.indexOf("://"));
			String checkURL = url;
			if (checkURL.contains("://"))
				checkURL = checkURL.substring(checkURL.indexOf("://"));
			
			if (checkURL.startsWith(prefix)) {
				// On a match the registered tab is selected first, and the URL is then loaded into
				// that tab's activity if it is a PAWebViewActivity.
				getTabHost().setCurrentTabByTag(interceptWebNavigationTabTag);
				if (getCurrentActivity() instanceof PAWebViewActivity) {
					PAWebViewActivity webView = (PAWebViewActivity)getCurrentActivity();
					
					if (webView != null) {
						webView.setURL(url);
						
						return true;
					}
				}
			}
		}
		
		// false means nothing was intercepted, including the case where the tab was selected but
		// its activity was not a PAWebViewActivity.
		return false;
	}
}
