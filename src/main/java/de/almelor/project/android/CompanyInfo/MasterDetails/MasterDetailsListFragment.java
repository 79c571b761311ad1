/*
 * Shows a list of items parsed from an XML feed at a settable URL, in a fragment that can also be
 * shown as a dialog. onCreate reads the configuration ID and layout flags from the arguments.
 * onCreateView wires up the pull-to-refresh list and item clicks, then sets the URL from the
 * arguments, which starts the first load. Each later load comes from setMasterDetailsURL with a
 * non-null URL, a pull-to-refresh or a matching refresh notice, and goes through
 * loadConfiguration. The parser callbacks there refill or rebuild the adapter and switch the
 * progress bar and no-connection text, while mInitialProcessDone tells the connection checks to
 * stop touching those views.
 */
package de.almelor.project.android.CompanyInfo.MasterDetails;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.almelor.lib.android.AlmeLor.BaseListView.PABaseListView;
import de.almelor.lib.android.AlmeLor.Helper.PALogger;
import de.almelor.lib.android.AlmeLor.Helper.PAReachabilityHelper;
import de.almelor.lib.android.AlmeLor.XMLParser.PABaseXMLParser;
import de.almelor.project.android.CompanyInfo.BaseDialogFragment;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;
import de.almelor.project.android.CompanyInfo.Configuration.AppConfigurationItem;
import de.almelor.project.android.CompanyInfo.Helper.LayoutHelper;
import de.almelor.project.android.CompanyInfo.R;

import java.util.Date;
import java.util.List;

/**
 * Selected items go to the hosting activity through MasterDetailsListFragmentListener, but only if
 * the activity implements it.
 */
public class MasterDetailsListFragment extends BaseDialogFragment {

	protected TextView mNoInternetConnectionTextView;
	protected ProgressBar mProgressBar;
	protected boolean mIsXLarge;
	protected int mTabletType;
	protected PABaseListView mList;

	// URL
	public static final String kMasterDetailsURL = "MasterDetailsURL";
	protected String mMasterDetailsURL;
	/**
	 * The URLs are compared by reference, so an equal string held in a different object still
	 * marks the URL as changed and forces a new adapter on the next successful load. Any non-null
	 * stored URL triggers a reload, even an unchanged one. Passing null stores null and sets the
	 * flag but loads nothing.
	 */
	public void setMasterDetailsURL(String URL) {
		if (mMasterDetailsURL != URL) {
			mMasterDetailsURL = URL;
			this.mURLChanged = true;
		}
		if (mMasterDetailsURL != null) {
			this.loadConfiguration();
		}
	}

	/**
	 * Cleared only when a finished load builds a new adapter, so it survives failed loads and
	 * applies to the next load that succeeds.
	 */
	protected boolean mURLChanged;
	/**
	 * Stays false until the parser first reports it has finished. It guards the connection checks
	 * and decides in the failure callback whether the no-connection text appears.
	 */
	protected boolean mInitialProcessDone;
	protected List<MasterDetailItem> mMasterDetailItems;
	public List<MasterDetailItem> getMasterDetailItems() { return mMasterDetailItems; }
	
	public static final String kAppConfigurationID = "AppConfigurationID";
	protected int mAppConfigurationID;

	protected MasterDetailsSharedMethods.MasterDetailsListViewAdapter mAdapter;

	protected MasterDetailsListFragmentListener mMasterDetailsListFragmentListener;

	public static final String kIsXLarge = "isXLarge";

	public static final String kTabletType = "TabletType";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle b = getArguments();
		if (b != null) {
			// Missing keys leave the defaults of 0 or false.
			mAppConfigurationID = b.getInt(kAppConfigurationID);
			mIsXLarge = b.getBoolean(kIsXLarge);
			mTabletType = b.getInt(kTabletType);
		}
		// With no adapter, the first finished load always builds one and attaches it to the list
		// view.
		this.mAdapter = null;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_masterdetails, container, false);

		ViewGroup contentViewGroup = (ViewGroup)contentView;
		
		// A dialog exists only when the fragment is shown as a dialog. The window title is then
		// dropped and the layout's own title bar is shown in its place.
		if (this.getDialog() != null) {
			this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
			RelativeLayout dialogTitle = (RelativeLayout)contentViewGroup.findViewById(R.id.dialog_masterdetails_title);
			if (dialogTitle != null) {
				LayoutHelper.setGradientMainDrawable(dialogTitle);
				dialogTitle.setVisibility(View.VISIBLE);
			}
		}
		
		LayoutHelper.setGradientBackDrawable(contentViewGroup);
		
		this.mProgressBar = (ProgressBar) contentViewGroup.findViewById(R.id.masterdetails_listProgress);
		this.mNoInternetConnectionTextView = (TextView) contentViewGroup.findViewById(R.id.masterdetails_listNoConnectionText);
		this.mList = (PABaseListView) contentViewGroup.findViewById(R.id.masterdetails_listView);

		if (this.mList != null) {
			this.mList.setOnRefreshListener(new PABaseListView.OnRefreshListener() {
				public void onRefresh() {
					// Pull-to-refresh reloads from the URL already stored, without marking it
					// changed.
					MasterDetailsListFragment.this.loadConfiguration();
				}
			});
			this.mList.setEnablePullToRefresh(true);
			this.mList.setPullToRefreshBarrier(PABaseListView.kBarrierNone);
			
			ListView lst = this.mList.getListView();
			if (lst != null) {
				lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
						// The item goes to the listener unless it has a URL and the start activity
						// exists and claims that URL. For example, an item whose URL
						// checkInterceptNavigation accepts is handled there and never reaches the
						// listener.
						MasterDetailItem item = (MasterDetailItem)((Adapter)parent.getAdapter()).getItem(pos);
						if ((item.getURL() == null) || (CompanyInfoApplication.getStartActivity() == null || CompanyInfoApplication.getStartActivity().checkInterceptNavigation(item.getURL()) == false)) {
							if (item != null && mMasterDetailsListFragmentListener != null) {
								mMasterDetailsListFragmentListener.onMasterDetailsItemSelected(item);
							}
						}
					}
				});
			}
			// The first load is started here, so it happens only when the list view was found in
			// the layout.
			Bundle b = getArguments();
			if (b != null) {
				this.setMasterDetailsURL(b.getString(MasterDetailsListFragment.kMasterDetailsURL));
			}
		}
		// Before any data arrives, the screen shows the progress bar when connected and the
		// no-connection text otherwise.
		this.checkConnectionLayout();
		return contentView;
	}

	@Override
	public void onNeedsRefresh(Object itm) {
		super.onNeedsRefresh(itm);
		// Only an exact AppConfigurationItem class is accepted, not a subclass; its URL replaces
		// the current one and reloads.
		if (itm != null && itm.getClass().equals(AppConfigurationItem.class)) {
			AppConfigurationItem itmA = (AppConfigurationItem)itm;
			this.setMasterDetailsURL(itmA.getURL());
		}
	}

	@Override
	public void onCheckRefreshForID(int id) {
		super.onCheckRefreshForID(id);
		// Only notices for this fragment's own configuration ID count. Passing back the same URL
		// reference reloads without marking a change, so the existing adapter is refilled.
		if (id == this.mAppConfigurationID) {
			this.setMasterDetailsURL(this.mMasterDetailsURL);
		}
	}
	
	@Override
	public void setListener() {
		if (this.getActivity() instanceof MasterDetailsListFragmentListener) {
			this.mMasterDetailsListFragmentListener = (MasterDetailsListFragmentListener)this.getActivity();
		}
		super.setListener();
	}
	
	private void checkConnectionLayout() {
		if (!this.mInitialProcessDone) {
			if (PAReachabilityHelper.isConnected(this.getActivity().getApplicationContext())) {
				if (this.mProgressBar != null) {
					this.mProgressBar.setVisibility(View.VISIBLE);
				}
				if (this.mNoInternetConnectionTextView != null) {
					this.mNoInternetConnectionTextView.setVisibility(View.GONE);
				}
			} else {
				if (this.mProgressBar != null) {
					this.mProgressBar.setVisibility(View.GONE);
				}
				if (this.mNoInternetConnectionTextView != null) {
					this.mNoInternetConnectionTextView.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * Acts only before the first load finishes and only once the device is connected, swapping the
	 * no-connection text for the progress bar. It does not start a load itself.
	 */
	public void checkInternetConnectionChanged() {
		if (!this.mInitialProcessDone) {
			if (PAReachabilityHelper.isConnected(this.getActivity().getApplicationContext())) {
				if (this.mList != null) {
					this.checkConnectionLayout();
				}
			}
		}
	}
	
	public void loadConfiguration() {
		// Each call builds its own parser and handler, but both callbacks write to the fragment's
		// shared fields and views.
		PABaseXMLParser myParser = new PABaseXMLParser(mMasterDetailsURL, this.getActivity());
		myParser.setConnectionType(0);
		
		MasterDetailXMLHandler masterDetailsXMLHandler = new MasterDetailXMLHandler();
		myParser.setXMLHandler(masterDetailsXMLHandler);
		
		myParser.setOnBaseXMLParserStateChangedListener(new PABaseXMLParser.OnBaseXMLParserStateChangedListener() {
			public void onBaseXMLParserDidFinish(PABaseXMLParser myParser) {
				PALogger.LogMessage(Log.DEBUG, "CompanyInfoStartActivity", "CompanyInfoXMLParser didFinish");
				MasterDetailXMLHandler myHandler = (MasterDetailXMLHandler)myParser.getXMLHandler();
				// Results are dropped when the handler is missing or the fragment is inactive. The
				// progress bar is still hidden and mInitialProcessDone is still set below.
				if (myHandler != null && mIsActive) {
					if (myHandler.getMasterDetailsList() != null) {
						MasterDetailsListFragment.this.mMasterDetailItems = myHandler.getMasterDetailsList();
						if (MasterDetailsListFragment.this.mList != null && MasterDetailsListFragment.this.mList.getListView() != null) {

							// The adapter is rebuilt when none exists yet or the URL changed.
							// Rebuilding clears the flag, and in every other case the current
							// adapter is refilled with the new items.
							if (mAdapter != null && !mURLChanged) {
								mAdapter.clear();
								mAdapter.addAll(mMasterDetailItems);
							} else {
								mURLChanged = false;
								mAdapter = new MasterDetailsSharedMethods.MasterDetailsListViewAdapter(getActivity(), R.layout.row_masterdetails, mMasterDetailItems);
								MasterDetailsListFragment.this.mList.getListView().setAdapter(mAdapter);
							}
							
							if (mList != null) {
								// A non-null date ends the refresh as a success, whereas the
								// failure path passes null.
								MasterDetailsListFragment.this.mList.endWithDate(new Date());
							}
						}
						
					}
				}
				// Set even when no list was parsed, so later connectivity checks leave the views
				// alone.
				MasterDetailsListFragment.this.mInitialProcessDone = true;

				if (MasterDetailsListFragment.this.mProgressBar != null) {
					MasterDetailsListFragment.this.mProgressBar.setVisibility(View.GONE);
				}
				if (MasterDetailsListFragment.this.mNoInternetConnectionTextView != null) {
					MasterDetailsListFragment.this.mNoInternetConnectionTextView.setVisibility(View.GONE);
				}
			}
			// A failure ends the refresh and hides the progress bar. Before the first load the
			// no-connection text is shown instead. mInitialProcessDone stays false.
			public void onBaseXMLParserDidFail(PABaseXMLParser myParser) {
				PALogger.LogMessage(Log.DEBUG, "CompanyInfoStartActivity", "CompanyInfoXMLParser didFail");
				if (MasterDetailsListFragment.this.mList != null) {
					MasterDetailsListFragment.this.mList.endWithDate(null);
				}
				if (MasterDetailsListFragment.this.mProgressBar != null) {
					MasterDetailsListFragment.this.mProgressBar.setVisibility(View.GONE);
				}
				if (!MasterDetailsListFragment.this.mInitialProcessDone && MasterDetailsListFragment.this.mNoInternetConnectionTextView != null) {
					MasterDetailsListFragment.this.mNoInternetConnectionTextView.setVisibility(View.VISIBLE);
				}
			}
		});
		myParser.parse();
	}

	public interface MasterDetailsListFragmentListener {
		public void onMasterDetailsItemSelected(MasterDetailItem item);
	}

}
