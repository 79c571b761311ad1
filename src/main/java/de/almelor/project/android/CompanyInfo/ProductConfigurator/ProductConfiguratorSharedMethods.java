package de.almelor.project.android.CompanyInfo.ProductConfigurator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.almelor.lib.android.AlmeLor.ImageLoader.PAImageLoader;
import de.almelor.lib.android.AlmeLor.ImageLoader.PAImageQueueItem;
import de.almelor.project.android.CompanyInfo.Helper.LayoutHelper;
import de.almelor.project.android.CompanyInfo.ProductConfiguratorDatabase.ProductConfigItem;
import de.almelor.project.android.CompanyInfo.ProductConfiguratorDatabase.SavedProductItem;
import de.almelor.project.android.CompanyInfo.R;

import java.util.List;

/**
 * Holds the list adapters and row holders for product and saved-product rows. Both holders look up
 * the same view ids, so they can share one row layout.
 */
public class ProductConfiguratorSharedMethods
{

    /**
     * <code>getImageLoader</code> returns always a PAImageLoader for using in methods, fragments and adapter
     *
     * @param context The {@link Context} for the ImageLoader
     * @param myImageLoader A {@link PAImageLoader} if there is already one definited
     * @param view A {@link View} if an OnImageLoaderListener can use this view for reloading or relayouting
     * @param tag A {@link String} which is used to identify the ImageView with the loaded image
     * @param reqWidth Value for width of the loaded image
     * @param reqHeight Value for height of the loaded image
     * @return A {@link PAImageLoader} which with the configuration set
     */
    private static PAImageLoader getImageLoader(Context context, PAImageLoader myImageLoader, final View view, final String tag, int reqWidth, int reqHeight)
    {
        // A new loader is built only when none is passed in. A passed loader is returned as it is,
        // without the save, resize or listener settings below.
        if (myImageLoader==null) {
            myImageLoader=new PAImageLoader(context);
            myImageLoader.setSaveImagesToFilesystem(true);
            myImageLoader.setNeedsResize(reqWidth, reqHeight);
            myImageLoader.setOnImageLoaderListener(new PAImageLoader.OnImageLoaderListener() {
                @Override
                public void didFinishLoadingFromQueue(final Bitmap bitmap, PAImageQueueItem myQueueItem) {
                    if (bitmap != null) {
                        Drawable d = new BitmapDrawable(null, bitmap);
                        // Any failure during the lookup or drawable change is dropped, and the
                        // image simply stays as it was.
                        try {
                            // The ImageView is found by its tag inside the given view, not held
                            // directly. A recycled row that now carries another item's tag is
                            // therefore not overwritten by a late image.
                            ImageView myImage = (ImageView)view.findViewWithTag(tag);
                            if (myImage!=null) myImage.setImageDrawable(d);
                        } catch (Exception e) {
                        }
                    }
                }
            });
        }
        return myImageLoader;
    }

    /**
     * <code>ProductConfiguratorListViewAdapter</code> provide an adapter to fill in ProductConfigItemHolder in a ListView
     */
    public static class ProductConfiguratorListViewAdapter extends ArrayAdapter<ProductConfigItem>
    {

        private final Context context;
        private final int rowResource;
        /**
         * Same list object that is passed to super. getCount, getItem and getView read this
         * reference, so changes made through ArrayAdapter's own methods show up here too.
         */
        private List<ProductConfigItem> myProductItemList;

        /**
         * Creates a new ProductConfiguratorListViewAdapter to fill in known values to a row view
         *
         * @param context The {@link Context} for the adapter to inflate a new view
         * @param productItems A {@link List} with the ProductItems as ProductConfigItem objects
        */
        public ProductConfiguratorListViewAdapter(Context context, int rowResource, List<ProductConfigItem> productItems) {
            super(context, rowResource, productItems);
            this.context = context;
            this.rowResource = rowResource;
            myProductItemList = productItems;
        }

        @Override
        public int getCount() {
            return myProductItemList.size();
        }

        @Override
        public ProductConfigItem getItem(int position) {
            // Returns null only when the list is null. An index past the end still throws from
            // List.get.
            return (myProductItemList==null?null:myProductItemList.get(position));
        }

        @Override
        public View getView(int position, View rowView, ViewGroup parent) {

            // For a null list or a position past its end, no row is built and null is returned.
            View row=null;
            if(myProductItemList!=null && myProductItemList.size()>position) {
                ProductConfigItem giNamedItem = myProductItemList.get(position);
                // A recycled row already carries its holder in the tag and is reused.
                row = rowView;
                if(row==null)
                {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    // Inflated without a parent, so the root of the row layout gets no layout
                    // params from the ListView here.
                    row = inflater.inflate(this.rowResource, null);
                    ProductConfigItemHolder holder = new ProductConfigItemHolder(row, context);
                    row.setTag(holder);
                }

                // The cast relies on every row handed back having been created above with a
                // ProductConfigItemHolder tag.
                ProductConfigItemHolder holder = (ProductConfigItemHolder)row.getTag();

                holder.populateFrom(giNamedItem,position);
            }
            return row;
        }
    }

    /**
     * ProductConfigItemHolder implements an object to connect between the ProductItem as object and the View it self
     * It also have the functions to populate the view with the data from the ProductItem object
     */
    static class ProductConfigItemHolder
    {
        /**
         * Child views are looked up lazily from this row and cached in the fields below.
         */
        private View row;
        private Context context;

        private ImageView productConfigImage;
        private TextView productConfigName, productConfigInfo1, productConfigInfo2;
        private PAImageLoader mImageLoader;

        /**
         * Creates a new ProductConfigItemHolder to populate the view with data from the properties
         *
         * @param row A {@link View} which represents a row in a view
         * @param context The {@link Context} of that view
        */
        public ProductConfigItemHolder(View row, Context context)
        {
            this.row=row;
            this.context=context;
        }

        /**
         * Each getter looks its view up once and caches it. If the id is absent from the layout,
         * the getter returns null, the lookup repeats on the next call, and populateFrom skips
         * that part.
         */
        private ImageView getProductConfigImage()
        {
            if (productConfigImage==null)
                productConfigImage = (ImageView) row.findViewById(R.id.pc_productSelection_Image);
            return productConfigImage;
        }

        private TextView getProductConfigName()
        {
            if (productConfigName==null)
                productConfigName = (TextView) row.findViewById(R.id.pc_productSelection_Name);
            return productConfigName;
        }

        private TextView getProductConfigInfo1()
        {
            if (productConfigInfo1==null)
                productConfigInfo1 = (TextView) row.findViewById(R.id.pc_productSelection_Info1);
            return productConfigInfo1;
        }

        private TextView getProductConfigInfo2()
        {
            if (productConfigInfo2==null)
                productConfigInfo2 = (TextView) row.findViewById(R.id.pc_productSelection_Info2);
            return productConfigInfo2;
        }

        /**
         * populateFrom fills the view with the data from the ProductItem object given to position
         *
         * @param item A {@link ProductConfigItem} object which holds the values which should be shown
         * @param position Integer value to identify the position in the list
         */
        public void populateFrom(ProductConfigItem item, int position)
        {

            ImageView imgView = getProductConfigImage();
            if (imgView!=null)
            {
                // The tag is built from the item id, e.g. id 42 gives "Image_42". The loader
                // listener uses this tag to find this ImageView again.
                imgView.setTag(String.format("Image_%d",item.getId()));
                // Only a null or empty image string falls back to the placeholder.
                if (item.getImage()!=null && !item.getImage().equalsIgnoreCase("")) {
                    PAImageQueueItem myQueueItem = new PAImageQueueItem();
                    myQueueItem.setImageURL(item.getImage());
                    // The loader gets the row as search root, the tag just set, and the
                    // ImageView's layout params as requested width and height.
                    getImageLoader(context,mImageLoader,row,imgView.getTag().toString(),imgView.getLayoutParams().width,imgView.getLayoutParams().height).addImageQueueItemToQueue(myQueueItem);

                } else {
                    // The placeholder resource is chosen by LayoutHelper for this context.
                    imgView.setImageDrawable(context.getResources().getDrawable(LayoutHelper.getPlaceholder(context)));
                }

            }

            TextView txtTitle = getProductConfigName();
            if (txtTitle!=null)
            {
                String myName = item.getName();
                // The name is shown as it is. A null name leaves the title empty.
                txtTitle.setText(myName);
            }

            TextView txtInfo1 = getProductConfigInfo1();
            if (txtInfo1!=null)
            {
                // Visibility is set on every bind because a recycled row may have been hidden for
                // an earlier item. GONE removes the line from the layout.
                if (item.getInfo1()!=null) {
                    txtInfo1.setVisibility(View.VISIBLE);
                    txtInfo1.setText((item.getInfo1()));
                } else {
                    txtInfo1.setVisibility(View.GONE);
                }
            }

            TextView txtInfo2 = getProductConfigInfo2();
            if (txtInfo2!=null)
            {
                if (item.getInfo2()!=null) {
                    txtInfo2.setVisibility(View.VISIBLE);
                    txtInfo2.setText((item.getInfo2()));
                } else {
                    txtInfo2.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * <code>LoadConfigurationListViewAdapter</code> provide an adapter to fill in SavedProductConfigItemHolder in a ListView
     */
    public static class LoadConfigurationListViewAdapter extends ArrayAdapter<SavedProductItem>
    {

        private final Context context;
        private final int rowResource;
        /**
         * Same list object as passed to super, read by getCount, getItem and getView.
         */
        private List<SavedProductItem> mySavedProductItemList;

        /**
         * Creates a new LoadConfigurationListViewAdapter to fill in known values to a row view
         *
         * @param context The {@link Context} for the adapter to inflate a new view
         * @param savedProductItems A {@link List} with the saved products as SavedProductItem objects
         */
        public LoadConfigurationListViewAdapter(Context context, int rowResource, List<SavedProductItem> savedProductItems) {
            super(context, rowResource, savedProductItems);
            this.context = context;
            this.rowResource = rowResource;
            mySavedProductItemList = savedProductItems;
        }

        @Override
        public int getCount() {
            return mySavedProductItemList.size();
        }

        @Override
        public SavedProductItem getItem(int position) {
            // Returns null only when the list is null. An index past the end still throws from
            // List.get.
            return (mySavedProductItemList==null?null:mySavedProductItemList.get(position));
        }

        @Override
        public View getView(int position, View rowView, ViewGroup parent) {

            // For a null list or a position past its end, no row is built and null is returned.
            View row=null;
            if(mySavedProductItemList!=null && mySavedProductItemList.size()>position) {
                SavedProductItem giNamedItem = mySavedProductItemList.get(position);
                row = rowView;
                if(row==null)
                {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    // Inflated without a parent, so the root of the row layout gets no layout
                    // params from the ListView here.
                    row = inflater.inflate(this.rowResource, null);
                    SavedProductConfigItemHolder holder = new SavedProductConfigItemHolder(row, context);
                    row.setTag(holder);
                }

                // The cast relies on every row handed back having been created above with a
                // SavedProductConfigItemHolder tag.
                SavedProductConfigItemHolder holder = (SavedProductConfigItemHolder)row.getTag();

                holder.populateFrom(giNamedItem,position);
            }
            return row;
        }
    }

    /**
     * SavedProductConfigItemHolder implements an object to connect between the SavedProductItem as object and the View it self
     * It also have the functions to populate the view with the data from the SavedProductItem object
     */
    static class SavedProductConfigItemHolder
    {
        /**
         * Uses the same view ids as ProductConfigItemHolder, but fills them from a
         * SavedProductItem.
         */
        private View row;
        private Context context;

        private ImageView savedProductConfigImage;
        private TextView savedProductConfigName, savedProductConfigInfo1, savedProductConfigInfo2;
        private PAImageLoader mImageLoader;

        /**
         * Creates a new SavedProductConfigItemHolder to populate the view with data from the properties
         *
         * @param row A {@link View} which represents a row in a view
         * @param context The {@link Context} of that view
         */
        public SavedProductConfigItemHolder(View row, Context context)
        {
            this.row=row;
            this.context=context;
        }

        private ImageView getSavedProductConfigImage()
        {
            if (savedProductConfigImage==null)
                savedProductConfigImage = (ImageView) row.findViewById(R.id.pc_productSelection_Image);
            return savedProductConfigImage;
        }

        private TextView getSavedProductConfigName()
        {
            if (savedProductConfigName==null)
                savedProductConfigName = (TextView) row.findViewById(R.id.pc_productSelection_Name);
            return savedProductConfigName;
        }

        private TextView getSavedProductConfigInfo1()
        {
            if (savedProductConfigInfo1==null)
                savedProductConfigInfo1 = (TextView) row.findViewById(R.id.pc_productSelection_Info1);
            return savedProductConfigInfo1;
        }

        private TextView getSavedProductConfigInfo2()
        {
            if (savedProductConfigInfo2==null)
                savedProductConfigInfo2 = (TextView) row.findViewById(R.id.pc_productSelection_Info2);
            return savedProductConfigInfo2;
        }

        /**
         * populateFrom fills the view with the data from the SavedProductItem object given to position
         *
         * @param item A {@link SavedProductItem} object which holds the values which should be shown
         * @param position Integer value to identify the position in the list
         */
        public void populateFrom(SavedProductItem item, int position)
        {

            ImageView imgView = getSavedProductConfigImage();
            if (imgView!=null)
            {
                // The tag is built from the temp id, e.g. "Image_7". Two rows with the same temp
                // id share a tag, and findViewWithTag returns the first match.
                imgView.setTag(String.format("Image_%d",item.getTempID()));
                if (item.getImage()!=null && !item.getImage().equalsIgnoreCase("")) {
                    PAImageQueueItem myQueueItem = new PAImageQueueItem();
                    myQueueItem.setImageURL(item.getImage());
                    ProductConfiguratorSharedMethods.getImageLoader(context,mImageLoader,row,imgView.getTag().toString(),imgView.getLayoutParams().width,imgView.getLayoutParams().height).addImageQueueItemToQueue(myQueueItem);

                } else {
                    imgView.setImageDrawable(context.getResources().getDrawable(LayoutHelper.getPlaceholder(context)));
                }

            }

            TextView txtTitle = getSavedProductConfigName();
            if (txtTitle!=null)
            {
                String myName = item.getName();
                txtTitle.setText(myName);
            }

            TextView txtInfo1 = getSavedProductConfigInfo1();
            if (txtInfo1!=null)
            {
                // The show name goes into the first info line and is hidden when null.
                if (item.getShowName()!=null) {
                    txtInfo1.setVisibility(View.VISIBLE);
                    txtInfo1.setText((item.getShowName()));
                } else {
                    txtInfo1.setVisibility(View.GONE);
                }
            }

            TextView txtInfo2 = getSavedProductConfigInfo2();
            if (txtInfo2!=null)
            {
                // Saved items have no second info line, so it is always hidden, including on
                // recycled rows.
                txtInfo2.setVisibility(View.GONE);
            }
        }
    }
}
