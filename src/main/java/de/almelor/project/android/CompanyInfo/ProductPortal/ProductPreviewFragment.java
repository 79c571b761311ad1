/*
 * Shows a product's preview images in a pager, taking the product id and an optional detail URL
 * from the fragment arguments. With a URL, an XML document is fetched and handled by
 * ProductPortalXMLHandler, and the local database is read once parsing finishes or fails; without
 * one, the database is read at once. Both paths build a PreviewItem list from the query and pass
 * it to setPagerAdapter, and the progress bar is hidden afterwards. An activity that implements
 * the nested listener is told when the fragment is destroyed.
 */
package de.almelor.project.android.CompanyInfo.ProductPortal;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import de.almelor.lib.android.AlmeLor.Helper.PALogger;
import de.almelor.lib.android.AlmeLor.XMLParser.PABaseXMLParser;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;
import de.almelor.project.android.CompanyInfo.Helper.LayoutHelper;
import de.almelor.project.android.CompanyInfo.Preview.PreviewFragment;
import de.almelor.project.android.CompanyInfo.Preview.PreviewItem;
import de.almelor.project.android.CompanyInfo.R;

import java.util.ArrayList;
import java.util.Locale;

public class ProductPreviewFragment extends PreviewFragment {
    /**
     * Argument keys read in onCreateView; callers put the product id as an int and the URL as a
     * String under these names.
     */
    public final static String kProductID = "ProductID";
    public final static String kDetailURL = "DetailURL";

    private int myProductID;
    private String myDetailURL;

    protected ViewGroup mContentView;

    private ArrayList<PreviewItem> myPreviewImageList;

    private ProductPreviewFragmentListener myProductPreviewFragmentListener;


    // ############ Lifecycle ############

    // ==========  Lifecycle ====================================================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Assigned before the arguments are read, because setDetailURL calls showProcessing, which
        // looks up the progress bar inside mContentView.
        mContentView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);

        LayoutHelper.setGradientBackDrawable(mContentView);

        Bundle args = getArguments();
        if (args != null) {
            // A missing key yields 0, which the database query then uses as the product id.
            myProductID = args.getInt(kProductID);
            // Defaulting to null sends setDetailURL down the database-only path.
            setDetailURL(args.getString(kDetailURL, null));
        }

        return mContentView;
    }

    private void setDetailURL(String detailURL)
    {
        showProcessing();

        // The strings are compared by reference, but assigning in either case leaves myDetailURL
        // equal to detailURL.
        if(myDetailURL != detailURL){
            myDetailURL = detailURL;
        }

        // On the XML path the progress bar stays visible until one of the parser callbacks hides
        // it.
        if(myDetailURL != null){
            refreshContent();
        }
        else {
            fillImageListFromDB();
            hideProcessing();
        }
    }

    @Override
    public void onDestroy() {

        // Null when the activity does not implement ProductPreviewFragmentListener, so the notice
        // is skipped.
        if (myProductPreviewFragmentListener != null) {
            myProductPreviewFragmentListener.onPreviewDestroyed();
        }

        super.onDestroy();
    }

    @Override
    public void setListener() {
        if (getActivity() instanceof ProductPreviewFragmentListener) {
            myProductPreviewFragmentListener = (ProductPreviewFragmentListener) getActivity();
        }

        super.setListener();
    }

    private void loadConfiguration(){

        final PABaseXMLParser xmlParser = new PABaseXMLParser(myDetailURL, getActivity());
        xmlParser.setConnectionType(0);

        // Behandlung
        ProductPortalXMLHandler xmlHandler = new ProductPortalXMLHandler(getActivity());
        xmlParser.setXMLHandler(xmlHandler);

        // Listener
        xmlParser.setOnBaseXMLParserStateChangedListener(new PABaseXMLParser.OnBaseXMLParserStateChangedListener() {

            @Override
            public void onBaseXMLParserDidFinish(PABaseXMLParser xmlParser) {

                // Finish and failure both show the stored rows and hide the progress bar.
                fillImageListFromDB();

                hideProcessing();
            }

            @Override
            public void onBaseXMLParserDidFail(PABaseXMLParser xmlParser) {

                PALogger.LogMessage(Log.DEBUG, "ProductSearchActivity", "ProductPortalXMLParser did Fail");

                fillImageListFromDB();

                hideProcessing();
            }
        });

        // Abrufen
        xmlParser.parse();
    }

    private void fillImageListFromDB(){

        // The language appears twice because the query has two language placeholders, one for the
        // product name and one for the asset. With a German default locale the arguments are {id,
        // "de", "de"}.
        String selectionArgs[] = {Integer.toString(myProductID), Locale.getDefault().getLanguage(),  Locale.getDefault().getLanguage()};

        Cursor myCursor = CompanyInfoApplication.companyInfoDatabase.rawQuery
                (
                        "SELECT "+
                                "AssetItem.URL, "+
                                "AssetItem.assetId, "+
                                "ProductItemLanguage.name"+
                                " FROM "+
                                "AssetItem, "+
                                "ProdCatAssetRelation, "+
                                "ProductItem, "+
                                "ProductItemLanguage"+
                                " WHERE "+
                                "ProductItem._id = ? "+
                                " AND ProdCatAssetRelation.productID = ProductItem._id"+
                                " AND ProductItemLanguage.productItemId = ProductItem._id"+
                                " AND ProductItemLanguage.language = ? "+
                                " AND ProdCatAssetRelation.assetID = AssetItem.assetId"+
                                " AND AssetItem.assetTypeId = 1 "+
                                " AND AssetItem.language = ? "+
                                " AND AssetItem.bitmask = 1 "
                        ,
                        selectionArgs
                );


        // With no rows, myPreviewImageList keeps its earlier value, which is null on the first
        // call, and that value still goes to setPagerAdapter.
        if(myCursor.getCount() > 0) {
            myPreviewImageList = new ArrayList<PreviewItem>();
            myCursor.moveToFirst();

            while (!myCursor.isAfterLast()) {

                // Indexes 0, 1 and 2 follow the SELECT order: URL, assetId, product name.
                PreviewItem myItem = new PreviewItem(myCursor.getString(0), myCursor.getInt(1), myCursor.getString(2));
                myPreviewImageList.add(myItem);

                myCursor.moveToNext();
            }
        }

        myCursor.close();

        setPagerAdapter(myPreviewImageList);
    }

    protected void refreshContent(){

        loadConfiguration();
    }

    private void showProcessing(){
        ProgressBar preview_progress = (ProgressBar) mContentView.findViewById(R.id.preview_progress);
        if(preview_progress != null){
            // Only GONE is switched to VISIBLE; a bar that is already visible or INVISIBLE is left
            // as it is.
            if(preview_progress.getVisibility() == View.GONE){
                preview_progress.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hideProcessing(){
        ProgressBar preview_progress = (ProgressBar) mContentView.findViewById(R.id.preview_progress);
        if(preview_progress != null){
            if(preview_progress.getVisibility() == View.VISIBLE){
                preview_progress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Implemented by the hosting activity to learn that the preview has been destroyed;
     * setListener picks it up.
     */
    public interface ProductPreviewFragmentListener {
        void onPreviewDestroyed();
    }}
