/*
 * Carries one watch-list entry, filled through setters after the empty constructor; unlike the int
 * timestamps of the other items, its timestamp is a long.
 */
package de.almelor.project.android.CompanyInfo.ProductPortalDatabase;

/**
 * One row of the watch list: a product and the time it was added.
 */
public class ProductWatchListItem {
    private int ID;
    private long timestamp;
    private int productID;

    public ProductWatchListItem() {}

    public void setID(int ID) {
        this.ID = ID;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setProductID(int productID) {
        this.productID = productID;
    }
}
