package de.almelor.project.android.CompanyInfo.Settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import de.almelor.lib.android.AlmeLor.Helper.PAHelper;
import de.almelor.lib.android.AlmeLor.Helper.PALogger;
import de.almelor.lib.android.AlmeLor.Helper.PAReachabilityHelper;
import de.almelor.lib.android.AlmeLor.XMLParser.PABaseXMLParser;
import de.almelor.project.android.CompanyInfo.BaseDialogFragment;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;
import de.almelor.project.android.CompanyInfo.Configuration.AppConfigurationItem;
import de.almelor.project.android.CompanyInfo.Helper.LayoutHelper;
import de.almelor.project.android.CompanyInfo.R;
import de.almelor.project.android.CompanyInfo.StringResources.StringResource;

import java.util.List;

/**
 * Dialog fragment that loads a settings description from mSettingURL and builds one row per
 * displayed setting, storing every change in the CompanyInfoApplication.kPREF_FILE preferences as
 * it happens.
 */
public class SettingFragment extends BaseDialogFragment {
	
	// Statics and keys
	public static final String kAppConfigurationID = "AppConfigurationID";
	public static final String kSettingURL = "SettingURL";
	public static final String kTabletType = "TabletType";
	public static final String kXLarge = "XLarge";
	public static final String kEntries = "Entries";
    /**
     * Switch defaults from the XML are compared against this case-insensitively, so "1" means on
     * and any other value means off.
     */
    public static final String kTRUE = "1";
    public static final String kFALSE = "0";
    
    // Configuration setting
    private static final boolean kSHOW_SWITCH = true;
    private static final boolean kSHOW_TEXT = true;
    private static final boolean kSHOW_PASSWORD = true;
    private static final boolean kSHOW_SPINNER = false;
    
    // Setting Types
    private static final String kSWITCH = "Switch";
    private static final String kTEXT = "Text";
    private static final String kPASSWORD = "Password";
    private static final String kSELECT = "Select";
    
    // Preference keys of the auth credentials
    private static String kAuthUsername = "AuthUsername";
    private static String kAuthPassword = "AuthPassword";

	// Configuration and default values
	protected String mSettingURL;
	protected int mAppConfigurationID;
	protected boolean mInitialProcessDone = false;
	ViewGroup mContentView;
	private int myElementCounter;
	/**
	 * Only ever incremented, never reset on refresh, so toggle IDs keep rising across reloads of
	 * this fragment instance: 8000, 8001, and so on.
	 */
	private int myElementContainerID = 8000;
	private boolean myUserChanged = false;
	private boolean myPasswordChanged = false;
	private int myStaticChildCount = -1;
	
    /**
     * A null URL is stored but starts no load, so onCheckRefreshForID does nothing until a URL has
     * been set.
     */
    public void setSettingURL(String URL) {
		mSettingURL = URL;
		if (mSettingURL != null) {
			refreshContent();
		}

	}

	// Overrides
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without arguments the ID stays 0, so onCheckRefreshForID(0) would match this fragment.
		if (getArguments() != null) {
			mAppConfigurationID = getArguments().getInt(kAppConfigurationID);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Layout for the basic view
		mContentView = (ViewGroup) inflater.inflate(R.layout.fragment_setting, container, false);

		// mContentView must be assigned before setSettingURL runs, because loading and layout both
		// look up views inside it.
		if (mContentView != null) {

			// Set Background
			LayoutHelper.setBackgroundPattern(getActivity(), mContentView);
			
			Bundle myBundle = getArguments();
			if (myBundle != null) {
				
				String mySettingURL = myBundle.getString(kSettingURL);
				// Starts the load during view creation; the result is added to the layout when the
				// parser calls back.
				setSettingURL(mySettingURL);
			}
		}

		PAHelper.disableOverscroll(mContentView);

		return mContentView;
	}

	@Override
	public void onNeedsRefresh(Object sender) {
		super.onNeedsRefresh(sender);

		// Check how to refresh and start refresh
		if (sender != null) {
			// Exact class match, so a subclass of AppConfigurationItem does not trigger a reload.
			if (sender.getClass().equals(AppConfigurationItem.class)) {
				setSettingURL(((AppConfigurationItem) sender).getURL());
			}
		}
	}

	@Override
	public void onCheckRefreshForID(int appConfigurationID) {
		super.onCheckRefreshForID(appConfigurationID);

		// Check if we refresh for this id and start refresh
		if (appConfigurationID == mAppConfigurationID) {
			// Reloads from the current URL; this is a no-op while mSettingURL is null.
			setSettingURL(mSettingURL);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Set by the text watchers when the auth username or password differs from the value shown
		// at layout time.
		if (myUserChanged || myPasswordChanged) {

			// Restart the app from its launch intent
			Intent intent = getActivity().getApplicationContext().getPackageManager()
					.getLaunchIntentForPackage(getActivity().getApplicationContext().getPackageName());
			// NEW_TASK is needed because the intent is started from the application context's
			// launch intent; CLEAR_TOP drops activities above the launched one.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("DatabaseVersion", 0);
			startActivity(intent);

		}
	}

	/**
	 * Each call creates a fresh parser and handler, so every refresh fetches and parses the whole
	 * settings document again.
	 */
	private void loadConfiguration() {

		// Create the Parser Class
		PABaseXMLParser xmlParser = new PABaseXMLParser(mSettingURL,getActivity());
		xmlParser.setConnectionType(0);
		SettingXMLHandler xmlHandler = new SettingXMLHandler();
		xmlParser.setXMLHandler(xmlHandler);

		// Check connection and display layout
		checkConnectionLayout();

		// Set Events
		xmlParser.setOnBaseXMLParserStateChangedListener(new PABaseXMLParser.OnBaseXMLParserStateChangedListener() {

			@Override
			public void onBaseXMLParserDidFinish(PABaseXMLParser sender) {

				SettingXMLHandler xmlHandler = (SettingXMLHandler) sender.getXMLHandler();
				
				// A missing handler means nothing was parsed, so the progress view is left as it
				// is.
				if (xmlHandler == null) {
					return;
				}

				// The response can arrive after the fragment stopped being active; building views
				// then is skipped.
				if (!mIsActive) {
					// We are not active, ignore this event
					return;
				}

				// Get Attributes, to fill the list
				List<SettingSectionItem> mySettingSectionList = xmlHandler.getMySettingSectionItemList();

				// Get all relevant Controls
				ProgressBar mProgressBar = (ProgressBar) mContentView.findViewById(R.id.setting_listProgress);
				// Once this callback completes, mInitialProcessDone is set, and
				// checkConnectionLayout leaves the progress and no-connection views alone on later
				// refreshes.
				TextView mNoInternetConnectionTextView = (TextView) mContentView.findViewById(R.id.setting_listNoConnectionText);

				// Call Layout Method
				createLayout(mySettingSectionList);

				// initial process is done
				mInitialProcessDone = true;

				// Only hide Views, if they are not null
				if (mProgressBar != null) {
					mProgressBar.setVisibility(View.GONE);
				}

				if (mNoInternetConnectionTextView != null) {
					mNoInternetConnectionTextView.setVisibility(View.GONE);
				}

			}

			@Override
			public void onBaseXMLParserDidFail(PABaseXMLParser sender) {
				PALogger.LogMessage(Log.DEBUG, "PortalActivity", "PortalXMLParser didFail");
				ProgressBar mProgressBar = (ProgressBar) mContentView.findViewById(R.id.setting_listProgress);
				if (mIsActive && mProgressBar != null) {
					mProgressBar.setVisibility(View.GONE);
				}
			}
		});

		// Let's fetch data
		xmlParser.parse();

	}
	
	/**
	 * Appends a hidden title and separator per section, then one horizontal row per setting; the
	 * title and separator are shown only if the section displayed at least one element.
	 */
	private void createLayout(List<SettingSectionItem> mySettingSectionList) {

		final LinearLayout settingLayout = (LinearLayout) mContentView.findViewById(R.id.settingLayout);

		final LinearLayout.LayoutParams myElementParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		myElementParams.setMargins(PAHelper.convertToDip(8.0, getResources()), 0,
				PAHelper.convertToDip(8.0, getResources()), 0);

		// Returns before adding anything, so a missing container or an inactive fragment leaves
		// the layout unchanged.
		if (settingLayout == null || !mIsActive) {
			// Error, so return
			return;
		}

		// Drop the rows of an earlier load, keeping the children from the layout file
		if (myStaticChildCount < 0) {
			myStaticChildCount = settingLayout.getChildCount();
		}
		settingLayout.removeViews(myStaticChildCount, settingLayout.getChildCount() - myStaticChildCount);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.setMargins(PAHelper.dpToPx(5, getActivity()), PAHelper.dpToPx(5, getActivity()),
				PAHelper.dpToPx(5, getActivity()), PAHelper.dpToPx(5, getActivity()));

		LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				PAHelper.dpToPx(1, getActivity()));

		// myElementCounter counts only displayed elements of the current section, so it is reset
		// here.
		for (SettingSectionItem mItem : mySettingSectionList) {

			// Reset counter
			myElementCounter = 0;
			
			// Initialize empty objects
			TextView mySettingLabel = new TextView(getActivity());
			View mySettingLine = new View(getActivity());
			
			// Only draw settings, when there are actually some
			if (mItem.getMySettingItemList().size() > 0) {

				// Create a Textfield to display the current Setting Category.
				mySettingLabel = new TextView(getActivity());
				mySettingLabel.setText(StringResource.getStringValue(mItem.getTitle(), getActivity()));
				mySettingLabel.setTextAppearance(getActivity(), R.style.boldText);
				// Stays hidden unless this section displays at least one element, so sections with
				// only Select or unknown types show no empty header.
				mySettingLabel.setVisibility(View.GONE);
				settingLayout.addView(mySettingLabel, params);

				// Draw a line to seperate the Elements from each other.
				mySettingLine = new View(getActivity());
				mySettingLine.setBackgroundColor(Color.BLACK);
				mySettingLine.setVisibility(View.GONE);
				settingLayout.addView(mySettingLine, lineParams);

				// Draw all Elements from the specified Category
				if (mItem.getMySettingItemList() != null) {
					for (final SettingItem mySettingItem : mItem.getMySettingItemList()) {

						// Every setting gets a row, even types that add no children; such rows
						// stay empty.
						LinearLayout itemLayout = new LinearLayout(getActivity());
						itemLayout.setOrientation(LinearLayout.HORIZONTAL);

						itemLayout.setGravity(Gravity.CENTER_VERTICAL);

						// Add Layout for elements with type Switch
						if (mySettingItem.getType().equals(kSWITCH) && (kSHOW_SWITCH)) {

							// Increase Counter by one for every displayed Element
							myElementCounter++;

							// Define Layout for the leftside of the Switch
							LinearLayout myText = new LinearLayout(getActivity());
							myText.setOrientation(LinearLayout.VERTICAL);

							TextView lbl = new TextView(getActivity());
							lbl.setText(StringResource.getStringValue(mySettingItem.getTitle(), getActivity()));
							myText.addView(lbl);

							TextView myDescription = new TextView(getActivity());
							myDescription.setText(StringResource.getStringValue(mySettingItem.getDescription(), getActivity()));
							myDescription.setTextAppearance(getActivity(), R.style.titleSubText);
							myText.addView(myDescription);

							// Add Label Layout to Item Layout
							itemLayout.addView(myText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
									1.0f));

							// Get the current Setting
							boolean enablePush = false;
							SharedPreferences preferences = this.getActivity().getSharedPreferences(CompanyInfoApplication.kPREF_FILE,
									Context.MODE_PRIVATE);

							// The stored boolean wins; only when the key has never been stored
							// does the XML value decide, e.g. value "1" gives checked and "0" or
							// none gives unchecked.
							enablePush = preferences.getBoolean(mySettingItem.getKey(), kTRUE.equalsIgnoreCase(mySettingItem.getValue()));

							// Initialize Switch Element
							final ToggleButton myToggleButton = new ToggleButton(getActivity());
							myToggleButton.setTextOn(StringResource.getStringValue("STR_On", getActivity()));
							myToggleButton.setTextOff(StringResource.getStringValue("STR_Off", getActivity()));

							// Set checked state
							if (!enablePush) {
								myToggleButton.setChecked(false);
							} else {
								myToggleButton.setChecked(true);
							}

							// Add every Switch the unique ID
							myToggleButton.setId(myElementContainerID);
							
							// Check if the switched was toggled
							myToggleButton.setOnClickListener(new View.OnClickListener() {
								// Writes the new state under the setting's key in the same
								// preference file the default is read from, so the next layout
								// shows it.
								public void onClick(View v) {
									SharedPreferences mySharedPrefs = getActivity().getSharedPreferences(
											CompanyInfoApplication.kPREF_FILE, Context.MODE_PRIVATE);
									SharedPreferences.Editor myEditor = mySharedPrefs.edit();
									if (myToggleButton.isChecked()) {
										myEditor.putBoolean(mySettingItem.getKey(), true);
									} else {
										myEditor.putBoolean(mySettingItem.getKey(), false);
									}
									// commit writes synchronously, so the value is on disk before
									// onClick returns.
									myEditor.commit();
								}
							});

							// Add Switch to Item Layout
							itemLayout.addView(myToggleButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT, 0.0f));
							
							// Also incremented for Text and Password rows, so toggle IDs are not
							// consecutive when other types sit between switches.
							myElementContainerID++;

						} // Add Layout for elements with type Text
						else if (mySettingItem.getType().equals(kTEXT) && (kSHOW_TEXT)) {
							
							// Increase Counter by one for every displayed Element
							myElementCounter++;
							
							// Define Layout for the leftside of the EditText
							LinearLayout myText = new LinearLayout(getActivity());
							myText.setOrientation(LinearLayout.VERTICAL);

							TextView lbl = new TextView(getActivity());
							lbl.setTextSize(17);
							lbl.setText(StringResource.getStringValue(mySettingItem.getTitle(), getActivity()));
							myText.addView(lbl);

							
							// Add the description if there is one specified
							if (mySettingItem.getDescription() != null && !mySettingItem.getDescription().equals("")) {
								// Add a subtext to the header in grey
								TextView myDescription = new TextView(getActivity());
								myDescription.setText(StringResource.getStringValue(mySettingItem.getDescription(), getActivity()));
								myDescription.setTextAppearance(getActivity(), R.style.titleSubText);
								myText.addView(myDescription);
							} else {
								// Without a description, the label gets 5px of bottom padding.
								lbl.setPadding(0, 0, 0, 5);
							}
							
							// Add Label Layout to Item Layout
							itemLayout.addView(myText, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 3.0f));
							
							// Get Value
							final String myValue = SettingsHelper.getValue(mySettingItem.getKey(), getActivity());
							
							// Initialize EditText
							EditText myEditText = new EditText(getActivity());
							
							// getValue returns "" for a key never stored, so the hint appears in
							// that case.
							if (myValue != null && !myValue.equals("")) {
								myEditText.setText(myValue);				
							} else {
								myEditText.setHint(StringResource.getStringValue("STR_Username", getActivity()));
							}
							
							// Set OnChange Listener, so that values are stored directly when changed.
							myEditText.addTextChangedListener(new TextWatcher() {

								@Override
								public void onTextChanged(CharSequence s, int start, int before, int count) {
								}

								@Override
								public void beforeTextChanged(CharSequence s, int start, int count, int after) {
								}

								@Override
								public void afterTextChanged(Editable s) {
									
									// Stores on every keystroke, not only when editing ends.
									SettingsHelper.setValue(mySettingItem.getKey(), s.toString(), getActivity());

									// myValue is the value read at layout time, so typing the
									// original text back clears the flag again.
									if ((mySettingItem.getKey().equals(kAuthUsername)) && (!myValue.equals(s.toString()))) {

										myUserChanged = true;

									} else if (mySettingItem.getKey().equals(kAuthUsername)) {

										myUserChanged = false;

									}

								}
							});

							// Add EditText Layout to Item Layout
							itemLayout.addView(myEditText, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 4.0f));
							
							myElementContainerID++;
						}
						// Add Layout for elements with type Password
						else if (mySettingItem.getType().equals(kPASSWORD) && (kSHOW_PASSWORD)) {
							
							// Increase Counter by one for every displayed Element
							myElementCounter++;
							
							// Define Layout for the leftside of the EditText
							LinearLayout myText = new LinearLayout(getActivity());
							myText.setOrientation(LinearLayout.VERTICAL);

							TextView lbl = new TextView(getActivity());
							lbl.setTextSize(17);
							lbl.setText(StringResource.getStringValue(mySettingItem.getTitle(), getActivity()));
							myText.addView(lbl);

							
							// Add the description if there is one specified
							if (mySettingItem.getDescription() != null && !mySettingItem.getDescription().equals("")) {
								// Add a subtext to the header in grey
								TextView myDescription = new TextView(getActivity());
								myDescription.setText(StringResource.getStringValue(mySettingItem.getDescription(), getActivity()));
								myDescription.setTextAppearance(getActivity(), R.style.titleSubText);
								myText.addView(myDescription);
							} else {
								lbl.setPadding(0, 0, 0, 5);
							}
							
							// Add Label Layout to Item Layout
							itemLayout.addView(myText, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 3.0f));
							
							// Get Password Value
							final String myValue = SettingsHelper.getCryptedValue(mySettingItem.getKey(), getActivity());
							
							// Initialize Password EditText Field
							EditText myPasswordEditText = new EditText(getActivity());
							// The password variation needs the text class bit to mask the input.
							myPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);	
							
							// getCryptedValue yields "" for a missing or undecryptable value, so
							// the hint appears then.
							if (myValue != null && !myValue.equals("")) {
								myPasswordEditText.setText(myValue);				
							} else {
								myPasswordEditText.setHint(StringResource.getStringValue("STR_Password", getActivity()));
							}
							
							// Set OnChange Listener, so that values are stored encrypted directly when changed.
							myPasswordEditText.addTextChangedListener(new TextWatcher() {

								@Override
								public void onTextChanged(CharSequence s, int start, int before, int count) {
								}

								@Override
								public void beforeTextChanged(CharSequence s, int start, int count, int after) {
								}

								@Override
								public void afterTextChanged(Editable s) {
									
									// Every change is encrypted and stored at once; if encryption
									// fails, "" is stored in place of the old value.
									SettingsHelper.setCryptedValue(mySettingItem.getKey(), s.toString(), getActivity());

									// Compare the plain values, the stored one is decrypted
									if ((mySettingItem.getKey().equals(kAuthPassword)) && (!myValue.equals(s.toString()))) {

										myPasswordChanged = true;

									} else if (mySettingItem.getKey().equals(kAuthPassword)) {

										myPasswordChanged = false;

									}

								}
							});

							// Add EditText Layout to Item Layout
							itemLayout.addView(myPasswordEditText, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 4.0f));
							
							myElementContainerID++;
						}
						// Elements with type Select are not displayed
						else if (mySettingItem.getType().equals(kSELECT) && (kSHOW_SPINNER)) {
						}
						
						// We always add the view to the layout, we decide only now if, we have an empty shell
						settingLayout.addView(itemLayout, params);
					}
				}
				
				// Set the visibility of the elements on visible, if we have elements inside.
				// This prevents, that there are empty Views left behind
				if (myElementCounter > 0){
					// Only sections with displayed elements show their title and separator line.
					mySettingLabel.setVisibility(View.VISIBLE);
					mySettingLine.setVisibility(View.VISIBLE);
				}
				
			}
		}
	}
	
	/**
	 * Key and display value pair; toString returns the value, so a widget that labels items by
	 * toString shows the value, not the key.
	 */
	private class SpinnerItem {

		String myKey;
		String myValue;

		public SpinnerItem(String Key, String Value) {
			myKey = Key;
			myValue = Value;
		}

		public String getMyKey() {
			return myKey;
		}

		public String getMyValue() {
			return myValue;
		}

		public String toString() {
			return getMyValue();
		}
	}

	protected void refreshContent() {
		loadConfiguration();
	}

	/**
	 * Only acts before the first successful load: with a connection it shows the progress bar,
	 * without one the no-connection text.
	 */
	private void checkConnectionLayout() {

		// Only change layout, when initial process is not done yet
		if (!mInitialProcessDone) {

			// Get all relevant Controls
			ProgressBar mProgressBar = (ProgressBar) mContentView.findViewById(R.id.setting_listProgress);
			TextView mNoInternetConnectionTextView = (TextView) mContentView.findViewById(R.id.setting_listNoConnectionText);

			// Check connection
			if (PAReachabilityHelper.isConnected(getActivity().getApplicationContext())) {
				// Show Progressbar
				if (mProgressBar != null) {
					mProgressBar.setVisibility(View.VISIBLE);
				}
				// Hide no Connection Textview
				if (mNoInternetConnectionTextView != null) {
					mNoInternetConnectionTextView.setVisibility(View.GONE);
				}
			} else {
				// No connection
				// Hide Progressbar
				if (mProgressBar != null) {
					mProgressBar.setVisibility(View.GONE);
				}
				// Show no Connection Textview
				if (mNoInternetConnectionTextView != null) {
					mNoInternetConnectionTextView.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
