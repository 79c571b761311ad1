package de.almelor.project.android.CompanyInfo.Chooser;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.almelor.lib.android.AlmeLor.BaseListView.PABaseListView;
import de.almelor.project.android.CompanyInfo.BaseDialogFragment;
import de.almelor.project.android.CompanyInfo.Configuration.AppConfigurationItem;
import de.almelor.project.android.CompanyInfo.Helper.LayoutHelper;
import de.almelor.project.android.CompanyInfo.MasterDetails.MasterDetailItem;
import de.almelor.project.android.CompanyInfo.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Lists the entries of one configuration item and forwards taps and refresh requests to the
 * hosting activity.
 */
public class ChooserListFragment extends BaseDialogFragment {
    //-- Initializers
    public static final String kAppConfigurationID = "AppConfigurationID";
    public static final String kEntries = "Entries";
    public static final String kXLarge = "XLarge";
    public static final String kTabletType = "TabletType";

    public interface ChooserListFragmentListener {
        void onChooserListItemSelected(AppConfigurationItem itm);
        void onChooserListFragmentInvalidate(AppConfigurationItem itm);
    }

    private List<AppConfigurationItem> mEntries;
    public List<AppConfigurationItem> getEntries() {return mEntries;}
    public void setEntries(List<AppConfigurationItem> entries) {
        // This compares references only. Passing the same list instance again, even after changing
        // it, does not refresh the view.
        if(mEntries != entries) {
            mEntries = entries;
            refreshContent();
        }
    }

    protected ChooserListViewAdapter mAdapter;
    protected PABaseListView mList;
    protected List<MasterDetailItem> mMasterDetailItems;
    protected boolean mURLChanged;
    private ChooserFragment.ChooserFragmentListener mChooserFragmentListener;
    protected boolean mInitialProcessDone;							//!< True if initial load is done (used on tablets only to identify if first open)
    private boolean mIsXLarge;
    private int mTabletType;
    private ViewGroup mContentView;														//!< The content view

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Load the XLarge Flag from the Bundle
        Bundle b = getArguments();
        if (b != null) {
            mIsXLarge = b.getBoolean(ChooserListFragment.kXLarge);
            mTabletType = b.getInt(ChooserListFragment.kTabletType);
        }
        mAdapter = null;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout
        mContentView = (ViewGroup)inflater.inflate(R.layout.activity_chooserlist, container, false);
        LayoutHelper.setBackgroundPattern(getActivity(), mContentView);
        // Get the List
        mList = (PABaseListView)mContentView.findViewById(R.id.chooserlist_listView);
        mAdapter = null;
        if (mList != null) {
            mList.setEnablePullToRefresh(false);
            ListView lst = mList.getListView();
            if (lst != null) {
                // Create and assign the onItemClickListener for the list
                lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The item comes from the adapter, so it always matches the current
                        // mEntries.
                        AppConfigurationItem itm = (AppConfigurationItem)parent.getAdapter().getItem(position);
                        if (itm != null) {
                            if (mChooserFragmentListener != null) {
                                mChooserFragmentListener.onChooserItemSelected(ChooserListFragment.this, itm);
                            }
                        }
                    }
                });
            }
        }

        // Get config record if already set
        Bundle b = getArguments();
        if (b != null) {
            // the entries are loaded here rather than in onCreate, as refreshContent uses mList,
            // which is assigned above; they pass the same rule as a refresh
            mEntries = new ArrayList<AppConfigurationItem>();
            checkRefreshForEntries(b.<AppConfigurationItem>getParcelableArrayList(ChooserListFragment.kEntries));
        }
        return mContentView;
    }

    @Override
    public void setListener() {
        // The listener is set only when the activity implements the interface; otherwise taps and
        // invalidations are dropped.
        if (getActivity() instanceof ChooserFragment.ChooserFragmentListener) {
            mChooserFragmentListener = (ChooserFragment.ChooserFragmentListener) getActivity();
        }
        super.setListener();
    }

    /**
     * Passes through config items and invalidates the fragment of each of them
     * @param entries New entries to be passed in
     */
    public void checkRefreshForDatabaseChanged(List<AppConfigurationItem> entries)
    {
        // Every entry is invalidated, regardless of its timestamp.
        for (AppConfigurationItem newItem : entries) {
            if (mChooserFragmentListener != null)
                mChooserFragmentListener.onChooserFragmentInvalidate(this, newItem);
        }
    }

    /**
     * Merges a new entry list into the current one by item id and does nothing if either list is
     * null. For example, current {1 at ts 5, 2 at ts 5} and new {1 at ts 7, 3 at ts 1} give: item
     * 1 invalidated and replaced, item 2 removed, item 3 added.
     */
    public void checkRefreshForEntries(List<AppConfigurationItem> entries)
    {
        List<AppConfigurationItem> removeEntries = new ArrayList<AppConfigurationItem>();

        if (mEntries != null && entries != null) {
            AppConfigurationItem oldItem, newItem;
            List<AppConfigurationItem> addEntries = new ArrayList<AppConfigurationItem>();
            for(AppConfigurationItem itm : entries) {
                // First fill a new list with all passed in items.
                // Then parse through the current list and remove all items from that list which already exist
                addEntries.add(itm);
            }
            for (Iterator<AppConfigurationItem> itOld = mEntries.iterator(); itOld.hasNext();) {
                // Iterate through the current list and find the right item of the new one list
                boolean itemFound = false;
                oldItem = itOld.next();
                for (Iterator<AppConfigurationItem> itNew = entries.iterator(); itNew.hasNext();) {
                    newItem = itNew.next();
                    if(newItem.getItemID() == oldItem.getItemID()) {
                        itemFound = true;
                        // An equal or older timestamp keeps the current instance and drops the
                        // incoming one from the additions.
                        if (newItem.getTimestamp() > oldItem.getTimestamp()) {
                            // A newer but disabled item still removes the old version and is not
                            // added, so it disappears from the list.
                            if (newItem.getEnabled()) {
                                // We have found a newer version of the item in our config list. This means we have to update...
                                if (mChooserFragmentListener != null)
                                    mChooserFragmentListener.onChooserFragmentInvalidate(this, newItem);
                            } else {
                                // A disabled item is not added
                                addEntries.remove(newItem);
                            }
                            // The old version of the item is removed from the list
                            removeEntries.add(oldItem);
                        } else  {
                            // Here we can remove the new item because we already have the newest version of the item
                            addEntries.remove(newItem);
                        }
                        break;// Break parsing through newItems because we have found what we searched for
                    }
                }
                // If the old item is not in the new list, it will be removed from our local list
                if (!itemFound) {
                    removeEntries.add(oldItem);
                }
            }
            // Add the leftout items from new list into the old list
            if (addEntries != null && addEntries.size() > 0 || removeEntries.size() > 0) {
                List<AppConfigurationItem> arr = new ArrayList<AppConfigurationItem>();
                for(AppConfigurationItem itm : mEntries) {
                    arr.add(itm);
                }
                // Remove the entries marked for removal now
                if (removeEntries.size() > 0) {
                    for(AppConfigurationItem itm : removeEntries) {
                        // Removals run before additions, so a replaced item ends up as its new
                        // instance, appended at the end until the sort below.
                        arr.remove(itm);
                    }
                }
                // Now add the entries marked for adding
                if (addEntries != null && addEntries.size() > 0)
                    for(AppConfigurationItem itm : addEntries) {
                        arr.add(itm);
                    }
                if (arr != null && arr.size() > 0) {
                    // Parse through again one final time to remove entries that are not enabled
                    for(int i = arr.size() -1; i >= 0; i--) {
                        AppConfigurationItem itm = arr.get(i);
                        if (itm != null && !itm.getEnabled()) {
                            arr.remove(itm);
                        }
                    }
                    Collections.sort(arr, new Comparator<AppConfigurationItem>() {
                        @Override
                        public int compare(AppConfigurationItem first, AppConfigurationItem second) {
                            // Ascending by sort id; the sign of the difference maps to -1, 0 or 1.
                            return (int) Math.signum(first.getSortID() - second.getSortID());
                        }
                    });
                    // arr is always a new list instance, so the identity check in setEntries
                    // passes and the list refreshes.
                    setEntries(arr);
                }
            }
        }
    }

    private void refreshContent()
    {
        // Refresh the List
        if (mAdapter == null) {
            // The adapter reads through getEntries on every call, so later entry changes only need
            // notifyDataSetChanged.
            mAdapter = new ChooserListViewAdapter(getActivity(), R.layout.row_chooserlist, getEntries());
            mList.getListView().setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        // Runs at most once per fragment instance, and only on split-view tablets (tablet type 1),
        // to fill the empty details pane.
        if (!mInitialProcessDone && mIsXLarge && mTabletType == 1 && mAdapter.getCount() > 0) {
            // If initial open on a split view tablet, automatically select first item
            mInitialProcessDone = true;
            AppConfigurationItem itm = (AppConfigurationItem)mAdapter.getItem(0);
            if(itm !=null) {
                if (mChooserFragmentListener != null) {
                    mChooserFragmentListener.onChooserItemSelected(this, itm);
                }
            }
        }
    }

    class ChooserListViewAdapter extends ArrayAdapter<AppConfigurationItem> {
        private final Context context;
        private final int rowResource;

        public ChooserListViewAdapter(Context context, int resource, List<AppConfigurationItem> itemList) {
            super(context, resource, itemList);
            this.context = context;
            rowResource = resource;
        }

        @Override
        public int getCount() {
            // Overridden so that a null entry list counts as zero rows and the adapter always
            // reflects the current mEntries.
            return getEntries() == null ? 0 : getEntries().size();
        }

        @Override
        public AppConfigurationItem getItem(int position) {
            return getEntries() == null ? null : getEntries().get(position);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View chooserListRow = null;
            //-- Select the right row to draw
            if (getEntries() != null && getEntries().size() > position) {
                ChooserListItemHolder chooserListHolder = null;
                AppConfigurationItem item = getEntries().get(position);
                chooserListRow = convertView;
                if (chooserListRow == null) {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    chooserListRow = inflater.inflate(rowResource, null);
                    LayoutHelper.setStateSelectorListDrawable(chooserListRow);
                    // Here we assign the holder to the row so we can access the views
                    // in this method from now on by chooserListHolder.getImage... etc
                    chooserListHolder = new ChooserListItemHolder(chooserListRow);
                    // The holder is kept in the row tag so that recycled rows skip the view
                    // lookups.
                    chooserListRow.setTag(chooserListHolder);
                } else { // Otherwise just link to the holder
                    chooserListHolder = (ChooserListItemHolder) chooserListRow.getTag();
                }
                // Now populate the data in the form
                chooserListHolder.populateFrom(item, getActivity());
            }
            return chooserListRow;
        }
    }

    static class ChooserListItemHolder {
        private View row;
        private ImageView chooserListImage;
        private TextView chooserListTitle;

        /**
         * Views are looked up on first access and then cached per row.
         */
        private ImageView getChooserListImage() {
            if (chooserListImage == null) {
                chooserListImage = (ImageView)row.findViewById(R.id.chooserlist_image);
            }
            return chooserListImage;
        }

        private TextView getChooserListTitle() {
            if ( chooserListTitle == null) {
                chooserListTitle = (TextView)row.findViewById(R.id.chooserlist_title);
            }
            return chooserListTitle;
        }

        public ChooserListItemHolder(View row) {
            this.row = row;
        }

        public void populateFrom(AppConfigurationItem item, Context context)
        {
            // Image
            ImageView imgView = getChooserListImage();
            if(imgView != null) {
                // Try to generate the Image ID from the image name
                int imgResID = context.getResources().getIdentifier(String.format("ic_list_%s", item.getImageName()), "drawable", context.getPackageName());
                if (imgResID > 0) {
                    imgView.setImageDrawable(context.getResources().getDrawable(imgResID));
                } else {
                    imgView.setImageDrawable(null);
                }
            }
            TextView txtTitle = getChooserListTitle();
            if(txtTitle != null) {
                txtTitle.setText(item.getTitle(context));
            }
        }
    }
}
