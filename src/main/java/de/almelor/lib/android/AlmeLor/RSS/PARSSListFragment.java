/*
 * Shows one feed in a list fragment and reports chosen entries to the hosting activity. onCreate
 * reads the feed URL, split-view flag and row color from the arguments. onCreateView wires the
 * list view's processed callback and item clicks, then passes the URL on, which starts loading
 * when online. The flag mInitialRSSProcessDone is set after the first successful load and cleared
 * by refresh. It decides whether the first entry is auto-selected and whether connection state
 * still switches the progress and no-connection views.
 */
package de.almelor.lib.android.AlmeLor.RSS;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.almelor.lib.android.AlmeLor.Helper.PALogger;
import de.almelor.lib.android.AlmeLor.Helper.PAReachabilityHelper;
import de.almelor.lib.android.AlmeLor.PABaseDialogFragment;
import de.almelor.lib.android.AlmeLor.R;

public class PARSSListFragment extends PABaseDialogFragment {
	
	public static final String kFeedURLString = "feedURLString";
	public static final String kColorForAdapter = "colorForAdapter";
	
	public interface RSSListFragmentListener {
		public void onRSSListItemSelected(PARSSItem rssItem);
	}
	
	protected RSSListFragmentListener mRSSListFragmentListener;
	
	protected String mURLString;
	protected boolean mIsSplitView;
	protected boolean mInitialRSSProcessDone;
	
	protected PARSSListView mRssList;
	protected ProgressBar mProgressBar;
	protected TextView mNoInternetConnectionTextView;
	
	/**
	 * Row color handed to the list view; 0 means none was given, and the list view then builds its
	 * adapter without a color.
	 */
	private int myColorForAdapter = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle args = getArguments();
		if(args != null) {
			this.mURLString = args.getString(kFeedURLString);
			this.mIsSplitView = args.getBoolean("isSplitView");
			this.myColorForAdapter = args.getInt(kColorForAdapter);
		}
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.fragment_parsslist, container, false);
        
        this.mProgressBar = (ProgressBar) contentView.findViewById(R.id.parss_listProgress);
        this.mNoInternetConnectionTextView = (TextView) contentView.findViewById(R.id.parss_listNoConnectionText);
        this.mRssList = (PARSSListView) contentView.findViewById(R.id.parss_listView);
        
        // Set before setURLString below, because the adapter that reads this color is built when
        // that load finishes.
        if(this.myColorForAdapter != 0)
        	this.mRssList.setMyColorForAdapter(myColorForAdapter);
        
        if(mRssList != null) {
        	mRssList.setOnRSSProcessedListener(new PARSSListView.OnRSSProcessedListener() {
				@Override
				public void onRSSProcessed(boolean success) {
					if(success) {
						if(mProgressBar != null)
							mProgressBar.setVisibility(View.GONE);
						
						// In split view the first successful load pushes entry 0 to the listener,
						// so a selection exists without a click; later loads leave the selection
						// alone until refresh clears the flag.
						if(mIsSplitView && !mInitialRSSProcessDone) {
							// select first item
							ListAdapter adapter = mRssList.getListView().getAdapter();
							PARSSItem itm = (adapter != null && adapter.getCount() > 0) ? (PARSSItem) adapter.getItem(0) : null;
							if(itm != null && mRSSListFragmentListener != null) {
								mRSSListFragmentListener.onRSSListItemSelected(itm);
							}
						}
						
						mInitialRSSProcessDone = true;
					}
				}
			});
	        mRssList.setEnablePullToRefresh(true);
	        mRssList.setPullToRefreshBarrier(PARSSListView.kBarrierNone);
	        
	        if(mURLString != null)
	        	mRssList.setURLString(mURLString);
	        
	        ListView lst = mRssList.getListView();
	        if(lst != null) {
	        	lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						PALogger.LogMessage(Log.DEBUG, "PARSSListActivity", "Click Entry");
						PARSSItem itm = (PARSSItem) parent.getAdapter().getItem(position);
						
						// A subclass can claim a link by returning true from
						// checkInterceptNavigation, and then the listener is not told; entries
						// without a link always reach the listener.
						if(itm == null || itm.getItemLink() == null || !checkInterceptNavigation(itm.getItemLink())) {
							if(itm != null && mRSSListFragmentListener != null)
								mRSSListFragmentListener.onRSSListItemSelected(itm);
						}
					}
				});
	        }
        }
        
        checkConnectionLayout();
        
        return contentView;
    }

	@Override
	public void setListener() {
		// The activity becomes the listener only if it implements the interface; otherwise
		// selections are not reported.
		if(this.getActivity() instanceof RSSListFragmentListener)
			this.mRSSListFragmentListener = (RSSListFragmentListener) this.getActivity();
		
		super.setListener();
	}
	
	protected boolean checkInterceptNavigation(String url) {
        return false;
	}
	
	public void setURL(String urlString) {
		// Ignored before onCreateView has found the list view, or for a null URL; the
		// kFeedURLString argument supplies the first URL instead.
		if(mRssList != null && urlString != null) {
			mRssList.setURLString(urlString);
		}
	}
	
	public void refresh() {
		if(mRssList != null) {
			this.mInitialRSSProcessDone = false;
			mRssList.refresh();
		}
	}
	
	private void checkConnectionLayout() {
		// Acts only before the first successful load: when connected it shows the progress bar and
		// hides the no-connection text, and when offline it does the reverse. The fragment must be
		// attached, since the activity's context is read.
		if(!this.mInitialRSSProcessDone) {
			if(PAReachabilityHelper.isConnected(this.getActivity().getApplicationContext())) {
				if(this.mProgressBar != null)
					this.mProgressBar.setVisibility(View.VISIBLE);
				if(this.mNoInternetConnectionTextView != null)
					this.mNoInternetConnectionTextView.setVisibility(View.GONE);
			}
			else {
				if(this.mProgressBar != null)
					this.mProgressBar.setVisibility(View.GONE);
				if(this.mNoInternetConnectionTextView != null)
					this.mNoInternetConnectionTextView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public void checkInternetConnectionChanged() {
		// Only a switch to connected while nothing has loaded yet triggers a reload; losing the
		// connection changes nothing here.
		if(!this.mInitialRSSProcessDone) {
			if(PAReachabilityHelper.isConnected(this.getActivity().getApplicationContext()) && mRssList != null) {
				this.checkConnectionLayout();
				
				mRssList.refresh();
			}
		}
	}
}
