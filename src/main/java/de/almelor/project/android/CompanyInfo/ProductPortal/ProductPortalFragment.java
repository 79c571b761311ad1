/*
 * Shows a product portal screen with a header or logo, a row of up to three recently viewed
 * products read from the app database, and one button per enabled configuration entry, sorted by
 * sort ID. Entries and header texts come from the fragment arguments in onCreateView. Later lists
 * pass through checkRefreshForEntries, which merges them with the current ones and hands the
 * result to setEntries. Full rebuilds go through refreshContent, which clears the views, then adds
 * the heading, header, recent row and buttons; it needs mContentView, so onCreateView must run
 * first. Taps on buttons and recent products go to the hosting activity when it implements
 * ProductPortalFragmentListener.
 */
package de.almelor.project.android.CompanyInfo.ProductPortal;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.almelor.lib.android.AlmeLor.Helper.PAHelper;
import de.almelor.lib.android.AlmeLor.ImageLoader.PAImageLoader;
import de.almelor.lib.android.AlmeLor.ImageLoader.PAImageQueueItem;
import de.almelor.project.android.CompanyInfo.BaseDialogFragment;
import de.almelor.project.android.CompanyInfo.Chooser.ChooserSharedMethods;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;
import de.almelor.project.android.CompanyInfo.Configuration.AppConfigurationItem;
import de.almelor.project.android.CompanyInfo.Header.AppConfigurationHeader;
import de.almelor.project.android.CompanyInfo.Helper.LayoutHelper;
import de.almelor.project.android.CompanyInfo.R;
import de.almelor.project.android.CompanyInfo.StringResources.StringResource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Extends BaseDialogFragment, whose onShow and setListener hooks are overridden here to rebuild
 * the recent-products row and to bind the listener.
 */
public class ProductPortalFragment extends BaseDialogFragment {
	/**
	 * Argument key under which onCreateView reads the parcelable list of AppConfigurationItem
	 * entries.
	 */
	public static final String kEntries 										= "Entries";

	/* Listener */
	public interface ProductPortalFragmentListener {
		public void onChooserItemSelected(Fragment fragment, AppConfigurationItem appItem);
		public void onLastStepProductSelected(int productItemID, String productItemDetailURL);			
		public void onChooserFragmentInvalidate(Fragment fragment, AppConfigurationItem appItem);
	}
	/**
	 * Set only by setListener, from the activity. It stays null if the activity doesn't implement
	 * the interface, and then every tap handler in this class does nothing.
	 */
	private ProductPortalFragmentListener myProductPortalFragmentListener;	
			
	/* Data */
	private String mHeaderTitle;
	private String mHeaderText;
	private String mHeaderImageName;
	/**
	 * Current entries. createLayout sorts this list in place, so a list passed in or read from the
	 * arguments is reordered.
	 */
	private List<AppConfigurationItem> mEntries;
	
	private PAImageLoader mImageLoader;
	private PAImageLoader mLastViewedImageLoader;
	
	/**
	 * Root view from onCreateView. Every method that looks up child layouts dereferences it, so
	 * none of them may run before onCreateView.
	 */
	private ViewGroup mContentView;
	private boolean mIsXLarge;
		
	public List<AppConfigurationItem> getEntries() {
		return mEntries;
	}
	/**
	 * Compares by reference: only a different list instance triggers refreshContent. Changes made
	 * inside the current list are not shown until another list is set.
	 */
	public void setEntries(List<AppConfigurationItem> entries) {
		if (mEntries != entries) {
			mEntries = entries;
			refreshContent();
		}
	}
	
	/**
	 * Created lazily on first use and then reused. The listener writes each loaded bitmap into the
	 * queue item's image container, which must be an ImageView because it is cast without a check.
	 */
	protected PAImageLoader getImageLoader() {
		if (mImageLoader == null) {
			mImageLoader = new PAImageLoader(getActivity());
			mImageLoader.setSaveImagesToFilesystem(true);
			mImageLoader.setOnImageLoaderListener(new PAImageLoader.OnImageLoaderListener() {
				
				@Override
				public void didFinishLoadingFromQueue(Bitmap bitmap,
						PAImageQueueItem queueItem) {
					if (bitmap != null && queueItem.getImageContainer() != null) {
						ImageView imgView = (ImageView) queueItem.getImageContainer();
						if (imgView != null) {
							imgView.setImageBitmap(bitmap);
						}
					}
				}
			});
		}
		return mImageLoader;
	}
	
	/**
	 * Returns the given loader if it is non-null. Otherwise it builds a new one that resizes
	 * bitmaps to myImage's layout width and height, and whose listener puts every loaded bitmap on
	 * that one myImage, whichever queue item it came from. myImage must already have layout
	 * params, because they are read here.
	 */
	private static PAImageLoader getLastViewedImageLoader(Context context, PAImageLoader myImageLoader, final ImageView myImage) {
		if (myImageLoader == null) {
			myImageLoader = new PAImageLoader(context);
			myImageLoader.setSaveImagesToFilesystem(true);
			myImageLoader.setNeedsResize(myImage.getLayoutParams().width, myImage.getLayoutParams().height);
			myImageLoader.setOnImageLoaderListener(new PAImageLoader.OnImageLoaderListener() {				
				
				@Override
				public void didFinishLoadingFromQueue(Bitmap bitmap,
						PAImageQueueItem queueItem) {
					if (bitmap != null) {
						Drawable d = new BitmapDrawable(null, bitmap);
					    myImage.setImageDrawable(d);
					}
				}
			});
		}
		return myImageLoader;
	}

	
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle b = getArguments();
		if (b != null) {
			// A missing key yields false, so the recent-products row is rebuilt on each show
			// unless the caller passes isXLarge as true.
			mIsXLarge = b.getBoolean("isXLarge");
		}
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContentView = (ViewGroup) inflater.inflate(R.layout.fragment_product_portal, container, false);
		LayoutHelper.setBackgroundPattern(getActivity(), mContentView);			
				
		// init
		Bundle b = getArguments();
						
		// Without arguments nothing is built: mEntries stays null, and no heading, header or
		// buttons are added until setEntries is called.
		if (b != null) {
			mHeaderTitle = b.getString("HeaderTitle");
			mHeaderText = b.getString("HeaderText");
			mHeaderImageName = b.getString("HeaderImageName");
			
			// mEntries is assigned directly rather than through setEntries, so refreshContent
			// below runs once regardless of list identity.
			mEntries = b.getParcelableArrayList(kEntries);
			
			refreshContent();
		}
		PAHelper.disableOverscroll(mContentView);
		return mContentView;
	}


	@Override
	public void onShow() {
		// On non-xlarge screens the last viewed row is rebuilt on every show, so it reflects the
		// database at that moment.
		// Before onCreateView there is no layout yet; onCreateView builds the row itself.
		if (!mIsXLarge && mContentView != null) {
			createLastViewedLayout();
		}		
		
		super.onShow();
	}

	@Override
	public void setListener() {
		if (getActivity() instanceof ProductPortalFragmentListener) {
			myProductPortalFragmentListener = (ProductPortalFragmentListener) getActivity();
		}
		super.setListener();
	}
	
	/**
	 * Asks the listener to invalidate every item in entries without comparing them with the
	 * current entries; entries must be non-null.
	 */
	public void checkRefreshForDatabaseChanged(List<AppConfigurationItem> entries) {	
		for (AppConfigurationItem newItem : entries) {
			if (myProductPortalFragmentListener != null) {
				myProductPortalFragmentListener.onChooserFragmentInvalidate(this, newItem);
			}
		}
	}
	
	/**
	 * Merges a newer entry list into the current one by item ID. addEntries starts as a copy of
	 * entries, and removeEntries collects current items that are outdated or gone. Nothing changes
	 * if either list is null.
	 */
	public void checkRefreshForEntries(List<AppConfigurationItem> entries) {
		List<AppConfigurationItem> removeEntries = new ArrayList<AppConfigurationItem>();
		if (mEntries == null || entries == null) {
			return;
		}
		
		List<AppConfigurationItem> addEntries = new ArrayList<AppConfigurationItem>();
		for (AppConfigurationItem itm : entries) {
			addEntries.add(itm);
		}
		
		for (AppConfigurationItem oldItem : mEntries) {
			boolean itemFound = false;
			
			for (AppConfigurationItem newItem : entries) {				
				if (newItem.getItemID() == oldItem.getItemID()) {
					itemFound = true;
				
					// Example: the current list holds A (ID 1, timestamp 5), and the new list
					// holds A' (ID 1, timestamp 7, enabled) and B (ID 2). A' stays in addEntries
					// and the listener is told to invalidate it, A is removed, and the result is
					// A' and B. With equal timestamps, A' is dropped from addEntries and A is
					// kept.
					if (newItem.getTimestamp() > oldItem.getTimestamp()) {
						if (newItem.getEnabled()) {								
							if (myProductPortalFragmentListener != null) {
								myProductPortalFragmentListener.onChooserFragmentInvalidate(this, newItem);
							}
						} else {
							// A newer but disabled item is not added, and the old item is still
							// removed below, so the entry disappears.
							addEntries.remove(newItem);
						}							
						removeEntries.add(oldItem);
					} else {
						addEntries.remove(newItem);
					}
					break;					
				}
			}
			
			// Current items whose ID does not appear in the new list are dropped.
			if (!itemFound) {
				removeEntries.add(oldItem);
			}
		}
		 
		// The new list is built only when something was added or removed. Being a new instance, it
		// makes setEntries call refreshContent.
		if ((addEntries != null && addEntries.size() > 0) || removeEntries.size() > 0) {
			List<AppConfigurationItem> arr = new ArrayList<AppConfigurationItem>();			
			for (AppConfigurationItem itm : mEntries) {
				arr.add(itm);
			}
			if (removeEntries.size() > 0) {
				for (AppConfigurationItem itm : removeEntries) {
					// List.remove(Object) matches by equals, both here and in the disabled filter
					// below.
					arr.remove(itm);
				}
			}
			if (addEntries != null && addEntries.size() > 0) {
				for (AppConfigurationItem itm : addEntries) {
					arr.add(itm);
				}
			}
											
			// If the merged list is empty, setEntries is not called and the current buttons stay.
			if (arr != null && arr.size() > 0) {			
				// Iterates backwards so that removing disabled items does not shift indexes still
				// to be visited.
				for (int i = arr.size() - 1; i >= 0; i--) {
					AppConfigurationItem itm = arr.get(i);
					
					if (itm != null && !itm.getEnabled()) {
						arr.remove(itm);
					}
				}
					
				Collections.sort(arr, new Comparator<AppConfigurationItem>() {
					@Override
					public int compare(AppConfigurationItem i1, AppConfigurationItem i2) {				
						// signum reduces the sortID difference to -1, 0 or 1, giving ascending
						// order.
						return (int) Math.signum(i1.getSortID() - i2.getSortID());
					}
				});
				setEntries(arr);	
			}
		}
	}
		
	/**
	 * Clears the button and recent-products layouts and removes every other child of the outer
	 * layout, such as the heading and header, so refreshContent can add them again without
	 * duplicates.
	 */
	protected void resetContent() {
		LinearLayout productPortalLayout = (LinearLayout) mContentView.findViewById(R.id.productPortalLayout);
		if (productPortalLayout != null && productPortalLayout.getChildCount() > 0) {
			productPortalLayout.removeAllViews();
		}
		
		LinearLayout lastViewedProducts = (LinearLayout) mContentView.findViewById(R.id.productPortalLastViewedLayout);
		if (lastViewedProducts != null && lastViewedProducts.getChildCount() > 0) {
			lastViewedProducts.removeAllViews();
		}
				
		LinearLayout productPortalOuterLayout = (LinearLayout) mContentView.findViewById(R.id.productPortalOuterLayout);
		if (productPortalOuterLayout != null && productPortalOuterLayout.getChildCount() > 0) {
			for (int i = productPortalOuterLayout.getChildCount(); i >= 0; i--) {
				View v = productPortalOuterLayout.getChildAt(i);				
				if (v != productPortalLayout && v != lastViewedProducts) {
					productPortalOuterLayout.removeView(v);
				}
			}
		}
	}

	/**
	 * Uses the chooser logo when the app has an ic_chooser_logo drawable or the theme
	 * configuration supplies one. Only when neither exists is a header built from the title, text
	 * and image name, and only if at least one of them is set.
	 */
	protected void createHeader() {		
		int resID = getResources().getIdentifier("ic_chooser_logo", "drawable", getActivity().getPackageName());
				
		LinearLayout productPortalOuterLayout = (LinearLayout) mContentView.findViewById(R.id.productPortalOuterLayout);

		if ((resID != 0 || CompanyInfoApplication.getAppThemeConfiguration().getChooserLogo() != null) &&
				productPortalOuterLayout != null) {			
			LayoutHelper.setChooserLogo(true, productPortalOuterLayout, null, getActivity(), resID);			
		} else if (resID == 0 && productPortalOuterLayout != null && (mHeaderTitle != null || mHeaderText != null || mHeaderImageName != null)) {
			AppConfigurationHeader header = new AppConfigurationHeader();
			header.setHeaderTitle(mHeaderTitle);
			header.setHeaderText(mHeaderText);
			header.setHeaderImageName(mHeaderImageName);
			
			RelativeLayout headerView = header.getHeaderView(getActivity());
			LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			headerParams.setMargins(0, 0, 0, 10);
			if (headerView != null) {
				// Index 0 places the header above the heading that refreshContent inserted just
				// before.
				productPortalOuterLayout.addView(headerView, 0, headerParams);
			}
			// Only http and https image names are fetched, by the shared image loader, into the
			// header's image view.
			if (mHeaderImageName != null && 
					(mHeaderImageName.startsWith("http://") || mHeaderImageName.startsWith("https://"))) {
								
				PAImageQueueItem queueItem = new PAImageQueueItem();
				queueItem.setImageURL(mHeaderImageName);
				queueItem.setImageContainer(header.getHeaderImageView());
				getImageLoader().addImageQueueItemToQueue(queueItem);
			}
		}
	}
		
	/**
	 * Order matters: the heading is inserted at index 0 first, then createHeader inserts the
	 * header above it, and the recent row and buttons follow.
	 */
	protected void refreshContent() {
		resetContent();
						
		LinearLayout productPortalOuterLayout = (LinearLayout) mContentView.findViewById(R.id.productPortalOuterLayout);		
		// Create Text view for last viewed products
		if(productPortalOuterLayout != null) {
			TextView txt = new TextView(getActivity());
			txt.setSingleLine(true);
			txt.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
			txt.setTextAppearance(getActivity(), R.style.boldTextBig);
			txt.setText(StringResource.getStringValue("STR_LastProducts", getActivity()));
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			productPortalOuterLayout.addView(txt,0,params);
		}
		createHeader();
		
		// With null entries only the heading and header are shown, and the recent-products row is
		// then built only by onShow.
		if (mEntries != null) {			
			createLayout();
		}
	}

	private void createLayout() {
		createLastViewedLayout();
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// A top margin of 10 dp separates the buttons.
		int margin = PAHelper.dpToPx(10, getActivity());
		params.setMargins(0, margin, 0, 0);
				
		LinearLayout productPortalLayout = (LinearLayout) mContentView.findViewById(R.id.productPortalLayout);
		if (productPortalLayout != null) {		
			Collections.sort(mEntries, new Comparator<AppConfigurationItem>() {
				@Override
				public int compare(AppConfigurationItem i1, AppConfigurationItem i2) {				
					return (int) Math.signum(i1.getSortID() - i2.getSortID());
				}
			});
			
			for (final AppConfigurationItem itm : mEntries) {
				// type 25 needs a camera
				if (itm.getEnabled() &&
						((itm.getType() != 25) || 
						 (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)))
					) {
					// Each click handler captures its own item and passes it, together with this
					// fragment, to the listener.
					Button btn = ChooserSharedMethods.getChooserButton(itm, getActivity());
					
					btn.setOnClickListener(new View.OnClickListener() {					
						@Override
						public void onClick(View v) {
							if (itm != null && myProductPortalFragmentListener != null) {
								myProductPortalFragmentListener.onChooserItemSelected(ProductPortalFragment.this, itm);
							}
						}
					});
					
					productPortalLayout.addView(btn, params);
				}
			}
		}
	}
	
	/**
	 * Rebuilds the row of recently viewed products: up to three items that have a
	 * lastViewedTimestamp, newest first, named in the device's default language. Each is shown as
	 * a 50 dp logo above a three-line name.
	 */
	public void createLastViewedLayout() {
		LinearLayout productPortalLastViewedLayout = (LinearLayout) mContentView.findViewById(R.id.productPortalLastViewedLayout);
		String[] selectionArgs = new String[] { Locale.getDefault()
				.getLanguage() };

		if (productPortalLastViewedLayout != null) {
			if (productPortalLastViewedLayout.getChildCount() > 0){
				productPortalLastViewedLayout.removeAllViews();
			}

			// Columns by index are 0 product ID, 1 localized name, 2 logo URL and 3 detail URL.
			// The language is bound as a query argument.
			Cursor myLastViewedCursor = CompanyInfoApplication.companyInfoDatabase.rawQuery(
							"SELECT ProductItem._id, ProductItemLanguage.name, ProductItem.productLogoURL, ProductItem.detailURL FROM "
									+ "ProductItem, ProductItemLanguage WHERE "
									+ "ProductItem._id = ProductItemLanguage.productItemId"
									+ " AND ProductItemLanguage.language"
									+ " = ?  AND ProductItem.lastViewedTimestamp IS NOT NULL " +
									" ORDER BY ProductItem.lastViewedTimestamp"
									+ " DESC LIMIT 3 ", selectionArgs);

			if (myLastViewedCursor.getCount() > 0) {

				myLastViewedCursor.moveToFirst();

				// WRAP_CONTENT width with weight 1 makes the tiles divide the row's spare width
				// equally.
				LinearLayout.LayoutParams myLastViewedParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.MATCH_PARENT,1.0f);

				// Go through all last viewed products
				while (!myLastViewedCursor.isAfterLast()) {
					// Create layout for individual products
					LinearLayout myLastViewedContent = new LinearLayout(getActivity());
					myLastViewedContent.setOrientation(LinearLayout.VERTICAL);
					// The product ID becomes the view ID, which the click handler reads back to
					// look up the detail URL.
					myLastViewedContent.setId(myLastViewedCursor.getInt(0));

					// Create layout for product logo
					RelativeLayout myImageContainer = new RelativeLayout(getActivity());
					RelativeLayout.LayoutParams myRelativeParams = 
							new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 
									PAHelper.dpToPx(50, getActivity()));
					myRelativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);

					// Create ImageView for product logo
					ImageView myProductImage = new ImageView(getActivity());
					myProductImage.setLayoutParams(new AbsListView.LayoutParams(
							PAHelper.dpToPx(50, getActivity()), 
							PAHelper.dpToPx(50, getActivity())));

					// Load product logo
					if (myProductImage != null) {											
						// A null or empty logo URL shows the placeholder drawable instead of
						// queueing a download.
						if (myLastViewedCursor.getString(2) != null &&
								!myLastViewedCursor.getString(2).equalsIgnoreCase("")) {
							PAImageQueueItem queueItem = new PAImageQueueItem();
							queueItem.setImageURL(myLastViewedCursor.getString(2));

							// myProductImage already has its 50 dp layout params, which the loader
							// reads to size the bitmap.
							getLastViewedImageLoader(getActivity(), mLastViewedImageLoader, myProductImage).addImageQueueItemToQueue(queueItem);
													
						} else {
							myProductImage.setImageDrawable(getActivity().getResources().getDrawable(LayoutHelper.getPlaceholder(getActivity())));
						}
					}

					myProductImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					myImageContainer.addView(myProductImage, myRelativeParams);
					myLastViewedContent.addView(myImageContainer);

					LinearLayout.LayoutParams myTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					myTextParams.gravity = Gravity.BOTTOM;
					// Create layout for product name
					TextView myProductName = new TextView(
							getActivity());
					myProductName.setSingleLine(false);
					myProductName.setLines(3);
					myProductName.setText(myLastViewedCursor.getString(1));
					myProductName.setTextAppearance(
							getActivity(),
							R.style.titleSmallSubText);
					myProductName.setGravity(Gravity.CENTER_HORIZONTAL);
					myLastViewedContent.addView(myProductName,myTextParams);

					myLastViewedContent.isClickable();
					myLastViewedContent
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if (myProductPortalFragmentListener != null){
										String[] myDetailURLArgs = new String[] { Integer.toString(v.getId()) };
										// The detail URL is queried again on each tap by product
										// ID, so it reflects the database at that moment.
										Cursor urlCursor = CompanyInfoApplication.companyInfoDatabase.rawQuery(
												"SELECT ProductItem.detailURL FROM ProductItem "
														+ "WHERE ProductItem._id = ? ",
														myDetailURLArgs);
							
										// If no row matches, the listener is not called.
										if (urlCursor != null && urlCursor.getCount() > 0){
											urlCursor.moveToFirst();
											myProductPortalFragmentListener.onLastStepProductSelected(v.getId(),urlCursor.getString(0));
										}
										
										urlCursor.close();
									}
								}
							});

					myLastViewedContent.setPadding(5, 0, 5, 0);
					myLastViewedContent.setLayoutParams(myLastViewedParams);
					
					// The cursor advances before the tile is added; the loop ends once it passes
					// the last of at most three rows.
					myLastViewedCursor.moveToNext();
					productPortalLastViewedLayout.addView(myLastViewedContent);
				}
			}

			// Closed after all tiles are built; each tile's click handler opens its own cursor.
			myLastViewedCursor.close();
		}
	}
}
