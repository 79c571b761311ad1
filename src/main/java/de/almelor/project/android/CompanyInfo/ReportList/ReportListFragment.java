package de.almelor.project.android.CompanyInfo.ReportList;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.almelor.lib.android.AlmeLor.BaseListView.PABaseListView;
import de.almelor.lib.android.AlmeLor.Helper.PAHelper;
import de.almelor.lib.android.AlmeLor.Helper.PAHttpHelper;
import de.almelor.lib.android.AlmeLor.Helper.PALogger;
import de.almelor.lib.android.AlmeLor.Helper.PAReachabilityHelper;
import de.almelor.lib.android.AlmeLor.Helper.PAUIUpdater;
import de.almelor.lib.android.AlmeLor.Helper.PAURLHelper;
import de.almelor.lib.android.AlmeLor.ImageLoader.PAImageLoader;
import de.almelor.lib.android.AlmeLor.ImageLoader.PAImageQueueItem;
import de.almelor.lib.android.AlmeLor.WebDAV.PAOutputStreamProgress;
import de.almelor.lib.android.AlmeLor.XMLParser.PABaseXMLParser;
import de.almelor.project.android.CompanyInfo.BaseDialogFragment;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;
import de.almelor.project.android.CompanyInfo.Configuration.AppConfigurationItem;
import de.almelor.project.android.CompanyInfo.Contact.ContactConfiguration;
import de.almelor.project.android.CompanyInfo.Contact.ContactDialogFragment;
import de.almelor.project.android.CompanyInfo.Contact.ContactXMLHandler;
import de.almelor.project.android.CompanyInfo.Helper.LayoutHelper;
import de.almelor.project.android.CompanyInfo.R;
import de.almelor.project.android.CompanyInfo.ReportListDatabase.ReportlistItem;
import de.almelor.project.android.CompanyInfo.ReportListDatabase.ReportlistItemDBHelper;
import de.almelor.project.android.CompanyInfo.StringResources.StringResource;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Dialog fragment that lists open and sent reports. It first downloads a contact configuration,
 * then builds its layout, and then reloads the list from the backend and the local database at the
 * configured interval.
 */
public class ReportListFragment extends BaseDialogFragment 
{
	// Static members
	public enum Selection_Type { SelectionType_New, SelectionType_Load };
	
	public static final String kFragmentTag = "Fragment_ReportList";
	public static final String kXLarge = "XLarge";
	public static final String kAppConfigurationID = "AppConfigurationID";
	public static final String kAbsolutPathView = "ReportListAbsolutePathView";
	public static final String kTabletType = "TabletType";
	
	private ViewGroup mContentView;
	
	// List View items
	private PABaseListView myReportListLayout;
	
	// Menu View items
	private RelativeLayout myMenuView;
	private TextView myReportCounter;
	private LinearLayout myButtonContainer;
	private Button myViewOpenReportsButton;
	private Button myViewSentReportsButton;
	private ImageButton myAddButton;
	
	// ListView Adapter for handling List Rows (Report Items)
	private ListView myDisplayList;
	private ReportListSharedMethods.ReportListListViewAdapter myAdapter;

	// Data source for our list
	private List<ReportlistItem> myReportList;
	private List<ReportlistItem> mySentReportList;	
	
	// Stores a downloaded contact configuration, that contains all necessary information, about the Contact Fragment (URLs, Texts, etc.)
	private ContactConfiguration myContactConfiguration;
	
	// Holds true, when user selects "Sent Reports", switches to false again, when user klicks "Open Reports"
	private boolean isSentReport;

	// URL for loading the cofiguration
	private String myConfigurationURL;
	
	// Used in order to reload the list view in certain time intervalls
	private PAUIUpdater myUIUpdate;
	
	// Listener of this Fragment
	private ReportListFragmentListener myReportListFragmentListener; 
	
	// Keeps track if this fragment is active or not (paused, destroyed, etc.)
	private boolean mIsActive;	
	
	// The selected list item
	private ReportlistItem mySelectedItem;
	
	// Dialog
	private Dialog myReportOperationsDialog;
	
	// ImageLoader
	protected PAImageLoader mImageLoader;
	
	// ID of the app configuration this fragment belongs to
	protected int mAppConfigurationID;
	
	    // Returns the ImageLoader item for this Fragment
	    protected PAImageLoader getImageLoader()
	    {
	    	// Created lazily on first use and kept for the lifetime of the fragment. Loaded images
	    	// are saved to the file system as well.
	    	if(mImageLoader == null)
	    	{
	    		mImageLoader = new PAImageLoader(getActivity());
	    		mImageLoader.setSaveImagesToFilesystem(true);
	    		mImageLoader.setOnImageLoaderListener(new PAImageLoader.OnImageLoaderListener() {

	    			@Override
	    			public void didFinishLoadingFromQueue(Bitmap bmp, PAImageQueueItem qItem) 
	    			{
	    				// A failed load delivers no bitmap, and the image view is left unchanged.
	    				if(bmp != null)
	    		    	{
	    		    		if(qItem.getImageContainer() != null)
	    		    		{
	    		    			ImageView imgView = (ImageView)qItem.getImageContainer();
	    		    			
	    		    			if(imgView != null)
	    		    				imgView.setImageBitmap(bmp);
	    		    		}
	    		    	}
	    			}
	    		});
	    	}
	    	
	    	return mImageLoader;
	    }
	    
	/* This method sets the myContactConfiguration object with the values that have been delivered as argument.
	 */
	public void setMyContactConfiguration(ContactConfiguration myContactConfigurationArg)
	{
		myContactConfiguration = myContactConfigurationArg;
	}
	
	/* This method sets the myConfigurationURL variable equal to the argument the method receives,
	 * in case the configuration URL is different. Afterwards refreshContent() is being called
	 * whenever the URL is not null
	 */
	public void setMyConfigurationURL(String myConfigurationURLArg)
	{
		if(myConfigurationURL != myConfigurationURLArg)
		{
			myConfigurationURL = myConfigurationURLArg;
		}
		
		// Every non-null value triggers a full reload, even one equal to the current URL.
		if(myConfigurationURL != null)
		{
			refreshContent();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		mIsActive = true;
		
    	// Without arguments the ID stays 0.
    	if(getArguments() != null)
    	{
    		mAppConfigurationID = getArguments().getInt(kAppConfigurationID);
    	}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		mContentView = (ViewGroup)inflater.inflate(R.layout.fragment_reportlist, container, false);
		
		if(mContentView != null)
		{	
			Bundle bdl = getArguments();		
			if(bdl != null)
			{
				// This can start loadConfiguration, which looks up views in mContentView. It must
				// therefore stay after the inflate above.
				setMyConfigurationURL(bdl.getString("ContactConfigurationURL"));
			}
		}	
		
		// disable overscroll for our content view
		PAHelper.disableOverscroll(mContentView);

		createDialog();
		
		return mContentView;
	}
	
	@Override
    public void onNeedsRefresh(Object itm)
    {
		super.onNeedsRefresh(itm);
		
		// check if we have an itm
		if(itm != null)
		{
			// check if its an app configuration item
			if(itm.getClass().equals(AppConfigurationItem.class))
			{
				refreshContent();
			}
		}
			
    }

	@Override
	public void onCheckRefreshForID(int id)
	{
		super.onCheckRefreshForID(id);
		
		// Only refresh requests for this fragment's own app configuration cause a reload.
		if(id == mAppConfigurationID)
		{
			refreshContent();
		}
	}
	
	@Override
	public boolean onBackPressed()
	{
		return true;
	}

	@Override
	public void setListener() 
	{
		// An activity that does not implement the listener leaves it null. Taps on the new button
		// and on list items are then ignored.
		if(getActivity() instanceof ReportListFragmentListener)
		{
			myReportListFragmentListener = (ReportListFragmentListener) getActivity();
		}

		super.setListener();
	}

	@Override
	public void onPause() 
	{
		super.onPause();
	}

	@Override
	public void onResume() 
	{
		// The flag is cleared only in onDestroy. Pausing does not stop the callbacks that check
		// it.
		mIsActive = true;
		super.onResume();
	}
	
	@Override
	public void onShow() 
	{
		// The updater exists only after the configuration has loaded. Before that, showing the
		// fragment starts nothing.
		if(myUIUpdate != null)
		{
			myUIUpdate.startUpdates();
		}
		
		super.onShow();
	}
	
	/**
	 * Called when the fragment will be hidden.
	 */
	@Override
	public void onHide()
	{
		if(myUIUpdate != null)
		{
			// Stops the periodic reload while the fragment is hidden.
			myUIUpdate.stopUpdates();
		}
		
		super.onHide();
	}

	@Override
	public void onDestroy() 
	{
		mIsActive = false;
	
		super.onDestroy();
	}
	
	/**
	 * Called before every reload. It does nothing here.
	 */
	protected void resetContent()
	{
		
	}

	// This method loads the configuration and creates the viewsbased on this configuration
	private void loadConfiguration()
	{
		// Shows either the progress view or the no-connection text, depending on reachability,
		// before the request starts.
		showProcessing();
		
		PABaseXMLParser parser = new PABaseXMLParser(myConfigurationURL, this.getActivity());    
        parser.setConnectionType(0);
        
        // initialize the xml handler and pass it to the parser
        ContactXMLHandler contactXMLHandler = new ContactXMLHandler();
        parser.setXMLHandler(contactXMLHandler);
        
        // set up the listener
        parser.setOnBaseXMLParserStateChangedListener(new PABaseXMLParser.OnBaseXMLParserStateChangedListener() {

			@Override
			public void onBaseXMLParserDidFinish(PABaseXMLParser xmlParser) 
			{
				PALogger.LogMessage(Log.DEBUG, "CompanyInfoStartActivity", "CompanyInfoXMLParser didFinish");
				
				ContactXMLHandler handler = (ContactXMLHandler) xmlParser.getXMLHandler();
		        if(handler != null)
		        {
		        	// createLayout below reads myContactConfiguration, so the configuration has to
		        	// be stored before it runs.
		        	setMyContactConfiguration(handler.getCurrentContactConfiguration());
		        }
		        
		        // create the layout for this app config
		        createLayout();				
			}

			@Override
			public void onBaseXMLParserDidFail(PABaseXMLParser xmlParser) 
			{
				// Only logs. The progress view stays as showProcessing left it, and no layout is
				// built.
				PALogger.LogMessage(Log.DEBUG, "ReportsListFragment", "ReportListFragment ContactXMLParser didFail");
			}
        	
        });
        
        parser.parse();
	}
	
	// This method is called after the contact configuration has arrived, and creates the views of this fragment
	private void createLayout()
	{	
		// Init the list container
		myReportListLayout = (PABaseListView)mContentView.findViewById(R.id.reportlist_listContainer);
		
		// Init the menu
			myMenuView = (RelativeLayout)mContentView.findViewById(R.id.reportlist_menuContainer);
			// added tag for search feature...
			myMenuView.setTag(kAbsolutPathView);
		
			// Init the menu entries
			myReportCounter = (TextView)myMenuView.findViewById(R.id.reportlist_reportCounter);
			myButtonContainer = (LinearLayout)myMenuView.findViewById(R.id.reportlist_buttonContainer);
			// Must run before the first showListView, which reads the tag of the open reports
			// button created here.
			addSendButton();
			myAddButton = (ImageButton)myMenuView.findViewById(R.id.reportlist_newReport);
			
			if(myAddButton != null)
			{		
				myAddButton.setOnClickListener(new View.OnClickListener() {
					
					/*
					 * (non-Javadoc)
					 * @see android.view.View.OnClickListener#onClick(android.view.View)
					 * Method is being called as soon, the user taps the "New Report"-Button in the menu.
					 * We then call (if any listeners registered) the onReportSelected method.
					 */
					@Override
					public void onClick(View v) 
					{					
						if(myReportListFragmentListener != null)
						{
							// A new report has no list item and is never a sent report.
							myReportListFragmentListener.onReportSelected(Selection_Type.SelectionType_New, myContactConfiguration, null, false);
						}
					}
					
				});
				
				LayoutHelper.setStateSelectorOldChooserButtonDrawable(myAddButton, getActivity());
			}

		myReportListLayout.setHasSearchList(true);
		// The same tag is set on the menu view above, which links that view to the search list.
		myReportListLayout.setMySearchListTagName(kAbsolutPathView);
		
		// Create the list view first
		myReportListLayout.createNewList();
		
		// Instanciate the UIupdater with an interval set in the Contact Configuration
		if(myUIUpdate != null)
		{
			myUIUpdate.stopUpdates();
		}
		myUIUpdate = new PAUIUpdater(new Runnable() {

			@Override
			public void run() {
				
				preCreateListView();
			}
			
		}, myContactConfiguration.getMyListRefreshInterval() * 1000);

		myReportListLayout.setMyUIUpdater(myUIUpdate);

		// now call preCreateListView
		myUIUpdate.startUpdates();
	}
	
	// Method calls refresh content and loads configuration again
	protected void refreshContent()
	{
		resetContent();
		
		loadConfiguration();
	}
	
	// Method shows processing of list
	private void showProcessing()
	{	
		// get pointer to progress object
        ProgressBar mProgressBar = (ProgressBar) mContentView.findViewById(R.id.reportlist_listProgress);

        // get pointer to no connection text view
        TextView mNoInternetConnectionTextView = (TextView) mContentView.findViewById(R.id.reportlist_listNoConnectionText);
		
		// check connection to internet / CompanyInfo API first
		if(PAReachabilityHelper.isConnected(this.getActivity().getApplicationContext()) == true)
		{
	        // show progress
	        if(mProgressBar != null)
	        {
	        	if(mProgressBar.getVisibility() != View.VISIBLE)
	        		mProgressBar.setVisibility(View.VISIBLE);
	        }
	        
	        // hide no connection text view
	        if(mNoInternetConnectionTextView != null)
	        	mNoInternetConnectionTextView.setVisibility(View.GONE);
		}
		else
		{
			// hide progress
	        if(mProgressBar != null)
	        	mProgressBar.setVisibility(View.GONE);
	        
	        // show no connection text view
	        if(mNoInternetConnectionTextView != null)
	        	mNoInternetConnectionTextView.setVisibility(View.VISIBLE);
			
		}
	}

	// Method hides processing of list
	private void hideProcessing()
	{
		// get pointer to progress object
        ProgressBar mProgressBar = (ProgressBar) mContentView.findViewById(R.id.reportlist_listProgress);

        // get pointer to no connection text view
        TextView mNoInternetConnectionTextView = (TextView) mContentView.findViewById(R.id.reportlist_listNoConnectionText);
		
		// hide progress
        if(mProgressBar != null)
        	mProgressBar.setVisibility(View.GONE);
        
        // hide no connection text view
        if(mNoInternetConnectionTextView != null)
        	mNoInternetConnectionTextView.setVisibility(View.GONE);
	}

	/*
	 * This method
	 * - sets the Listener for Pull to Refresh in order to reload the list manually 
	 * - Calls the method to create the list view
	 */
	private void preCreateListView()
	{		
		if(myReportListLayout != null)
		{	
			// Runs on every timer tick and every pull, so the refresh listener is replaced each
			// time rather than added to.
			myReportListLayout.setEnablePullToRefresh(true, true);
			myReportListLayout.setPullToRefreshBarrier(PABaseListView.kBarrierNone);
			
			myReportListLayout.setOnRefreshListener(new PABaseListView.OnRefreshListener() {
				
				@Override
				public void onRefresh() 
				{
					// hide button now
					if(myAddButton != null)
						myAddButton.setVisibility(View.GONE);
					
					if(myButtonContainer != null)
						myButtonContainer.setVisibility(View.GONE);

					preCreateListView();
					
					// Reset the interval on our UI Updater...
					if(myUIUpdate != null)
					{
						myUIUpdate.resetInterval();
					}
				}
			});
			
			createListView();
			
			// notify the list layout of sucessful update
			if(myReportListLayout != null)
				myReportListLayout.endWithDate(new Date());
			
			// disable overscroll for our list view
			PAHelper.disableOverscroll(myReportListLayout);
		}
	}

	/*
	 * This method creates the list view of this fragment.
	 * There are two data sources: The db entries of the app and the backend. The backend items are mixed
	 * all the time with items in the db
	 */
	private void createListView()
	{
		// Without a list URL, or once the fragment is destroyed, nothing is requested and the list
		// keeps its previous content.
		if(myContactConfiguration.getmListURL() != null && mIsActive)
		{
			String myListURL = myContactConfiguration.getmListURL();
			myListURL = addURLParams(myListURL);
			
			PABaseXMLParser parser = new PABaseXMLParser(myListURL, getActivity());    
	        parser.setConnectionType(0);
	        
	        // initialize the xml handler and pass it to the parser
	        ReportListXMLHandler reportlistXMLHandler = new ReportListXMLHandler();
	        parser.setXMLHandler(reportlistXMLHandler);
	        
	        // set up the listener
	        parser.setOnBaseXMLParserStateChangedListener(new PABaseXMLParser.OnBaseXMLParserStateChangedListener() {

				@Override
				public void onBaseXMLParserDidFinish(PABaseXMLParser xmlParser) 
				{
					// The parse finishes asynchronously and may arrive after onDestroy. In that
					// case the views are left alone.
					if(mIsActive)
					{
						/* Called after the backend items have been imported into the database
						 * -> Show all items from the database in the list view
						 */
						showListView();
						
						hideProcessing();
					}
				}

				@Override
				public void onBaseXMLParserDidFail(PABaseXMLParser xmlParser) 
				{
					PALogger.LogMessage(Log.DEBUG, "ReportListFragment", "ReportListXMLParser didFail");
					if(mIsActive)
					{
						showListView();
						hideProcessing();
					}
				}
	        	
	        });
	        
	        parser.parse();
		}	
	}

	// Method to show the items of our list view if, the backend items have been imported in the db
	private void showListView()
	{	
		// Open a cursor to get all items from our DB
		Cursor reportlistCursor = CompanyInfoApplication.companyInfoDatabase.rawQuery("SELECT ReportlistItem.reportID, ReportlistItem.title, ReportlistItem.timestamp, ReportlistItem.sendTimestamp, ReportlistItem.userID, ReportlistItem.assignedFromUserID, ReportlistItem.deleted, ReportlistItem.serialisedAttrbituteURL, ReportlistItem.serialisedPhotoURL, ReportlistItem.serialisedBusinesscardURL, ReportlistItem._id FROM ReportlistItem ORDER BY ReportlistItem.timestamp DESC", null);
		
		// Initialize the lists
		myReportList = new ArrayList<ReportlistItem>();
		mySentReportList = new ArrayList<ReportlistItem>();
		
		// instanciate our model with the data, provided by the database
		if(reportlistCursor != null)
		{
			if(reportlistCursor.moveToFirst())
			{
				// Add data to the list...
				while (reportlistCursor.isAfterLast() == false)
				{
					boolean isDeleted;
					
					// Only the value 1 counts as deleted. Any other stored value keeps the item
					// visible.
					if(reportlistCursor.getInt(6) == 1)
					{
						isDeleted = true;
					}
					else
					{
						isDeleted = false;
					}				
					
					// The column indices follow the order of the SELECT above, from 0 for reportID
					// to 10 for _id. Adding or reordering a column means updating every index
					// here.
					ReportlistItem myItemToAdd = new ReportlistItem(reportlistCursor.getInt(0), reportlistCursor.getString(1), reportlistCursor.getLong(2), reportlistCursor.getLong(3), reportlistCursor.getInt(4), reportlistCursor.getInt(5), isDeleted, reportlistCursor.getString(7), reportlistCursor.getString(8), reportlistCursor.getString(9), reportlistCursor.getLong(10));
						
					// Deleted items are not shown
					if(!myItemToAdd.isDeleted())
					{
						// Check based on send timestamp, if the item has been sent or not
						if(myItemToAdd.getSendTimestamp() == -1)
						{
							myReportList.add(myItemToAdd);
						}
						else
						{
							mySentReportList.add(myItemToAdd);
						}	
					}
					
					reportlistCursor.moveToNext();
				}
			}
			
			reportlistCursor.close();
		}
		
		// Retreive the list view from our layout
		myDisplayList = myReportListLayout.getListView();
		
		/* Check based on the tag of the myViewOpenReportsButton, whether we are currently showing the 
		 * open reports or the sent reports
		 */
		if(((Boolean)myViewOpenReportsButton.getTag()) == false)
		{
			// 1. Make the sent reports button not clickable
			myViewSentReportsButton.setClickable(false);
			myViewOpenReportsButton.setClickable(true);	
			isSentReport = true;
			
			// Now instanciate the adapter with the "Sent Items" list as data source
			myAdapter = new ReportListSharedMethods.ReportListListViewAdapter(getActivity(), R.layout.row_reportlist, mySentReportList, myContactConfiguration.getMyContactUserItemList());
			
			// Set the text for the report counter
			if(myReportCounter != null)
			{
				myReportCounter.setText(Integer.toString(mySentReportList.size()));
			}
		}
		else
		{
			// 1. Make the open reports button not clickable
			myViewOpenReportsButton.setClickable(false);
			myViewSentReportsButton.setClickable(true);
			isSentReport = false;		

			// Now instanciate the adapter with the "Open Items" list as data source
			myAdapter = new ReportListSharedMethods.ReportListListViewAdapter(getActivity(), R.layout.row_reportlist, myReportList, myContactConfiguration.getMyContactUserItemList());
			
			// Set the text for the report counter
			if(myReportCounter != null)
			{
				myReportCounter.setText(Integer.toString(myReportList.size()));
			}
		}
		
		myDisplayList.setAdapter(myAdapter);
		myDisplayList.setScrollingCacheEnabled(false);
		myDisplayList.setFooterDividersEnabled(false);
		
		/* In case of tapping on a item in our list, we
		 * 1. Call the onReportSelected method of our Fragment Listener
		 */
		myDisplayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				if(myReportListFragmentListener != null)
				{
					// isSentReport tells the listener which of the two lists the tapped item came
					// from.
					myReportListFragmentListener.onReportSelected(Selection_Type.SelectionType_Load, myContactConfiguration, myAdapter.getItem(position), isSentReport);
				}
			}
		});
		
		/* In case of long clicking on a item in our list, we
		 * 1. Show the Dialog that lets the user take operations on it
		 */
		myDisplayList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) 
			{
				boolean eventHandled = false;
				
				// Check if the contact configuration allows deleting items
				if(myContactConfiguration.isAllowDelete())
				{
					// Check that we are not showing the sent items list
					if(!myViewOpenReportsButton.isClickable())
					{
						// Get the selected item
						mySelectedItem = myAdapter.getItem(position);
							
						if(myReportOperationsDialog != null)
							myReportOperationsDialog.show();
						
						eventHandled = true;
					}
				}
				
				// Returning false leaves the long press unconsumed, so the normal item click can
				// still follow on release.
				return eventHandled;			
			}
		});
		
		// Shows the buttons again after they were hidden by a pull to refresh or a delete.
		if(myAddButton != null)
			myAddButton.setVisibility(View.VISIBLE);
		
		if(myButtonContainer != null)
			myButtonContainer.setVisibility(View.VISIBLE);
	}
	
	// Appends the user ID (if known) and the last timestamp as query parameters to the given URL
	private String addURLParams(String myURL)
	{
		// Appends the user ID, when known, and the last stored timestamp as query parameters. With
		// "list.php", user 7 and timestamp 1234 this gives "list.php?UserID=7&Timestamp=1234".
		// With "list.php?a=1" it gives "list.php?a=1&UserID=7&Timestamp=1234". A null URL is
		// returned as null.
		String newURL = myURL;
		boolean hasAlreadyParams = false;
		
		if(myURL != null)
		{
			if(myURL.contains("?"))
				hasAlreadyParams = true;
			
			// A user ID of -1 means no known user, so the parameter is left out. The timestamp
			// below is always added.
			if(CompanyInfoApplication.getAppUserItem().getUserID() != -1)
			{
				if(hasAlreadyParams == false)
				{
					newURL += "?UserID=" + CompanyInfoApplication.getAppUserItem().getUserID();
					hasAlreadyParams = true;
				}
				else
				{
					newURL += "&UserID=" + CompanyInfoApplication.getAppUserItem().getUserID();
				}
			}
			
			int timestamp = ReportlistItemDBHelper.getLastTimestamp();
			if(hasAlreadyParams == false)
			{
		
				newURL += "?Timestamp=" + timestamp;
			}
			else
			{
				newURL += "&Timestamp=" + timestamp;
			}
			
		}
		
		return newURL;
	}
	
	private void addSendButton()
	{
		if(myButtonContainer != null)
		{
			// first initialize the left layout params for the button
			LinearLayout.LayoutParams leftBtnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			// Both buttons have weight 1 and share the width equally. The 5dp right margin on the
			// left one makes the gap between them.
			leftBtnParams.setMargins(0, 0, PAHelper.dpToPx(5, this.getActivity()), 0);
			
			// secondly initialize the right layout params for the button
			LinearLayout.LayoutParams RightBtnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			RightBtnParams.setMargins(0, 0, 0, 0);
			
			// Initialize the two buttons
			if(myViewOpenReportsButton != null)
				myButtonContainer.removeView(myViewOpenReportsButton);
			if(myViewSentReportsButton != null)
				myButtonContainer.removeView(myViewSentReportsButton);
			myViewOpenReportsButton = new Button(this.getActivity());
			myViewOpenReportsButton.setText(StringResource.getStringValue("STR_OpenReports", this.getActivity().getApplicationContext()));
			// The open reports tab starts as the selected one.
			myViewOpenReportsButton.setTag(true);
			myViewOpenReportsButton.setSingleLine(true);
			LayoutHelper.setSelectedStateSelectorOldChooserButtonDrawable(myViewOpenReportsButton, getActivity());
			
			myViewSentReportsButton = new Button(this.getActivity());
			myViewSentReportsButton.setText(StringResource.getStringValue("STR_SentReports", this.getActivity()));
			myViewSentReportsButton.setTag(false);
			myViewSentReportsButton.setSingleLine(true);
			LayoutHelper.setStateSelectorOldChooserButtonDrawable(myViewSentReportsButton, getActivity());
			
			myViewOpenReportsButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					isSentReport = false;
					
					// Make the button not clickable
					myViewOpenReportsButton.setClickable(false);
					// The selected tab always carries the tag true. showListView only reads the
					// tag of the open button.
					myViewOpenReportsButton.setTag(true);
					LayoutHelper.setSelectedStateSelectorOldChooserButtonDrawable(myViewOpenReportsButton, getActivity());
					
					myViewSentReportsButton.setClickable(true);
					myViewSentReportsButton.setTag(false);
					LayoutHelper.setStateSelectorOldChooserButtonDrawable(myViewSentReportsButton, getActivity());
					
					// Show latest entries on top
					myAdapter = new ReportListSharedMethods.ReportListListViewAdapter(getActivity(), R.layout.row_reportlist, myReportList, myContactConfiguration.getMyContactUserItemList());
								
					myDisplayList.setAdapter(myAdapter);

					if(myReportCounter != null)
					{
						myReportCounter.setText(Integer.toString(myReportList.size()));
					}
				}
			});
			
			myViewSentReportsButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					isSentReport = true;
					
					// Make the button not clickable
					myViewSentReportsButton.setClickable(false);
					myViewSentReportsButton.setTag(true);
					LayoutHelper.setSelectedStateSelectorOldChooserButtonDrawable(myViewSentReportsButton, getActivity());
					
					myViewOpenReportsButton.setClickable(true);
					myViewOpenReportsButton.setTag(false);
					LayoutHelper.setStateSelectorOldChooserButtonDrawable(myViewOpenReportsButton, getActivity());
	
					// Show latest entries on top
					myAdapter = new ReportListSharedMethods.ReportListListViewAdapter(getActivity(), R.layout.row_reportlist, mySentReportList, myContactConfiguration.getMyContactUserItemList());
								
					myDisplayList.setAdapter(myAdapter);
					
					if(myReportCounter != null)
					{
						myReportCounter.setText(Integer.toString(mySentReportList.size()));
					}
					
				}
			});
			
			myButtonContainer.addView(myViewOpenReportsButton, leftBtnParams);
			myButtonContainer.addView(myViewSentReportsButton, RightBtnParams);
		}
	}

	private void deleteReportItem(ReportlistItem myItemToDelete)
	{	
		// An ID of -1 means the report has no backend entry, so no request is sent. Only the local
		// files and the database row are removed.
		if(myItemToDelete.getId() != -1)
		{
			DeleteReportTask deleteReportTask = new DeleteReportTask();
			// The task stops the periodic reload before the request and restarts it afterwards.
			deleteReportTask.execute(myItemToDelete);
		}
		
		// The stored files are named after the database ID. For ID 12 these are
		// "12_attributes.dat", "12_photo.dat" and "12_businesscard.dat".
		getActivity().deleteFile(myItemToDelete.getDatabaseID() + "_attributes.dat");
		getActivity().deleteFile(myItemToDelete.getDatabaseID() + "_photo.dat");
		getActivity().deleteFile(myItemToDelete.getDatabaseID() + "_businesscard.dat");
		
		// The row is removed right after the task starts, without waiting for the backend request.
		// A failed request does not bring the item back.
		ReportlistItemDBHelper.deleteProductItem(myItemToDelete);
	}
	
	/*
	 * This method creates the dialog, which lets the user select some actions on the list items
	 * From this dialog he can access: 
	 * 1. Delete
	 * 2. Cancel
	 */
    private void createDialog()
    {	
		// Initialize the dialog 
		myReportOperationsDialog = new Dialog(getActivity(), R.style.PhotoDialog);
		myReportOperationsDialog.setContentView(R.layout.dialog_reportlist_report_operations);
		
		// inits the delete button in the dialog
		Button btnReportOperationDelete = (Button) myReportOperationsDialog.findViewById(R.id.reportlist_ro_delete);
		if(btnReportOperationDelete != null)
		{
			btnReportOperationDelete.setText(StringResource.getStringValue("STR_Delete", this.getActivity()));	
			LayoutHelper.setStateSelectorOldChooserButtonDrawable(btnReportOperationDelete, this.getActivity());
			
			btnReportOperationDelete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Alert Dialog to confirm, that user to delete report
					AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(getActivity());

					// Setting title and question
					myAlertDialog.setTitle(StringResource.getStringValue("STR_Delete", getActivity()));
					// The question text is formatted with the report title, so the string resource
					// is expected to hold one placeholder for it.
					myAlertDialog.setMessage(String.format(StringResource.getStringValue("STR_DeleteQuestion", getActivity()), mySelectedItem.getTitle()));

					myAlertDialog.setNegativeButton(StringResource.getStringValue("STR_Cancel", getActivity()),
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {

									dialog.cancel();

									myReportOperationsDialog.dismiss();
								}
							});
					
					myAlertDialog.setPositiveButton(StringResource.getStringValue("STR_Delete", getActivity()),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {		
									
									// mySelectedItem was set by the long press that opened this
									// dialog.
									deleteReportItem(mySelectedItem);

									myReportOperationsDialog.dismiss();
									
									// hide button now
									if(myAddButton != null)
										myAddButton.setVisibility(View.GONE);
											
									if(myButtonContainer != null)
										myButtonContainer.setVisibility(View.GONE);

									// Reloads the list right away, so the deleted item disappears
									// without waiting for the next timer tick.
									preCreateListView();
									
									// Reset the interval on our UI Updater...
									if(myUIUpdate != null)
									{
										myUIUpdate.resetInterval();
									}
								}
							});
					
					myAlertDialog.show();
				}
			});
		}
		
		// Inits the cancel button in the dialog
		Button btnCancel = (Button) myReportOperationsDialog.findViewById(R.id.reportlist_ro_cancel);
		if(btnCancel != null)
		{
			btnCancel.setText(StringResource.getStringValue("STR_Cancel", this.getActivity()));	
			LayoutHelper.setStateSelectorOldChooserButtonDrawable(btnCancel, this.getActivity());
			
			btnCancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				
					myReportOperationsDialog.dismiss();
				}
			});
		}
		
		myReportOperationsDialog.setTitle(StringResource.getStringValue("STR_Menu", this.getActivity().getApplicationContext()));
		
		myReportOperationsDialog.setOwnerActivity(this.getActivity());
    }
    
	/*
	 * This class is responsible for marking a report as deleted at the backend webserver
	 */
	private class DeleteReportTask extends AsyncTask<ReportlistItem, Void, Void> 
	{

	     /** The system calls this in the UI thread before doInBackground() */
		@Override
		protected void onPreExecute() 
		{
			// pause our uiupdater here...
			if(myUIUpdate != null)
			{
				myUIUpdate.stopUpdates();
			}
		}
		
		@Override
		protected Void doInBackground(ReportlistItem... myItemToDelete) 
		{
			/*
			 * Initialising the HttpClient to POST some multipart form data to the backend webserver
			 * =====================================================================================================================
			 */
			// Create the paraemters to initialise the http client
	        HttpParams params = new BasicHttpParams();
	        params.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
	
	        // create the http client
	        HttpClient httpClient = PAHttpHelper.getNewHttpClient();
	        
	        // Set up some context we need to handle our request
			HttpContext httpContext = new BasicHttpContext();
	
			// First we create a new http post request
	        HttpPost mHttpPost = new  HttpPost(myContactConfiguration.getmSaveURL());
	        if(mHttpPost != null)
	        {
	        	mHttpPost.setHeader("Authorization", PAURLHelper.getB64Auth(getActivity()));
	        }
	        
	        try {
				ContactDialogFragment.CustomMultipartEntity multipartEntity = new ContactDialogFragment.CustomMultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"), new PAOutputStreamProgress.OnProgressChangedListener() {
					
					// Upload progress is not shown for this request.
					@Override
					public void onProgressChanged(long delta)
					{
						
					}
				});
				
				// create the data for the multipart entity
				createMultipartMessage(myItemToDelete[0], multipartEntity);
		
				// assign the multipart entity to the http post
		        mHttpPost.setEntity(multipartEntity);
		        
		        // execute the http post request and thus, mark the item as deleted at the backend webserver
		        httpClient.execute(mHttpPost, httpContext);
			} 
	        catch(Exception e) 
	        {
	        	// Log an error message here in case the request fails...
	        	PALogger.LogException(Log.ERROR, "ContactActivity", "Error while sending request: " + e.getLocalizedMessage(), e);
			}

			return null;
		}
		
		/** The system calls this to perform work in the UI thread and delivers
	      * the result from doInBackground() */
		@Override
		protected void onPostExecute(Void result) 
		{
			// Updates restart only while the fragment exists. After onDestroy the timer stays
			// stopped.
			if(mIsActive)
			{
				if(myUIUpdate != null)
					myUIUpdate.startUpdates();
			}
		}
		
		/*
		 * This method creates the multipart message and adds the data for the below mentioned keys
		 * This method is called from within doInBackground
		 * ==========================================================
		 * ReportID
		 * UserID
		 * Deleted
		 */
	    private void createMultipartMessage(ReportlistItem myItemToDelete, ContactDialogFragment.CustomMultipartEntity myMultipartEntitiy) throws UnsupportedEncodingException 
	    {
	    	// For a null item the entity is sent with no parts.
	    	if(myItemToDelete != null)
	    	{
	    		// Add the reportID here
	    		myMultipartEntitiy.addPart("ReportID", new StringBody(Integer.toString(myItemToDelete.getId()), Charset.forName("UTF-8")));
	    		
	    		// Add the user ID here
	    		myMultipartEntitiy.addPart("UserID", new StringBody(Integer.toString(myItemToDelete.getUserID()), Charset.forName("UTF-8")));
	    		
	    		// Add the deleted flag here
	    		myMultipartEntitiy.addPart("Deleted", new StringBody(Integer.toString(1), Charset.forName("UTF-8")));	    		
	    	}
	    }
	}
    
	
	
	public interface ReportListFragmentListener
	{
		/**
		 * For SelectionType_New the list item is null and isSentReport is false. For
		 * SelectionType_Load they describe the tapped report.
		 */
		void onReportSelected(Selection_Type kSelectionType, ContactConfiguration myContactConfiguration, ReportlistItem myListItem, boolean isSentReport);
	}
}
