/*
 * Builds a sliding menu for one product from queries on the app database and shows it as a list.
 * onCreateView inflates the layout and calls refreshContent, which clears the container and,
 * through loadConfiguration and createLayout, runs fillListItemArray to build a flat list of
 * headings, entries and related products, then adds a new ListView backed by
 * SlidingListViewAdapter. SlidingListItemHolder styles each row by its category and queues logo
 * downloads through an image loader that puts each bitmap into the view carrying a matching tag.
 * Taps on non-heading rows go to the hosting activity if it implements
 * ProductSlidingFragmentListener. setMyProductId has to be called before the view is created,
 * because the queries read myProductId at that point.
 */
package de.almelor.project.android.CompanyInfo.ProductPortal;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import de.almelor.lib.android.AlmeLor.Helper.PAHelper;
import de.almelor.lib.android.AlmeLor.ImageLoader.PAImageLoader;
import de.almelor.lib.android.AlmeLor.ImageLoader.PAImageQueueItem;
import de.almelor.project.android.CompanyInfo.BaseDialogFragment;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;
import de.almelor.project.android.CompanyInfo.Helper.LayoutHelper;
import de.almelor.project.android.CompanyInfo.R;
import de.almelor.project.android.CompanyInfo.StringResources.StringResource;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Dialog fragment whose content is the product menu; setListener overrides a hook of
 * BaseDialogFragment so the activity callback is picked up before the base class runs its own
 * part.
 */
public class ProductSlidingFragment extends BaseDialogFragment {

    /**
     * Stays 0 if setMyProductId is never called, and the queries then run with "0" as the product
     * argument.
     */
    private int myProductId; /* Contains the current product id which shall be loaded. */
    /**
     * Shared by the three top-level queries in fillListItemArray, each closing it before the next
     * reassignment; kept as a field so onDestroy can close one still left open.
     */
    private Cursor myCursor;
    /**
     * Rebuilt from scratch on every fill; its order is the display order, and the adapter holds
     * this same list reference.
     */
    private List<ListObjectItem> myListItems;
    /**
     * Root of the inflated layout; refreshContent and createLayout search it for the container, so
     * they only work after onCreateView has set it.
     */
    private ViewGroup mContentView;
    /**
     * Stays null when the activity does not implement the interface, and then row taps are
     * ignored.
     */
    private ProductSlidingFragmentListener myProductSlidingFragmentListener;

    /**
     * Implemented by the hosting activity to react to a tapped entry or related product; headings
     * never reach it.
     */
    public interface ProductSlidingFragmentListener {
        public void onSlideListItemPressed(ListObjectItem sliding);
    }

    /**
     * Only affects the list the next time refreshContent runs, since the queries read the id while
     * building.
     */
    public void setMyProductId(int productId) {
        this.myProductId = productId;
    }

    public ProductSlidingFragment() {

    }

    /**
     * Set Event Listener
     */
    @Override
    public void setListener() {
        // The instanceof test guards the cast; a null activity fails it, so the listener is left
        // unchanged.
        if(getActivity() instanceof ProductSlidingFragmentListener) {
            myProductSlidingFragmentListener = (ProductSlidingFragmentListener)getActivity();
        }
        super.setListener();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework attaches the returned view to the container
        // itself.
        mContentView = (ViewGroup) inflater.inflate(R.layout.fragment_product_slidingmenu, container, false);
        // The list is built right away, so the product id must already be set here.
        if (mContentView != null) {
            refreshContent();
        }
        return mContentView;
    }

    /**
     * Single entry point for building the list; refreshContent calls it after clearing the
     * container.
     */
    private void loadConfiguration() {
        createLayout();
    }

    /**
     * Create the layout for ListView
     */
    private void createLayout() {
        // If the layout lacks this container nothing is queried or built, and myListItems keeps
        // its previous content.
        LinearLayout myContainer = (LinearLayout)mContentView.findViewById(R.id.productSliding_Container);
        if (myContainer != null) {
            // Filled before the adapter is created because the adapter captures the list
            // reference, not a copy of its items.
            fillListItemArray();

            // A new ListView is made on every build; refreshContent removes the old one first so
            // they don't stack.
            ListView myList = new ListView(getActivity());
            LinearLayout.LayoutParams myListParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
                    );

            SlidingListViewAdapter myAdapter = new SlidingListViewAdapter(
                    getActivity(),
                    R.layout.row_product_slidemenu_list,
                    myListItems
            );
            myList.setAdapter(myAdapter);
            // A fully transparent cache color hint, so the list takes on the container's
            // background while scrolling.
            myList.setCacheColorHint(0x00000000);
            // Rows draw their own separator through the productSlide_Line view, so the ListView
            // divider is hidden.
            myList.setDividerHeight(0);
            myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ListObjectItem myItem;
                    // No header or footer views are added, so the position maps directly to the
                    // index in myListItems.
                    myItem = (ListObjectItem) ((Adapter)parent.getAdapter()).getItem(position);
                    // Headings (kSECTION) are not actionable; kITEM and kPRODUCT rows are
                    // forwarded to the listener.
                    if (myItem.getCategory() != ListObjectItem.kSECTION) {
                        if (myProductSlidingFragmentListener != null) {
                            myProductSlidingFragmentListener.onSlideListItemPressed(myItem);
                        }
                    }
                }
            });

            myList.setScrollingCacheEnabled(false);
            PAHelper.disableOverscroll(myList);

            myContainer.addView(myList, myListParams);
        }
    }

    /**
     * Fill the ListObjectItem Array with the necessary data
     */
    private void fillListItemArray() {
        // Product id and current language, in that order, reused by the asset-type query and the
        // relation-type query.
        String[] mySelectionArgs;

        // Holds the information if an entry in the section "ProductInformation" will be created.
        boolean productInformationHeaderCreated;
        // Shared by the asset-type block and the live view block so the "ProductInformation"
        // heading appears at most once.
        productInformationHeaderCreated = false;

        // Create new Array List
        myListItems = new ArrayList<ListObjectItem>();

        // getLanguage returns the language code only, e.g. "de" for German, which is matched
        // against the language columns.
        mySelectionArgs = new String[]{
                Integer.toString(myProductId),
                Locale.getDefault().getLanguage()
        };

        // Create Detail Info Section
        ListObjectItem myListItem = new ListObjectItem();
        // A heading and a details entry always open the list; the details entry keeps fragment 0
        // and productId 0 since neither is set.
        myListItem.setTitle(StringResource.getStringValue("STR_Product", this.getActivity()));
        myListItems.add(myListItem);

        ListObjectItem myListItem1 = new ListObjectItem();
        myListItem1.setCategory(ListObjectItem.kITEM);
        myListItem1.setTitle(StringResource.getStringValue("STR_ProductDetails", this.getActivity()));
        myListItems.add(myListItem1);

        // Create Product Information Section
        myCursor = CompanyInfoApplication.companyInfoDatabase.rawQuery(
                "SELECT DISTINCT AssetType.name, AssetType.assetTypeId FROM AssetType, AssetItem, ProdCatAssetRelation " +
                "WHERE AssetType.assetTypeId = AssetItem.assetTypeId " +
                "AND AssetType.name != 'thumbnail' " +
                "AND AssetItem.assetId = ProdCatAssetRelation.assetID " +
                "AND ProdCatAssetRelation.productID = ? " +
                "AND AssetType.language = ? " +
                " AND AssetType.language = AssetItem.language AND AssetItem.bitmask != 1 " +
                " ORDER BY AssetType.assetTypeId ASC ",
                mySelectionArgs
        );

        // The query above yields the distinct asset types that have assets for this product in the
        // current language, skipping the thumbnail type and assets whose bitmask is 1, ordered by
        // type id; the heading is only added when at least one row came back.
        if (myCursor.getCount() > 0) {
            // Set Heading
            ListObjectItem myListItem2 = new ListObjectItem();
            myListItem2.setTitle(StringResource.getStringValue("STR_ProductInformation", this.getActivity()));
            myListItems.add(myListItem2);

            productInformationHeaderCreated = true;

            myCursor.moveToFirst();
            while (!myCursor.isAfterLast()) {
                ListObjectItem myListItem3 = new ListObjectItem();
                myListItem3.setCategory(ListObjectItem.kITEM);
                // The type name is used as a string resource key, and the type id goes into
                // fragment so the listener can tell which asset type was chosen.
                myListItem3.setTitle(StringResource.getStringValue(myCursor.getString(0), this.getActivity()));
                myListItem3.setFragment(myCursor.getInt(1));
                myListItem3.setProductId(myProductId);
                myListItems.add(myListItem3);

                myCursor.moveToNext();
            }
        }
        // Closed before myCursor is reassigned to the next query, which would otherwise leave this
        // cursor open.
        myCursor.close();

        // Create Product Live View Section
        String[] myCheckArgs = new String[]{
                Integer.toString(myProductId),
                Locale.getDefault().getLanguage(),
                Locale.getDefault().getLanguage()
        };
        // Looks for assets of type 1 with bitmask 1 that belong to this product in the current
        // language; any number of matching rows yields a single live view entry.
        myCursor = CompanyInfoApplication.companyInfoDatabase.rawQuery(
                "SELECT AssetItem.URL, AssetItem.assetId, ProductItemLanguage.name FROM AssetItem, ProdCatAssetRelation, ProductItem, ProductItemLanguage " +
                "WHERE ProductItem._id = ? " +
                " AND ProdCatAssetRelation.productID = ProductItem._id " +
                "AND ProductItemLanguage.productItemId = ProductItem._id " +
                "AND ProductItemLanguage.language = ? " +
                " AND ProdCatAssetRelation.assetID = AssetItem.assetId " +
                "AND AssetItem.assetTypeId = 1 " +
                " AND AssetItem.language = ? " +
                " AND AssetItem.bitmask = 1 ",
                myCheckArgs
        );

        if (myCursor.getCount() > 0) {
            // When the asset-type query found nothing, the live view still needs its heading, so
            // it is created here instead.
            if (!productInformationHeaderCreated) {
                // Set productinformation Heading only if no entry has been added before with the
                // assettype query.
                ListObjectItem myListItem2 = new ListObjectItem();
                myListItem2.setTitle(StringResource.getStringValue("STR_ProductInformation", this.getActivity()));
                myListItems.add(myListItem2);
            }

            ListObjectItem myListItem2 = new ListObjectItem();
            myListItem2.setCategory(ListObjectItem.kITEM);
            myListItem2.setTitle(StringResource.getStringValue("STR_LiveView", this.getActivity()));
            myListItem2.setFragment(99999); // Marks the live view entry
            myListItem2.setProductId(myProductId);
            myListItems.add(myListItem2);
        }
        // Closed before the relation query reuses the field.
        myCursor.close();

        // Create ProductRelations
        myCursor = CompanyInfoApplication.companyInfoDatabase.rawQuery(
                "SELECT DISTINCT RelationType.name, RelationType.relationTypeId "+
                "FROM RelationType, ProductRelation "+
                "WHERE RelationType.relationTypeId = ProductRelation.relationTypeID " +
                "AND ProductRelation.productID = ? " +
                " AND RelationType.language = ? " +
                " ORDER BY RelationType.relationTypeId ASC ",
                mySelectionArgs
        );

        // Each distinct relation type of the product in the current language becomes a heading,
        // followed by the products related through it; a heading is added even if its product
        // query returns no rows.
        if (myCursor.getCount() > 0) {
            myCursor.moveToFirst();
            while (!myCursor.isAfterLast()) {
                // First create the relation title so that the corresponding products will be listed
                // right under it. (no duplicates can ensure that the title has been created before)
                ListObjectItem myListItem3 = new ListObjectItem();
                myListItem3.setTitle(StringResource.getStringValue(myCursor.getString(0), this.getActivity()));
                myListItems.add(myListItem3);

                // The order must match the placeholders of the query below: language, product id,
                // relation type id.
                String myTempArgs[] = new String[] {
                        Locale.getDefault().getLanguage(),
                        Integer.toString(myProductId),
                        Integer.toString(myCursor.getInt(1))
                };
                // Fetches the related products with their names in the current language, sorted by
                // Android's LOCALIZED collation so names follow the device locale's ordering.
                Cursor myTempCursor = CompanyInfoApplication.companyInfoDatabase.rawQuery(
                        "SELECT ProductItem._id, ProductItemLanguage.name, ProductItem.articleNumber, ProductItem.productLogoURL, ProductItem.detailURL "+
                        "FROM ProductItem, ProductItemLanguage " +
                        "WHERE ProductItem._id = ProductItemLanguage.productItemId " +
                        "AND ProductItemLanguage.language = ? " +
                        " AND ProductItem._id IN ( " +
                        "SELECT ProductRelation.relationProductID FROM ProductRelation " +
                        "WHERE ProductRelation.productID = ? " +
                        " AND ProductRelation.relationTypeID = ? ) " +
                        " ORDER BY ProductItemLanguage.name COLLATE LOCALIZED ASC",
                        myTempArgs
                );

                if (myTempCursor.getCount() > 0) {
                    myTempCursor.moveToFirst();
                    while (!myTempCursor.isAfterLast()) {
                        ListObjectItem myListItem4 = new ListObjectItem();
                        // Product rows carry their own id plus logo and detail URLs and leave
                        // fragment and productId at 0.
                        myListItem4.setCategory(ListObjectItem.kPRODUCT);
                        myListItem4.setId(myTempCursor.getInt(0));
                        myListItem4.setTitle(myTempCursor.getString(1));
                        // With STR_ArticleNo resolving to "Article No" and an article number of
                        // "A-100", the subtitle becomes "Article No: A-100".
                        myListItem4.setSubtitle(String.format("%s: %s",
                                StringResource.getStringValue("STR_ArticleNo", this.getActivity()),
                                myTempCursor.getString(2)));
                        myListItem4.setLogoURL(myTempCursor.getString(3));
                        myListItem4.setDetailURL(myTempCursor.getString(4));

                        myListItems.add(myListItem4);
                        myTempCursor.moveToNext();
                    }
                }
                // The inner cursor is closed on every pass, before the outer cursor advances to
                // the next relation type.
                myTempCursor.close();
                myCursor.moveToNext();
            }
        }
        myCursor.close();
    }

    /**
     * Static so it holds no reference to the fragment; it reads items straight from the list it
     * was given.
     */
    private static class SlidingListViewAdapter extends ArrayAdapter<ListObjectItem> {
        private final Context context;
        private int rowResource;
        private final List<ListObjectItem> myObjectItemList;

        public SlidingListViewAdapter(Context context, int rowResource, List<ListObjectItem> itemList) {
            // The same list goes to ArrayAdapter and to myObjectItemList, so both work on one set
            // of items.
            super(context, rowResource, itemList);
            this.context = context;
            this.rowResource = rowResource;
            this.myObjectItemList = itemList;
        }

        public int getCount() {
            return myObjectItemList.size();
        }

        public ListObjectItem getItem(int position) {
            // Returns null when no list was given; otherwise an out-of-range position reaches
            // List.get.
            return (myObjectItemList == null) ? null : myObjectItemList.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Stays null, and is returned as null, when the list is null or the position lies past
            // its end.
            View rowView = null;

            if (myObjectItemList != null) {
                if (myObjectItemList.size() > position) {
                    ListObjectItem myItem = myObjectItemList.get(position);

                    // Recycled rows already carry their holder in the tag, so views are only
                    // inflated and wrapped once per row.
                    rowView = convertView;
                    SlidingListItemHolder slidingHolder;
                    if (rowView == null) {
                        LayoutInflater inflater = LayoutInflater.from(context);
                        // Inflated without a parent, so the row's root layout parameters from the
                        // XML are not applied here.
                        rowView = inflater.inflate(rowResource, null);

                        // Set the StateSelector for the entry
                        LayoutHelper.setStateSelectorListDrawable(rowView);

                        slidingHolder = new SlidingListItemHolder(rowView, context);
                        rowView.setTag(slidingHolder);
                    } else {
                        slidingHolder = (SlidingListItemHolder)rowView.getTag();
                    }
                    // Runs for new and recycled rows alike, so populateFrom must reset every
                    // property another category might have changed.
                    slidingHolder.populateFrom(myItem);
                }
            }
            return rowView;
        }
    }

    /**
     * Holds one row's views, each looked up lazily on first access and then cached for later
     * populateFrom calls.
     */
    static class SlidingListItemHolder {
        private Context context;
        private View row;
        private ImageView slidingImage;
        private TextView slidingTitle;
        private View slidingLine;
        private TextView slidingSubtitle;
        private PAImageLoader mImageLoader;

        /**
         * findViewById runs only while the field is null; if the row lacks the view, the lookup is
         * repeated on every call.
         */
        private ImageView getSlidingImage() {
            if (slidingImage == null) {
                slidingImage = (ImageView)row.findViewById(R.id.productSlide_Image);
            }
            return slidingImage;
        }

        private TextView getSlidingTitle() {
            if (slidingTitle == null) {
                slidingTitle = (TextView)row.findViewById(R.id.productSlide_Name);
            }
            return slidingTitle;
        }

        private View getSlidingLine() {
            if (slidingLine == null) {
                slidingLine = (View)row.findViewById(R.id.productSlide_Line);
            }
            return slidingLine;
        }

        private TextView getSlidingSubtitle() {
            if (slidingSubtitle == null) {
                slidingSubtitle = (TextView)row.findViewById(R.id.productSlide_ArticleNumber);
            }
            return slidingSubtitle;
        }

        public SlidingListItemHolder(View row, Context ctx) {
            this.row = row;
            this.context = ctx;
        }

        /**
         * Sets image, title, separator line and subtitle for the item's category; every branch
         * sets a value so a recycled row keeps nothing from its previous item.
         */
        public void populateFrom(ListObjectItem item) {
            ImageView imgView = getSlidingImage();
            // The tag links the ImageView to the loader callback; an item with id 42 gives
            // "Image_42", while headings and entries keep id 0 and get "Image_0".
            imgView.setTag(String.format("Image_%d", item.getId()));
            if (imgView != null) {
                // Only kPRODUCT rows show a logo; the others hide the image view entirely.
                if (item.getCategory() == ListObjectItem.kSECTION || item.getCategory() == ListObjectItem.kITEM) {
                    // Hide Image view, if Section or Item
                    imgView.setVisibility(View.GONE);
                } else {
                    // Undoes a GONE set while this recycled row showed a heading or entry.
                    if (imgView.getVisibility() == View.GONE) {
                        imgView.setVisibility(View.VISIBLE);
                    }

                    // Set Image
                    imgView.setImageDrawable(null);
                    if (item.getLogoURL() != null) {
                        PAImageQueueItem queueItem = new PAImageQueueItem();
                        queueItem.setImageURL(item.getLogoURL());
                        // The tag is passed along so the finished download is placed into
                        // whichever view under this row still carries it.
                        getImageLoader(context, mImageLoader, row, imgView.getTag().toString()).addImageQueueItemToQueue(queueItem);
                    }
                }
            }

            TextView txtTitle = getSlidingTitle();
            if (txtTitle != null) {
                txtTitle.setText(item.getTitle());

                // Customize Text
                if (item.getCategory() == ListObjectItem.kSECTION) {
                    txtTitle.setTextSize(16);
                    txtTitle.setTextColor(Color.BLACK);
                    txtTitle.setPadding(PAHelper.dpToPx(5, context), PAHelper.dpToPx(5, context), 0, PAHelper.dpToPx(5, context));
                } else if (item.getCategory() == ListObjectItem.kITEM) {
                    txtTitle.setTextSize(14);
                    txtTitle.setTextColor(Color.BLACK);
                    txtTitle.setPadding(PAHelper.dpToPx(20, context), PAHelper.dpToPx(10, context), 0, PAHelper.dpToPx(10, context));
                } else {
                    // Products: 12 size, theme color, no padding, leaving room for the logo.
                    txtTitle.setTextSize(12);
                    txtTitle.setTextColor(context.getResources().getColor(R.color.default_titleTextColor));
                    txtTitle.setPadding(0,0,0,0);
                }
            }

            View line = getSlidingLine();
            if (line != null) {
                // Headings get an opaque black separator, all other rows white at alpha 0x55.
                if (item.getCategory() == ListObjectItem.kSECTION) {
                    line.setBackgroundColor(Color.parseColor("#FF000000"));
                } else {
                    line.setBackgroundColor(Color.parseColor("#55FFFFFF"));
                }
            }

            TextView txtSubtitle = getSlidingSubtitle();
            if (txtSubtitle != null) {
                // Only kPRODUCT rows receive a subtitle in fillListItemArray, so headings and
                // entries hide this view.
                if (item.getSubtitle() != null) {
                    txtSubtitle.setText(item.getSubtitle());
                    txtSubtitle.setVisibility(View.VISIBLE);
                    txtSubtitle.setTextSize(10);
                } else {
                    txtSubtitle.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Returns the given loader when it is non-null; otherwise creates one that saves images to the
     * filesystem and, on each finished download, looks up the tagged ImageView under the given row
     * view.
     */
    private static PAImageLoader getImageLoader(Context context,PAImageLoader myImageLoader, final View view, final String tag) {
        if (myImageLoader == null) {
            myImageLoader = new PAImageLoader(context);
            myImageLoader.setSaveImagesToFilesystem(true);
            myImageLoader.setOnImageLoaderListener(new PAImageLoader.OnImageLoaderListener() {
                public void didFinishLoadingFromQueue(Bitmap result, PAImageQueueItem queueItem) {
                    if (result != null) {
                        // Built without resources, so the bitmap is drawn without density scaling
                        // from a Resources object.
                        Drawable d = new BitmapDrawable(null, result);
                        try {
                            // The lookup happens when the download finishes; if the row was
                            // recycled for another item, its tag has changed, nothing is found,
                            // and the stale bitmap is dropped.
                            ImageView myImage = (ImageView) view.findViewWithTag(tag);
                            if (myImage != null) {
                                myImage.setImageDrawable(d);
                            }
                        } catch (Exception ex) {
                        }
                    }
                }
            });
        }
        return myImageLoader;
    }

    /**
     * Inner non-static class, so each instance is tied to the fragment that created it in
     * fillListItemArray; the category decides its styling in populateFrom and whether a tap is
     * forwarded.
     */
    public class ListObjectItem {
        public static final int kSECTION = 1; // Production Information, ProductData, ...
        public static final int kITEM = 2; // For DataSheet, Image, ...
        public static final int kPRODUCT = 3; // Content for Item. Which should load a product

        private String title;
        private String subtitle;
        /**
         * Items built without setCategory therefore act as headings, which is how
         * fillListItemArray makes all its headings.
         */
        private int category = kSECTION; // Default = 1 (kSECTION)
        private String logoURL;
        private int id; // Will identify the current object by unique id
        private int productId; // Will identify which product should be loaded
        private int fragment; // Will identify which fragment should be loaded.
        private String detailURL;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public int getCategory() {
            return category;
        }

        public void setCategory(int category) {
            this.category = category;
        }

        public String getLogoURL() {
            return logoURL;
        }

        public void setLogoURL(String logoURL) {
            this.logoURL = logoURL;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getProductId() {
            return productId;
        }

        public void setProductId(int productId) {
            this.productId = productId;
        }

        public int getFragment() {
            return fragment;
        }

        public void setFragment(int fragment) {
            this.fragment = fragment;
        }

        public String getDetailURL() {
            return detailURL;
        }

        public void setDetailURL(String detailURL) {
            this.detailURL = detailURL;
        }
    }

    /**
     * Requires onCreateView to have set mContentView; it can be called again later to rebuild the
     * list, for example after the product id changes.
     */
    protected void refreshContent() {
        if (mContentView.findViewById(R.id.productSliding_Container) != null) {
            LinearLayout myContainer = (LinearLayout)mContentView.findViewById(R.id.productSliding_Container);
            // Removes the previous ListView so a rebuild doesn't leave two lists in the container.
            myContainer.removeAllViews();
        }
        loadConfiguration();
    }

    @Override
    public void onDestroy() {
        // Closes a cursor left open by fillListItemArray; in the normal flow each query has
        // already closed it, and the isClosed check avoids closing it twice.
        if (myCursor != null && !myCursor.isClosed()) {
            myCursor.close();
        }

        super.onDestroy();
    }
}
