package de.almelor.project.android.CompanyInfo.Contact;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import de.almelor.lib.android.AlmeLor.Helper.PAHelper;
import de.almelor.lib.android.AlmeLor.Helper.PALogger;
import de.almelor.lib.android.AlmeLor.Helper.PAReachabilityHelper;
import de.almelor.lib.android.AlmeLor.ImageLoader.PAImageQueueItem;
import de.almelor.lib.android.AlmeLor.PAViewPager.PAViewPager;
import de.almelor.project.android.CompanyInfo.BaseDialogFragment;
import de.almelor.project.android.CompanyInfo.Configuration.AppConfigurationItem;
import de.almelor.project.android.CompanyInfo.Header.AppConfigurationHeader;
import de.almelor.project.android.CompanyInfo.R;
import de.almelor.project.android.CompanyInfo.ReportListDatabase.ReportlistItem;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactDialogFragment extends BaseDialogFragment {

    private ScrollView mScrollView;
    private PAViewPager myViewPager;
    private ContactConfiguration mContactConfiguration;
    private int mAppConfigurationID;
    private boolean mIsXLarge;
    protected int mLastXMLTimestamp;
    private TextView mNoInternetConnectionTextView;
    private List<ScrollView> myLayoutList;

    private String mHeaderTitle;
    private String mHeaderText;
    private String mHeaderImageName;
    private LinearLayout mContentView;
    private ViewGroup mViewGroup;
    private boolean usingTabs = false;
    private boolean isReportlist = false;
    private boolean businesscardChanged = false;
    private boolean fotoChanged = false;
   private Point myScreenResolution;
    private boolean allowGlobalChangeListener = true;
    private LinearLayout myButtonContainer;
    private ImageButton myBusinesscardButton;
    private ContactDialogFragmentReportListListener myContactDialogFragmentReportListListener;
    protected ContactFragmentListener mContactFragmentListener;

    public interface ContactFragmentListener{
        void onContactRequestDismiss(Fragment mFragment);
    }

    public interface ContactDialogFragmentReportListListener{
        void onLoadingFinished();

        void onQRScannerPressed();

        void onBusinessCardScannerPressed();
    }

    @Override
    public void onNeedsRefresh(Object mObject) {
        super.onNeedsRefresh(mObject);
        // Exact class comparison: a subclass of AppConfigurationItem is ignored here.
        if (mObject != null && mObject.getClass().equals(AppConfigurationItem.class)) {
            setHeaderTitle(((AppConfigurationItem) mObject).getHeaderTitle());
            setHeaderText(((AppConfigurationItem) mObject).getHeaderText());
            setHeaderImageName(((AppConfigurationItem) mObject).getHeaderImageName());
            setContactConfigurationURL(((AppConfigurationItem) mObject).getURL());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The screen size is read again on every change because width and height swap with
        // orientation.
        myScreenResolution = PAHelper.getScreenSize(getActivity().getWindowManager());

        if(mIsXLarge && !isReportlist){
            Configuration config = getResources().getConfiguration();

            if(config.orientation == Configuration.ORIENTATION_LANDSCAPE){
                // These LayoutParams take raw pixels, not dp, so the dialog is 600 px wide on
                // every density; landscape also caps the height at 400 px.
                mViewGroup.setLayoutParams(new ViewGroup.LayoutParams(600,400));
            }else{
                mViewGroup.setLayoutParams(new ViewGroup.LayoutParams(600,ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }

        // Phone report lists: the business-card button is 260dp wide in landscape and full width
        // in portrait.
        if(!mIsXLarge && isReportlist && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                 LinearLayout.LayoutParams myBusinesscardParams = (LinearLayout.LayoutParams)myBusinesscardButton.getLayoutParams();
                 myBusinesscardParams.width = PAHelper.dpToPx(260, getActivity());
                 myBusinesscardButton.setLayoutParams(myBusinesscardParams);
        }else if(!mIsXLarge && isReportlist && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                        LinearLayout.LayoutParams myBusinesscardParams = (LinearLayout.LayoutParams)myBusinesscardButton.getLayoutParams();
                        myBusinesscardParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                        myBusinesscardButton.setLayoutParams(myBusinesscardParams);
        }

        // Landscape screens at most 320 px high hide the send buttons and turn off the global
        // change listener; portrait screens at most 320 px wide restore both. Other sizes leave
        // both unchanged.
        if(myScreenResolution.y <= 320 && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
               allowGlobalChangeListener = false;

                if(myButtonContainer != null){
                    myButtonContainer.setVisibility(View.GONE);
                }
        }else if(myScreenResolution.x <= 320 && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                allowGlobalChangeListener = true;

                if(myButtonContainer != null){
                    myButtonContainer.setVisibility(View.VISIBLE);
                }
        }
    }

    private ImageButton mCurrentPhotoButton;
    private int mCurrentPhotoButtonID = -1;
    /**
     * Request codes that tell camera, gallery and "use" results apart in onActivityResult.
     */
    private static final int REQUEST_TAKE_PHOTO = 10;
    private static final int REQUEST_TAKE_GALLERY = 20;
    private static final int REQUEST_TAKE_USE = 30;
    private int myButtonID;
    private int myFileWidth;
    private int myFileHeight;
    private File myFile;
    private HashMap<String,Object> mySaveItems;
    private boolean mPhotoEnabled;
    private boolean mInitialProcessDone;
    private SparseArray<byte[]> myByteArraySparseArray;
    private SparseArray<File> myFileSparseArray;
    private ReportlistItem myActualReportlistItem;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // The button reference is lost when the views are rebuilt, so it is looked up again by
            // its stored ID; -1 means no button was recorded.
            if(mCurrentPhotoButton == null && mCurrentPhotoButtonID >= 0){
                mCurrentPhotoButton = (ImageButton)mContentView.findViewById(mCurrentPhotoButtonID);
            }

            myButtonID = 0;

            // Photo buttons 1 to 4 map to keys 1 to 4; any other button is the business card,
            // keyed by its own view ID.
            if(mCurrentPhotoButton.getId() == R.id.contact_btnPhoto1){
                myButtonID = 1;
                fotoChanged = true;
            }else
            if(mCurrentPhotoButton.getId() == R.id.contact_btnPhoto2){
                myButtonID = 2;
                fotoChanged = true;

            }else if(mCurrentPhotoButton.getId() == R.id.contact_btnPhoto3){
                myButtonID = 3;
                fotoChanged = true;

            }else if(mCurrentPhotoButton.getId() == R.id.contact_btnPhoto4){
                myButtonID = 4;
                fotoChanged = true;

            }else{
                myButtonID = mCurrentPhotoButton.getId();
                businesscardChanged = true;
            }

            // Camera and "use" results both go through prepareSaveImage; only the gallery result
            // needs its file path resolved first.
            if (requestCode == REQUEST_TAKE_PHOTO) {
                prepareSaveImage();
            } else if (requestCode == REQUEST_TAKE_GALLERY) {
                try{
                    Uri selectedImage = data.getData();
                    String[] filePathColumn = { MediaStore.Images.Media.DATA };

                    Cursor cursor = getActivity().getContentResolver().query(selectedImage,
                            filePathColumn, null, null, null);
                    cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String filePath = cursor.getString(columnIndex);
                    cursor.close();

                    // A missing DATA path leaves the result unsaved.
                    if(filePath != null){
                        myFile = new File(filePath);

                        BitmapFactory.Options myOptions = new BitmapFactory.Options();
                        // Reads only the image dimensions into outWidth/outHeight without decoding
                        // pixels.
                        myOptions.inJustDecodeBounds = true;

                        BitmapFactory.decodeFile(myFile.toString(), myOptions);

                        myFileWidth = myOptions.outWidth;
                        myFileHeight = myOptions.outHeight;

                        // Both sides must be at most 1000 px to save directly; 800x1200 goes to
                        // chooseFileSize because its height exceeds 1000.
                        if(myFileHeight <= 1000 && myFileWidth <= 1000){
                            saveImage(myOptions, true);
                        }else{
                            chooseFileSize(myFile);
                        }
                    }
                }catch(Exception e){
                    // Any failure in the gallery path, such as a null intent or an empty cursor,
                    // is only logged.
                    PALogger.LogException(Log.ERROR, "ContactActivity", e.getLocalizedMessage(), e);
                }
            }else if(requestCode == REQUEST_TAKE_USE){
                try
                {
                    prepareSaveImage();
                }catch(Exception e){
                    PALogger.LogException(Log.ERROR, "ContactActivity", e.getLocalizedMessage(), e);
                }
            }

            // Runs for every OK result, including those whose handling failed above.
            if(getActivity() instanceof ContactActivity) {
                ((ContactActivity) getActivity()).setDeleteSentOnExit(true);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onBackPressed(){
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved only when a photo button is current, so the restored ID otherwise stays unset.
        if (mCurrentPhotoButton != null) {
            outState.putInt("CurrentPhotoButtonID", mCurrentPhotoButton.getId());
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void setListener() {
        // Each listener is taken only when the host activity implements its interface, before the
        // base class sets its own.
        if (getActivity() instanceof ContactFragmentListener){
            mContactFragmentListener = (ContactFragmentListener) getActivity();
        }

        if(getActivity() instanceof  ContactDialogFragmentReportListListener){
            myContactDialogFragmentReportListListener = (ContactDialogFragmentReportListListener) getActivity();
        }

        super.setListener();
    }

    private void checkConnectionLayout(){
        // Has no effect once the initial processing is done. Online shows the progress indicator
        // and hides the offline notice; offline does the reverse.
        if (!mInitialProcessDone) {
            if (PAReachabilityHelper.isConnected(getActivity().getApplicationContext())) {
                showProcessing();
                if (mNoInternetConnectionTextView != null) {
                    mNoInternetConnectionTextView.setVisibility(View.GONE);
                }
            } else {
                hideProcessing();

                if (mNoInternetConnectionTextView != null) {
                    mNoInternetConnectionTextView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Only a switch to connected updates the layout; losing the connection here changes nothing.
     */
    public void checkInternetConnectionChanged() {
        if (!mInitialProcessDone) {
            if (PAReachabilityHelper.isConnected(getActivity().getApplicationContext())) {
                checkConnectionLayout();
            }
        }
    }

    /**
     * The file holds an int timestamp followed by the ContactConfiguration data, and must be read
     * in that order. Returns null when mAppConfigurationID is not positive or on any read error;
     * mLastXMLTimestamp may already be updated when readObject fails.
     */
    private ContactConfiguration loadContactConfiguration(String mConfigurationFileName) {
        ContactConfiguration mContactConfiguration = null;

        if (mAppConfigurationID > 0) {
            try {
                FileInputStream fis = getActivity().openFileInput(mConfigurationFileName);

                ObjectInputStream ois = new ObjectInputStream(fis);

                mLastXMLTimestamp = ois.readInt();

                mContactConfiguration = new ContactConfiguration();
                mContactConfiguration.readObject(ois);
            } catch (FileNotFoundException e) {
                mContactConfiguration = null;
                e.printStackTrace();

            } catch (IOException e) {
                mContactConfiguration = null;
                e.printStackTrace();

            } catch (ClassNotFoundException e) {
                mContactConfiguration = null;
                e.printStackTrace();
            }
        }

        return mContactConfiguration;
    }

    /**
     * New sparse arrays discard images picked before the refresh. With tabs only the tab bar and
     * send-button container are emptied; mContentView is cleared only without tabs.
     */
    private void resetContent() {
        myFileSparseArray = new SparseArray<File>();
        myByteArraySparseArray = new SparseArray<byte[]>();

        if (usingTabs) {

            if (mViewGroup.findViewById(R.id.contact_tabscrollView) != null && ((LinearLayout) mViewGroup.findViewById(R.id.contact_tabscrollView)).getChildCount() > 0) {
                ((LinearLayout) mViewGroup.findViewById(R.id.contact_tabscrollView)).removeAllViews();
            }

            if (mViewGroup.findViewById(R.id.contact_sendButton) != null && ((LinearLayout) mViewGroup.findViewById(R.id.contact_sendButton)).getChildCount() > 0) {
                ((LinearLayout) mViewGroup.findViewById(R.id.contact_sendButton)).removeAllViews();
            }

        }


        if (mContentView != null && mContentView.getChildCount() > 0 && !usingTabs) {
            mContentView.removeAllViews();
        }

        // Report lists start each refresh with no pending changes or saved items.
        if(isReportlist){
            fotoChanged = false;
            businesscardChanged = false;

            mySaveItems = null;
        }

        // Tab numbering restarts at 0 so tags run TabButton_0, TabButton_1, … and match the
        // ViewPager page indices used by changeVisibility.
        counter = 10000;
        myTabID = 0;
    }

    private int myTabID = 1;
    private int counter = 10000;

    @SuppressLint("NewApi")
    public void refreshContent() {
        myActualReportlistItem = null;

        // With tabs, content goes into the tab content container, which must be looked up before
        // resetContent uses mContentView.
        if (usingTabs) {
            mContentView = (LinearLayout) mViewGroup.findViewById(R.id.contact_tabContentView);
        }

        resetContent();

        if (mHeaderTitle != null || mHeaderText != null || mHeaderImageName != null && !usingTabs) {
            AppConfigurationHeader mHeader = new AppConfigurationHeader();
            mHeader.setHeaderTitle(mHeaderTitle);
            mHeader.setHeaderText(mHeaderText);
            mHeader.setHeaderImageName(mHeaderImageName);

            RelativeLayout headerView = mHeader.getHeaderView(getActivity());

            LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            headerParams.setMargins(0, 0, 0, 10);

            if(headerView != null) {
                mContentView.addView(headerView, headerParams);
            }

            // Only http and https header image names are queued on the image loader.
            if (mHeaderImageName != null && (mHeaderImageName.startsWith("http://") || mHeaderImageName.startsWith("https://"))) {
                PAImageQueueItem mImage = new PAImageQueueItem();
                mImage.setImageURL(mHeaderImageName);
                mImage.setImageContainer(mHeader.getHeaderImageView());

                getImageLoader().addImageQueueItemToQueue(mImage);
            }

        }

        // The tab layout needs a non-empty tab list; otherwise the flat content list is used.
        // Neither is built while the fragment is inactive.
        if (mContactConfiguration.getMyContactContentTabItemList() != null && mContactConfiguration.getMyContactContentTabItemList().size() > 0 && mIsActive) {
            myLayoutList = new ArrayList<ScrollView>();
            // setBackground exists only from Jelly Bean on; older versions need
            // setBackgroundDrawable, hence the NewApi suppression.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                ((LinearLayout) mViewGroup.findViewById(R.id.contact_tabContentView)).setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_roundedrect_tabform_form));
            } else {
                ((LinearLayout) mViewGroup.findViewById(R.id.contact_tabContentView)).setBackground(getResources().getDrawable(R.drawable.shape_roundedrect_tabform_form));
            }

            ((LinearLayout) mViewGroup.findViewById(R.id.contact_tabContentView)).setVisibility(View.VISIBLE);
            ((LinearLayout) mViewGroup.findViewById(R.id.contact_tabContentView)).setPadding(PAHelper.dpToPx(2, getActivity()), PAHelper.dpToPx(2, getActivity()), PAHelper.dpToPx(2, getActivity()), PAHelper.dpToPx(2, getActivity()));

            // The plain scroll view is hidden and dropped once tabs replace it; mScrollView must
            // be set at this point.
            if (mScrollView.getId() == R.id.contact_scrollView) {
                mScrollView.setVisibility(View.GONE);
                mScrollView = null;
            }

            myViewPager = (PAViewPager) mViewGroup.findViewById(R.id.contact_contentPager);
            myViewPager.setOnPageChangeListener(myOnPageChangeListener);

            PAHelper.disableOverscroll(myViewPager);

            LinearLayout myTabbar = (LinearLayout) mViewGroup.findViewById(R.id.contact_tabscrollView);
            // The tab bar's parent must be a HorizontalScrollView for this cast to hold.
            final HorizontalScrollView myHorizontalScrollView = (HorizontalScrollView) myTabbar.getParent();
            myHorizontalScrollView.setHorizontalScrollBarEnabled(false);

            PAHelper.disableOverscroll(myHorizontalScrollView);

            for (ContactContentTabItem myItem : mContactConfiguration.getMyContactContentTabItemList()) {

                final TextView myTab = new TextView(getActivity());
                myTab.setClickable(true);
                myTab.setTag(String.format("TabButton_%d", myTabID));
                myTab.setOnClickListener(new View.OnClickListener() {

                    // The listener reads myTabID when the tab is clicked, after the loop has
                    // finished, so it passes the total tab count rather than this tab's index; the
                    // index is parsed back out of the tag instead.
                    public void onClick(View v) {
                        // The tab index follows the "TabButton_" prefix of the tag
                        changeVisibility(Integer.parseInt(myTab.getTag().toString().substring("TabButton_%d".substring(0, "TabButton_%d".indexOf("%")).length())), myTabID, true);
                    }
                });

                myTab.setText(myItem.getTitle());
                myTab.setPadding(PAHelper.dpToPx(10, getActivity()), PAHelper.dpToPx(20, getActivity()), PAHelper.dpToPx(10, getActivity()), PAHelper.dpToPx(10, getActivity()));
                LinearLayout.LayoutParams myTabParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                myTabbar.addView(myTab, myTabParams);

                LinearLayout myTabContent = new LinearLayout(getActivity());
                myTabContent.setOrientation(LinearLayout.VERTICAL);
                myTabContent.setTag(String.format("TabFormular_%d", myTabID));
                myTabContent.setFocusable(true);
                myTabContent.setFocusableInTouchMode(true);
                createLayout(myItem.getMyContactContent(), myTabContent, null);

                LinearLayout.LayoutParams myTabContentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Pulls each tab's content up by 2dp, the same amount as the padding given to the
                // tab content container above.
                myTabContentParams.setMargins(0, -PAHelper.dpToPx(2, getActivity()), 0, 0);
                myTabContent.setLayoutParams(myTabContentParams);

                ScrollView myTabContentScrollView = new ScrollView(getActivity());
                ViewGroup.LayoutParams myScrollViewParams = new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                myTabContentScrollView.setLayoutParams(myScrollViewParams);

                PAHelper.disableOverscroll(myTabContentScrollView);

                myTabContentScrollView.addView(myTabContent, myTabContentParams);
                myLayoutList.add(myTabContentScrollView);

                myTabID++;
            }

            mContentView.setPadding(PAHelper.dpToPx(10, getActivity()), PAHelper.dpToPx(5, getActivity()), PAHelper.dpToPx(10, getActivity()), PAHelper.dpToPx(10, getActivity()));

            // Keeps every tab page alive instead of only its neighbours; with 3 tabs myTabID is 3
            // here, so no page is ever destroyed while swiping.
            myViewPager.setOffscreenPageLimit(myTabID);
            ContactSharedMethods.ContactViewPagerAdapter myAdapter = new ContactSharedMethods.ContactViewPagerAdapter(myLayoutList);
            myViewPager.setAdapter(myAdapter);

            myButtonContainer = (LinearLayout) mViewGroup.findViewById(R.id.contact_sendButton);
            addSendButton(myButtonContainer);

            // Selects the first tab only after all pages and the send button exist.
            changeVisibility(0, myTabID, true);

        } else if (mContactConfiguration.getContactContents() != null && mContentView != null && mIsActive) {
            createLayout(mContactConfiguration.getContactContents(), mContentView, null);
            addSendButton((LinearLayout) mViewGroup.findViewById(R.id.contact_content));
        }

        if (mPhotoEnabled && mIsActive) {
            createDialog();
        }
    }


}
