package de.almelor.project.android.CompanyInfo.ProductPortalDatabase;

/**
 * One row of the watch list: a product and the time it was added.
 */
public class ProductWatchListItem {
    private int ID;
    private int timestamp;
    private int productID;

    public ProductWatchListItem() {}

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public int getProductID() {
        return productID;
    }

    public void setProductID(int productID) {
        this.productID = productID;
    }
}
