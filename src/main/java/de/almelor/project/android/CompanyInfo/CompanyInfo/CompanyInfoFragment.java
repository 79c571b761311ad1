/*
 * Shows a company info item as an image pager fed by an asynchronous image loader, above a
 * vertical list of content parts that are either HTML WebViews or plain TextViews. When the
 * arguments or a refresh supply a URL, setCompanyInfoURL compares the passed XML timestamp with
 * the newest stored item, image and content timestamps. If the local data is older and the device
 * is online, it first parses the remote XML. Every path ends in loadCompanyInfoData, which starts
 * or restarts a loader that reads the item from the database on a worker thread. onLoadFinished
 * hands the result to setCompanyInfoItem, which rebuilds the layout; mImgList is shared by
 * refreshLayout, the image callback and the pager adapter.
 */
package de.almelor.project.android.CompanyInfo.CompanyInfo;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import de.almelor.lib.android.AlmeLor.Helper.PAHelper;
import de.almelor.lib.android.AlmeLor.Helper.PALogger;
import de.almelor.lib.android.AlmeLor.Helper.PAReachabilityHelper;
import de.almelor.lib.android.AlmeLor.ImageLoader.PAImageLoader;
import de.almelor.lib.android.AlmeLor.ImageLoader.PAImageQueueItem;
import de.almelor.lib.android.AlmeLor.ViewPager.PACirclePageIndicator;
import de.almelor.lib.android.AlmeLor.PAViewPager.PAViewPager;
import de.almelor.lib.android.AlmeLor.WebView.PAWebViewSharedMethods;
import de.almelor.lib.android.AlmeLor.XMLParser.PABaseXMLParser;
import de.almelor.project.android.CompanyInfo.BaseDialogFragment;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;
import de.almelor.project.android.CompanyInfo.Configuration.AppConfigurationItem;
import de.almelor.project.android.CompanyInfo.Database.CompanyInfoContent;
import de.almelor.project.android.CompanyInfo.Database.CompanyInfoContentDBHelper;
import de.almelor.project.android.CompanyInfo.Database.CompanyInfoImage;
import de.almelor.project.android.CompanyInfo.Database.CompanyInfoImageDBHelper;
import de.almelor.project.android.CompanyInfo.Database.CompanyInfoItem;
import de.almelor.project.android.CompanyInfo.Database.CompanyInfoItemDBHelper;
import de.almelor.project.android.CompanyInfo.Database.CompanyInfoXMLHandler;
import de.almelor.project.android.CompanyInfo.Helper.LayoutHelper;
import de.almelor.project.android.CompanyInfo.R;

import java.util.ArrayList;
import java.util.List;

public class CompanyInfoFragment extends BaseDialogFragment implements LoaderManager.LoaderCallbacks<CompanyInfoItem>
{
	/**
	 * Replaced only through setCompanyInfoItem, which redraws the layout whenever the reference
	 * changes.
	 */
	private CompanyInfoItem mCompanyInfoItem;

	/**
	 * Created lazily by getImageLoader; onPause stops it and onResume starts it, but only once it
	 * exists.
	 */
	private PAImageLoader mImageLoader;
	/**
	 * One ImageView per image of the current item, in item order. The pager adapter pages directly
	 * over this list, so every change to it must be followed by notifyDataSetChanged.
	 */
	private List<ImageView> mImgList;
	private CompanyInfoViewPageAdapter mCompanyInfoViewPageAdapter;

    private int mAppConfigurationID;

	/**
	 * Timestamp passed in by the arguments or a refresh. A value of -1 always takes the remote
	 * path in setCompanyInfoURL.
	 */
	private int mXMLTimestamp;
    private String mCompanyInfoURL;

	// Layout

	private ViewGroup mContentView;
	private ProgressBar mProgressBar;
	private TextView mNoInternetConnectionTextView;
	
	/**
	 * Becomes true with the first loader result; after that, checkConnectionLayout no longer
	 * changes the progress or no-connection views.
	 */
	private boolean mInitialProcessDone;

	private ScrollView mScrollView;

	/**
	 * Argument keys; the activity forwards its intent extras unchanged, so launch intents must use
	 * these same keys.
	 */
	public final static String kAppConfigurationID = "AppConfigurationID";
    public final static String kXMLTimestamp = "XMLTimestamp";
    public final static String kCompanyInfoURL = "CompanyInfoURL";

	/**
	 * One fixed ID in the activity's loader manager; loadCompanyInfoData uses it to choose between
	 * initLoader and restartLoader.
	 */
	public final static int kLoaderID = 123456;

	// Private helper functions

	private PAImageLoader getImageLoader()
	{
		// Created on the first call, which comes from refreshLayout when an item has images;
		// images are also saved to the filesystem.
		if (mImageLoader == null)
		{
			mImageLoader = new PAImageLoader(getActivity());
			mImageLoader.setSaveImagesToFilesystem(true);
			mImageLoader.setOnImageLoaderListener(new PAImageLoader.OnImageLoaderListener()
			{
                @Override
				public void didFinishLoadingFromQueue(Bitmap bitmap, PAImageQueueItem imageQueueItem)
				{
					if (bitmap != null)
					{
						// A result with no bitmap, or one arriving while mIsActive is false, is
						// dropped and leaves its ImageView blank.
						if (imageQueueItem != null && mIsActive)
						{
							ImageView imageView = (ImageView)imageQueueItem.getImageContainer();

							Drawable d = new BitmapDrawable(getResources(), bitmap);
							imageView.setImageDrawable(d);

							// The scale type depends on the host app's package name: FIT_CENTER
							// for one fixed package, CENTER_INSIDE for every other.
							if(getActivity().getPackageName().equals("de.ppls.paperless"))
							{
								imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
							}
							else
							{
								imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
							}
							
							// Notifies the pager so the page that is already showing picks up the
							// new drawable.
							mCompanyInfoViewPageAdapter.notifyDataSetChanged();
						}
					}
				}
			});
		}
		
		return mImageLoader;
	}
	
	// Public helper functions

	public void setCompanyInfoItem(CompanyInfoItem companyInfoItem)
	{
		// The comparison is by reference, so passing the same object again does not redraw; each
		// new loader result does.
		if (mCompanyInfoItem != companyInfoItem)
		{
			mCompanyInfoItem = companyInfoItem;

			refreshLayout();
		}
	}

    public int getAppConfigurationID()
    {
        return mAppConfigurationID;
    }

    public void setAppConfigurationID(int appConfigurationID)
    {
        if (mAppConfigurationID != appConfigurationID)
        {
            mAppConfigurationID = appConfigurationID;
        }
    }

	public int getXMLTimestamp()
    {
        return mXMLTimestamp;
    }

	public void setXMLTimestamp(int xmlTimestamp)
    {
        if (mXMLTimestamp != xmlTimestamp)
        {
            mXMLTimestamp = xmlTimestamp;
        }
    }

    public String getCompanyInfoURL()
    {
        return mCompanyInfoURL;
    }

    public void setCompanyInfoURL(String companyInfoURL)
    {
        if (mCompanyInfoURL != companyInfoURL)
        {
            mCompanyInfoURL = companyInfoURL;
        }

        // Example: a passed timestamp of 100 with a stored maximum of 120 reads the database
        // directly. A passed 150, or -1, takes the remote path instead.
        if (getXMLTimestamp() <= getMaxTimestamp() && getXMLTimestamp() != -1)
        {
            loadCompanyInfoData();
        }
        else
        {
            // When offline, falls back to whatever the database already holds.
            if (PAReachabilityHelper.isConnected(getActivity().getApplicationContext()))
            {
                PABaseXMLParser xmlParser = new PABaseXMLParser(mCompanyInfoURL, getActivity());
                xmlParser.setConnectionType(0);

				CompanyInfoXMLHandler companyInfoXMLHandler = new CompanyInfoXMLHandler();
				// The handler receives the newest stored timestamp before parsing starts.
				companyInfoXMLHandler.setConfigurationTimestamp(getMaxTimestamp());

                xmlParser.setXMLHandler(companyInfoXMLHandler);

                xmlParser.setOnBaseXMLParserStateChangedListener(new PABaseXMLParser.OnBaseXMLParserStateChangedListener()
                {
                    @Override
                    public void onBaseXMLParserDidFinish(PABaseXMLParser baseXMLParser)
                    {
                        PALogger.LogMessage(Log.DEBUG, "CompanyInfoStartActivity", "CompanyInfoXMLParser didFinish");

                        loadCompanyInfoData();
                    }

                    // A failed parse still loads from the database, so the screen shows the
                    // existing data instead of staying on the progress bar.
                    @Override
                    public void onBaseXMLParserDidFail(PABaseXMLParser baseXMLParser)
                    {
                        PALogger.LogMessage(Log.DEBUG, "CompanyInfoStartActivity", "CompanyInfoXMLParser didFail");

                        loadCompanyInfoData();
                    }
                });

                xmlParser.parse();
            }
            else
            {
                loadCompanyInfoData();
            }
        }
    }

    // Initialize

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        // Only the ID and timestamp are read here. The URL, whose setter starts loading, is
        // applied in onCreateView once the progress views exist.
        Bundle bExtras = getArguments();

        if (bExtras != null)
        {
            setAppConfigurationID(bExtras.getInt(kAppConfigurationID));
            setXMLTimestamp(bExtras.getInt(kXMLTimestamp));
        }

        // Created here, before any view or load exists, because the pager adapter and
        // refreshLayout both read it.
        mImgList = new ArrayList<>();
	}

    // View and layout handling

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mContentView = (ViewGroup)inflater.inflate(R.layout.fragment_companyinfo, container, false);

        // Applies the shared gradient background helper to the inflated root view.
        LayoutHelper.setGradientBackDrawable(mContentView);

		mProgressBar = (ProgressBar)mContentView.findViewById(R.id.companyinfo_progress);
		mNoInternetConnectionTextView = (TextView)mContentView.findViewById(R.id.companyinfo_noConnectionText);

        // Shows the progress bar and hides the no-connection text until the first load result
        // arrives.
        checkConnectionLayout();

		Bundle bExtras = getArguments();

        if (bExtras != null)
		{
            setAppConfigurationID(bExtras.getInt(kAppConfigurationID));
            setXMLTimestamp(bExtras.getInt(kXMLTimestamp));
            // Starts the local or remote load; the result arrives later through onLoadFinished.
            setCompanyInfoURL(bExtras.getString(kCompanyInfoURL));
		}
		
		mScrollView = (ScrollView)mContentView.findViewById(R.id.companyInfo_scrollView);

		if (mScrollView != null)
		{
			PAHelper.disableOverscroll(mScrollView);
		}
		
		// Pages over mImgList, which refreshLayout fills and resetContent empties.
		mCompanyInfoViewPageAdapter = new CompanyInfoViewPageAdapter();
		
		PAViewPager viewPager = (PAViewPager)mContentView.findViewById(R.id.companyinfo_imagePager);
		
		if (viewPager != null)
		{
			viewPager.setAdapter(mCompanyInfoViewPageAdapter);
			PACirclePageIndicator pageIndicator = (PACirclePageIndicator)mContentView.findViewById(R.id.companyinfo_pagerIndicator);

			if (pageIndicator != null)
			{
				// refreshLayout later recolours the indicator once the item turns out to have
				// images.
				pageIndicator.setBackgroundColor(CompanyInfoApplication.getAppThemeConfiguration().getMarkColor());
				pageIndicator.setViewPager(viewPager);
			}
		}

		return mContentView;
	}

    @Override
    public void onNeedsRefresh(Object param)
    {
        super.onNeedsRefresh(param);

        if (param != null)
        {
            // Requires the exact class, so a subclass instance is ignored.
            if (param.getClass().equals(AppConfigurationItem.class))
            {
                AppConfigurationItem appConfigurationItem = (AppConfigurationItem)param;

                // The timestamp is set before the URL because setCompanyInfoURL reads it to choose
                // between the local and the remote path.
                setXMLTimestamp(appConfigurationItem.getTimestamp());
                setCompanyInfoURL(appConfigurationItem.getURL());
            }
        }
    }

    @Override
	public void onPause()
	{
		if (mImageLoader != null)
		{
			// Pauses image fetching while the fragment is not in the foreground; onResume restarts
			// the same loader.
			mImageLoader.stop();
		}

		super.onPause();
	}


	@Override
	public void onResume()
	{
		super.onResume();

		if (mImageLoader != null)
		{
			mImageLoader.start();
		}
	}

    @Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Rebuilds the images and content from the current item. Android calls this only for
		// configuration changes the activity declares it handles itself.
		refreshLayout();
	}

	// LoaderManager implementation

	@Override
	public Loader<CompanyInfoItem> onCreateLoader(int loaderId, Bundle args)
	{
		// The loader ID and arguments are not used, since only one loader kind exists.
		return new CompanyInfoLoader(getActivity());
	}

	@Override
	public void onLoadFinished(Loader<CompanyInfoItem> loader, CompanyInfoItem companyInfoItem)
	{
		// The item may be null; the layout is then cleared and nothing is added.
		setCompanyInfoItem(companyInfoItem);

		// Set after the layout is built, so later connection checks leave the progress views
		// alone.
		mInitialProcessDone = true;

        if (mProgressBar != null)
        {
            mProgressBar.setVisibility(View.GONE);
        }

        if (mNoInternetConnectionTextView != null)
        {
            mNoInternetConnectionTextView.setVisibility(View.GONE);
        }
	}

	@Override
	public void onLoaderReset(Loader<CompanyInfoItem> loader)
	{
	}

	// Loading

    private void checkConnectionLayout()
    {
        // Does nothing once the first load has finished.
        if (!mInitialProcessDone)
        {
            if (mProgressBar != null)
            {
                mProgressBar.setVisibility(View.VISIBLE);
            }

            if (mNoInternetConnectionTextView != null)
            {
                mNoInternetConnectionTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only acts while the first load is still pending and the network is reachable.
     */
    public void checkInternetConnectionChanged()
    {
        if (!mInitialProcessDone)
        {
            if (PAReachabilityHelper.isConnected(getActivity().getApplicationContext()))
            {
                checkConnectionLayout();
            }
        }
    }

	private int getMaxTimestamp()
	{
        int currentCompanyInfoItemTimestamp = CompanyInfoItemDBHelper.getMaxCompanyInfoItemTimestamp();
        int currentCompanyInfoImageTimestamp = CompanyInfoImageDBHelper.getMaxCompanyInfoImageTimestamp();
        int currentCompanyInfoContentTimestamp = CompanyInfoContentDBHelper.getMaxCompanyInfoContentTimestamp();

        // Example: item 90, image 120, content 100 gives 120, the newest change across all three
        // tables.
        return Math.max(Math.max(currentCompanyInfoImageTimestamp, currentCompanyInfoContentTimestamp), currentCompanyInfoItemTimestamp);
	}

    private void loadCompanyInfoData()
    {
        // Load the data from the database

        if (getActivity() != null)
        {
            if (getActivity().getSupportLoaderManager() != null)
            {
                Loader<CompanyInfoItem> loader;

                // Calls initLoader the first time and restartLoader afterwards, so a fresh
                // database read replaces the earlier result.
                if (getActivity().getSupportLoaderManager().getLoader(CompanyInfoFragment.kLoaderID) == null)
                {
                    loader = getActivity().getSupportLoaderManager().initLoader(CompanyInfoFragment.kLoaderID, null, this);
                }
                else
                {
                    loader = getActivity().getSupportLoaderManager().restartLoader(CompanyInfoFragment.kLoaderID, null, this);
                }

                if (loader != null)
                {
                    // Needed because CompanyInfoLoader does not override onStartLoading, and
                    // AsyncTaskLoader starts no work by itself.
                    loader.forceLoad();
                }
            }
        }
    }

	// Layout handling function

	private void resetContent()
	{
		// The notify must follow the clear, so the pager drops pages whose views no longer exist
		// in the list.
		if (mImgList != null && mImgList.size() > 0)
		{
			mImgList.clear();
			mCompanyInfoViewPageAdapter.notifyDataSetChanged();
			
			PAViewPager viewPager = (PAViewPager)mContentView.findViewById(R.id.companyinfo_imagePager);

			if (viewPager != null)
			{
				viewPager.invalidate();
			}
		}
	
		// Removes the previous content views so a rebuild does not append duplicates.
		LinearLayout contentContainer = (LinearLayout)mContentView.findViewById(R.id.companyinfo_contentContainer);
		
		if (contentContainer != null && contentContainer.getChildCount() > 0)
		{
			contentContainer.removeAllViews();
		}
	}
	
	private void refreshLayout()
	{
		resetContent();
		
		// Items with an HTML content URL get no images or content parts here
		
		if (mCompanyInfoItem == null || mCompanyInfoItem.getHTMLContentURL() == null)
		{
			if (getActivity() != null)
			{
				// Add Views containing images
                if (mCompanyInfoItem != null && mCompanyInfoItem.getImages() != null)
                {
					PACirclePageIndicator pageIndicator = (PACirclePageIndicator)mContentView.findViewById(R.id.companyinfo_pagerIndicator);

                    // With at least one image, the indicator is recoloured and shown, and one load
                    // is queued for each image.
                    if (mCompanyInfoItem.getImages().size() > 0)
                    {
                        if (pageIndicator != null)
                        {
							pageIndicator.setBackgroundColor(CompanyInfoApplication.getAppThemeConfiguration().getMainColorStart());
							pageIndicator.setPageColor(CompanyInfoApplication.getAppThemeConfiguration().getTabBarTextColor());

							pageIndicator.setVisibility(View.VISIBLE);
                        }

                        for (CompanyInfoImage image : mCompanyInfoItem.getImages())
                        {
                            ImageView imgView = new ImageView(getActivity());
                            // The view is added before its bitmap exists; it stays blank until the
                            // image loader callback fills it.
                            mImgList.add(imgView);

                            PAImageQueueItem imageQueueItem = new PAImageQueueItem();
                            imageQueueItem.setImageContainer(imgView);
                            imageQueueItem.setImageURL(image.getImageURL());

                            getImageLoader().addImageQueueItemToQueue(imageQueueItem);
                        }

                        // Tells the pager that the new pages exist.
                        mCompanyInfoViewPageAdapter.notifyDataSetChanged();
                    }
                    else
                    {
						// An item whose image list is empty hides the pager entirely.
						PAViewPager viewPager = (PAViewPager)mContentView.findViewById(R.id.companyinfo_imagePager);

						viewPager.setVisibility(View.GONE);
					}
                }
			}

			// Append content

			if (mCompanyInfoItem != null && mCompanyInfoItem.getContentParts() != null)
			{
				LinearLayout contentContainer = (LinearLayout)mContentView.findViewById(R.id.companyinfo_contentContainer);
				
				if (contentContainer != null)
				{
					LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

					// Add content
					
					for (CompanyInfoContent companyInfoContent : mCompanyInfoItem.getContentParts())
					{
						// HTML content takes precedence over text; a part with neither is skipped.
						if (companyInfoContent.getHTMLContent() != null)
						{
							// The WebView is not focusable, has JavaScript disabled and has its
							// chrome and view clients set to null.
							final WebView webView = new WebView(getActivity());
							webView.setFocusable(false);
							webView.setWebChromeClient(null);
							webView.setWebViewClient(null);

							webView.getSettings().setJavaScriptEnabled(false);

							webView.setBackgroundColor(Color.TRANSPARENT);

							// Wraps the resolved content in the shared HTML header and footer,
							// built now so the delayed runnable only has to load it.
							final String body = PAWebViewSharedMethods.getHTMLHeader(getActivity()) + companyInfoContent.getHTMLContentResolved(getActivity().getApplicationContext()) + PAWebViewSharedMethods.getHTMLFooter(getActivity());
							
							contentContainer.addView(webView, contentParams);

							// Load the HTML content after a delay of 100 ms
							
							contentContainer.postDelayed(new Runnable()
							{
                                @Override
								public void run()
								{
									webView.loadDataWithBaseURL(null, body, "text/html", "UTF-8", null);
								}
							}, 100);
						}
						else
						{
							if (companyInfoContent.getTextContent() != null)
							{
								TextView textContent = new TextView(getActivity());
								// Resolved text is shown; parts are added in the item's order, so
								// HTML and text parts keep their relative order.
								textContent.setText(companyInfoContent.getTextContentResolved(getActivity().getApplicationContext()));

								contentContainer.addView(textContent, contentParams);
							}
						}
					}
				}
			}
		}
	}

	// Loader handling for getting companyInfoItem

	public static class CompanyInfoLoader extends AsyncTaskLoader<CompanyInfoItem>
	{
		/**
		 * Static, so the loader holds no fragment reference while it runs on its worker thread.
		 */
		public CompanyInfoLoader(Context context)
		{
			super(context);
		}

		@Override
		public CompanyInfoItem loadInBackground()
		{
			// Takes no arguments, so the same item is read whatever the configuration ID.
			return CompanyInfoItemDBHelper.getCompanyInfoItem();
		}
	}
	
	/**
	 * An inner class, so it reads the fragment's mImgList directly; getCount follows that list's
	 * current size.
	 */
	public class CompanyInfoViewPageAdapter extends PagerAdapter
	{
		@Override
		public int getCount()
		{
			return mImgList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// Inserts the same pre-built ImageView on every call, so destroyItem must remove it
			// before it can be added again.
			ImageView imgView = mImgList.get(position);

			((ViewPager)container).addView(imgView, 0);
			
			return imgView;
		}

        @Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			((ViewPager)container).removeView((ImageView)object);
		}

        @Override
		public boolean isViewFromObject(View view, Object object)
		{
			// Each page's key is its view itself, so a page matches only its own ImageView.
			return (view == (View)object);
		}
		
	}
}
