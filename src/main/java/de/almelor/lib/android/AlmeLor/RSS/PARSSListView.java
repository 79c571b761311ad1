/*
 * A pull-to-refresh list that loads an RSS feed from a URL and shows its channel through a
 * PARSSElementBuilder adapter. setURLString and refresh both lead to parseRSSFeed, which runs a
 * PABaseXMLParser with a PARSSXMLHandler. Its finish or fail callback ends the refresh with or
 * without a date and reports the outcome to an optional OnRSSProcessedListener. The adapter is
 * kept across loads and rebuilt only under the conditions noted at the callback.
 */
package de.almelor.lib.android.AlmeLor.RSS;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import de.almelor.lib.android.AlmeLor.BaseListView.PABaseListView;
import de.almelor.lib.android.AlmeLor.Helper.PALogger;
import de.almelor.lib.android.AlmeLor.Helper.PAReachabilityHelper;
import de.almelor.lib.android.AlmeLor.R;
import de.almelor.lib.android.AlmeLor.XMLParser.PABaseXMLParser;

import java.util.Date;

/**
 * A PARSSListView - works like a LISTView, but GUI and data-processing will seperated
 */
public class PARSSListView extends PABaseListView {
	public interface OnRSSProcessedListener {
		public void onRSSProcessed(boolean success);
	}
	
	private OnRSSProcessedListener mOnRSSProcessedListener;
	
	private PARSSChannelItem mCurrentChannelItem;
	private PARSSElementBuilder.PARSSListViewAdapter mRSSListViewAdapter;
	
	private Context mContext;
	private String mURL;
	private boolean mShowImages = true;
	private boolean mURLChanged;
	
	/**
	 * Passed to each new PARSSXMLHandler; the constructors without this parameter use 0.
	 */
	private int maxNumberOfFeeds;
	
	private int myColorForAdapter = 0;
	
	public PARSSListView(Context ctx) {
		this(ctx, null, null);
	}

	public PARSSListView(Context ctx, AttributeSet attrs) {
		this(ctx, attrs, null);
	}
	
	public PARSSListView(Context ctx, String url) {
		this(ctx, null, url);
	}
	
	public PARSSListView(Context ctx, AttributeSet attrs, String url) {
		this(ctx, attrs, url, 0);
	}
	
	public PARSSListView(Context ctx, AttributeSet attrs, String url, int maxNumberFeeds) {
		super(ctx, attrs);
		this.mContext = ctx;
		this.maxNumberOfFeeds = maxNumberFeeds;
		
		if(url != null)
			mURL = url;
		
		// Pulling the list calls refresh, so a pull while offline shows a toast instead of
		// loading.
		this.setOnRefreshListener(new PABaseListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				PALogger.LogMessage(Log.DEBUG, "PARSSListView", "topActionListener refresh");
				PARSSListView.this.refresh();
			}
		});
	}
	
	public String getURLString() {
		return this.mURL;
	}
	
	public void setURLString(String url) {
		// A reference comparison marks the URL as changed, so the next finished load rebuilds the
		// adapter. The feed is reloaded whenever online, even for the same URL; offline, the URL
		// is only stored.
		if(mURL != url) {
			this.mURLChanged = true;
			mURL = url;
		}
		
		if(this.isOnline())
			this.parseRSSFeed();
	}
	
	public void setOnRSSProcessedListener(OnRSSProcessedListener l) {
		if(mOnRSSProcessedListener != l)
			mOnRSSProcessedListener = l;
	}
	
	public void setShowImages(boolean showImages) {
		// Applied to the current adapter if one exists.
		if(mShowImages != showImages) {
			mShowImages = showImages;
			if(mRSSListViewAdapter != null)
				mRSSListViewAdapter.setmShowImages(showImages);
		}
	}
	
	public void setMyColorForAdapter(int myColor) {
		this.myColorForAdapter = myColor;
	}
	
	public int getMaxNumberOfFeeds() {
		return this.maxNumberOfFeeds;
	}
	
	public void setMaxNumberOfFeeds(int number) {
		this.maxNumberOfFeeds = number;
	}
	
	public boolean isOnline() {
		return PAReachabilityHelper.isConnected(mContext);
	}
	
	public void refresh() {
		if(this.isOnline())
			this.parseRSSFeed();
		else {
			// Offline, the refresh cycle is closed with a null date, as on a parse failure.
			Toast.makeText(mContext, R.string.noInternetConnectionToast, Toast.LENGTH_SHORT).show();
			this.endWithDate(null);
		}
	}
	
	private void parseRSSFeed() {
		// A new parser and handler are created for each load, so no parse state carries over
		// between loads.
		PABaseXMLParser parser = new PABaseXMLParser(mURL, mContext);
		parser.setXMLHandler(new PARSSXMLHandler(maxNumberOfFeeds));
		
		parser.setOnBaseXMLParserStateChangedListener(new PABaseXMLParser.OnBaseXMLParserStateChangedListener() {
			public void onBaseXMLParserDidFinish(PABaseXMLParser parser) {
				PALogger.LogMessage(Log.DEBUG, "PARSSListView", "XMLParser DidFinish");
				
				PARSSXMLHandler handler = (PARSSXMLHandler) parser.getXMLHandler();
				if(handler != null) {
					mCurrentChannelItem = handler.getChannelItem();
				
					// The adapter is rebuilt on the first load, after a URL change and for every
					// channel that came back. Otherwise the existing adapter is only notified.
					if (mRSSListViewAdapter == null || mURLChanged || mCurrentChannelItem != null) {
						// Cleared even when no channel came back, in which case the old adapter
						// stays in place.
						mURLChanged = false;
						
						if(mCurrentChannelItem != null) {
							
							// A nonzero color selects the adapter constructor that takes it.
							if(myColorForAdapter != 0) {
								mRSSListViewAdapter = new PARSSElementBuilder.PARSSListViewAdapter(
										mContext,
										R.layout.row_parss, 
										mCurrentChannelItem,
										myColorForAdapter
										);
							}
							else {
								mRSSListViewAdapter = new PARSSElementBuilder.PARSSListViewAdapter(
										mContext,
										R.layout.row_parss, 
										mCurrentChannelItem
										);
							}

							ListView lst = getListView();
							if(lst != null)
								lst.setAdapter(mRSSListViewAdapter);
						}
					}
					else
						mRSSListViewAdapter.notifyDataSetChanged();
				}
				
				// Reached even when the handler is null, so the listener sees success whenever
				// parsing finishes.
				endWithDate(new Date());
				if(mOnRSSProcessedListener != null)
					mOnRSSProcessedListener.onRSSProcessed(true);
			}
			public void onBaseXMLParserDidFail(PABaseXMLParser parser) {
				PALogger.LogMessage(Log.DEBUG, "PARSSListView", "XMLParser DidFail");
				
				endWithDate(null);
				if(mOnRSSProcessedListener != null)
					mOnRSSProcessedListener.onRSSProcessed(false);
			}
		});
    	parser.parse();
	}
}
