/*
 * Shows a chooser screen as a dialog fragment, built from a header and one button per enabled
 * configuration item, with the data read from the fragment arguments. Every rebuild goes through
 * refreshContent, which clears old views, puts the header on top, sorts the entries by sort ID and
 * appends the buttons. Button clicks and invalidations go to the hosting activity when it
 * implements ChooserFragmentListener, which setListener picks up. checkRefreshForEntries merges a
 * newer item list into the current one by item ID and timestamp and passes the result to
 * setEntries, which rebuilds only when it gets a different list object. Remote header images come
 * from a lazily created image loader whose callback puts the bitmap into the queued image view.
 */
package de.almelor.project.android.CompanyInfo.Chooser;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import de.almelor.lib.android.AlmeLor.Helper.PAHelper;
import de.almelor.lib.android.AlmeLor.ImageLoader.PAImageLoader;
import de.almelor.lib.android.AlmeLor.ImageLoader.PAImageQueueItem;
import de.almelor.project.android.CompanyInfo.BaseDialogFragment;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;
import de.almelor.project.android.CompanyInfo.Configuration.AppConfigurationItem;
import de.almelor.project.android.CompanyInfo.Header.AppConfigurationHeader;
import de.almelor.project.android.CompanyInfo.Helper.LayoutHelper;
import de.almelor.project.android.CompanyInfo.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChooserFragment extends BaseDialogFragment
{
    /**
     * Argument keys: onCreate reads these three and onCreateView reads the header and entry keys.
     */
    public static final String kAppConfigurationID = "AppConfigurationID";
    public static final String kXLarge = "XLarge";
    public static final String kTabletType = "TabletType";

    public static final String kHeaderTitle = "HeaderTitle";
    public static final String kHeaderText = "HeaderText";
    public static final String kHeaderImageName = "HeaderImageName";

    /**
     * Under this key the arguments hold a parcelable ArrayList of AppConfigurationItem.
     */
    public static final String kEntries = "Entries";

    protected int mAppConfigurationID;
    protected boolean mIsXLarge;
    protected int mTabletType;

    protected ViewGroup mContentView;

    /**
     * Created on the first getImageLoader call and reused for every later header download.
     */
    protected PAImageLoader mImageLoader;

    protected String mHeaderTitle;
    protected String mHeaderText;
    protected String mHeaderImageName;

    /**
     * Current item list; refreshContent sorts it in place, so a list passed to setEntries or taken
     * from the arguments is reordered.
     */
    protected List<AppConfigurationItem> mEntries;

    /**
     * Stays null until setListener finds that the activity implements the interface; every
     * callback checks for null, so without it clicks and invalidations do nothing.
     */
    protected ChooserFragmentListener mChooserFragmentListener;

    protected Fragment mVisibleFragment;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        if (args != null)
        {
            mAppConfigurationID = args.getInt(kAppConfigurationID);

            mIsXLarge = args.getBoolean(kXLarge);
            mTabletType = args.getInt(kTabletType);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        mContentView = (ViewGroup)inflater.inflate(R.layout.fragment_chooser, container, false);

        LayoutHelper.setBackgroundPattern(getActivity(), mContentView);

        mVisibleFragment = this;

        Bundle args = getArguments();

        if (args != null)
        {
            mHeaderTitle = args.getString(kHeaderTitle);
            mHeaderText = args.getString(kHeaderText);
            mHeaderImageName = args.getString(kHeaderImageName);

            mEntries = args.getParcelableArrayList(kEntries);
            // The view is only built here when arguments exist; without them the fragment shows
            // just the inflated layout with its background.
            refreshContent();
        }

        PAHelper.disableOverscroll(mContentView);

        return mContentView;
    }

    @Override
    public void setListener()
    {
        // An activity that does not implement the interface leaves the listener null rather than
        // failing on the cast.
        if (getActivity() instanceof ChooserFragmentListener)
        {
            mChooserFragmentListener = (ChooserFragmentListener)getActivity();
        }

        super.setListener();
    }

    public List<AppConfigurationItem> getEntries()
    {
        return mEntries;
    }

    public void setEntries(List<AppConfigurationItem> entries)
    {
        // Compares references, so passing the same list object again after changing its contents
        // does not rebuild the view; checkRefreshForEntries always passes a freshly built list for
        // this reason.
        if (mEntries != entries)
        {
            mEntries = entries;
            refreshContent();
        }
    }

    protected PAImageLoader getImageLoader()
    {
        if (mImageLoader == null)
        {
            mImageLoader = new PAImageLoader(getActivity());
            // Downloaded images are also written to the filesystem by the loader.
            mImageLoader.setSaveImagesToFilesystem(true);
            mImageLoader.setOnImageLoaderListener(new PAImageLoader.OnImageLoaderListener()
            {
                @Override
                public void didFinishLoadingFromQueue(Bitmap image, PAImageQueueItem item)
                {
                    // A failed download (null bitmap) leaves the image view as it was.
                    if ((image != null) && (item.getImageContainer() != null))
                    {
                        ImageView imgView = (ImageView)item.getImageContainer();

                        if (imgView != null)
                        {
                            imgView.setImageBitmap(image);
                        }
                    }
                }
            });
        }

        return mImageLoader;
    }

    public void checkRefreshForDatabaseChanged(List<AppConfigurationItem> newEntries)
    {
        // Reports an invalidation for every given item, changed or not, and does not touch
        // mEntries or the views.
        for (AppConfigurationItem newItem: newEntries)
        {
            if (mChooserFragmentListener != null)
            {
                mChooserFragmentListener.onChooserFragmentInvalidate(this, newItem);
            }
        }
    }

    public void checkRefreshForEntries(List<AppConfigurationItem> newEntries)
    {
        // deleteEntries collects old items to drop; addEntries starts as a copy of all new items,
        // and new items that match an unchanged old item are taken out, so only new or updated
        // items remain.
        List<AppConfigurationItem> deleteEntries = new ArrayList<AppConfigurationItem>();
        List<AppConfigurationItem> addEntries;

        if ((mEntries != null) && (newEntries != null))
        {
            addEntries = new ArrayList<AppConfigurationItem>();

            for (AppConfigurationItem itm: newEntries)
            {
                addEntries.add(itm);
            }

            // Example: old [A id1 t5, B id2 t5], new [A' id1 t9 enabled, C id3]; A' is newer, so A
            // is deleted, A' stays to add and an invalidation is sent; B is missing, so it is
            // deleted; the result is [A', C] before filtering and sorting.
            for (AppConfigurationItem oldItem: mEntries)
            {
                boolean itemFound = false;

                for (AppConfigurationItem newItem: newEntries)
                {
                    if (newItem.getItemID() == oldItem.getItemID())
                    {
                        itemFound = true;

                        // A newer timestamp replaces the old item: the old one is always deleted,
                        // an enabled new item is kept and reported, and a disabled one is dropped.
                        if (newItem.getTimestamp() > oldItem.getTimestamp())
                        {
                            if (newItem.getEnabled())
                            {
                                if (mChooserFragmentListener != null)
                                {
                                    mChooserFragmentListener.onChooserFragmentInvalidate(this, newItem);
                                }
                            }
                            else
                            {
                                addEntries.remove(newItem);
                            }

                            deleteEntries.add(oldItem);
                        }
                        else
                        {
                            // Same or older timestamp: the old item stays shown and the new copy
                            // is not added.
                            addEntries.remove(newItem);
                        }

                        break;
                    }
                }

                if (!itemFound)
                {
                    // An old item whose ID is absent from the new list is removed.
                    deleteEntries.add(oldItem);
                }
            }

            if (((addEntries != null) && (addEntries.size()>0)) || (deleteEntries.size() > 0))
            {
                // A new list is built so that setEntries sees a different reference and rebuilds.
                List<AppConfigurationItem> arr = new ArrayList<AppConfigurationItem>();

                for (AppConfigurationItem itm: mEntries)
                {
                    arr.add(itm);
                }

                if (deleteEntries.size() > 0)
                {
                    for (AppConfigurationItem itm: deleteEntries)
                    {
                        arr.remove(itm);
                    }
                }

                if ((addEntries != null) && (addEntries.size() > 0))
                {
                    for (AppConfigurationItem itm: addEntries)
                    {
                        arr.add(itm);
                    }
                }

                // check if new menu items are enabled ... otherwise delete from list

                if ((arr != null) && (arr.size() > 0))
                {
                    // Walks backwards so that removing an item does not shift items that have not
                    // been checked yet.
                    for (int i = arr.size() - 1; i >= 0; i--)
                    {
                        AppConfigurationItem itm = arr.get(i);

                        if ((itm != null))
                        {
                            if (!itm.getEnabled())
                            {
                                arr.remove(itm);
                            }
                        }
                    }

                    Collections.sort(arr, new Comparator<AppConfigurationItem>()
                    {
                        @Override
                        public int compare(AppConfigurationItem item1, AppConfigurationItem item2)
                        {
                            // Yields -1, 0 or 1 from the sign of the sort ID difference; for sort
                            // IDs 3 and 7 the difference is -4, giving -1, so item1 comes first.
                            return (int)Math.signum((item1.getSortID()-item2.getSortID()));
                        }
                    });

                    // Only reached when the merged list is not empty; if it ends up empty, the
                    // buttons already shown stay in place.
                    setEntries(arr);
                }
            }
        }
    }

    protected void resetContent()
    {
        // Inner layout: it is emptied, and it is the one child kept in the outer layout.
        LinearLayout chooserLayout = (LinearLayout)mContentView.findViewById(R.id.chooserLayout);

        if ((chooserLayout != null) && (chooserLayout.getChildCount() > 0))
        {
            chooserLayout.removeAllViews();
        }

        LinearLayout chooserOuterLayout = (LinearLayout)mContentView.findViewById(R.id.chooserOuterLayout);

        if ((chooserOuterLayout != null) && (chooserOuterLayout.getChildCount() > 0))
        {
            // Removes every other child of the outer layout (the header and the buttons that
            // refreshContent added there), going from the end so that removals do not shift the
            // indices still to visit.
            for (int i=chooserOuterLayout.getChildCount(); i>=0; i--)
            {
                View v = chooserOuterLayout.getChildAt(i);

                if (v != chooserLayout)
                {
                    chooserOuterLayout.removeView(v);
                }
            }
        }
    }

    protected void createHeader()
    {
        // check for chooser header logo

        int resID = getResources().getIdentifier("ic_chooser_logo", "drawable", getActivity().getPackageName());

        LinearLayout chooserOuterLayout = (LinearLayout)mContentView.findViewById(R.id.chooserOuterLayout);

        // A logo from resources or from the theme configuration takes the place of the text/image
        // header.
        if (((resID != 0) || (CompanyInfoApplication.getAppThemeConfiguration().getChooserLogo() != null)) && (chooserOuterLayout != null))
        {
            LayoutHelper.setChooserLogo(true, chooserOuterLayout, null, getActivity(), resID);
        }
        else
        {
            // Reached only when there is neither a logo resource nor a theme logo (and the outer
            // layout exists); a header is built only if at least one header field was given.
            if ((resID == 0) && (chooserOuterLayout != null))
            {
                if ((mHeaderTitle != null) || (mHeaderText != null) || (mHeaderImageName != null))
                {
                    AppConfigurationHeader header = new AppConfigurationHeader();

                    header.setHeaderTitle(mHeaderTitle);
                    header.setHeaderText(mHeaderText);
                    header.setHeaderImageName(mHeaderImageName);

                    RelativeLayout headerView = header.getHeaderView(getActivity());

                    LinearLayout.LayoutParams headerParams =
                            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                          ViewGroup.LayoutParams.WRAP_CONTENT);

                    // The 10 is in raw pixels, unlike the item margin in refreshContent, which is
                    // converted from dp.
                    headerParams.setMargins(0, 0, 0, 10);

                    if (headerView != null)
                    {
                        // Index 0 puts the header above the buttons, which refreshContent appends
                        // later.
                        chooserOuterLayout.addView(headerView, 0,
                                                   headerParams);
                    }

                    // Only http and https names are downloaded into the header image view; other
                    // names are left to AppConfigurationHeader.
                    if ((mHeaderImageName != null) &&
                        ((mHeaderImageName.startsWith("http://")) || (mHeaderImageName.startsWith("https://"))))
                    {
                        PAImageQueueItem queueItem = new PAImageQueueItem();

                        queueItem.setImageURL(mHeaderImageName);
                        queueItem.setImageContainer(header.getHeaderImageView());

                        getImageLoader().addImageQueueItemToQueue(queueItem);
                    }
                }
            }
        }
    }

    protected void refreshContent()
    {
        // Clearing before the header is built keeps repeated refreshes from stacking duplicate
        // headers and buttons.
        resetContent();
        createHeader();

        if (mEntries != null)
        {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                   ViewGroup.LayoutParams.MATCH_PARENT,
                   ViewGroup.LayoutParams.WRAP_CONTENT);

            // 7 dp top gap between buttons, converted to pixels for the current screen density.
            params.setMargins(0, PAHelper.dpToPx(7, getActivity()), 0, 0);

            // The buttons go into the outer layout, the same one resetContent clears and
            // createHeader fills, not the inner chooserLayout.
            final LinearLayout chooserLayout = (LinearLayout)mContentView.findViewById(R.id.chooserOuterLayout);

            if (chooserLayout != null)
            {
                Collections.sort(mEntries, new Comparator<AppConfigurationItem>() {
                    @Override
                    public int compare(AppConfigurationItem item1, AppConfigurationItem item2)
                    {
                        return (int)Math.signum((item1.getSortID()-item2.getSortID()));
                    }
                });


                for (final AppConfigurationItem itm: mEntries)
                {
                    // Disabled items get no button, though they stay in mEntries.
                    if (itm.getEnabled())
                    {
                        Button btn = ChooserSharedMethods.getChooserButton(itm, getActivity());

                        btn.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // itm is captured as final for the click handler; the listener is
                                // looked up at click time, so one set later still gets the click.
                                if (itm != null)
                                {
                                    if (mChooserFragmentListener != null)
                                    {
                                        mChooserFragmentListener.onChooserItemSelected(ChooserFragment.this, itm);
                                    }
                                }
                            }
                        });

                        chooserLayout.addView(btn, params);
                    }
                }
            }
        }
    }

    /**
     * Implemented by the hosting activity: selection reports a tapped item, and invalidation
     * reports an item that checkRefreshForEntries or checkRefreshForDatabaseChanged finds changed.
     */
    public interface ChooserFragmentListener
    {
        void onChooserItemSelected(Fragment fragment, AppConfigurationItem item);
        void onChooserFragmentInvalidate(Fragment fragment, AppConfigurationItem item);
    }
}
