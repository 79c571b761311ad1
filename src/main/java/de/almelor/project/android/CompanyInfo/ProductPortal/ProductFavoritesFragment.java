/*
 * Shows the products on the watch list, in the device language, as a list with a search field
 * above it. The hosting dialog can show this list again later. onCreateView inflates the layout
 * and builds everything through refreshContent, loadConfiguration and createLayout, which query
 * the database, attach a fresh adapter and insert a new search field. Typing in that field
 * rewrites the LIKE arguments and swaps the adapter's cursor. Tapping a row looks up the product's
 * detail URL and passes it to the activity when the activity implements the listener. When a
 * favorite is removed, the whole list is rebuilt.
 */
package de.almelor.project.android.CompanyInfo.ProductPortal;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SearchViewCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import de.almelor.lib.android.AlmeLor.BaseListView.PABaseListView;
import de.almelor.lib.android.AlmeLor.Helper.PAHelper;
import de.almelor.project.android.CompanyInfo.BaseDialogFragment;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;
import de.almelor.project.android.CompanyInfo.R;

import java.util.Locale;

public class ProductFavoritesFragment extends BaseDialogFragment
implements ProductPortalSharedMethods.ProductListViewAdapter.ProductSharedMethodsListener {

	/*---Classes---*/
	
	public static interface ProductFavoritesFragmentListener {
		/**
		 * Receives the tapped row's id cast to int and the detailURL column of the first
		 * ProductItem row with that id.
		 */
		void onLastStepProductSelected(int productId, String detailURL);
	}
	
	/*---Variables---*/
	
	private final String kSEARCH_VIEW = "ProductFavoritesFragmentSearchView";
	
	/**
	 * Set to false during onCreateView, so onShow only refreshes once the content view exists;
	 * createLayout dereferences mContentView.
	 */
	private boolean firstTime = true;
	
	private ViewGroup mContentView;
	
	/**
	 * Holds the cursor from the initial query and is closed before each rebuild and in onDestroy.
	 * After a search, the adapter's changeCursor replaces and closes it, so the isClosed checks
	 * guard against closing it twice.
	 */
	private Cursor myCursor;
	
	/**
	 * The default pattern "%" matches every name, keyword and article number, so each rebuild
	 * starts with the full unfiltered watch list.
	 */
	private String mySearchString = "%";

	/*---Listener---*/
	
	private ProductFavoritesFragmentListener myProductFavoritesFragmentListener;	
	
	/*---Initializers---*/

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
	}

	/*---Fragment Overrides---*/
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The third argument, false, lets the container supply the layout params without attaching
		// the view here; the dialog framework attaches it.
		mContentView = (ViewGroup) inflater.inflate(R.layout.fragment_product_search, container, false);
		
		if (mContentView != null) {
		
			PABaseListView myProductListContainer = (PABaseListView) mContentView.findViewById(R.id.productSearch_pullToRefreshContainer);

			if (myProductListContainer != null) {
            
				myProductListContainer.setEnablePullToRefresh(false);
            
			}
            
			// Cleared before the first refresh so that a later onShow reloads the list.
			firstTime = false;
			refreshContent();
		
		}

		PAHelper.disableOverscroll(mContentView);

		return mContentView;
		
	}
	
	@Override
	public void onShow() {
		
		// Reloading on each repeat show picks up watch-list changes made while the dialog was
		// hidden.
		if (!firstTime) refreshContent();
		
		super.onShow();
		
	}
	
	@Override
	public void setListener() {
		
		// The listener stays null unless the activity implements the interface, and row clicks
		// then do nothing.
		if (getActivity() instanceof ProductFavoritesFragmentListener) myProductFavoritesFragmentListener = (ProductFavoritesFragmentListener) getActivity();
		
		super.setListener();
		
	}
	
	/*---Private Class Methods---*/

	private void loadConfiguration() {
		
		PABaseListView myProductListContainer = (PABaseListView) mContentView.findViewById(R.id.productSearch_pullToRefreshContainer);
		
		// Removing the old tagged field makes createLayout build a new one. Its listeners are then
		// bound to the new adapter and selectionArgs instead of the replaced ones.
		if (myProductListContainer.findViewWithTag(kSEARCH_VIEW) != null) {
            
			myProductListContainer.removeView(myProductListContainer.findViewWithTag(kSEARCH_VIEW));
            
		}

		createLayout();
 
	}

	private void createLayout() {

		PABaseListView myProductListContainer = (PABaseListView) mContentView.findViewById(R.id.productSearch_pullToRefreshContainer);
		
		// Argument order matches the query placeholders: language, name pattern, keywords pattern,
		// clean article number pattern. The array is final so the search listeners can change it
		// in place.
		final String[] selectionArgs = new String[] {Locale.getDefault().getLanguage(), mySearchString, mySearchString, mySearchString};

		if (myProductListContainer != null) {
			
			ListView myList = myProductListContainer.getListView();
			
			myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				 @Override
				 public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
					 if (myProductFavoritesFragmentListener != null) {
						 Cursor myCursor;
						 String[] myDetailURLArgs = new String[] {
								 Long.toString(parent.getAdapter().getItemId(position))
								 };
						 
						 // The adapter's item id is the ProductItem._id column selected by the
						 // list query, so it identifies the product row directly.
						 myCursor = CompanyInfoApplication.companyInfoDatabase.rawQuery("SELECT ProductItem.detailURL FROM ProductItem WHERE ProductItem._id = ? ", myDetailURLArgs);
						 
						 if (myCursor != null && myCursor.getCount() > 0) {
							 myCursor.moveToFirst();
							 myProductFavoritesFragmentListener.onLastStepProductSelected(
									 (int) parent.getAdapter()
									 .getItemId(position),
							 
									 myCursor.getString(0));
							 					 
						 }
						 
						 myCursor.close();
						
					 }
					
				 }
				
			});

			myList.setFooterDividersEnabled(false);
			myList.setDividerHeight(0);
			
			/*---Database---*/

			if (myCursor != null && !myCursor.isClosed()) myCursor.close();

			// The join with ProductWatchListItem limits rows to watch-listed products. The
			// language filter keeps one name per product for the current locale, and results are
			// sorted with localized collation.
			myCursor = CompanyInfoApplication.companyInfoDatabase.rawQuery("SELECT ProductItem._id, ProductItemLanguage.name, ProductItem.articleNumber, ProductItem.productLogoURL FROM ProductItem, ProductItemLanguage, ProductWatchListItem WHERE ProductItem._id = ProductItemLanguage.productItemId AND ProductItemLanguage.language = ?  AND ProductWatchListItem.productID = ProductItem._id AND ( ProductItemLanguage.name LIKE (?) OR ProductItemLanguage.keywords LIKE (?) OR ProductItem.articleNumberClean LIKE (?) ) ORDER BY ProductItemLanguage.name COLLATE LOCALIZED ASC", selectionArgs);

			final ProductPortalSharedMethods.ProductListViewAdapter myFavoritesAdapter = new ProductPortalSharedMethods.ProductListViewAdapter(getActivity().getApplicationContext(), myCursor, Integer.MIN_VALUE);
			
			myFavoritesAdapter.setShowWatchList(true);
			
			myFavoritesAdapter.setProductSharedMethodsListener(this);
			
			myFavoritesAdapter.setLayoutResource(R.layout.row_product);
			
			myList.setFastScrollEnabled(true);
			myList.setScrollingCacheEnabled(false);
			myList.setAdapter(myFavoritesAdapter);

			/*---Search View---*/
			
			View mySearchView = myProductListContainer.findViewWithTag(kSEARCH_VIEW);
			
			if (mySearchView == null) {
	
				mySearchView = SearchViewCompat.newSearchView(getActivity());
				
				if (mySearchView != null) {

					SearchViewCompat.setOnQueryTextListener(mySearchView, new SearchViewCompat.OnQueryTextListenerCompat() {
	
						@Override
						public boolean onQueryTextChange(String searchString) {
							// Typing "ab" gives "%ab%" for name and keywords (contains) and "ab%"
							// for the clean article number (prefix). An empty query gives "%%" and
							// "%", which match everything.
							selectionArgs[1] = "%" + searchString + "%";
							selectionArgs[2] = "%" + searchString + "%";
							selectionArgs[3] = searchString + "%";
						
							// changeCursor closes the previous cursor, so each keystroke frees the
							// cursor from the last query.
							myFavoritesAdapter.changeCursor(CompanyInfoApplication.companyInfoDatabase.rawQuery("SELECT ProductItem._id, ProductItemLanguage.name, ProductItem.articleNumber, ProductItem.productLogoURL FROM ProductItem, ProductItemLanguage, ProductWatchListItem WHERE ProductItem._id = ProductItemLanguage.productItemId AND ProductItemLanguage.language = ?  AND ProductWatchListItem.productID = ProductItem._id AND ( ProductItemLanguage.name LIKE (?) OR ProductItemLanguage.keywords LIKE (?) OR ProductItem.articleNumberClean LIKE (?) ) ORDER BY ProductItemLanguage.name COLLATE LOCALIZED ASC", selectionArgs));
							
							// Returning true marks the query change as handled.
							return true;
						
						}

					});
					
				} 
				
				else {
					
					// No native search view available: fall back to a plain text field
					mySearchView = new EditText(getActivity());
					
					((EditText) mySearchView).setCompoundDrawablesWithIntrinsicBounds(R.drawable.default_search, 0, 0, 0);
					((EditText) mySearchView).setCompoundDrawablePadding(PAHelper.dpToPx(5, getActivity()));
					((EditText) mySearchView).addTextChangedListener(new TextWatcher() {
						
						public void afterTextChanged(Editable s) {}

						public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

						public void onTextChanged(CharSequence newText, int start, int before, int count) {
							// Same pattern rules as the native search view: contains-match on name
							// and keywords, prefix-match on the clean article number.
							selectionArgs[1] = "%" + newText + "%";
							selectionArgs[2] = "%" + newText + "%";
							selectionArgs[3] = newText + "%";
						
							myFavoritesAdapter.changeCursor(CompanyInfoApplication.companyInfoDatabase.rawQuery("SELECT ProductItem._id, ProductItemLanguage.name, ProductItem.articleNumber, ProductItem.productLogoURL FROM ProductItem, ProductItemLanguage, ProductWatchListItem WHERE ProductItem._id = ProductItemLanguage.productItemId AND ProductItemLanguage.language = ?  AND ProductWatchListItem.productID = ProductItem._id AND ( ProductItemLanguage.name LIKE (?) OR ProductItemLanguage.keywords LIKE (?) OR ProductItem.articleNumberClean LIKE (?) ) ORDER BY ProductItemLanguage.name COLLATE LOCALIZED ASC", selectionArgs));
						
						}
						
					});
					
				}

				// The tag lets loadConfiguration find and remove this field on the next rebuild.
				mySearchView.setTag(kSEARCH_VIEW);
				
				// Index 0 puts the search field above the list inside the container.
				myProductListContainer.addView(mySearchView, 0);
				
			}
  
		}

	}
	
	/*---Protected Class Methods---*/
	
	protected void refreshContent() {
		
		loadConfiguration();
		
	}
	
	/*---Cleanup---*/
	
	@Override
	public void onDestroy() {
		
		// Only the field's cursor is closed here; a cursor set by a later search is owned by the
		// adapter.
		if (myCursor != null && !myCursor.isClosed()) myCursor.close();
		
		super.onDestroy();
		
	}
	
	@Override
	public void onFavoriteProductRemoved() {
		
		// The rebuild reruns the query without the removed product and also resets the search
		// filter to mySearchString.
		refreshContent();
		
	}
	
}
