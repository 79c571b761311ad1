package de.almelor.project.android.CompanyInfo.ProductPortal;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SearchViewCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import de.almelor.lib.android.AlmeLor.BaseListView.PABaseListView;
import de.almelor.lib.android.AlmeLor.Helper.PAHelper;
import de.almelor.lib.android.AlmeLor.Helper.PALogger;
import de.almelor.lib.android.AlmeLor.Helper.PAReachabilityHelper;
import de.almelor.lib.android.AlmeLor.Helper.PAStringHelper;
import de.almelor.lib.android.AlmeLor.XMLParser.PABaseXMLParser;
import de.almelor.project.android.CompanyInfo.BaseDialogFragment;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;
import de.almelor.project.android.CompanyInfo.ProductPortalDatabase.ProductItem;
import de.almelor.project.android.CompanyInfo.ProductPortalDatabase.ProductItemLanguageDBHelper;
import de.almelor.project.android.CompanyInfo.R;

import java.util.Date;
import java.util.Locale;

/**
 * Shows all products which fit to a filter to search directly for all products
 */
public class ProductSearchFragment extends BaseDialogFragment {

	/**
	 * Indicates if the initial load has finished
	 */
	private boolean mInitialProcessDone = false;
	/**
	 * View of the fragment
	 */
	private ViewGroup mContentView;

	/**
	 * String which holds the detail url of the product data
	 */
	private String myDetailURL;

	/**
	 * ID which is compared on refresh requests for this content
	 */
	private int mAppConfigurationID;

	/**
	 * {@link ProductSearchFragmentListener}
	 */
	private ProductSearchFragmentListener myProductSearchFragmentListener;

	private int maxTimestamp;

	protected final String kSEARCH_VIEW = "ProductSearchFragmentSearchView";

	public static final String kDetailURL = "DetailURL";

	/**
	 * Sets the detail url and refreshes the content
	 * 
	 * @param myURL
	 *            String which points to the product data on the content server
	 */
	public void setDetailURL(String myURL) {
		// Compares references, not content. Either way, any non-null URL triggers a refresh, even
		// an unchanged one.
		if (myDetailURL != myURL) {
			myDetailURL = myURL;
		}

		if (myDetailURL != null)
			refreshContent();
	}

	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	};

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		mContentView = (ViewGroup) inflater.inflate(R.layout.fragment_product_search, container, false);

		if (mContentView != null) {
			// set listener of pull to refresh view
			PABaseListView myProductListContainer = (PABaseListView) mContentView.findViewById(R.id.productSearch_pullToRefreshContainer);
			if (myProductListContainer != null) {
				myProductListContainer.setOnRefreshListener(new PABaseListView.OnRefreshListener() {

					@Override
					public void onRefresh() {
						refreshContent();
					}

				});
				myProductListContainer.setEnablePullToRefresh(true);
				myProductListContainer.setPullToRefreshBarrier(PABaseListView.kBarrierNone);
				myProductListContainer.setHasSearchList(true);
				myProductListContainer.setMySearchListTagName(kSEARCH_VIEW);
			}

			// Show the content
			Bundle myArguments = getArguments();
			// Without arguments no URL is set and nothing loads until setDetailURL or a refresh
			// supplies one.
			if (myArguments != null)
				setDetailURL(myArguments.getString(kDetailURL));
		}

		PAHelper.disableOverscroll(mContentView);

		// Return the view to show
		return mContentView;
	}

	@Override
	public void onNeedsRefresh(Object item) {
		super.onNeedsRefresh(item);

		// Get the selected menu item
		if (item != null && item.getClass().equals(ProductItem.class)) {
			setDetailURL(((ProductItem) item).getDetailURL());
		}
	}

	@Override
	public void onCheckRefreshForID(int menuID) {
		super.onCheckRefreshForID(menuID);

		// Check if this is for the opened content
		if (menuID == mAppConfigurationID) {
			// Set the detail view url to refresh
			setDetailURL(myDetailURL);
		}
	}

	@Override
	public void setListener() {
		// If the activity does not implement the interface, the listener stays null and item
		// clicks do nothing.
		if (getActivity() instanceof ProductSearchFragmentListener) {
			myProductSearchFragmentListener = (ProductSearchFragmentListener) getActivity();
		}

		super.setListener();
	}

	/**
	 * Loads the product data from the detail url and invokes the creation of the layout
	 */
	private void loadConfiguration() {

		// Only request changes newer than the latest stored product item
		maxTimestamp = ProductItemLanguageDBHelper.getMaxProductItemTimestamp();
		// The stored URL itself is replaced, so the next refresh starts from this extended URL. A
		// timestamp of zero or below leaves the URL as it is.
		if (maxTimestamp > 0)
			myDetailURL = PAStringHelper.getUrlWithTimestampAddition(myDetailURL, maxTimestamp);

		// Start the base xml parser
		PABaseXMLParser mXMLParser = new PABaseXMLParser(myDetailURL, getActivity());
		mXMLParser.setConnectionType(0);

		// And set the right handler
		ProductPortalXMLHandler myHandler = new ProductPortalXMLHandler(getActivity().getApplicationContext());
		mXMLParser.setXMLHandler(myHandler);

		// The progress bar appears only before the first load has finished and only while a
		// connection exists.
		checkConnectionLayout();

		// Set the listener and start the asynchron task to execute the parse process
		mXMLParser.setOnBaseXMLParserStateChangedListener(new PABaseXMLParser.OnBaseXMLParserStateChangedListener() {

			@Override
			public void onBaseXMLParserDidFinish(PABaseXMLParser parser) {
				createPreLayout();
			}

			@Override
			public void onBaseXMLParserDidFail(PABaseXMLParser parser) {
				// log message
				PALogger.LogMessage(Log.DEBUG, "ProductSearchActivity", "ProductPortalXMLParser did Fail");
				// A failed download still builds the list from the products already stored in the
				// database.
				createPreLayout();
			}
		});

		mXMLParser.parse();
	}

	/**
	 * Creates the layout for the list
	 */
	private void createPreLayout() {
		if (getActivity() == null)
			return;

		// Get the pull to refresh view
		PABaseListView myProductListContainer = (PABaseListView) mContentView.findViewById(R.id.productSearch_pullToRefreshContainer);
		ProgressBar mProgressBar = (ProgressBar) mContentView.findViewById(R.id.productSearch_listProgress);

		// Check if we have a list with search field
		if (myProductListContainer.findViewWithTag(kSEARCH_VIEW) != null)
			myProductListContainer.removeView(myProductListContainer.findViewWithTag(kSEARCH_VIEW));

		// "%" matches every name, keyword and article number, so the first list shows all products
		// in the device language.
		createLayout("%");

		if (myProductListContainer != null)
			myProductListContainer.endWithDate(new Date());

		// From here on checkConnectionLayout no longer shows the progress bar, so later refreshes
		// run without it.
		mInitialProcessDone = true;

		if (mProgressBar != null)
			mProgressBar.setVisibility(View.GONE);
	}

	private void createLayout(String mySearchString) {

		// Get the pull to refresh view
		PABaseListView myProductListContainer = (PABaseListView) mContentView.findViewById(R.id.productSearch_pullToRefreshContainer);

		// Create the search condition
		final String[] mySearchArguments = {
				Locale.getDefault().getLanguage(),
				mySearchString,
				mySearchString,
				mySearchString };

		if (myProductListContainer != null) {
			// Get List view to add the data and set onClick listener
			ListView myList = myProductListContainer.getListView();
			myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent,
						View view,
						int position,
						long id) {
					// invoke the method on the listener if an item is selected
					if (myProductSearchFragmentListener != null && ((Adapter) parent.getAdapter()).getItemViewType(position) == 0) {
						// Get the database to get the detail url for the selected product
						String[] myDetailURLArgs = { Long.toString(((Adapter) parent.getAdapter()).getItemId(position)) };
						// The list cursor lacks the detail URL, so it is looked up by the row id.
						Cursor myCursor = CompanyInfoApplication.companyInfoDatabase.rawQuery("SELECT ProductItem.detailURL FROM ProductItem WHERE ProductItem._id = ? ",
								myDetailURLArgs);

						if (myCursor != null && myCursor.getCount() > 0) {
							myCursor.moveToFirst();
							// The row id is narrowed to int for the listener.
							myProductSearchFragmentListener.onLastStepProductSelected((int) ((Adapter) parent.getAdapter()).getItemId(position),
									myCursor.getString(0));
						}

						myCursor.close();
					}
				}
			});

			myList.setFooterDividersEnabled(false);
			myList.setDividerHeight(0);

			// Get the products
			Cursor myCursor = CompanyInfoApplication.companyInfoDatabase.rawQuery("SELECT ProductItem._id, ProductItemLanguage.name, ProductItem.articleNumber, ProductItem.productLogoURL FROM ProductItem, ProductItemLanguage WHERE ProductItemLanguage.productItemId = ProductItem._id AND ProductItemLanguage.language = ?  AND ( ProductItemLanguage.name LIKE (?) OR ProductItemLanguage.keywords LIKE (?) OR ProductItem.articleNumberClean LIKE (?) ) ORDER BY ProductItemLanguage.name COLLATE LOCALIZED ASC",
					mySearchArguments);

			final ProductPortalSharedMethods.ProductListViewAdapter myProductSearchAdapter = new ProductPortalSharedMethods.ProductListViewAdapter(getActivity().getApplicationContext(),
					myCursor,
					Integer.MIN_VALUE);

			myList.setFastScrollEnabled(true);
			myList.setScrollingCacheEnabled(false);
			myList.setAdapter(myProductSearchAdapter);

			View mySearchList = myProductListContainer.findViewWithTag(kSEARCH_VIEW);

			if (mySearchList == null) {

				// The support library returns null where no platform SearchView exists, and then a
				// plain EditText is used instead.
				mySearchList = SearchViewCompat.newSearchView(getActivity());

				if (mySearchList != null) {
					SearchViewCompat.setOnQueryTextListener(mySearchList, new SearchViewCompat.OnQueryTextListenerCompat() {
						@Override
						public boolean onQueryTextChange(String newText) {
							// Name and keywords match anywhere in the text, while the article
							// number only matches at the start. For example "ab" gives "%ab%",
							// "%ab%" and "ab%". Index 0 keeps the language.
							mySearchArguments[1] = "%" + newText + "%";
							mySearchArguments[2] = "%" + newText + "%";
							mySearchArguments[3] = newText + "%";
							myProductSearchAdapter.changeCursor(CompanyInfoApplication.companyInfoDatabase.rawQuery("SELECT ProductItem._id, ProductItemLanguage.name, ProductItem.articleNumber, ProductItem.productLogoURL FROM ProductItem, ProductItemLanguage WHERE ProductItemLanguage.productItemId = ProductItem._id AND ProductItemLanguage.language = ?  AND ( ProductItemLanguage.name LIKE (?) OR ProductItemLanguage.keywords LIKE (?) OR ProductItem.articleNumberClean LIKE (?) ) ORDER BY ProductItemLanguage.name COLLATE LOCALIZED ASC",
									mySearchArguments));

							return true;
						}
					});

				}
				else {
					mySearchList = new EditText(getActivity());
					((EditText) mySearchList).setCompoundDrawablesWithIntrinsicBounds(R.drawable.default_search, 0, 0, 0);
					((EditText) mySearchList).setCompoundDrawablePadding(PAHelper.dpToPx(5, getActivity()));
					((EditText) mySearchList).addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence newText, int start, int before, int count) {
							// Same patterns as the search view variant, so both input types filter
							// alike.
							mySearchArguments[1] = "%" + newText + "%";
							mySearchArguments[2] = "%" + newText + "%";
							mySearchArguments[3] = newText + "%";
							myProductSearchAdapter.changeCursor(CompanyInfoApplication.companyInfoDatabase.rawQuery("SELECT ProductItem._id, ProductItemLanguage.name, ProductItem.articleNumber, ProductItem.productLogoURL FROM ProductItem, ProductItemLanguage WHERE ProductItemLanguage.productItemId = ProductItem._id AND ProductItemLanguage.language = ?  AND ( ProductItemLanguage.name LIKE (?) OR ProductItemLanguage.keywords LIKE (?) OR ProductItem.articleNumberClean LIKE (?) ) ORDER BY ProductItemLanguage.name COLLATE LOCALIZED ASC",
									mySearchArguments));
						}

						@Override
						public void beforeTextChanged(CharSequence text,
								int start,
								int count,
								int after) {
						}

						@Override
						public void afterTextChanged(Editable text) {
						}
					});
				}

				// This tag is how createPreLayout and createLayout find the field again, and it
				// matches the name given at setMySearchListTagName.
				mySearchList.setTag(kSEARCH_VIEW);

				// Index 1 places the field as the second child of the container.
				myProductListContainer.addView(mySearchList, 1);
			}
		}
	}

	/**
	 * Refreshes the content of the list container
	 */
	protected void refreshContent() {
		loadConfiguration();
	}

	/**
	 * Shows the progressbar on initial load if a connection exists
	 */
	private void checkConnectionLayout() {
		// Check if we have loaded the initial data
		if (!mInitialProcessDone) {
			ProgressBar mProgressBar = (ProgressBar) mContentView.findViewById(R.id.productSearch_listProgress);
			if (PAReachabilityHelper.isConnected(getActivity().getApplicationContext()) && mProgressBar != null)
				mProgressBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Interface to communicate between the parent activity and the fragment
	 */
	public interface ProductSearchFragmentListener {
		void onLastStepProductSelected(int productID, String detailURL);
	}
}
