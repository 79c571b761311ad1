/*
 * Shows the files list of one app configuration, read from XML at a URL and cached in app storage
 * as Files_<id>.ser. onCreate takes the configuration ID, the expected XML timestamp and display
 * flags from the arguments. onCreateView builds the views, wires pull-to-refresh and row taps, and
 * then passes the URL to setFilesURL, which calls loadConfiguration. loadConfiguration uses the
 * cache only for the first load, when it is not forced and the cache is recent enough; otherwise,
 * if the device is online, it parses the URL with FilesXMLHandler, refills the adapter and
 * rewrites the cache. mInitialProcessDone separates that first load from later refreshes and
 * decides whether the progress and no-connection views are touched.
 */
package de.almelor.project.android.CompanyInfo.Files;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.almelor.lib.android.AlmeLor.BaseListView.PABaseListView;
import de.almelor.lib.android.AlmeLor.Helper.PALogger;
import de.almelor.lib.android.AlmeLor.Helper.PAReachabilityHelper;
import de.almelor.lib.android.AlmeLor.ImageLoader.PAImageLoader;
import de.almelor.lib.android.AlmeLor.XMLParser.PABaseXMLParser;
import de.almelor.project.android.CompanyInfo.BaseDialogFragment;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;
import de.almelor.project.android.CompanyInfo.Configuration.AppConfigurationItem;
import de.almelor.project.android.CompanyInfo.Helper.LayoutHelper;
import de.almelor.project.android.CompanyInfo.R;
import de.almelor.project.android.CompanyInfo.StringResources.StringResource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FilesListFragment extends BaseDialogFragment {

	/**
	 * When true, the first load skips the cache even if its timestamp is recent enough.
	 */
	protected boolean forceReload=false;
	protected boolean showButtonOnBack=false;
	protected boolean showTitleOnBack=false;
	/**
	 * The value matches the extra FilesActivity reads, so the activity's intent extras can serve
	 * as this fragment's arguments as they are.
	 */
	public static final String kAppConfigurationID="AppConfigurationID";
	public static final String kXMLTimestamp="XMLTimestamp";
	public static final String kFilesURL="FilesURL";
	public static final String kForceReload="FileListForceReload";
	public static final String kShowButtonOnBack="FilesListShowButtonOnBack";
	public static final String kShowTitleOnBack="FilesListShowTitleOnBack";

	protected ProgressBar mProgressBar;
	protected TextView mNoInternetConnectionTextView;
	protected PABaseListView mList;
	protected FilesSharedMethods.FilesListViewAdapter mAdapter;
	protected List<FileItem> mFilesList;
	protected String mFilesURL;
	/**
	 * Becomes true after the list is first shown from cache or after a finished parse; from then
	 * on the cache is never used again and URL changes are flagged.
	 */
	protected boolean mInitialProcessDone;
	protected int mAppConfigurationID;
	/**
	 * Expected version from the arguments; mLastXMLTimestamp below is the version read from the
	 * cache header, and the cache counts as fresh when it is not lower.
	 */
	protected int mXMLTimestamp;
	protected int mLastXMLTimestamp;
	protected String mFileName;
	protected PAImageLoader mImageLoader;
	/**
	 * Set when the URL changes after the first load, so the next finished parse builds a new
	 * adapter instead of refilling the old one.
	 */
	protected boolean mURLChanged;
	protected Button mFilesButton;
	protected boolean mIsXLarge=false;

	public void setAppConfigurationID(int appConfigurationID) {
		if (mAppConfigurationID != appConfigurationID) {
			mAppConfigurationID = appConfigurationID;
		}
	}

	public void setXMLTimestamp(int xmlTimestamp) {
		if (mXMLTimestamp != xmlTimestamp) {
			mXMLTimestamp = xmlTimestamp;
		}
	}

	/**
	 * loadConfiguration runs on every call with a non-null URL, even when it is unchanged, so a
	 * configuration broadcast with the same URL still reloads.
	 */
	public void setFilesURL(String filesURL) {
		if (mFilesURL != filesURL) {
			mFilesURL = filesURL;
			// Adapters are only created together with setting mInitialProcessDone, so before the
			// first load there is no adapter to replace and no flag is needed.
			if (mInitialProcessDone) {
				mURLChanged=true;
			}
		}
		if (mFilesURL != null) loadConfiguration();
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (args != null) {
			setAppConfigurationID(args.getInt(kAppConfigurationID));
			setXMLTimestamp(args.getInt(kXMLTimestamp));
			forceReload=args.getBoolean(kForceReload, false);
			showButtonOnBack=args.getBoolean(kShowButtonOnBack,false);
			showTitleOnBack=args.getBoolean(kShowTitleOnBack,false);
			// This flag is read under a literal key that has no constant here.
			mIsXLarge=args.getBoolean("isXLarge", false);
		}

		// The configuration ID picks the cache file: ID 12 gives "Files_12.ser", and missing
		// arguments give "Files_0.ser".
		mFileName = String.format("Files_%d.ser",mAppConfigurationID);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if (getDialog() != null) {
			getDialog().setTitle(StringResource.getStringValue("app_name", getActivity().getApplicationContext()));
		}
		ViewGroup mContentView = (ViewGroup)inflater.inflate(R.layout.fragment_files,container,false);


		LayoutHelper.setGradientBackDrawable(mContentView);

		mProgressBar = (ProgressBar)mContentView.findViewById(R.id.files_listProgress);
		mNoInternetConnectionTextView = (TextView)mContentView.findViewById(R.id.files_listNoConnectionText);
		// Before any data arrives, the progress bar shows when online and the no-connection text
		// when offline.
		checkConnectionLayout();

		mList = (PABaseListView)mContentView.findViewById(R.id.files_listView);
		if (mList != null)
		{
			mList.setOnRefreshListener(new PABaseListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					loadConfiguration();
					// Offline, loadConfiguration starts no parse once the first load is done, so
					// no callback would end the pull-to-refresh indicator; it is ended here with
					// no date.
					if (!PAReachabilityHelper.isConnected(getActivity().getApplicationContext()))
						mList.endWithDate(null);
				}
			});

			mList.setEnablePullToRefresh(true);
			mList.setPullToRefreshBarrier(PABaseListView.kBarrierNone);
			ListView lst = mList.getListView();
			if (lst != null)
			{
				lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The local file is found from the files directory plus a name taken from
						// the link; an existing file that is not being downloaded opens, anything
						// else goes with the row's button and the adapter to
						// processFileItemOperations.
						FileItem itm = (FileItem)(((Adapter)parent.getAdapter()).getItem(position));
						if (itm != null && itm.getLink()!= null) {
							File file = new File(FilesSharedMethods.getFilesDirectoryPath(getActivity()),FilesSharedMethods.getFileNameFromURL(itm.getLink()));
							if (file.exists() && !itm.getIsDownLoadProcessing()) {
								//open the file
								FilesSharedMethods.openFile(file,itm, getActivity());
							} else {
								Button btn = (Button)view.findViewById(R.id.files_button);
								LayoutHelper.setStateSelectorOldChooserButtonDrawable(btn, getActivity());
								if (btn != null) FilesSharedMethods.processFileItemOperations(itm, btn, getActivity(),mAdapter);
							}
						}
					}
				});
			}
			// The URL is set last because setFilesURL loads at once and needs mList and its
			// listeners in place; without a list view no load starts from here.
			Bundle args = getArguments();
			if (args != null) {
				setFilesURL(args.getString(kFilesURL));
			}
		}

		//hide the files-fragment-button
		ViewGroup customTitle = CompanyInfoApplication.customTitleBar;
		// While this list is visible the title-bar button tagged kMasterDetailsFilesListButton is
		// hidden; onBackPressed shows it again when showButtonOnBack is set.
		if (customTitle != null) {
			ViewGroup btnContainer = (ViewGroup)customTitle.findViewById(R.id.customtitle_buttoncontainer);
			if (btnContainer.getChildCount() > 0 && btnContainer.findViewWithTag("kMasterDetailsFilesListButton") != null) {
				btnContainer.findViewWithTag("kMasterDetailsFilesListButton").setVisibility(View.GONE);
			}
		}
		return mContentView;
	}



	@Override
	public void onNeedsRefresh(Object itm) {
		super.onNeedsRefresh(itm);
		// The class test is exact, so subclasses of AppConfigurationItem do not change the URL.
		if (itm != null && itm.getClass().equals(AppConfigurationItem.class)) {
			setFilesURL(((AppConfigurationItem)itm).getURL());
		}
	}
	
	
	//=====================================================================================================
	//Implementation of the interface PABaseFragmentListener
	//=====================================================================================================
	@Override
	public boolean onBackPressed() {
		if (showButtonOnBack) {
			ViewGroup customTitle = CompanyInfoApplication.customTitleBar;
			if (customTitle != null) {
				ViewGroup btnContainer = (ViewGroup)customTitle.findViewById(R.id.customtitle_buttoncontainer);
				if (btnContainer.getChildCount() > 0 && btnContainer.findViewWithTag("kMasterDetailsFilesListButton") != null) {
					btnContainer.setVisibility(View.VISIBLE);
					btnContainer.findViewWithTag("kMasterDetailsFilesListButton").setVisibility(View.VISIBLE);
				}
			}
		}

		// The title is restored at most once, because showTitleOnBack is cleared after it is set.
		if (mIsXLarge && showTitleOnBack) {
			ViewGroup customTitle = CompanyInfoApplication.customTitleBar;
			if (customTitle != null) {
				TextView myTitleView = (TextView)customTitle.findViewById(R.id.customtitle_title);
				if (myTitleView != null){
					myTitleView.setText(myTitle);
					myTitleView.setVisibility(View.VISIBLE);
					showTitleOnBack = false;
					changeTitleAllowed=false;
				}
			}
		}

		return true;
	}

	//=====================================================================================================
	//Network-Reachability startup checks
	//=====================================================================================================
	private void checkConnectionLayout() 
	{
		// After the first load this does nothing, so later connection changes leave the list as it
		// is.
		if (mInitialProcessDone == false) {					  
			if (PAReachabilityHelper.isConnected(getActivity().getApplicationContext())) {
				if (mProgressBar != null) mProgressBar.setVisibility(View.VISIBLE);
				if (mNoInternetConnectionTextView != null) mNoInternetConnectionTextView.setVisibility(View.GONE);
			} else {
				if (mProgressBar != null) mProgressBar.setVisibility(View.GONE);
				if (mNoInternetConnectionTextView != null) mNoInternetConnectionTextView.setVisibility(View.VISIBLE);
			}
		}		
	}

	public void checkInternetConnectionChanged() {
		// Only a change to online updates the layout; going offline before the first load leaves
		// the views unchanged.
		if (mInitialProcessDone == false && PAReachabilityHelper.isConnected(getActivity().getApplicationContext())) checkConnectionLayout(); 	
	}


	//==================================================================================================
	//Load and save the cached files list
	//==================================================================================================
	private List<FileItem> loadFilesConfiguration(String fileName)
	{
		// Reads the timestamp and then the list, the same order saveFilesConfiguration writes
		// them; a missing file or any read error yields null, which the caller treats as no cache.
		List<FileItem> filesList = null;
		try {
			FileInputStream fis = getActivity().openFileInput(fileName);
			ObjectInputStream ois = new ObjectInputStream(fis);
			mLastXMLTimestamp = ois.readInt();
			filesList = (ArrayList<FileItem>)ois.readObject();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return filesList;
	}

	protected void saveFilesConfiguration(String fileName) {
		try {
			FileOutputStream fos = getActivity().openFileOutput(fileName, Context.MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			// The header stores the expected timestamp from the arguments, not one from the XML:
			// with the same argument value on the next start, 7 >= 7 holds and the cache is used.
			oos.writeInt(mXMLTimestamp);
			oos.writeObject(mFilesList);
			// Closing flushes the buffered object data to the file.
			oos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	//=======================================================================================
	//Process the XML
	//=======================================================================================
	protected void loadConfiguration() {
		boolean loadFromInet = true;
		List<FileItem> lst=null;
		lst = loadFilesConfiguration(mFileName);
		if (lst != null) {
			// The cache is used only for the first load: for example, a cache timestamp of 5 with
			// an expected 7 fails the check and goes to the network, while refreshes after the
			// first load always go there.
			if (mInitialProcessDone == false && forceReload == false && (mLastXMLTimestamp >= mXMLTimestamp)) {
				loadFromInet = false;
				mFilesList = lst;
				if (mList != null && mList.getListView() != null) {
					if (mAdapter == null)
					{
						mAdapter = new FilesSharedMethods.FilesListViewAdapter(getActivity(),R.layout.row_files,mFilesList);
						mList.getListView().setAdapter(mAdapter);
					} else {
						mAdapter.notifyDataSetChanged();
					}
					if (mList != null) mList.endWithDate(new Date());
				}
				mInitialProcessDone = true;
				if (mProgressBar != null) mProgressBar.setVisibility(View.GONE);
				if (mNoInternetConnectionTextView != null) mNoInternetConnectionTextView.setVisibility(View.GONE);
			}
		}
		// When offline and the cache was not used, nothing is loaded and the views keep the state
		// checkConnectionLayout gave them.
		if (loadFromInet == true && PAReachabilityHelper.isConnected(getActivity().getApplicationContext())) 
		{
			PABaseXMLParser parser = new PABaseXMLParser(mFilesURL, getActivity());
			parser.setConnectionType(0);
			FilesXMLHandler filesXMLHandler = new FilesXMLHandler();
			parser.setXMLHandler(filesXMLHandler);
			parser.setOnBaseXMLParserStateChangedListener(new PABaseXMLParser.OnBaseXMLParserStateChangedListener() {
				@Override
				public void onBaseXMLParserDidFinish(PABaseXMLParser parser) {
					PALogger.LogMessage(Log.DEBUG, "CompanyInfoStartActivity", "CompanyInfoXMLParser didFinish");
					// If the fragment was detached while parsing, the result is dropped and the
					// cache is not rewritten.
					if (getActivity() == null)
						return;
					FilesXMLHandler handler = (FilesXMLHandler)parser.getXMLHandler();
					if (handler != null && handler.getFilesList() != null) 
					{
						mFilesList = handler.getFilesList();

						if (mList != null && mList.getListView() != null) 
						{
							// A changed URL gets a new adapter. Otherwise the existing adapter is
							// refilled with the new files.
							if (mAdapter == null || mURLChanged == true)
							{
								mURLChanged=false;
								mAdapter = new FilesSharedMethods.FilesListViewAdapter(getActivity(),R.layout.row_files,mFilesList);
								mList.getListView().setAdapter(mAdapter);
							} else {
								// The existing adapter keeps its row views and gets the new
								// entries in place.
								mAdapter.clear();
								mAdapter.addAll(mFilesList);
							}
							if (mList != null) mList.endWithDate(new Date());
						}
						// The cache is written whenever the handler produced a list, even if there
						// is no list view to show it.
						saveFilesConfiguration(mFileName);
					} 
					// A finished parse ends the first load even when the handler produced no list.
					mInitialProcessDone = true;
					if (mProgressBar != null) mProgressBar.setVisibility(View.GONE);
					if (mNoInternetConnectionTextView != null) mNoInternetConnectionTextView.setVisibility(View.GONE);
				}

				@Override
				public void onBaseXMLParserDidFail(PABaseXMLParser parser) {
					// On failure, the refresh and progress indicators end and the first load counts
					// as not done.
					PALogger.LogMessage(Log.DEBUG, "CompanyInfoStartActivity", "CompanyInfoXMLParser didFail");
					if (mList != null) mList.endWithDate(null);
					if (mProgressBar != null) mProgressBar.setVisibility(View.GONE);
					// Only a failure during the first load shows the no-connection text; later
					// failures keep the list shown.
					if (!mInitialProcessDone && mNoInternetConnectionTextView != null) mNoInternetConnectionTextView.setVisibility(View.VISIBLE);
				}
			});
			parser.parse();
		}
	}
}
