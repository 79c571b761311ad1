/*
 * Shows one location's details: an address block with an optional image column, contact buttons, a
 * description and a map with a route button. It works either inside its own dialog or embedded in
 * an activity, and getDialog() picks which layout and add-contact button to use. The location
 * comes from the fragment arguments, directly or through an event item, or from the database after
 * an optional XML refresh when only a locations URL is given. mLocationItem and mContentView are
 * shared by every builder: refreshLayout appends the sections and resetContent clears them before
 * a rebuild. A confirmation dialog can also write the location into the device contacts.
 */
package de.almelor.project.android.CompanyInfo.Locations;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.MarkerOptions;

import de.almelor.lib.android.AlmeLor.Helper.PAHelper;
import de.almelor.lib.android.AlmeLor.Helper.PALogger;
import de.almelor.lib.android.AlmeLor.Helper.PAReachabilityHelper;
import de.almelor.lib.android.AlmeLor.ImageLoader.PAImageLoader;
import de.almelor.lib.android.AlmeLor.ImageLoader.PAImageQueueItem;
import de.almelor.lib.android.AlmeLor.Location.PAMapFragment;
import de.almelor.lib.android.AlmeLor.XMLParser.PABaseXMLParser;
import de.almelor.lib.android.AlmeLor.XMLParser.PABaseXMLParser.OnBaseXMLParserStateChangedListener;
import de.almelor.project.android.CompanyInfo.BaseDialogFragment;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;
import de.almelor.project.android.CompanyInfo.Configuration.AppConfigurationItem;
import de.almelor.project.android.CompanyInfo.Database.LocationItem;
import de.almelor.project.android.CompanyInfo.Database.LocationItemDBHelper;
import de.almelor.project.android.CompanyInfo.Database.LocationsXMLHandler;
import de.almelor.project.android.CompanyInfo.Events.EventItem;
import de.almelor.project.android.CompanyInfo.Helper.LayoutHelper;
import de.almelor.project.android.CompanyInfo.R;
import de.almelor.project.android.CompanyInfo.StringResources.StringResource;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * In dialog mode the add-contact button comes from the dialog layout. In embedded mode a new
 * button is placed into the application-wide custom title bar whenever the fragment is shown, and
 * it is taken out again when the fragment is hidden.
 */
public class LocationDetailsDialogFragment extends BaseDialogFragment {
	/**
	 * Keys of the arguments Bundle. Most are read in onCreate, but kLocationsURL is read only in
	 * onCreateView, and only when no location item could be resolved there.
	 */
	public static final String kLocationItem = "LocationItem";
	public static final String kLocationsURL = "LocationsURL";
	public static final String kXMLTimestamp = "XMLTimestamp";
	public static final String kEventItem = "EventItem";
	public static final String kAppConfigurationID = "AppConfigurationID";
	public static final String kLocationType = "LocationType";
	
	/**
	 * Root view of the inflated layout; every content builder and resetContent look up their
	 * containers inside it, so it must be set before refreshLayout runs.
	 */
	protected ViewGroup mContentView;
    protected RelativeLayout mDialogTitle;
	/**
	 * Timestamp of the locations XML handed in through the arguments; setLocationsURL compares it
	 * with the newest timestamp stored in the database to decide whether to parse again.
	 */
	protected int mXMLTimestamp;
	protected String mLocationsURL;
	protected boolean mURLChanged;
	/**
	 * Created lazily by getImageLoader and reused for every image queued from this fragment.
	 */
	protected PAImageLoader mImageLoader;
	protected EventItem mEventItem;
	protected LocationItem mLocationItem;
	protected int mAppConfigurationID;
	/**
	 * Location type from the arguments. It is the filter for the database query in
	 * LoadLocationItemsTask, and loadLocationItem does anything only when it equals 1.
	 */
	protected int mLocationType;
	
	/**
	 * Replaced by a new map fragment on every createMapContent call; showMarker reads whichever
	 * one is current.
	 */
	protected PAMapFragment mMapFragment;
	/**
	 * Built in onCreateView by createAddContactDialog; requestAddContact only shows it, so until
	 * then a tap on the add-contact button does nothing.
	 */
	protected Dialog mAddContactDialog;
	protected ImageButton mBtnAddContact;
	
	/**
	 * An event item in the arguments takes precedence: its getLocation() becomes mLocationItem and
	 * any kLocationItem argument is ignored. Without arguments every field keeps its default, so
	 * onCreateView later shows an empty layout.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Applied here in onCreate, before the dialog is created; a style set later would not
	    // reach the dialog.
	    setStyle(STYLE_NO_TITLE, R.style.Theme_Light_Custom_Dialog);
	    Bundle args = getArguments();
	    if (args != null) {
	    	mEventItem = args.getParcelable(kEventItem);
	    	if (mEventItem != null) {
	    		mLocationItem = mEventItem.getLocation();
	    	} else {
	    		mLocationItem = args.getParcelable(kLocationItem);
	    	}
	    	mAppConfigurationID = args.getInt(kAppConfigurationID);
	    	mXMLTimestamp = args.getInt(kXMLTimestamp);
	    	mLocationType = args.getInt(kLocationType);
	    }
	}
	
	/**
	 * Inflates one of two layouts depending on whether a dialog exists, wires the add-contact
	 * button and builds the confirmation dialog. It then fills the content right away when a
	 * location is known, or hands the URL from the arguments to setLocationsURL, which fills it
	 * later.
	 */
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	if (getDialog() != null) {
    		// In dialog mode the title is set to the app name here, and the gradient is applied to
    		// the layout's own title bar when it has one.
    		getDialog().setTitle(StringResource.getStringValue("app_name", getActivity().getApplicationContext()));
    		mContentView = (ViewGroup) inflater.inflate(R.layout.dialog_locationdetails, container, false);
    		mDialogTitle = (RelativeLayout) mContentView.findViewById(R.id.dialog_locationdetails_title);
    		if (mDialogTitle != null) {
    			LayoutHelper.setGradientMainDrawable(mDialogTitle);
    		}
    	   	
    		mBtnAddContact = (ImageButton)mContentView.findViewById(R.id.locationdetails_addcontact);
    		
        	ViewGroup customTitle = CompanyInfoApplication.customTitleBar;
        	// The button icon is tinted only when the shared custom title bar exists, so the icon
        	// matches the title's text colour even though the button sits in the dialog layout.
        	if (customTitle != null && mBtnAddContact != null) {
        		
				Drawable myDrawable = getActivity().getResources().getDrawable(R.drawable.default_addcontact);
				// mutate() gives this drawable its own state, so the colour filter does not also
				// tint other users of the same drawable resource.
				myDrawable.mutate();
				myDrawable.setColorFilter(((TextView)customTitle.findViewById(R.id.customtitle_appname)).getCurrentTextColor(), Mode.SRC_IN);
        		// setBackground only exists from API 16; older versions need the deprecated
        		// setBackgroundDrawable, which is why NewApi lint is suppressed above.
        		if(Build.VERSION.SDK_INT < 16)
        			mBtnAddContact.setBackgroundDrawable(myDrawable);
        		else
        			mBtnAddContact.setBackground(myDrawable);
        	}
    	} else {
    		mContentView = (ViewGroup) inflater.inflate(R.layout.fragment_locationdetails, container, false);
    		// Without a dialog the button lives in the shared title bar; addContactButton creates
    		// it and stores it in mBtnAddContact for the listener code below.
    		addContactButton();
    	}
        
        LayoutHelper.setGradientBackDrawable(mContentView);
        LayoutHelper.setBackgroundPattern(getActivity(), mContentView);
    
        // disable overscrolling on the details view
        ScrollView scroll = (ScrollView)mContentView.findViewById(R.id.locationdetails_scrollView);
    	if (scroll != null) {
    		PAHelper.disableOverscroll(scroll);
    	}
    	
    	if (mBtnAddContact != null) {
    		mBtnAddContact.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					requestAddContact();
				}
			});
    	}
    	
    	// Built before any content, so the add-contact button works as soon as the view is
    	// returned, even while the location is still loading.
    	createAddContactDialog();
    	// When mLocationItem is null, any event item in the arguments was already read in onCreate
    	// without giving a location. The URL path below is then the only way content gets built,
    	// through the background load that loadLocationItem starts.
    	if (mLocationItem != null) {
    		refreshLayout();
    	} else {
		    Bundle args = getArguments();
		    if (args != null) {
		    	mEventItem = args.getParcelable(kEventItem);
		    	if (mEventItem != null) {
		    		mLocationItem = mEventItem.getLocation();
		    	}
		    	setLocationsURL(args.getString(kLocationsURL));
		    }
    	}
	    return mContentView;
	}

	/**
	 * Each call creates and attaches a fresh title bar button; onHide removes the current one so
	 * that other screens sharing the title bar do not show it.
	 */
	@Override
	public void onShow() {
		super.onShow();
		addContactButton();
	}
	
	@Override
	public void onHide() {
		super.onHide();
		removeContactButton();
	}
	
	/**
	 * Only an AppConfigurationItem triggers a refresh. A URL-driven screen reloads through the
	 * configuration's URL. A screen showing a known location re-reads that same location ID from
	 * the database and rebuilds from it, clearing first because every builder appends views.
	 */
	@Override
	public void onNeedsRefresh(Object obj) {
		super.onNeedsRefresh(obj);
		if (obj != null && obj.getClass().equals(AppConfigurationItem.class)) {
	    	if( mLocationsURL != null) {
	        	setLocationsURL(((AppConfigurationItem)obj).getURL());
	    	} else if (mLocationItem != null) {
	    		int id = mLocationItem.getLocationID();
	    		mLocationItem = LocationItemDBHelper.getLocationItemByID(id);
	    		resetContent();
	    		refreshLayout();
	    	}
		}
	}

	/**
	 * Kept as an overridable accessor so that setLocationsURL can be given a different timestamp
	 * source.
	 */
	protected int getXMLTimestamp() {
		return mXMLTimestamp;
	}	
	
	protected void setXMLTimestamp(int xmlTimestamp) {
		if(mXMLTimestamp != xmlTimestamp) {
			mXMLTimestamp = xmlTimestamp;
		}
	}

	/**
	 * Sets the locations URL and parses the locations XML if newer data is available,
	 * otherwise loads the location from the database
	 * @param locationsURL
	 */
	protected void setLocationsURL(String locationsURL) {
		// Records the URL and marks it as changed. The timestamp check below runs on every call,
		// whether or not the URL changed.
		if(mLocationsURL != locationsURL) {
			mLocationsURL = locationsURL;
			mURLChanged = true;
		}
		
		// The XML is parsed only when its timestamp is newer than the newest stored location. For
		// example, 1200 against a stored maximum of 1100 parses, while 1100 against 1100 loads
		// straight from the database.
		if (getXMLTimestamp() > getMaxTimestamp()) {
			// only parse the xml file if we are connected to the internet
			if(PAReachabilityHelper.isConnected(getActivity().getApplicationContext()))
			{
				PABaseXMLParser parser = new PABaseXMLParser(mLocationsURL, getActivity());
				parser.setConnectionType(0);
				LocationsXMLHandler loationsXMLHandler = new LocationsXMLHandler();
				// The handler receives the current maximum stored timestamp as its configuration
				// timestamp before parsing starts.
				loationsXMLHandler.setConfigurationTimestamp(getMaxTimestamp());
				parser.setXMLHandler(loationsXMLHandler);
				parser.setOnBaseXMLParserStateChangedListener(new OnBaseXMLParserStateChangedListener() {
					
					// Success and failure both end in loadLocationItem, so the screen is filled
					// from whatever the database holds after the attempt.
					@Override
					public void onBaseXMLParserDidFinish(PABaseXMLParser instance) {
						PALogger.LogMessage(Log.DEBUG, "CompanyInfoStartActivity", "LocationsXMLParser didFinish");
						loadLocationItem();
					}
					
					@Override
					public void onBaseXMLParserDidFail(PABaseXMLParser instance) {
						PALogger.LogMessage(Log.DEBUG, "CompanyInfoStartActivity", "LocationsXMLParser didFail");
						loadLocationItem();
					}
				});
				parser.parse();
			}
		} else {
			loadLocationItem();
		}
		
	}
	
	/**
	 * Images are saved to the filesystem only when no event item is shown. The listener puts each
	 * finished bitmap into the image view that was stored as the queue item's container.
	 */
	private PAImageLoader getImageLoader() {
	    if (mImageLoader == null) {
	    	mImageLoader = new PAImageLoader(getActivity());
	    	mImageLoader.setSaveImagesToFilesystem(mEventItem == null);
	    	mImageLoader.setOnImageLoaderListener(new PAImageLoader.OnImageLoaderListener() {
				
				@Override
				public void didFinishLoadingFromQueue(Bitmap aBitmap,
						PAImageQueueItem aQueueItem) {
					// Any queue item whose position is not 1 has its bitmap cached on
					// mLocationItem. createAddressContent then reuses it instead of queuing again,
					// and createContactEntry attaches it as the contact photo.
					if(aBitmap != null && aQueueItem.getImageContainer() != null) {
						if(aQueueItem.getPosition() != 1) {
							mLocationItem.setBitmap(aBitmap);
						}
						ImageView imgView = (ImageView)aQueueItem.getImageContainer();
						if (imgView != null) {
							imgView.setImageBitmap(aBitmap);
						}
					}
				}
			});
	    }
	    return mImageLoader;
	}	
	
	/**
	 * Creates a new button on each call, tinted with the title text colour, and appends it to the
	 * title bar's button container. It does nothing when the custom title bar is absent.
	 */
	@SuppressLint("NewApi")
	protected void addContactButton() {
		ViewGroup customTitle = CompanyInfoApplication.customTitleBar;
		if (customTitle != null) {
			Drawable myDrawable = getActivity().getResources().getDrawable(R.drawable.default_addcontact);
			myDrawable.mutate();
			myDrawable.setColorFilter(((TextView)customTitle.findViewById(R.id.customtitle_appname)).getCurrentTextColor(), Mode.SRC_IN);

			mBtnAddContact = new ImageButton(getActivity());
			if(Build.VERSION.SDK_INT < 16)
				mBtnAddContact.setBackgroundDrawable(myDrawable);
			else
				mBtnAddContact.setBackground(myDrawable);
			mBtnAddContact.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					requestAddContact();
				}
			});
			
    		// When the container cannot be found, the button is created and wired but never shown.
    		ViewGroup btnContainer = (ViewGroup)customTitle.findViewById(R.id.customtitle_buttoncontainer);
    		if (btnContainer != null) {
    			btnContainer.addView(mBtnAddContact);
    		}
		}
	}
	
	/**
	 * The parent check makes the call a no-op when the button was never attached or has already
	 * been removed.
	 */
	protected void removeContactButton() {
		if (mBtnAddContact != null && mBtnAddContact.getParent() != null) {
			((ViewGroup)mBtnAddContact.getParent()).removeView(mBtnAddContact);
		}
	}	
	
	/**
	 * Newest timestamp among stored location items; setLocationsURL uses it both as the comparison
	 * value and as the baseline for the XML handler.
	 */
	private int getMaxTimestamp() {		
		return LocationItemDBHelper.getMaxLocationItemTimestamp();
	}

	/**
	 * Loads the location on a background thread and applies it on the UI thread, so the database
	 * query never blocks the UI.
	 */
	private class LoadLocationItemsTask extends AsyncTask<Void, LocationItem, LocationItem> {

		/**
		 * Only the first item of the type's list is used. An empty list makes get(0) throw; the
		 * catch logs it and returns null, just as for a null list.
		 */
		@Override
		protected LocationItem doInBackground(Void... params) {
			LocationItem item = null;
			try {
				List<LocationItem> lst = LocationItemDBHelper.getLocationItems(mLocationType);
				if (lst != null) {
					item = lst.get(0);
				}
				
			} catch (Exception e) {
				PALogger.LogException(Log.ERROR, "LocationsActivity", e.getMessage(), e);
			}
			return item;
		}
		
		/**
		 * A null result leaves the current (already cleared) content untouched; otherwise the item
		 * is stored and the sections are rebuilt.
		 */
		@Override
		protected void onPostExecute(LocationItem result) {
			if (result != null) {
				mLocationItem = result;
				refreshLayout();
			}
		}
	}
	
	/**
	 * Clears the sections before the task starts, because refreshLayout appends and would
	 * otherwise duplicate content. For any type other than 1 nothing is cleared or loaded.
	 */
	private void loadLocationItem() {
		if (mLocationType == 1) {
			resetContent();
			new LoadLocationItemsTask().execute();
		}
	}
	
	/**
	 * Empties the address text view and removes every other child of the address container, such
	 * as the image column added by createAddressContent, while keeping the address view itself.
	 * The contact and description sections are emptied completely.
	 */
	private void resetContent() {
		LinearLayout addressLayout;
		
		LinearLayout addressContainer = (LinearLayout)mContentView.findViewById(R.id.locationdetails_addressLayout);
		addressLayout = (LinearLayout)mContentView.findViewById(R.id.locationdetails_addressView);
		if(addressLayout != null) {
			if(addressLayout.getChildCount() > 0) {
				addressLayout.removeAllViews();
			}
		}
		if(addressContainer != null) {
			if (addressContainer.getChildCount() >= 0) {
				// Walks from the end so that removals do not shift the children still to be
				// visited; getChildAt returns null past the last child, which the null check
				// skips.
				for (int i = addressContainer.getChildCount(); i >= 0; i--) {
					View v = addressContainer.getChildAt(i);
					if (v != null) {
						if (v != addressLayout) {
							addressContainer.removeView(v);
						}
					}
				}
			}
		}
		LinearLayout contactLayout = (LinearLayout)mContentView.findViewById(R.id.locationdetails_contactLayout);
   		if(contactLayout != null) {
   			if(contactLayout.getChildCount() > 0) {
   				contactLayout.removeAllViews();
   			}

   		}	
   		LinearLayout descriptionLayout = (LinearLayout)mContentView.findViewById(R.id.locationdetails_descriptionLayout);
   		if(descriptionLayout != null) {
   			if(descriptionLayout.getChildCount() > 0) {
   				descriptionLayout.removeAllViews();
   			}
   		}
	}
	
	/**
	 * Builds the address, contact, description and map sections in that order. Each builder
	 * appends, so any rebuild must be preceded by resetContent. A null location leaves everything
	 * as it is.
	 */
	private void refreshLayout() {
		if (mLocationItem != null) {
			createAddressContent();
			createContactContent();
			createDescriptionContent();
			createMapContent();
		}
	}
	
	
	/**
	 * Adds one text line each for company (bold), name, organisation unit, street, and zip plus
	 * city, skipping every null field. When an image URL or mask bits exist, a vertical image
	 * column is added next to the text.
	 */
	private void createAddressContent() {
		LinearLayout addressContainer = (LinearLayout)mContentView.findViewById(R.id.locationdetails_addressLayout);
		if(addressContainer != null) {
			LinearLayout addressLayout = (LinearLayout)mContentView.findViewById(R.id.locationdetails_addressView);
	    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
	    			 															 LinearLayout.LayoutParams.WRAP_CONTENT);
			if(mLocationItem.getCompany() != null) {
				TextView txt = new TextView(getActivity());
		    	txt.setText(mLocationItem.getCompany());
		    	txt.setTypeface(null, Typeface.BOLD);
		    	txt.setSingleLine(false);
		    	addressLayout.addView(txt, params);		    	
			}
			// With both names the line reads "First Last"; with only one, that name alone is
			// shown.
			if(mLocationItem.getFirstName() != null || mLocationItem.getLastName() != null) {
				TextView txt = new TextView(getActivity());
		    	if(mLocationItem.getFirstName() != null && mLocationItem.getLastName() != null) {
		    		txt.setText(new StringBuilder(mLocationItem.getFirstName()).append(" ")
								    		.append(mLocationItem.getLastName()).toString());
		    	}
		    	else if(mLocationItem.getFirstName() != null) {
		    		txt.setText(mLocationItem.getFirstName());
		    	}
		    	else if(mLocationItem.getLastName() != null) {
		    		txt.setText(mLocationItem.getLastName());
		    	}
		    	txt.setSingleLine(false);
		    	addressLayout.addView(txt, params);		    	
			}
			if(mLocationItem.getOrganizationUnit() != null) {
				TextView txt = new TextView(getActivity());
		    	txt.setText(mLocationItem.getOrganizationUnit());
		    	txt.setSingleLine(false);
		    	addressLayout.addView(txt, params);		    	
			}
			if(mLocationItem.getStreet() != null) {
				TextView txt = new TextView(getActivity());
		    	txt.setText(mLocationItem.getStreet());
		    	txt.setSingleLine(false);
		    	addressLayout.addView(txt, params);		    	
			}
			// The city line starts the postal part and gets 20 px of top padding. A zip Z and city
			// C read "Z C", and a zip without a city is never shown.
			if(mLocationItem.getCity() != null) {
				TextView txt = new TextView(getActivity());
				txt.setPadding(0, 20, 0, 0);
		    	if(mLocationItem.getZip() != null) {
		    		txt.setText(new StringBuilder(mLocationItem.getZip()).append(" ").append(mLocationItem.getCity()).toString());
		    	}
		    	else {
		    		txt.setText(mLocationItem.getCity());
		    	}
		    	txt.setSingleLine(false);
		    	addressLayout.addView(txt, params);		    	
			}
			if((mLocationItem.getImageURL() != null || mLocationItem.getBitmask() > 0)) {
				
				addressContainer.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
				addressLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
				
				LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT
																										  , LinearLayout.LayoutParams.WRAP_CONTENT);
	
				LinearLayout imgContainer = new LinearLayout(getActivity());
				imgContainer.setOrientation(LinearLayout.VERTICAL);
				addressContainer.addView(imgContainer, imgParams);
				
				if(mLocationItem.getImageURL() != null) {
					ImageView imgView = new ImageView(getActivity());
					imgView.setScaleType(ScaleType.FIT_CENTER);
			        imgView.setAdjustViewBounds(true);
			        imgContainer.addView(imgView);
			        
			        // A bitmap cached by the image loader listener is shown at once; otherwise the
			        // URL is queued and the listener fills this view once the download finishes.
			        if(mLocationItem.getBitmap() != null) {
						Bitmap b = mLocationItem.getBitmap();
						imgView.setImageBitmap(b);
					} else {
						PAImageQueueItem queueItem = new PAImageQueueItem();
				        queueItem.setImageURL(mLocationItem.getImageURL());
				        queueItem.setImageContainer(imgView);
				        getImageLoader().addImageQueueItemToQueue(queueItem);			            
					}
				}
				
	            if (mLocationItem.getBitmask() > 0) {
	            	long bm = mLocationItem.getBitmask();
	            	// one mask icon per bit set in the bitmask
	            	for (int i=1; i <= bm; i *= 2)
			        {
			            // Checks whether bit i is set. For bm = 5, i runs 1, 2, 4: 1 and 4 match
			            // and get icons, 2 does not, and the loop stops at 8 because 8 > 5.
			            if ((i & bm) == i)
			            {
			            	ImageView imgView = new ImageView(getActivity());
			    			imgView.setScaleType(ScaleType.FIT_CENTER);
			    			imgView.setBackgroundColor(Color.TRANSPARENT);
			            	imgView.setAdjustViewBounds(true);
			            	// The drawable is looked up by name at runtime, so every bit that can
			            	// appear needs a drawable named ic_mask_ followed by that bit's value,
			            	// such as ic_mask_4.
			            	int resID = getResources().getIdentifier(String.format("ic_mask_%d", i), "drawable", getActivity().getPackageName());
			            	imgView.setImageDrawable(getResources().getDrawable(resID));
						    LinearLayout.LayoutParams maskParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
							        													         LinearLayout.LayoutParams.WRAP_CONTENT);
						    maskParams.setMargins(5, 5, 5, 5);
						    imgContainer.addView(imgView, maskParams);
			            }
			        }
	            }
			}
						
			if (addressContainer.getChildCount() == 0) {
				addressContainer.setVisibility(View.GONE);
			} else {
				addressContainer.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Public entry point for the add-contact buttons; it only shows the confirmation, and the
	 * contact is written when the user confirms.
	 */
	public void requestAddContact() {
		if (mAddContactDialog != null) {
	    	mAddContactDialog.show();
		}
	}	
	
	/**
	 * The confirm button writes the contact and then dismisses the dialog; cancel only dismisses.
	 * Setting the owner activity ties the dialog to the hosting activity.
	 */
	private void createAddContactDialog() {
		mAddContactDialog = new Dialog(getActivity(), R.style.PhotoDialog);
	    mAddContactDialog.setContentView(R.layout.dialog_locationdetails_addcontact);
	    
	    Button btnAddToContacts = (Button)mAddContactDialog.findViewById(R.id.dialog_addContact);
	    if (btnAddToContacts != null) {
	    	LayoutHelper.setStateSelectorOldChooserButtonDrawable(btnAddToContacts, getActivity());
	    	btnAddToContacts.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					createContactEntry();
					if(mAddContactDialog != null) {
	    				mAddContactDialog.dismiss();
	    			}
					
				}
			});
	    }
	    Button btnCancel = (Button)mAddContactDialog.findViewById(R.id.dialog_cancel);
	    if (btnCancel != null) {
	    	LayoutHelper.setStateSelectorOldChooserButtonDrawable(btnCancel, getActivity());
	    	btnCancel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mAddContactDialog != null) {
	    				mAddContactDialog.dismiss();
	    			}
				}
			});
	    }
	    mAddContactDialog.setTitle(StringResource.getStringValue("str_addToLocalContacts", getActivity().getApplicationContext()));
	    mAddContactDialog.setOwnerActivity(getActivity());
	}
	
	/**
	 * Adds one full-width text view holding the description and shows the section, or hides the
	 * section when there is no description.
	 */
	private void createDescriptionContent() {
		LinearLayout descriptionLayout = (LinearLayout)mContentView.findViewById(R.id.locationdetails_descriptionLayout);
		if(descriptionLayout != null) {
			if(mLocationItem.getDescription() != null)
			{
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
	   			 															 LinearLayout.LayoutParams.WRAP_CONTENT);
				TextView txt = new TextView(getActivity());
				txt.setText(mLocationItem.getDescription());
				descriptionLayout.addView(txt, params);
				descriptionLayout.setVisibility(View.VISIBLE);
			}
			else {
				descriptionLayout.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Adds full-width buttons in a fixed order: phone, mobile, fax, email, website, each only when
	 * its value is non-null. The section is shown only when at least one button was added.
	 */
	private void createContactContent() {
		LinearLayout contactLayout = (LinearLayout)mContentView.findViewById(R.id.locationdetails_contactLayout);
		if(contactLayout != null) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					 														 LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(3, 3, 3, 3);
		    
			
		    if(mLocationItem.getPhone() != null)
		    {
		    	Drawable phoneDrawable = getResources().getDrawable(R.drawable.default_phone2);
		    	phoneDrawable.setAlpha(170);
				Button btn = new Button(getActivity());
				// On devices without telephony the phone button is greyed out and disabled, so its
				// dial intent can never fire there.
				if(!getActivity().getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY))
				{
					btn.setTextColor(Color.GRAY);
					btn.setEnabled(false);
				}
				btn.setCompoundDrawablesWithIntrinsicBounds(phoneDrawable, null, null, null);
				btn.setCompoundDrawablePadding(10);
				btn.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
	    		btn.setText(mLocationItem.getPhone());
	    		btn.setOnClickListener(new OnClickListener() {
	    			public void onClick(View v) {
	    				// The number is read again when the button is tapped, so it dials whatever
	    				// mLocationItem holds at that moment.
	    				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:"+ mLocationItem.getPhone()));
						LocationDetailsDialogFragment.this.startActivity(Intent.createChooser(intent, 
								StringResource.getStringValue("str_choosePhone", getActivity().getApplicationContext())));
	    			}
	    		});
	    		LayoutHelper.setStateSelectorOldChooserButtonDrawable(btn, getActivity());
	    		contactLayout.addView(btn, params);
		    }
		    if(mLocationItem.getMobile() != null)
		    {
		    	Drawable phoneDrawable = getResources().getDrawable(R.drawable.default_mobile);
		    	phoneDrawable.setAlpha(170);
	    		Button btn = new Button(getActivity());
	    		if(!getActivity().getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY))
	    		{
	    			btn.setTextColor(Color.GRAY);
	    			btn.setEnabled(false);
	    		}
	    		btn.setCompoundDrawablesWithIntrinsicBounds(phoneDrawable, null, null, null);
	    		btn.setCompoundDrawablePadding(10);
	    		btn.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
	    		btn.setText(mLocationItem.getMobile());
	    		
	    		btn.setOnClickListener(new OnClickListener() {
	    			public void onClick(View v) {
	    				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:"+ mLocationItem.getMobile()));
						LocationDetailsDialogFragment.this.startActivity(Intent.createChooser(intent, 
								StringResource.getStringValue("str_choosePhone", getActivity().getApplicationContext())));
	    			}
	    		});
	    		LayoutHelper.setStateSelectorOldChooserButtonDrawable(btn, getActivity());
	    		contactLayout.addView(btn, params);
		    }
		    if(mLocationItem.getFax() != null)
		    {
		    	Drawable phoneDrawable = getResources().getDrawable(R.drawable.default_fax);
		    	phoneDrawable.setAlpha(128);
	    		Button btn = new Button(getActivity());
	    		// The fax entry is display only: disabled, grey and without a click listener.
	    		btn.setEnabled(false);
	    		btn.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.default_fax), null, null, null);
	    		btn.setCompoundDrawablePadding(10);
	    		btn.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
	    		btn.setText(mLocationItem.getFax());
	    		btn.setTextColor(Color.GRAY);
	    		LayoutHelper.setStateSelectorOldChooserButtonDrawable(btn, getActivity());
	    		contactLayout.addView(btn, params);
		    }
		    if(mLocationItem.getEmail() != null)
		    {
	    		Button btn = new Button(getActivity());
				btn.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.default_contactemail), null, null, null);
				btn.setCompoundDrawablePadding(10);
				btn.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
	    		btn.setText(mLocationItem.getEmail());
	    		btn.setOnClickListener(new OnClickListener() {
	    			public void onClick(View v) {
	    				Intent intent = new Intent(Intent.ACTION_SEND);
						// The message/rfc822 type makes the chooser offer mail apps; the address
						// goes in EXTRA_EMAIL as a one-element array.
						intent.setType("message/rfc822");
						intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {mLocationItem.getEmail()});
						LocationDetailsDialogFragment.this.startActivity(Intent.createChooser(intent, 
								StringResource.getStringValue("str_chooseEmail", getActivity().getApplicationContext())));	    				
	    			}
	    		});
	    		LayoutHelper.setStateSelectorOldChooserButtonDrawable(btn, getActivity());
	    		contactLayout.addView(btn, params);
		    }
		    if(mLocationItem.getWebsite() != null)
		    {
		    	Button btn = new Button(getActivity());
				btn.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.default_url), null, null, null);
				btn.setCompoundDrawablePadding(10);
				btn.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
	    		btn.setText(mLocationItem.getWebsite().replace("http://", "").replace("https://", ""));
	    		btn.setOnClickListener(new OnClickListener() {
	    			public void onClick(View v) {
	    				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mLocationItem.getWebsite()));
						LocationDetailsDialogFragment.this.startActivity(Intent.createChooser(intent, 
								StringResource.getStringValue("str_chooseBrowser", getActivity().getApplicationContext())));
	    			}
	    		});
	    		LayoutHelper.setStateSelectorOldChooserButtonDrawable(btn, getActivity());
	    		contactLayout.addView(btn, params);
		    }

		    if (contactLayout.getChildCount() == 0) {
		    	contactLayout.setVisibility(View.GONE);
		    } else {
		    	contactLayout.setVisibility(View.VISIBLE);
		    }
		    
		}
	}
	
	/**
	 * Puts a fresh map fragment into the map container, wires the route button and posts the
	 * marker placement after a short delay.
	 */
	private void createMapContent() {
		FrameLayout mapViewContainer = (FrameLayout)mContentView.findViewById(R.id.locationdetails_mapViewContainer);
		if(mapViewContainer != null) {			
			
			mMapFragment = new PAMapFragment();
	        
	        // Inside a dialog the map must be a child fragment of this fragment; when embedded it
	        // is added through the activity's fragment manager.
	        if (getDialog() != null) {
	        	FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
	        	transaction.add(mapViewContainer.getId(), mMapFragment);
	        	transaction.commit();
	        } else {
	        	FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
	        	transaction.add(mapViewContainer.getId(), mMapFragment);
	        	transaction.commit();
	        }
		}
		
		Button btnRoute = (Button)mContentView.findViewById(R.id.locationdetails_routeBtn);
		LayoutHelper.setStateSelectorOldChooserButtonDrawable(btnRoute, getActivity());
		if(btnRoute != null){
			LayoutHelper.setStateSelectorOldChooserButtonDrawable(btnRoute, getActivity());
			btnRoute.setOnClickListener(new OnClickListener() {	    			
	    			public void onClick(View v) {
	    				// Picks the navigation query from the most complete address. Street S, zip
	    				// Z and city C give "google.navigation:q=S,Z C"; without the zip it is
	    				// "q=S,C"; failing both it falls back to "ll=lat,lng" from the geo point,
	    				// and with none of these the tap does nothing.
	    				String url = null;    				
	    				if(mLocationItem.getStreet() != null && mLocationItem.getZip() != null && mLocationItem.getCity() != null){
	    					url = "google.navigation:q="+ mLocationItem.getStreet() +","+ mLocationItem.getZip() +" "+ mLocationItem.getCity();
	    				} else
	    				if(mLocationItem.getStreet() != null && mLocationItem.getCity() != null){
	    					url = "google.navigation:q="+ mLocationItem.getStreet() +","+ mLocationItem.getCity();
	    				} else
	    					if(mLocationItem.getGeoPoint() != null) {
	    						url = "google.navigation:ll="+ mLocationItem.getLatitude() +","+ mLocationItem.getLongitude();
	    					}
	    				if(url != null){
	    					Intent intent = new Intent(Intent.ACTION_VIEW,
	    							Uri.parse(url));
	    					LocationDetailsDialogFragment.this.startActivity(intent);
	    				}
	    			}
			} );
		}	
		
		LinearLayout maplayout = (LinearLayout)mContentView.findViewById(R.id.locationdetails_mapLayout);
    	if (maplayout != null) {
    		maplayout.setVisibility(View.VISIBLE);
    	}
    	
		if (mMapFragment != null) {
			// the map is not ready right after the transaction, show the marker delayed
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					showMarker();
				}
			}, 500);
		}
    		
	}
	
	/**
	 * Clears earlier markers, so a rebuild leaves only the current location, then adds one marker
	 * and centres the camera on it at zoom level 10.
	 */
	protected void showMarker()	{
    	if (mMapFragment != null && mMapFragment.getMap() != null) {
    		mMapFragment.getMap().clear();
	    	mMapFragment.getMap().addMarker(new MarkerOptions().position(mLocationItem.getGeoPoint()));
	    	mMapFragment.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(mLocationItem.getGeoPoint(), 10));
    	} 	
    	
    }
	
	/**
	 * The contact is built as one raw contact under the first device account, or as a local contact
	 * when the device has none. Every data row that
	 * follows points to it through the raw contact ID returned by the first insert, so that insert
	 * must come first.
	 */
	public void createContactEntry()
    { 
		// Without a location nothing is inserted and no toast appears; otherwise each optional row
		// is written only when its value is non-empty.
		if(mLocationItem != null)
		{  
	        int localId;
	        
	        ContentResolver contentResolver = getActivity().getContentResolver();  
	
	        AccountManager am = AccountManager.get(getActivity().getApplicationContext());
	        
	        Account[] accounts = am.getAccounts();  
	    
	        ContentValues values = new ContentValues();  
	        // Uses the first account returned by the account manager; without accounts both values
	        // are null.
	        values.put(RawContacts.ACCOUNT_TYPE, accounts.length > 0 ? accounts[0].type : null);  
	        values.put(RawContacts.ACCOUNT_NAME, accounts.length > 0 ? accounts[0].name : null);  
	
	        Uri resultUri = contentResolver.insert(RawContacts.CONTENT_URI, values);  
	        // The new raw contact's ID is the last segment of the returned URI, and every later
	        // insert references it.
	        localId = (int)ContentUris.parseId(resultUri);  
	
	        if (accounts.length > 0) { // add to visible group
	            Uri uri = Groups.CONTENT_URI;  
	            String[] projection = new String[] {  
	             Groups._ID,  
	             Groups.TITLE  
	         };  
	            // The name and type placeholders bind in the order of selectionArgs: account name
	            // first, then account type.
	            String selection = Groups.GROUP_VISIBLE + " = " + "1" + " AND "   
	             + Groups.ACCOUNT_NAME + "=?" + " AND "   
	             + Groups.ACCOUNT_TYPE + " = ?";  
	            String[] selectionArgs = new String[] { accounts[0].name, accounts[0].type };
	            Cursor query = getActivity().getContentResolver().query(uri, projection, selection, selectionArgs, null);  
	              
	            // Only the first visible group of that account is used; when the account has none,
	            // no membership row is written.
	            if(query.moveToFirst())  
	            {  
	                Log.d("LocationDetailsActivity", "Adding to visible group "+query.getString(1));
	                ContentValues mObserver = new ContentValues();   
	                mObserver.put(ContactsContract.Data.RAW_CONTACT_ID, localId);   
	                mObserver.put(ContactsContract.CommonDataKinds.GroupMembership.MIMETYPE, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);   
	                mObserver.put(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID, query.getLong(0));  
	                  
	                contentResolver.insert(ContactsContract.Data.CONTENT_URI, mObserver);  
	            }  
	        }
	  
	        { // write NAME 
	            ContentValues mObserver = new ContentValues();   
	            mObserver.put(ContactsContract.Data.RAW_CONTACT_ID, localId);   
	            mObserver.put(ContactsContract.CommonDataKinds.StructuredName.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);   
	            // The display name is "First Last" only when both parts are non-empty; otherwise
	            // the company is used, whatever its value.
	            if(mLocationItem.getFirstName() != null && mLocationItem.getFirstName().length() > 0 &&
	            		mLocationItem.getLastName() != null && mLocationItem.getLastName().length() > 0){
	            	mObserver.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, String.format("%s %s", mLocationItem.getFirstName() ,mLocationItem.getLastName()));
	            }
	            else
	            	mObserver.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, mLocationItem.getCompany());
	            contentResolver.insert(ContactsContract.Data.CONTENT_URI, mObserver);  
	        }
	        
	        // A photo row exists only when the image loader has already cached a bitmap on the
	        // location; it is stored as JPEG at quality 90.
	        if(mLocationItem.getBitmap() != null) {
	        	 ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	        	 mLocationItem.getBitmap().compress(Bitmap.CompressFormat.JPEG, 90, bytes);
	        	 
	 	        ContentValues values1 = new ContentValues();
	 	        values1.put(Data.RAW_CONTACT_ID, localId);
	 	        values1.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
	 	        values1.put(Photo.PHOTO, bytes.toByteArray());
	 	        
	 	        contentResolver.insert(Data.CONTENT_URI, values1);
	        }
	        
	        if(mLocationItem.getCompany() != null && mLocationItem.getCompany().length() > 0) {
		        { // write ORGANIZATION 
		            ContentValues mObserver = new ContentValues();   
		            mObserver.put(ContactsContract.Data.RAW_CONTACT_ID, localId);   
		            mObserver.put(ContactsContract.CommonDataKinds.Organization.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);   
		            mObserver.put(ContactsContract.CommonDataKinds.Organization.COMPANY, mLocationItem.getCompany());  
		              
		            contentResolver.insert(ContactsContract.Data.CONTENT_URI, mObserver);  
		        }
	        }
	        
	        // Given and family names go into their own StructuredName rows, separate from the
	        // display name row written above.
	        if(mLocationItem.getFirstName() != null && mLocationItem.getFirstName().length() > 0) {
		        { // write FIRSTNAME 
		            ContentValues mObserver = new ContentValues();   
		            mObserver.put(ContactsContract.Data.RAW_CONTACT_ID, localId);   
		            mObserver.put(ContactsContract.CommonDataKinds.StructuredName.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);   
		            mObserver.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, mLocationItem.getFirstName());  
		              
		            contentResolver.insert(ContactsContract.Data.CONTENT_URI, mObserver);  
		        }
	        }
	        
	        if(mLocationItem.getLastName() != null && mLocationItem.getLastName().length() > 0) {
		        { // write LASTNAME 
		            ContentValues mObserver = new ContentValues();   
		            mObserver.put(ContactsContract.Data.RAW_CONTACT_ID, localId);   
		            mObserver.put(ContactsContract.CommonDataKinds.StructuredName.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);   
		            mObserver.put(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, mLocationItem.getLastName());  
		              
		            contentResolver.insert(ContactsContract.Data.CONTENT_URI, mObserver);  
		        }
	        }
	        
	        // An address is written only when both street and city are non-empty; the zip is added
	        // to the same row when present.
	        if((mLocationItem.getStreet() !=null && mLocationItem.getStreet().length() > 0) &&
	        		(mLocationItem.getCity() != null && mLocationItem.getCity().length() >0)) {
	        	// Write Address 
	            ContentValues mObserver = new ContentValues();   
	            mObserver.put(ContactsContract.Data.RAW_CONTACT_ID, localId);
	            
	            mObserver.put(Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
	
	            mObserver.put(ContactsContract.CommonDataKinds.StructuredPostal.STREET, mLocationItem.getStreet());
	            if(mLocationItem.getZip() != null && mLocationItem.getZip().length() > 0) {
	            	mObserver.put(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, mLocationItem.getZip());
	            }
	            mObserver.put(ContactsContract.CommonDataKinds.StructuredPostal.CITY, mLocationItem.getCity());  
	              
	            contentResolver.insert(ContactsContract.Data.CONTENT_URI, mObserver);  
	        }
	        
	        if(mLocationItem.getPhone() != null && mLocationItem.getPhone().length() > 0) {
		        { // write company main phone
		            ContentValues mObserver = new ContentValues();   
		            mObserver.put(ContactsContract.Data.RAW_CONTACT_ID, localId);   
		            mObserver.put(ContactsContract.CommonDataKinds.Phone.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);   
		            mObserver.put(ContactsContract.CommonDataKinds.Phone.NUMBER, mLocationItem.getPhone());  
		            // The phone number is stored with the company-main type, and the fax below
		            // with the work-fax type.
		            mObserver.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN);  
		            contentResolver.insert(ContactsContract.Data.CONTENT_URI, mObserver);  
		        }
	        }
	        
	        if(mLocationItem.getFax() != null && mLocationItem.getFax().length() > 0) {
		        { // write fax
		            ContentValues mObserver = new ContentValues();   
		            mObserver.put(ContactsContract.Data.RAW_CONTACT_ID, localId);   
		            mObserver.put(ContactsContract.CommonDataKinds.Phone.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);   
		            mObserver.put(ContactsContract.CommonDataKinds.Phone.NUMBER, mLocationItem.getFax());  
		            mObserver.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK);  
		            contentResolver.insert(ContactsContract.Data.CONTENT_URI, mObserver);  
		        }
	        }
	        
	        if(mLocationItem.getEmail() != null && mLocationItem.getEmail().length() > 0) {
		        { // write Email
		            ContentValues mObserver = new ContentValues();   
		            mObserver.put(ContactsContract.Data.RAW_CONTACT_ID, localId);   
		            mObserver.put(ContactsContract.CommonDataKinds.Email.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);   
		            mObserver.put(ContactsContract.CommonDataKinds.Email.DATA, mLocationItem.getEmail());  
		            mObserver.put(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);  
		            contentResolver.insert(ContactsContract.Data.CONTENT_URI, mObserver);  
		        }
	        }
	        
	        if(mLocationItem.getWebsite() != null && mLocationItem.getWebsite().length() > 0) {
		        { // write Website
		            ContentValues mObserver = new ContentValues();   
		            mObserver.put(ContactsContract.Data.RAW_CONTACT_ID, localId);   
		            mObserver.put(ContactsContract.CommonDataKinds.Website.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);   
		            mObserver.put(ContactsContract.CommonDataKinds.Website.URL, mLocationItem.getWebsite());  
		            mObserver.put(ContactsContract.CommonDataKinds.Website.TYPE, ContactsContract.CommonDataKinds.Website.TYPE_WORK);  
		            contentResolver.insert(ContactsContract.Data.CONTENT_URI, mObserver);  
		        }
	        }
	        // Shown once all inserts have been issued, with the message taken from the app's
	        // string resources.
	        Toast.makeText(getActivity(), StringResource.getStringValue("str_contactAdded", getActivity().getApplicationContext()), Toast.LENGTH_SHORT).show();
		}
    } 
}
