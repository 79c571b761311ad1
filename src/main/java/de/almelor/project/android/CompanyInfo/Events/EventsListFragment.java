/*
 * Shows the event list for one configuration item, loaded from an XML feed. onCreate reads the ID,
 * screen flags and timestamp from the arguments. onCreateView inflates the list, progress bar and
 * no-connection text, wires pull-to-refresh and item taps, and starts the first load through
 * setEventsURL. setEventsURL runs an EventsXMLHandler parse when connected; finishing refills or
 * replaces the adapter, failing ends the refresh indicator. Later reloads come from
 * pull-to-refresh, onNeedsRefresh and onCheckRefreshForID, and taps reach the hosting activity
 * through EventsListFragmentListener. mInitialProcessDone decides whether progress and
 * no-connection views may still change.
 */
package de.almelor.project.android.CompanyInfo.Events;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.almelor.lib.android.AlmeLor.BaseListView.PABaseListView;
import de.almelor.lib.android.AlmeLor.Helper.PALogger;
import de.almelor.lib.android.AlmeLor.Helper.PAReachabilityHelper;
import de.almelor.lib.android.AlmeLor.XMLParser.PABaseXMLParser;
import de.almelor.project.android.CompanyInfo.BaseDialogFragment;
import de.almelor.project.android.CompanyInfo.Configuration.AppConfigurationItem;
import de.almelor.project.android.CompanyInfo.R;

import java.util.Date;
import java.util.List;

public class EventsListFragment extends BaseDialogFragment {

	/**
	 * Argument keys; the activity passes its intent extras through, so these must match the keys
	 * it puts into them.
	 */
	public final static String kEventsURL = "EventsURL";
	public final static String kAppConfigurationID = "AppConfigurationID";
	public final static String kXMLTimestamp = "XMLTimestamp";
	public final static String kIsXLarge = "isXLarge";
	public final static String kTabletType = "TabletType";
	
	protected int mAppConfigurationID;
	protected boolean mIsXLarge;
	protected int mTabletType;
	/**
	 * Read from the arguments; the setter stores a new value only when it differs.
	 */
	protected int mXMLTimestamp;

	protected EventsSharedMethods.EventsListViewAdapter mAdapter;
	protected List<EventItem> mEventItems;
	protected PABaseListView mList;
	protected ProgressBar mProgressBar;
	protected TextView mNoInternetConnectionTextView;
	protected String mEventsURL;

	protected EventsListFragmentListener mEventsListFragmentListener;
	
	/**
	 * Set after the first parse that finishes, even one that yielded no list; from then on
	 * failures and connection checks leave the progress and no-connection views alone.
	 */
	protected boolean mInitialProcessDone;
	/**
	 * Set when setEventsURL receives a different URL, so the next finished parse builds a new
	 * adapter instead of refilling the old one, then cleared.
	 */
	protected boolean mURLChanged;

	public interface EventsListFragmentListener {
		public void onEventItemSelected(EventItem itm);
	}

	protected void resetContent()
	{
	}
	
	protected int getXMLTimestamp()
	{
		return mXMLTimestamp;
	}
	
	protected void setXMLTimestamp(int xmlTimestamp)
	{
		if(mXMLTimestamp != xmlTimestamp)
		{
			mXMLTimestamp = xmlTimestamp;
		}
	}	
	
	public void setEventsURL(String eventsURL)
	{
		// Strings are compared by reference, so an equal URL in a different String object also
		// counts as a change and forces a new adapter.
		if(mEventsURL != eventsURL)
		{
			mEventsURL = eventsURL;
			mURLChanged = true;
		}
		
		// When offline no parser is started; the URL is still stored for the next refresh.
		if(PAReachabilityHelper.isConnected(getActivity().getApplicationContext()))
		{
			final Context mAppContext = getActivity().getApplicationContext();
			PABaseXMLParser mXMLParser = new PABaseXMLParser(mEventsURL, getActivity());
			mXMLParser.setConnectionType(0);
			EventsXMLHandler eventsXMLHandler = new EventsXMLHandler();
			mXMLParser.setXMLHandler(eventsXMLHandler);
			mXMLParser.setOnBaseXMLParserStateChangedListener(new PABaseXMLParser.OnBaseXMLParserStateChangedListener() {
				@Override
				public void onBaseXMLParserDidFinish(PABaseXMLParser parser) {
					PALogger.LogMessage(Log.DEBUG, "CompanyInfoStartActivity", "LocationsXMLParser didFinish");
					EventsXMLHandler mXMLHandler = (EventsXMLHandler)parser.getXMLHandler();
					if((mXMLHandler != null) && (mXMLHandler.getEventList() != null))
					{
						mEventItems = mXMLHandler.getEventList();
						if((mList != null) && (mList.getListView() != null))
						{
							// With the same URL the existing adapter is cleared and refilled; on
							// first load or after a URL change a new adapter is created and
							// attached.
							if((mAdapter != null) && (!mURLChanged))
							{
								mAdapter.clear();
								mAdapter.addAll(mEventItems);
							}
							else
							{
								mURLChanged = false;
								mAdapter = new EventsSharedMethods.EventsListViewAdapter(
													mAppContext,
													R.layout.row_events, 
													mEventItems);
								mList.getListView().setAdapter(mAdapter);
							}

							if(mList != null)
								mList.endWithDate(new Date());
						}
					}
					mInitialProcessDone = true;
					
					if(mProgressBar != null)
						mProgressBar.setVisibility(View.GONE);
					
					if(mNoInternetConnectionTextView != null)
						mNoInternetConnectionTextView.setVisibility(View.GONE);
				}
				
				@Override
				public void onBaseXMLParserDidFail(PABaseXMLParser parser) {
					// On failure the refresh is ended and, before the first completed parse, the
					// no-connection text replaces the progress bar. mInitialProcessDone stays false.
					PALogger.LogMessage(Log.DEBUG, "CompanyInfoStartActivity", "LocationsXMLParser didFail");
					if(mList != null)
						mList.endWithDate(null);
					if(!mInitialProcessDone)
					{
						if(mProgressBar != null)
							mProgressBar.setVisibility(View.GONE);
						if(mNoInternetConnectionTextView != null)
							mNoInternetConnectionTextView.setVisibility(View.VISIBLE);
					}
				}
			});
			mXMLParser.parse();
		}
	}
	
	public List<EventItem> getEventItems()
	{
		return mEventItems;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle mArguments = this.getArguments();
		if(mArguments != null)
		{
			mAppConfigurationID = mArguments.getInt(kAppConfigurationID);
			mIsXLarge = mArguments.getBoolean(kIsXLarge);
			mTabletType = mArguments.getInt(kTabletType);
			mXMLTimestamp = mArguments.getInt(kXMLTimestamp);
		}
		// Starting without an adapter makes the first finished parse create and attach one.
		mAdapter = null;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup mContentView = (ViewGroup) inflater.inflate(R.layout.fragment_eventlist, container, false);
		
		mProgressBar = (ProgressBar)mContentView.findViewById(R.id.events_listProgress);
		mNoInternetConnectionTextView = (TextView)mContentView.findViewById(R.id.events_listNoConnectionText);	
		
		mList = (PABaseListView)mContentView.findViewById(R.id.events_listView);
		if(mList != null)
		{
			mList.setOnRefreshListener(new PABaseListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// Pull-to-refresh reloads the current URL; when offline no parser runs, so the
					// indicator is ended at once.
					setEventsURL(mEventsURL);
					if(!PAReachabilityHelper.isConnected(getActivity().getApplicationContext()))
						mList.endWithDate(null);
				}
			});
			
			mList.setEnablePullToRefresh(true);
			mList.setPullToRefreshBarrier(PABaseListView.kBarrierNone);
			ListView lst = mList.getListView();
			if(lst != null)
			{
				lst.setOnItemClickListener(new ListView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The tapped event comes from the adapter at the tapped position; the tap
						// is dropped when no listener is set.
						EventItem itm = (EventItem)parent.getAdapter().getItem(position);
						if((itm != null) && (mEventsListFragmentListener != null))
							mEventsListFragmentListener.onEventItemSelected(itm);
					}
				});
			}
			
			Bundle mBundle = this.getArguments();
			if(mBundle != null)
			{
				// The first load starts only when the list view exists, using the URL from the
				// arguments.
				setEventsURL(mBundle.getString(EventsListFragment.kEventsURL));
			}
		}

		// Before any parse completes, shows the progress bar when online and the no-connection
		// text when offline.
		checkConnectionLayout();

		return mContentView;
	}

	@Override
	public void onNeedsRefresh(Object itm) {
		super.onNeedsRefresh(itm);
		// Only an object of exactly the AppConfigurationItem class counts, not a subclass; its URL
		// replaces the current one and is loaded.
		if((itm != null) && (itm.getClass().equals(AppConfigurationItem.class)))
			setEventsURL(((AppConfigurationItem)itm).getURL());
	}
	
	@Override
	public void onCheckRefreshForID(int id) {
		super.onCheckRefreshForID(id);
		// A matching ID reloads the current URL; other IDs are ignored.
		if(id == this.mAppConfigurationID)
			setEventsURL(this.mEventsURL);
	}
	
	@Override
	public void setListener() {
		// The hosting activity becomes the tap listener only when it implements the interface;
		// otherwise the field keeps its earlier value.
		if(getActivity() instanceof EventsListFragmentListener)
		{
			mEventsListFragmentListener = (EventsListFragmentListener)getActivity();
		}
		super.setListener();
	}

	private void checkConnectionLayout()
	{
		if(!mInitialProcessDone)
		{
			if(PAReachabilityHelper.isConnected(getActivity().getApplicationContext()))
			{
				if(mProgressBar != null)
					mProgressBar.setVisibility(View.VISIBLE);
				
				if(mNoInternetConnectionTextView != null)
					mNoInternetConnectionTextView.setVisibility(View.GONE);
			}
			else
			{
				if(mProgressBar != null)
					mProgressBar.setVisibility(View.GONE);
				
				if(mNoInternetConnectionTextView != null)
					mNoInternetConnectionTextView.setVisibility(View.VISIBLE);
			}
		}
	}

	public void checkInternetConnectionChanged()
	{
		// Before the first completed parse, a regained connection switches back to the progress
		// bar; this does not start a load itself.
		if((!mInitialProcessDone) && (PAReachabilityHelper.isConnected(getActivity().getApplicationContext())))
		{
			if(mList != null)
			{
				// Connection regained
				checkConnectionLayout();				
			}
		}
	}
}
