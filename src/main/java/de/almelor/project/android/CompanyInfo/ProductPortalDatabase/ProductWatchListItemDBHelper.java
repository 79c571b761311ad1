/*
 * Keeps a watch list of product ids, each with the time it was added, in ProductWatchListItem on
 * the shared companyInfoDatabase. delinsProductWatchListItem toggles a product in or out of the
 * list. isInProductWatchItemList checks whether a product is listed. getProductWatchListItem reads
 * a single row back into a ProductWatchListItem. As in the other helpers, onUpgrade rebuilds the
 * table through onCreate, which empties the list.
 */
package de.almelor.project.android.CompanyInfo.ProductPortalDatabase;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.almelor.lib.android.AlmeLor.Helper.PALogger;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;

public class ProductWatchListItemDBHelper {
    public static final String kTABLE_ProductWatchListItem = "ProductWatchListItem";
    public static final String kCOLUMN_ID = "_id";
    public static final String kCOLUMN_AddTimestamp = "addTimestamp";
    public static final String kCOLUMN_ProductID = "productID";

    /**
     * productID is not declared unique. Only the toggle logic in delinsProductWatchListItem keeps
     * a product from appearing twice.
     */
    public static final String kDATABASE_CREATE = "CREATE TABLE " + kTABLE_ProductWatchListItem +
                                                "(" + kCOLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE" +
                                                ", " + kCOLUMN_AddTimestamp + " INTEGER" +
                                                ", " + kCOLUMN_ProductID + " INTEGER" +
                                                ", FOREIGN KEY (" + kCOLUMN_ProductID + ") REFERENCES ProductItem(_id)" +
                                                " );";


    /**
     * The drop comes before the create so that a rebuild on an existing database does not fail.
     */
    public static void onCreate(final SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS "+kTABLE_ProductWatchListItem);
        db.execSQL(kDATABASE_CREATE);
    }

    public static void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
        PALogger.LogMessage(Log.WARN, kTABLE_ProductWatchListItem, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        onCreate(db);
    }

    /**
     * This toggles the product. If no row has this product, it inserts one stamped with the
     * current time in milliseconds; otherwise it deletes all rows for the product. Example:
     * calling it twice with 7 first adds product 7, then removes it. The timestamp is prepared
     * even when the delete path is taken. The method is synchronized, but the two reading methods
     * here are not.
     */
    public static synchronized void delinsProductWatchListItem(final int productID) {
        ContentValues args = new ContentValues();
        args.put(kCOLUMN_AddTimestamp, System.currentTimeMillis());
        args.put(kCOLUMN_ProductID, productID);

        boolean productExist = true;
        String where = kCOLUMN_ProductID + " = ? ";
        String[] whereArgs = new String[]{Integer.toString(productID)};
        String[] colums = new String[]{kCOLUMN_ProductID};
        // Only the row count is used, so a single column is enough.
        Cursor cursor = CompanyInfoApplication.companyInfoDatabase.query(kTABLE_ProductWatchListItem, colums, where, whereArgs, null, null, null);
        if (cursor.getCount() == 0) {
            productExist = false;
        }
        cursor.close();

        if (!productExist) {
            CompanyInfoApplication.companyInfoDatabase.insert(kTABLE_ProductWatchListItem, null, args);
        }
        else {
            CompanyInfoApplication.companyInfoDatabase.delete(kTABLE_ProductWatchListItem, where, whereArgs);
        }
    }

    /**
     * Returns true when at least one row holds the product; this is the same check that the toggle
     * uses.
     */
    public static boolean isInProductWatchItemList(final int productID) {
        boolean productExist = true;
        String where = kCOLUMN_ProductID + " = ? ";
        String[] whereArgs = new String[]{Integer.toString(productID)};
        String[] colums = new String[]{kCOLUMN_ProductID};
        Cursor cursor = CompanyInfoApplication.companyInfoDatabase.query(kTABLE_ProductWatchListItem, colums, where, whereArgs, null, null, null);
        if (cursor.getCount() == 0) {
            productExist = false;
        }
        cursor.close();
        return productExist;
    }

    /**
     * There is no filter or ordering, so this returns whichever row SQLite yields first, or null
     * when the list is empty.
     */
    public static ProductWatchListItem getProductWatchListItem() {
        String[] tableColumns = new String[]{kCOLUMN_ID,kCOLUMN_AddTimestamp, kCOLUMN_ProductID};
        Cursor cursor = CompanyInfoApplication.companyInfoDatabase.query(kTABLE_ProductWatchListItem, tableColumns, null, null, null, null, null);
        cursor.moveToFirst();
        ProductWatchListItem item = null;
        // An empty cursor reports isAfterLast, so no item is built in that case.
        if (!cursor.isAfterLast()) {
            item = new ProductWatchListItem();
            // The indices follow tableColumns: 0 is the id, 1 is the timestamp read as a long, and
            // 2 is the product id.
            item.setID(cursor.getInt(0));
            item.setTimestamp(cursor.getLong(1));
            item.setProductID(cursor.getInt(2));
        }
        cursor.close();

        return item;
    }
}
