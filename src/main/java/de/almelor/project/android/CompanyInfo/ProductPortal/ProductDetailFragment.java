/*
 * Shows the details of one product inside a dialog fragment. A detail URL is parsed with
 * PABaseXMLParser and ProductPortalXMLHandler. When the parse finishes or fails, the name, article
 * number, HTML text, image and attribute table are read from the local database by product id and
 * the device language. Loading runs setDetailURL, then refreshContent, then loadConfiguration,
 * then a parser callback, then createPreLayout, which calls createLayout, fillSlider and builds
 * the title-bar button. The fields myProductID, myDetailURL, mIsActive and mInitialProcessDone
 * carry state between these steps, and an activity implementing ProductDetailFragmentListener is
 * told when each load ends.
 */
package de.almelor.project.android.CompanyInfo.ProductPortal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import de.almelor.lib.android.AlmeLor.Helper.PAHelper;
import de.almelor.lib.android.AlmeLor.Helper.PALogger;
import de.almelor.lib.android.AlmeLor.Helper.PAReachabilityHelper;
import de.almelor.lib.android.AlmeLor.ImageLoader.PAImageLoader;
import de.almelor.lib.android.AlmeLor.ImageLoader.PAImageQueueItem;
import de.almelor.lib.android.AlmeLor.XMLParser.PABaseXMLParser;
import de.almelor.project.android.CompanyInfo.BaseDialogFragment;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;
import de.almelor.project.android.CompanyInfo.Helper.LayoutHelper;
import de.almelor.project.android.CompanyInfo.ProductPortalDatabase.ProductItem;
import de.almelor.project.android.CompanyInfo.ProductPortalDatabase.ProductItemDBHelper;
import de.almelor.project.android.CompanyInfo.R;
import de.almelor.project.android.CompanyInfo.StringResources.StringResource;

import java.util.Locale;

/**
 * Overrides the onNeedsRefresh, onHide and setListener hooks of BaseDialogFragment so those hooks
 * can reload the shown product.
 */
public class ProductDetailFragment extends BaseDialogFragment {

	/**
	 * Set to true after the first layout is built; while it is false, checkConnectionLayout shows
	 * the spinner. changeProduct sets it back to false so a new product shows the spinner again.
	 */
	private boolean mInitialProcessDone = false;

	/**
	 * Argument key for the URL that onCreateView passes to setDetailURL.
	 */
	public final static String kDetailURL = "DetailURL";
	/**
	 * Argument key for the starting product id; when the key is absent, Bundle.getInt gives 0.
	 */
	public static final String kProductID = "ProductID";

	/**
	 * Created on the first getImageLoader call only, so its resize size and target view come from
	 * that first call.
	 */
	private PAImageLoader mImageLoader;
	private ViewGroup mContentView;
	/**
	 * Read from the "isXLarge" argument. When it is false and the product has changed,
	 * loadConfiguration hides the title-bar buttons.
	 */
	private boolean mIsXLarge;

	/**
	 * Zero means the id is not known yet, and the parse-finished callback then takes the handler's
	 * main product id.
	 */
	private int myProductID = 0;

	private ProductSlidingFragment mySlideFragment;

	/**
	 * Set from outside; on the next title-button click the slider is rebuilt and this flag is
	 * cleared.
	 */
	private boolean refreshSlider = false;

	private String myDetailURL;
	private ProductDetailFragmentListener myProductDetailFragmentListener;

	/**
	 * When true, myProductID is replaced after every load: by the handler's main id on success, or
	 * by ProductItemDBHelper.checkArticleNumber on failure.
	 */
	private boolean isArticleNumber = false;
	/**
	 * False between onPause and onResume. createPreLayout skips all view work while it is false,
	 * and onResume reloads the content afterwards.
	 */
	private boolean mIsActive = true;
	/**
	 * Cached from CompanyInfoApplication.customTitleBar so that changeProduct can show its button
	 * container again.
	 */
	private ViewGroup customTitle;
	/**
	 * Set by changeProduct and used once by the next loadConfiguration, which resets it.
	 */
	private boolean productChanged = false;

	/**
	 * Every call after the first returns the same loader, and its listener keeps the view and id
	 * from the first call. Each finished bitmap is placed into the ImageView found by that id
	 * under that view. A null bitmap, a missing view or any exception leaves the image unchanged.
	 */
	protected PAImageLoader getImageLoader(final View view, final int id,
			int reqWidth, int reqHeight) {
		if (this.mImageLoader == null) {
			this.mImageLoader = new PAImageLoader(this.getActivity());

			this.mImageLoader.setSaveImagesToFilesystem(true);
			this.mImageLoader.setForceReload(true);
			this.mImageLoader.setNeedsResize(reqWidth, reqHeight);
			this.mImageLoader
					.setOnImageLoaderListener(new PAImageLoader.OnImageLoaderListener() {
						@Override
						public void didFinishLoadingFromQueue(Bitmap bitmap,
								PAImageQueueItem queueItem) {
							if (bitmap == null)
								return;

							Drawable d = new BitmapDrawable(null, bitmap);

							try {
								ImageView myImage = (ImageView) view
										.findViewById(id);

								if (myImage != null)
									myImage.setImageDrawable(d);
							} catch (Exception ex) {
							}
						}
					});
		}

		return this.mImageLoader;
	}

	public void setRefreshSlider(boolean refreshSlider) {
		this.refreshSlider = refreshSlider;
	}

	public void setArticleNumber(boolean isArticleNumber) {
		this.isArticleNumber = isArticleNumber;
	}

	/**
	 * After this call myDetailURL always equals detailURL. Any non-null URL starts a reload, even
	 * an unchanged one, and a null URL only clears the stored value.
	 */
	private void setDetailURL(String detailURL) {
		if (this.myDetailURL != detailURL) {
			myDetailURL = detailURL;
		}

		if (this.myDetailURL != null) {
			this.refreshContent();
		}
	}

	/**
	 * If the arguments are missing, mIsXLarge keeps its default of false.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle b = getArguments();
		if (b != null) {
			this.mIsXLarge = b.getBoolean("isXLarge");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		this.mContentView = (ViewGroup) inflater.inflate(
				R.layout.fragment_product_detail, container, false);
		LayoutHelper.setGradientBackDrawable(this.mContentView);

		if (this.mContentView != null) {
			Bundle b = this.getArguments();

			// setDetailURL starts loading before this method returns the view. This only works
			// because mContentView is assigned above, and loadConfiguration and the callbacks look
			// up views in it.
			if (b != null) {
				this.myProductID = b.getInt(kProductID);
				this.setDetailURL(b.getString(kDetailURL));
			}
		}

		final ScrollView myScrollView = (ScrollView) this.mContentView
				.findViewById(R.id.productDetail_ScrollView);
		PAHelper.disableOverscroll(myScrollView);

		return this.mContentView;
	}

	/**
	 * Reacts only to objects whose class is exactly ProductItem. A non-null URL that differs from
	 * the current one resets the id to 0, so the finish callback takes the main id from the new
	 * parse.
	 */
	@Override
	public void onNeedsRefresh(Object itm) {
		super.onNeedsRefresh(itm);

		if (itm != null && itm.getClass().equals(ProductItem.class)) {
			String url = ((ProductItem) itm).getDetailURL();
			if (url != null && !url.equals(this.myDetailURL))
				this.myProductID = 0;
			this.setDetailURL(url);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		this.mIsActive = false;
	}

	/**
	 * The first resume after creation does not reload, because mIsActive starts true and
	 * onCreateView has already loaded. Only a resume after onPause refreshes the content.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (!this.mIsActive) {
			this.mIsActive = true;
			this.refreshContent();
		}

		this.mIsActive = true;
	}

	@Override
	public void onHide() {
		super.onHide();
	}

	/**
	 * The activity becomes the listener only if it implements ProductDetailFragmentListener;
	 * otherwise no onLoadingFinished is sent.
	 */
	@Override
	public void setListener() {
		if (this.getActivity() instanceof ProductDetailFragmentListener) {
			this.myProductDetailFragmentListener = (ProductDetailFragmentListener) this
					.getActivity();
		}

		super.setListener();
	}

	// XML-Configuration request
	private void loadConfiguration() {
		PABaseXMLParser parser = new PABaseXMLParser(myDetailURL,
				this.getActivity());
		parser.setConnectionType(0);

		ProductPortalXMLHandler productPortalXMLHandler = new ProductPortalXMLHandler(
				this.getActivity());
		parser.setXMLHandler(productPortalXMLHandler);

		// On a non-xlarge screen, the title-bar buttons are hidden while a changed product loads.
		// createPreLayout rebuilds them after a successful load.
		if (!this.mIsXLarge && this.productChanged) {

			customTitle = CompanyInfoApplication.customTitleBar;

			if (customTitle != null)
				((ViewGroup) customTitle
						.findViewById(R.id.customtitle_buttoncontainer))
						.setVisibility(View.GONE);
		}

		this.productChanged = false;

		this.checkConnectionLayout();

		parser.setOnBaseXMLParserStateChangedListener(new PABaseXMLParser.OnBaseXMLParserStateChangedListener() {
			@Override
			public void onBaseXMLParserDidFinish(PABaseXMLParser parser) {
				// With id 0 or in article-number mode, the shown id comes from the handler.
				// Otherwise the id given by the caller is kept.
				if (myProductID == 0 || isArticleNumber) {
					ProductPortalXMLHandler handler = (ProductPortalXMLHandler) parser
							.getXMLHandler();

					myProductID = handler.getMainProductID();
				}

				createPreLayout();

				if (myProductDetailFragmentListener != null)
					myProductDetailFragmentListener.onLoadingFinished();
			}

			@Override
			public void onBaseXMLParserDidFail(PABaseXMLParser parser) {
				PALogger.LogMessage(Log.DEBUG, "ProductSearchActivity",
						"ProductPortalXMLParser did Fail");
				// Because && binds tighter than ||, the test reads: id is 0, or (not article mode
				// and the item is not in the database). Example: in normal mode with id 42, a
				// failed parse still shows the cached layout if checkProductItem(42) is true. In
				// article mode, any non-zero mapped id is shown without that check.
				if (isArticleNumber) {
					myProductID = ProductItemDBHelper
							.checkArticleNumber(myProductID);
				}

				if (myProductID == 0
						|| !isArticleNumber
						&& !ProductItemDBHelper
								.checkProductItem(myProductID)) {
					setNoResult();
				} else {
					createPreLayout();
				}

				if (myProductDetailFragmentListener != null)
					myProductDetailFragmentListener.onLoadingFinished();
			}
		});

		parser.parse();
	}

	/**
	 * Does nothing while the fragment is paused. Otherwise it fills the views, marks the first
	 * load as done, swaps the spinner and no-result view for the content container, rebuilds the
	 * slider and makes a fresh title-bar button.
	 */
	@SuppressLint("NewApi")
	private void createPreLayout() {
		ProgressBar mProgressBar = (ProgressBar) mContentView
				.findViewById(R.id.productDetail_listProgress);
		RelativeLayout mNoResultsFoundTextView = (RelativeLayout) mContentView
				.findViewById(R.id.productDetail_listNoResultsFound);

		if (mIsActive) {

			this.createLayout();
			this.mInitialProcessDone = true;

			if (mProgressBar != null)
				mProgressBar.setVisibility(View.GONE);
			if (mNoResultsFoundTextView != null
					&& mNoResultsFoundTextView.getVisibility() == View.VISIBLE)
				mNoResultsFoundTextView.setVisibility(View.GONE);

			RelativeLayout myProductDetailContainer = (RelativeLayout) this.mContentView
					.findViewById(R.id.productDetail_Container);

			if (myProductDetailContainer != null
					&& myProductDetailContainer.getVisibility() == View.GONE)
				myProductDetailContainer.setVisibility(View.VISIBLE);

			fillSlider();

			customTitle = CompanyInfoApplication.customTitleBar;

			if (customTitle != null) {
				ViewGroup btnContainer = (ViewGroup) customTitle
						.findViewById(R.id.customtitle_buttoncontainer);

				// Old buttons are removed first, so repeated loads leave exactly one slide-menu
				// button.
				if (btnContainer.getChildCount() > 0)
					btnContainer.removeAllViews();

				// create right Button
				if (btnContainer != null && btnContainer.getChildCount() == 0) {

					ImageButton myRightButton = new ImageButton(
							getActivity());

					// setBackground exists only from API 16; older devices use
					// setBackgroundDrawable.
					if (Build.VERSION.SDK_INT < 16) {
						myRightButton.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.ic_nav_slidemenu));
					} else {
						myRightButton.setBackground(getResources().getDrawable(
								R.drawable.ic_nav_slidemenu));
					}

					myRightButton.setTag("ProductPortalSlideRightButton");
					myRightButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The class comparison with == matches ProductPortalActivity exactly,
							// not its subclasses.
							if (getActivity() != null
									&& getActivity().getClass() == ProductPortalActivity.class) {

								((ProductPortalActivity) getActivity())
										.toggle(true);

								if (refreshSlider) {
									fillSlider();
									refreshSlider = false;
								}

							}
						}
					});

					btnContainer.addView(myRightButton);

					if (btnContainer.getVisibility() == View.GONE)
						btnContainer.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@SuppressLint("NewApi")
	private void createLayout() {
		RelativeLayout myProductDetailContainer = (RelativeLayout) this.mContentView
				.findViewById(R.id.productDetail_Container);
		// Both queries below use these arguments. Example: a German locale and id 42 give {"de",
		// "42"}.
		final String[] selectionArgs = new String[] {
				Locale.getDefault().getLanguage(), Integer.toString(myProductID) };

		if (myProductDetailContainer != null) {
			TextView myName = (TextView) myProductDetailContainer
					.findViewById(R.id.productDetail_Name);
			TextView myArticleNumber = (TextView) myProductDetailContainer
					.findViewById(R.id.productDetail_ArticleNumber);
			WebView myHTMLText = (WebView) myProductDetailContainer
					.findViewById(R.id.productDetail_WebView);
			ImageView myProductImage = (ImageView) myProductDetailContainer
					.findViewById(R.id.productDetail_Image);
			TableLayout myTableContainer = (TableLayout) myProductDetailContainer
					.findViewById(R.id.productDetail_AttributeContainer);

			myProductImage.setAdjustViewBounds(true);

			// Only the first matching row is used. Its column indexes are 0 name, 1 article
			// number, 2 HTML text and 3 image URL.
			Cursor myCursor = CompanyInfoApplication.companyInfoDatabase
					.rawQuery(
							"SELECT ProductItemLanguage.name, ProductItem.articleNumber, ProductItemLanguage.htmlText, ProductItem.productLogoURL FROM ProductItem, ProductItemLanguage WHERE ProductItem._id = ProductItemLanguage.productItemId AND ProductItemLanguage.language = ?  AND ProductItem._id = ?",
							selectionArgs);

			if (myCursor != null && myCursor.getCount() > 0) {
				myCursor.moveToFirst();

				// A 5 dp padding converted to pixels is shared by all the views.
				int padding = PAHelper.dpToPx(5, this.getActivity());

				if (myName != null) {
					myName.setPadding(padding, padding, padding, 0);
					myName.setText(myCursor.getString(0));
					myName.setTextAppearance(this.getActivity(),
							R.style.titleText);
				}

				if (myArticleNumber != null) {
					if (myCursor.getString(1) != null) {
						myArticleNumber.setPadding(padding, 0, padding, 0);
						// Produces "<localized STR_ArticleNo>: <number>", for example "Art.-Nr.:
						// 1234".
						myArticleNumber.setText(String.format("%s: %s",
								StringResource.getStringValue(
										"STR_ArticleNo", this.getActivity()),
								myCursor.getString(1)));

					} else {
						myArticleNumber.setText("");
					}
				}

				if (myHTMLText != null) {

					// The HTML is loaded with JavaScript off, no clients and a transparent
					// background. When there is no text, empty HTML is loaded and the view is
					// hidden, so the previous product's text does not stay on screen.
					if (myCursor.getString(2) != null) {
						myHTMLText.setPadding(padding, 0, padding, padding);
						myHTMLText.setFocusable(false);
						myHTMLText.setWebChromeClient(null);
						myHTMLText.setWebViewClient(null);
						myHTMLText.setHorizontalScrollBarEnabled(false);
						myHTMLText.getSettings().setJavaScriptEnabled(false);
						myHTMLText.getSettings().setLoadWithOverviewMode(true);
						myHTMLText.setBackgroundColor(0x00000000); // transparent
						PAHelper.disableOverscroll(myHTMLText);
						myHTMLText.loadDataWithBaseURL(null,
								myCursor.getString(2), "text/html", "UTF-8",
								null);

						myHTMLText.setVisibility(View.VISIBLE);
					} else {
						myHTMLText.loadDataWithBaseURL(null, "", "text/html",
								"UTF-8", null);
						myHTMLText.setVisibility(View.GONE);
					}
				}

				// The image is queued at the view's layout-params size. Without a URL, the
				// drawable is cleared so the previous product's image is not kept.
				if (myProductImage != null) {
					if (myCursor.getString(3) != null) {

						PAImageQueueItem queueItem = new PAImageQueueItem();
						queueItem.setImageURL(myCursor.getString(3));

						this.getImageLoader(myProductDetailContainer,
								R.id.productDetail_Image,
								myProductImage.getLayoutParams().width,
								myProductImage.getLayoutParams().height)
								.addImageQueueItemToQueue(queueItem);

						myProductImage.setVisibility(View.VISIBLE);

					} else {
						myProductImage.setImageDrawable(null);

						myProductImage.setVisibility(View.GONE);
					}
				}

				if (myTableContainer != null) {

					// Clearing the table first stops rows from being added twice when the product
					// reloads.
					myTableContainer.removeAllViews();
					myTableContainer.setPadding(padding, padding, padding,
							padding);

					Cursor myAttributeCursor = CompanyInfoApplication.companyInfoDatabase
							.rawQuery(
									"SELECT AttributeItem.name, AttributeItemValue.attributeValue, AttributeItem.unit FROM AttributeItemValue, AttributeItem WHERE AttributeItemValue.attributeItemId = AttributeItem.attributeId AND AttributeItem.language = ?  AND AttributeItemValue.productID = ? ",
									selectionArgs);

					WindowManager myWinManager = (WindowManager) getActivity()
							.getSystemService(Context.WINDOW_SERVICE);
					Display myDisplay = myWinManager.getDefaultDisplay();
					int width;

					// Display.getSize was added in API 13; older devices use getWidth.
					if (Build.VERSION.SDK_INT < 13) {
						width = myDisplay.getWidth(); // deprecated
					} else {
						Point myPoint = new Point();
						myDisplay.getSize(myPoint);
						width = myPoint.x;
					}

					if (myAttributeCursor.getCount() > 0) {
						myAttributeCursor.moveToFirst();

						while (!myAttributeCursor.isAfterLast()) {
							TableRow myRow = new TableRow(this.getActivity());
							if (myAttributeCursor.getString(0) != null) {

								TextView myAttributeName = new TextView(
										this.getActivity());
								myAttributeName.setPadding(0, 0, padding * 2, 0);

								myAttributeName.setText(myAttributeCursor
										.getString(0));

								// On screens 320 px wide or less, the name column is capped.
								// Example: width 320 gives 320*11/20 = 176, which is passed to
								// dpToPx.
								if (width <= 320)
									myAttributeName
											.setMaxWidth(PAHelper
													.dpToPx(
															(width * 11 / 20),
															this.getActivity()));

								myRow.addView(myAttributeName);

							}

							// The unit is added after the value with a space, for example "12" and
							// "mm" become "12 mm". The result is parsed as HTML and shown in bold.
							if (myAttributeCursor.getString(1) != null) {

								String myValue = myAttributeCursor.getString(1);

								if (myAttributeCursor.getString(2) != null) {
									myValue += " "
											+ myAttributeCursor.getString(2);
								}

								TextView myAttributeValue = new TextView(
										this.getActivity());
								myAttributeValue.setText(Html
										.fromHtml(myValue));
								myAttributeValue.setTypeface(null, Typeface.BOLD);
								myAttributeValue.setPadding(0, 2, 0, 2);

								myRow.addView(myAttributeValue);
							}

							myTableContainer.addView(myRow);

							// Divider rows go only between attribute rows, so 3 attributes produce
							// 5 table rows.
							if (!myAttributeCursor.isLast()) {
								TableRow myDividingRow = new TableRow(
										this.getActivity());
								myDividingRow.setMinimumHeight(1);
								myDividingRow.setBackgroundColor(getResources()
										.getColor(
												R.color.default_list_border_color));

								myTableContainer.addView(myDividingRow);
							}

							myAttributeCursor.moveToNext();
						}

						if (myTableContainer.getVisibility() == View.GONE)
							myTableContainer.setVisibility(View.VISIBLE);

						// The value column (index 1) can both shrink and stretch, so long values
						// wrap inside the screen width.
						myTableContainer.setColumnShrinkable(1, true);
						myTableContainer.setColumnStretchable(1, true);

					} else {
						myTableContainer.setVisibility(View.GONE);
					}

					myAttributeCursor.close();
				}
			}

			myCursor.close();
		}
	}

	/**
	 * Rebuilds everything by parsing the detail URL again.
	 */
	public void refreshForOrientationChanged() {
		this.refreshContent();
	}

	protected void refreshContent() {
		this.loadConfiguration();
	}

	/**
	 * The spinner appears only before the first layout and only when online. When offline, the
	 * fail callback decides between the cached layout and the no-result view.
	 */
	private void checkConnectionLayout() {
		if (!this.mInitialProcessDone) {
			ProgressBar mProgressBar = (ProgressBar) mContentView
					.findViewById(R.id.productDetail_listProgress);

			if (PAReachabilityHelper.isConnected(this.getActivity()
					.getApplicationContext())) {
				if (mProgressBar != null)
					mProgressBar.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Replaces the spinner with the no-result view; the product container is left as it is.
	 */
	private void setNoResult() {
		ProgressBar mProgressBar = (ProgressBar) mContentView
				.findViewById(R.id.productDetail_listProgress);
		RelativeLayout mNoResultsFoundTextView = (RelativeLayout) mContentView
				.findViewById(R.id.productDetail_listNoResultsFound);

		if (mProgressBar != null && mProgressBar.getVisibility() == View.VISIBLE)
			mProgressBar.setVisibility(View.GONE);

		if (mNoResultsFoundTextView != null
				&& mNoResultsFoundTextView.getVisibility() == View.GONE)
			mNoResultsFoundTextView.setVisibility(View.VISIBLE);
	}

	/**
	 * Runs only when both the id and the URL differ, with the URL compared case-insensitively;
	 * changing just one of them is ignored. myDetailURL must already be set, because it is
	 * dereferenced here.
	 */
	public void changeProduct(int productId, String url) {
		if (this.myProductID != productId
				&& !this.myDetailURL.equalsIgnoreCase(url)) {

			this.productChanged = true;

			RelativeLayout myProductDetailContainer = (RelativeLayout) this.mContentView
					.findViewById(R.id.productDetail_Container);

			if (myProductDetailContainer != null
					&& myProductDetailContainer.getVisibility() == View.VISIBLE)
				myProductDetailContainer.setVisibility(View.GONE);

			// Hiding the container and resetting the first-load flag make the spinner appear while
			// the new product loads.
			this.mInitialProcessDone = false;
			this.myProductID = productId;
			this.setDetailURL(url);

			// After the load has started, the title-bar button container is shown again if it is
			// hidden but still holds the button.
			if (customTitle != null) {
				ViewGroup btnContainer = (ViewGroup) customTitle
						.findViewById(R.id.customtitle_buttoncontainer);

				if (btnContainer != null
						&& btnContainer.getVisibility() == View.GONE
						&& btnContainer.getChildCount() > 0) {
					btnContainer.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Expects fillSlider to have run first, since it removes the fragment that fillSlider stored.
	 * The removal is executed at once.
	 */
	public void hideSlider() {
		if (getActivity() != null) {
			FragmentTransaction t = this.getActivity()
					.getSupportFragmentManager().beginTransaction();

			t.remove(this.mySlideFragment);
			t.commit();

			this.getActivity().getSupportFragmentManager()
					.executePendingTransactions();
		}
	}

	/**
	 * Each call creates a new ProductSlidingFragment for the current id and puts it in
	 * product_frame_right. executePendingTransactions applies this right away instead of later.
	 */
	public void fillSlider() {
		if (getActivity() != null) {
			FragmentTransaction t = this.getActivity()
					.getSupportFragmentManager().beginTransaction();

			mySlideFragment = new ProductSlidingFragment();
			mySlideFragment.setMyProductId(this.myProductID);
			t.replace(R.id.product_frame_right, mySlideFragment); // Replace
																	// current
																	// slider
																	// fragment
																	// with new
																	// one
			t.commit();

			this.getActivity().getSupportFragmentManager()
					.executePendingTransactions();
		}

	}

	/**
	 * Implemented by the hosting activity. onLoadingFinished is called after both successful and
	 * failed parses.
	 */
	public interface ProductDetailFragmentListener {
		public void onLoadingFinished();
	}
}
