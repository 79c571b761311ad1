/*
 * Shows a drill-down list of product categories and then the products of one category, read from
 * the local database after refreshing it from an XML feed. The URL from the fragment arguments is
 * fetched by the parser, and when it finishes (or fails while the wanted category is already
 * stored) createPreLayout calls setDirection(true), which picks the child-category query that
 * createLayout binds to the pull-to-refresh list. Tapping a category either descends a level or
 * switches to product mode and reloads from that category's own URL. Tapping a product hands its
 * id and URL to the hosting activity. createLayout reads the shared fields myParentID, showProduct
 * and mySQL to choose its query and click handling, so they must be set before it runs.
 */
package de.almelor.project.android.CompanyInfo.ProductPortal;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.almelor.lib.android.AlmeLor.BaseListView.PABaseListView;
import de.almelor.lib.android.AlmeLor.Helper.PAHelper;
import de.almelor.lib.android.AlmeLor.Helper.PALogger;
import de.almelor.lib.android.AlmeLor.Helper.PAReachabilityHelper;
import de.almelor.lib.android.AlmeLor.Helper.PAStringHelper;
import de.almelor.lib.android.AlmeLor.XMLParser.PABaseXMLParser;
import de.almelor.project.android.CompanyInfo.BaseDialogFragment;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;
import de.almelor.project.android.CompanyInfo.ProductPortalDatabase.CategoryItemDBHelper;
import de.almelor.project.android.CompanyInfo.ProductPortalDatabase.CategoryItemLanguageDBHelper;
import de.almelor.project.android.CompanyInfo.R;

import java.util.Date;
import java.util.Locale;

public class ProductCatalogFragment extends BaseDialogFragment
{
	/**
	 * Implemented by the hosting activity, which setListener binds; called only from the product
	 * list, never from the category list.
	 */
	public interface ProductCatalogFragmentListener
	{
	    public abstract void onLastStepProductSelected(int id, String Url);
	}
	
	//
	// Constants
	//
	public final static String kDetailURL = "DetailURL";
	
	//
	// Members
	//
	private ViewGroup mContentView;
	
	/**
	 * Null when the activity does not implement the interface, in which case product taps do
	 * nothing.
	 */
	private ProductCatalogFragmentListener myProductCatalogFragmentListener;
	/**
	 * The cursor behind the current list adapter; createLayout closes the previous one before
	 * replacing it, and onDestroy closes the last.
	 */
	private Cursor myCursor;
	
	/**
	 * Feed URL for the next load: the argument URL for categories, or a category's own detailURL
	 * once product mode is entered.
	 */
	private String myDetailURL;
	/**
	 * Category whose children (or, in product mode, whose products) are listed; 0 is the root used
	 * by refreshFromPortal.
	 */
	private int myParentID = 0;
	/**
	 * False until the first load of the current URL completes; while false, checkConnectionLayout
	 * may show the progress bar.
	 */
	private boolean mInitialProcessDone = false;
	
	/**
	 * Depth counter: +1 for each setDirection(true), -1 for each setDirection(false) or
	 * pull-to-refresh.
	 */
	private int level = 0;
	
	/**
	 * Category query chosen by setDirection; its two placeholders take the language and then
	 * myParentID.
	 */
	private String mySQL;

	/**
	 * True once a category with articles was opened; createLayout then lists products instead of
	 * subcategories.
	 */
	private boolean showProduct = false;
	
	/**
	 * Set when going up, so that after the list is built myParentID is moved to its parent.
	 */
	private boolean parentIdNeedsRefresh;
	
	private int maxTimestamp;
	
	/**
	 * Set by createLayout when the query returned no rows; createPreLayout keeps the no-results
	 * view visible while it is true.
	 */
	private boolean noResultFound = false;
		
	/**
	 * Any non-null URL starts a network reload through refreshContent, even if it equals the
	 * current one.
	 */
	public void setDetailURL(String myUrl)
	{
		if (myDetailURL != myUrl)
		{
			myDetailURL = myUrl;
		}
		if (myDetailURL != null)
		{
			refreshContent();
		}
	}	
	
	public void setMyParentID(int myParentID)
	{
		this.myParentID = myParentID;
	}
	
	/**
	 * Lets callers see how deep the list is, for example to decide whether going up is possible.
	 */
	public int getLevel()
	{
		return level;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Wires pull-to-refresh and starts the first load from the kDetailURL argument; with no
	 * arguments nothing is loaded.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mContentView = (ViewGroup)inflater.inflate(R.layout.fragment_product_search, container, false);
		if(mContentView != null)
		{	
			{		
				PABaseListView myProductListContainer = (PABaseListView)mContentView.findViewById(R.id.productSearch_pullToRefreshContainer);
				if (myProductListContainer != null)
				{
					// Set a listener to be invoked when the list should be refreshed.
					myProductListContainer.setOnRefreshListener(new PABaseListView.OnRefreshListener()
					{
						// The reload ends in createPreLayout, whose setDirection(true) adds one to
						// level, so decrementing first keeps the depth unchanged, e.g. 2 becomes 1
						// and then 2 again.
						@Override
						public void onRefresh()
						{
							// Do work to refresh the list here.
							level--;
							// the categories come from the catalog's own URL, the products from their category's
							if (!showProduct)
							{
								// In product mode the category's URL stays, so the same product
								// list is refreshed.
								myDetailURL = getArguments().getString(kDetailURL);
							}
							refreshContent();
						}
					});
					
					// The barrier is set to none so pulling is possible at any time.
					myProductListContainer.setEnablePullToRefresh(true);
					myProductListContainer.setPullToRefreshBarrier(PABaseListView.kBarrierNone);
			    }
			}	
			
			// Loading is started here because the arguments carry the feed URL; without them the
			// view stays empty.
			Bundle b = getArguments();
			if (b != null)
			{
				setDetailURL(b.getString(kDetailURL));
			}
		}	
		PAHelper.disableOverscroll(mContentView);
		return mContentView;
	}
	
	/**
	 * Releases the list cursor; the adapters read from it until the fragment goes away.
	 */
	@Override
	public void onDestroy()
	{
		if(myCursor != null && myCursor.isClosed() == false)
		{
			myCursor.close();
		}
		super.onDestroy();
	}
	
	/**
	 * Binds the activity as the product listener before the base class does its own binding.
	 */
	public void setListener()
	{
		if(getActivity() instanceof ProductCatalogFragmentListener )
    	{
			this.myProductCatalogFragmentListener = (ProductCatalogFragmentListener) getActivity();
    	}
		
		super.setListener();		
	}
	
	/**
	 * Fetches and parses the feed for myDetailURL, then rebuilds the list in the parser's
	 * callbacks.
	 */
	private void loadConfiguration()
	{
		maxTimestamp = CategoryItemLanguageDBHelper.getMaxCategoryItemTimestamp();
		String myURL = myDetailURL;
		// With stored categories the newest timestamp is passed to the helper to build the request
		// URL; with none (0) the plain URL is used.
		if(maxTimestamp>0)
		{
			myURL = PAStringHelper.getUrlWithTimestampAddition(myDetailURL, maxTimestamp);
		}
		
		PABaseXMLParser parser = new PABaseXMLParser(myURL, getActivity());
		parser.setConnectionType(0);
		
		ProductPortalXMLHandler productPortalXMLHandler = new ProductPortalXMLHandler(getActivity().getApplicationContext());
		parser.setXMLHandler(productPortalXMLHandler);
		
		// Shows the progress bar before parsing starts, but only on a first load with a network
		// connection.
		checkConnectionLayout();
		
		parser.setOnBaseXMLParserStateChangedListener(new PABaseXMLParser.OnBaseXMLParserStateChangedListener()
		{
			@Override
			public void onBaseXMLParserDidFinish(PABaseXMLParser parser)
			{
				createPreLayout();
			}

			@Override
			public void onBaseXMLParserDidFail(PABaseXMLParser parser)
			{
				PALogger.LogMessage(Log.DEBUG, "ProductCatalogActivity", "ProductCategoryXMLParser did Fail");				
				// A failed fetch still shows stored data when the current parent category exists
				// locally; otherwise the no-results view is shown with the internet-required hint.
				if (CategoryItemDBHelper.checkCategoryItem(myParentID))
				{
					createPreLayout();
				}
				else
				{		
					ProgressBar mProgressBar = (ProgressBar)mContentView.findViewById(R.id.productSearch_listProgress);
					RelativeLayout mNoResultsFoundTextView = (RelativeLayout)mContentView.findViewById(R.id.productSearch_listNoResultsFound);
					TextView mInternetRequired = (TextView)mContentView.findViewById(R.id.productSearch_listInternetConnectionRequired);
					if (mProgressBar != null && mProgressBar.getVisibility() == View.VISIBLE)
					{
						mProgressBar.setVisibility(View.GONE);						
					}
					if (mNoResultsFoundTextView != null && mNoResultsFoundTextView.getVisibility() == View.GONE)
					{
						mNoResultsFoundTextView.setVisibility(View.VISIBLE);
						if (mInternetRequired != null && mInternetRequired.getVisibility() == View.GONE)
						{
							mInternetRequired.setVisibility(View.VISIBLE);
						}
					}
					
				}	
			}		
		});
		parser.parse();
	}
	
	/**
	 * Finishes a load: builds the list one level below myParentID, stops the pull-to-refresh
	 * indicator and hides progress.
	 */
	private void createPreLayout()
	{
		// The callback can arrive after the fragment was detached, when no activity is left to
		// build adapters with.
		if (getActivity() == null)
			return;

		PABaseListView myCategoryListContainer = (PABaseListView)mContentView.findViewById(R.id.productSearch_pullToRefreshContainer);	
		ProgressBar mProgressBar = (ProgressBar)mContentView.findViewById(R.id.productSearch_listProgress);
		RelativeLayout mNoResultsFoundTextView = (RelativeLayout)mContentView.findViewById(R.id.productSearch_listNoResultsFound);
		// Every completed load counts as going down one level, which is why pull-to-refresh and
		// product mode adjust level around it.
		setDirection(true); 
		
		if(myCategoryListContainer != null)
		{
	    	myCategoryListContainer.endWithDate(new Date());
	    }
		// Later reloads of the same URL no longer show the progress bar.
		mInitialProcessDone = true;
		if (mProgressBar != null)
		{
			mProgressBar.setVisibility(View.GONE);
		}
		
		// The no-results view stays when createLayout just found no rows.
		if (mNoResultsFoundTextView != null && mNoResultsFoundTextView.getVisibility() == View.VISIBLE && !noResultFound)
		{
			mNoResultsFoundTextView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Queries the database with the current mode, mySQL and myParentID and binds the result and a
	 * matching click handler to the list.
	 */
	private void createLayout()
	{
		PABaseListView myCategoryListContainer = (PABaseListView)mContentView.findViewById(R.id.productSearch_pullToRefreshContainer);
		
		// Order matches the placeholders in both category queries: language first, then the
		// category id.
		final String[] selectionArgs = { 
				Locale.getDefault().getLanguage(),				
				Integer.toString(myParentID)				
		 };
		
		noResultFound = false;
		
		if(myCategoryListContainer != null)		
		{
			ListView myList = myCategoryListContainer.getListView();
			
			if (!showProduct)
			{					
				myList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
				{	
					@Override
					public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
					{		
						// The clicked category's article count in the current language decides
						// whether to descend or to show its products; with no matching row it
						// stays 0.
						int articleCount = 0;
						
						String[] myArticleCountArgs = {
								Locale.getDefault().getLanguage(),
								Long.toString(parent.getAdapter().getItemId(position))
						};
						
						Cursor articleCountCursor = CompanyInfoApplication.companyInfoDatabase.rawQuery("SELECT CategoryItemLanguage.articleCount FROM CategoryItemLanguage WHERE CategoryItemLanguage.language = ?  AND CategoryItemLanguage.categoryItemId = ? ", myArticleCountArgs);
						if(articleCountCursor != null && articleCountCursor.getCount() > 0)
						{
							articleCountCursor.moveToFirst();
							articleCount = articleCountCursor.getInt(0);
						}
						
						articleCountCursor.close();
						
						// No articles: the clicked category becomes the parent and its
						// subcategories are listed from the database without a network load.
						if(articleCount == 0)
						{							
							setMyParentID((int) parent.getAdapter().getItemId(position));
							setDirection(true);							
						}
						else
						{
							// Articles present: product mode is set first so that the reload
							// triggered below ends in the product branch.
							showProduct = true;
							
							setMyParentID((int) parent.getAdapter().getItemId(position));
							
							String myTempUrl = null;
							
							String[] myDetailURLArgs = {
									Long.toString(parent.getAdapter().getItemId(position))
							};
							
							Cursor urlCursor = CompanyInfoApplication.companyInfoDatabase.rawQuery("SELECT CategoryItem.detailURL FROM CategoryItem WHERE CategoryItem._id = ? ", myDetailURLArgs);
							if(urlCursor != null && urlCursor.getCount() > 0)
							{
								urlCursor.moveToFirst();
								myTempUrl = urlCursor.getString(0);
							}
							
							urlCursor.close();
														
							// Reset so the progress bar appears while the category's own feed is
							// fetched.
							mInitialProcessDone = false;
							setDetailURL(myTempUrl);															
						}						
					}
				});
				
				// Closing here keeps only one open cursor held by the fragment.
				if(myCursor != null && myCursor.isClosed() == false)
				{
					myCursor.close();
				}
				
				// The new cursor stays open because the adapter reads from it.
				myCursor = CompanyInfoApplication.companyInfoDatabase.rawQuery(mySQL, selectionArgs);
				
				// With rows, the category adapter is installed and the no-results view hidden;
				// without, the list is hidden and no-results shown.
				if (myCursor.getCount() > 0)
				{									
					ProductPortalSharedMethods.CategoryListViewAdapter myCategoryAdapter = new ProductPortalSharedMethods.CategoryListViewAdapter(getActivity().getApplicationContext(), myCursor, Integer.MIN_VALUE);
					myList.setDividerHeight(1);
					myList.setAdapter(myCategoryAdapter);
					
					removeNoResultFound();

					if (myList.getVisibility() == View.GONE)
					{
						myList.setVisibility(View.VISIBLE);
					}
				}
				else 
				{
					// Set before setNoResult, which then hides the internet-required hint, since
					// the data loaded but was empty.
					noResultFound = true;
					myList.setVisibility(View.GONE);			
					setNoResult();
				}					
			}
			else
			{							
				// Product taps look up the product's detailURL; no row means no callback.
				myList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
				{	
					@Override
					public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
					{		
						if(myProductCatalogFragmentListener != null)
						{
							String[] myDetailURLArgs = {
								Long.toString(parent.getAdapter().getItemId(position))
							};				
							
							Cursor urlCursor = CompanyInfoApplication.companyInfoDatabase.rawQuery("SELECT ProductItem.detailURL FROM ProductItem WHERE ProductItem._id = ? ", myDetailURLArgs);
							if(urlCursor != null && urlCursor.getCount() > 0)
							{
								urlCursor.moveToFirst();
								myProductCatalogFragmentListener.onLastStepProductSelected((int) parent.getAdapter().getItemId(position), urlCursor.getString(0));
							}
							
							urlCursor.close();
						}						
					}
				});
				
				if(myCursor != null && myCursor.isClosed() == false)
				{
					myCursor.close();
				}
				
				// Products are matched through ProdCatRelation to myParentID, which is now the
				// category opened in product mode.
				final String[] myProductFromCategoryArgs = {					
					Locale.getDefault().getLanguage(),				
					Integer.toString(myParentID)				
				};
				
				myCursor = CompanyInfoApplication.companyInfoDatabase.rawQuery("SELECT ProductItem._id, ProductItemLanguage.name, ProductItem.articleNumber, ProductItem.productLogoURL FROM ProductItem, ProductItemLanguage, ProdCatRelation WHERE ProductItem._id = ProductItemLanguage.productItemId AND ProductItemLanguage.language = ?  AND ProductItem._id = ProdCatRelation.productID AND ProdCatRelation.categoryID = ?  ORDER BY ProductItemLanguage.name COLLATE LOCALIZED ASC", myProductFromCategoryArgs);		
				
				// Same visibility rules as the category branch, but products are shown without
				// dividers.
				if (myCursor.getCount() > 0)
				{
					if (myList.getVisibility() == View.GONE)
					{
						myList.setVisibility(View.VISIBLE);
					}
					ProductPortalSharedMethods.CategoryProductListViewAdapter myCategoryProductAdapter = new ProductPortalSharedMethods.CategoryProductListViewAdapter(getActivity().getApplicationContext(), myCursor, Integer.MIN_VALUE);
					myList.setDividerHeight(0);
					myList.setAdapter(myCategoryProductAdapter);
				}
				else
				{
					noResultFound = true;
					myList.setVisibility(View.GONE);			
					setNoResult();
				}				
			}

			myList.setScrollingCacheEnabled(false);
			myList.setFooterDividersEnabled(false);
			
			// Runs after the query so that the query still used the old id; see refreshParentID.
			if (parentIdNeedsRefresh)
			{
				refreshParentID();
			}
		}
	}
	
	/**
	 * Every refresh goes through the network load; the list is rebuilt in the parser callbacks.
	 */
	protected void refreshContent()
	{		
		loadConfiguration();
	}
	
	/**
	 * Returns to the root category list unless already on the first level; no network load is
	 * made.
	 */
	public void refreshFromPortal()
	{
		// Level is set to 0 because setDirection(true) raises it to 1 for the root list.
		if (level != 1)
		{
			level = 0;
			myParentID = 0;
			showProduct = false;
			setDirection(true);
		}
	}
	
	/**
	 * Chooses the query for going down (children of myParentID) or up (siblings of myParentID) and
	 * rebuilds the list at once.
	 */
	public void setDirection(boolean isGoingDown)
	{
		if (isGoingDown)
		{
			// Inner joins to a thumbnail asset in the same language, so categories without one are
			// not listed.
			mySQL = "SELECT CategoryItem._id, CategoryItemLanguage.name, AssetItem.thumbnailURL FROM CategoryItem, CategoryItemLanguage, ProdCatAssetRelation, AssetItem, AssetType WHERE CategoryItem._id = CategoryItemLanguage.categoryItemId AND CategoryItemLanguage.language = ?  AND AssetType.language = CategoryItemLanguage.language AND AssetType.language = AssetItem.language AND AssetType.name = \'thumbnail\'  AND AssetType.assetTypeId = AssetItem.assetTypeId AND AssetItem.assetId = ProdCatAssetRelation.assetID AND ProdCatAssetRelation.categoryID = CategoryItem._id AND CategoryItem.parentID = ?  ORDER BY CategoryItemLanguage.name COLLATE LOCALIZED ASC";
			level++;
		}
		else
		{
			// Lists the level that contains myParentID, e.g. for category 12 whose parent is 5 it
			// lists all children of 5.
			mySQL = " SELECT CategoryItem._id, CategoryItemLanguage.name, AssetItem.thumbnailURL FROM CategoryItem, CategoryItemLanguage, ProdCatAssetRelation, AssetItem, AssetType WHERE CategoryItem._id = CategoryItemLanguage.categoryItemId AND CategoryItemLanguage.language = ?  AND AssetType.language = CategoryItemLanguage.language AND AssetType.language = AssetItem.language AND AssetType.name = \'thumbnail\'  AND AssetType.assetTypeId = AssetItem.assetTypeId AND AssetItem.assetId = ProdCatAssetRelation.assetID AND ProdCatAssetRelation.categoryID = CategoryItem._id AND CategoryItem.parentID = (SELECT parentID FROM CategoryItem WHERE _id = ?  )  ORDER BY CategoryItemLanguage.name COLLATE LOCALIZED ASC";		
			level--;
			showProduct = false;
			// After the list is built, myParentID is moved to the parent (5 in that example) so it
			// names the parent of the shown items again.
			parentIdNeedsRefresh = true;
		}
		
		createLayout();							
	}
	
	/**
	 * Replaces myParentID with its parent's id; if the id is not found it stays as it was.
	 */
	private void refreshParentID()
	{
		String[] refreshSelectionArgs = {
				Integer.toString(myParentID)
		};		
		
		Cursor myRefreshCursor = CompanyInfoApplication.companyInfoDatabase.rawQuery("SELECT parentID FROM CategoryItem WHERE _id = ?", refreshSelectionArgs);
		
		if (myRefreshCursor.getCount() > 0)
		{
			myRefreshCursor.moveToFirst();
			myParentID = myRefreshCursor.getInt(0);
		}
		
		myRefreshCursor.close();
		
		// Cleared so later down-moves do not climb.
		parentIdNeedsRefresh = false;		
	}
	
	/**
	 * Shows progress only before the first completed load and only with a network connection,
	 * since offline no fetch can finish.
	 */
	private void checkConnectionLayout()
	{
		if (!mInitialProcessDone)
		{
			ProgressBar mProgressBar = (ProgressBar)mContentView.findViewById(R.id.productSearch_listProgress);
			
			if (PAReachabilityHelper.isConnected(getActivity().getApplicationContext()))
			{
				if (mProgressBar != null)
				{
					mProgressBar.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * Shows the no-results view for an empty query and hides the internet-required hint that the
	 * parse-failure path may have shown.
	 */
	private void setNoResult()
	{
		ProgressBar mProgressBar = (ProgressBar)mContentView.findViewById(R.id.productSearch_listProgress);
		RelativeLayout mNoResultsFoundTextView = (RelativeLayout)mContentView.findViewById(R.id.productSearch_listNoResultsFound);
		TextView mInternetRequired = (TextView)mContentView.findViewById(R.id.productSearch_listInternetConnectionRequired);
		
		if (mProgressBar != null && mProgressBar.getVisibility() == View.VISIBLE)
		{
			mProgressBar.setVisibility(View.GONE);						
		}
		if (mNoResultsFoundTextView != null && mNoResultsFoundTextView.getVisibility() == View.GONE)
		{
			mNoResultsFoundTextView.setVisibility(View.VISIBLE);
		}
		
		// noResultFound is true on both callers' paths, so the hint is hidden whenever this runs.
		if (mInternetRequired != null && noResultFound)
		{
			if (mInternetRequired.getVisibility() == View.VISIBLE)
			{
				mInternetRequired.setVisibility(View.GONE);	
			}
		}		
	}
	
	/**
	 * Only the no-results container is touched; the hint inside it keeps its visibility.
	 */
	private void removeNoResultFound()
	{
		RelativeLayout mNoResultsFoundTextView = (RelativeLayout)mContentView.findViewById(R.id.productSearch_listNoResultsFound);
		
		if (mNoResultsFoundTextView != null && mNoResultsFoundTextView.getVisibility() == View.VISIBLE)
		{
			mNoResultsFoundTextView.setVisibility(View.GONE);
		}
	}
}
