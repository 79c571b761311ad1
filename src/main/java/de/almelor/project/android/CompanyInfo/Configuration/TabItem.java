package de.almelor.project.android.CompanyInfo.Configuration;

import android.widget.TabHost;

/**
 * TabItem
 *
 * The TabItem contains all necessary information to add a tab to the
 * application UI.
 */
public class TabItem {
    
    private TabHost.TabSpec mSpec       = null;
    /**
     * A new item has no spec and sort order 0 until set.
     */
    private int     mSortID             = 0;

    /**
     * Get the tab spec
     * 
     * @return TabSpec
     */
    public TabHost.TabSpec getSpec() {
        return mSpec;
    }

    /**
     * Set the tab spec
     * 
     * @param spec
     *  TabSpec
     */
    public void setSpec(TabHost.TabSpec spec) {
        // The comparison is by reference, so an equal but distinct TabSpec still replaces the old
        // one.
        if(mSpec != spec) {
            this.mSpec = spec;
        }
    }

    /**
     * Get the sort order
     * 
     * @return int
     */
    public int getSortID() {
        return mSortID;
    }

    /**
     * Set the sort order
     * 
     * @param sortID
     *  int
     */
    public void setSortID(int sortID) {
        if(mSortID != sortID) {
            this.mSortID = sortID;
        }
    }

}
