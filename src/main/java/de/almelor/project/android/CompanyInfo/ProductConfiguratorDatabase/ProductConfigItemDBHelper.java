package de.almelor.project.android.CompanyInfo.ProductConfiguratorDatabase;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.almelor.lib.android.AlmeLor.Helper.PALogger;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;

/**
 * Handles the product configuration items
 */

public class ProductConfigItemDBHelper {

    /**
     * Rows are keyed by _id together with dataID, so the same _id may hold a different item per
     * dataID.
     */
    public static final String kTABLE_ProductConfigItem = "ProductConfigItem";
    public static final String kCOLUMN_ID = "_id";
    public static final String kCOLUMN_DataID = "dataID";
    public static final String kCOLUMN_Name = "name";
    public static final String kCOLUMN_ParentID = "parentID";
    public static final String kCOLUMN_Image = "image";
    public static final String kCOLUMN_Info1 = "info1";
    public static final String kCOLUMN_Info2 = "info2";

    /**
     * Projection listing every column in table order; a new column must be added here as well as
     * to the create statement.
     */
    public static final String[] kAllColumns = { //all columns of this table
            kCOLUMN_ID,
            kCOLUMN_DataID,
            kCOLUMN_Name,
            kCOLUMN_ParentID,
            kCOLUMN_Image,
            kCOLUMN_Info1,
            kCOLUMN_Info2
    };

    // Database creation sql statement
    private static final String kDATABASE_CREATE = "CREATE TABLE " + kTABLE_ProductConfigItem + " ("
            + kCOLUMN_ID + " INTEGER NOT NULL, "
            + kCOLUMN_DataID + " INTEGER NOT NULL, "
            + kCOLUMN_Name + " TEXT NOT NULL, "
            + kCOLUMN_ParentID + " INTEGER, "
            + kCOLUMN_Image + " TEXT, "
            + kCOLUMN_Info1 + " TEXT, "
            + kCOLUMN_Info2 + " TEXT, "
            + "PRIMARY KEY ( " + kCOLUMN_ID + ", " + kCOLUMN_DataID + ") "
            + ");";


    /**
     * drop and create the product config item table
     * @param database
     */
    public static void onCreate(SQLiteDatabase database) {
        // Dropping first means onCreate on an existing database discards every stored product
        // config item.
        database.execSQL("DROP TABLE IF EXISTS " + kTABLE_ProductConfigItem);
        database.execSQL(kDATABASE_CREATE);
    }

    /**
     * Method is called during an upgrade of the database, e.g. if you increase
     * the database version
     * @param database
     * @param oldVersion
     * @param newVersion
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
                                 int newVersion) {
        PALogger.LogMessage(Log.WARN, "ProductConfigurator.ProductConfigItem",
                "Upgrading database from version " + oldVersion + " to " + newVersion
                        + ", which will destroy all old data");
        // Any upgrade rebuilds this table empty, regardless of the version numbers.
        ProductConfigItemDBHelper.onCreate(database);
    }

    /**
     * This function inserts product config item into database or replace if already exists
     * @param item
     */
    public synchronized static void upsertProductItem(ProductConfigItem item)
    {
        //translate item to content values
        ContentValues values = new ContentValues();
        values.put(kCOLUMN_ID, item.getId());
        // name is NOT NULL, so a null name keeps the row from being written.
        values.put(kCOLUMN_Name, item.getName());
        values.put(kCOLUMN_ParentID, item.getParentID());
        values.put(kCOLUMN_Image, item.getImage());
        values.put(kCOLUMN_DataID, item.getDataID());
        values.put(kCOLUMN_Info1, item.getInfo1());
        values.put(kCOLUMN_Info2, item.getInfo2());

        //search for already existing item with given id
        boolean foundRow = false;
        String[] projection = {kCOLUMN_ID}; //just load id
        String selection = kCOLUMN_DataID + " = ? AND " + kCOLUMN_ID + " = ?"; //is dataid + itemid combination already in database?
        // Here dataID comes first; the arguments must keep the same order as the placeholders.
        String[] selectionArgs = {Integer.toString(item.getDataID()), Integer.toString(item.getId())}; //set product id to check for
        // synchronized on the class serializes this check and the following write only against
        // other calls into this helper.
        Cursor cursor = CompanyInfoApplication.companyInfoDatabase.query(
                kTABLE_ProductConfigItem,  // The table to query
                projection,             // The columns to return
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null               		// The sort order
        );
        // The pair is the primary key, so at most one row can match.
        if(cursor.getCount() > 0)
        {
            foundRow = true;
        }
        // Closed before writing so the cursor is released on both branches.
        cursor.close();

        //depending on search result do insert or update
        if(!foundRow)
        {
            //insert
            CompanyInfoApplication.companyInfoDatabase.insert(kTABLE_ProductConfigItem, null, values);
        }else{
            //update
            CompanyInfoApplication.companyInfoDatabase.update(kTABLE_ProductConfigItem,
                    values,
                    selection,
                    selectionArgs
            );
        }
    }

    /**
     * delete a given product config item from database
     * @param item the item data to delete
     */
    public synchronized static void deleteProductItem(ProductConfigItem item)
    {
        //select the item by dataid + itemid
        String selection = kCOLUMN_DataID + " = ? AND " + kCOLUMN_ID + " = ?"; //is dataid + itemid
        // Same dataID-then-id order as the selection; a key with no stored row deletes nothing.
        String[] selectionArgs = {Integer.toString(item.getDataID()), Integer.toString(item.getId())}; //set product id to delete
        //delete entry
        CompanyInfoApplication.companyInfoDatabase.delete(
                kTABLE_ProductConfigItem,  // The table from which to delete
                selection,              // The columns for the WHERE clause
                selectionArgs          // The values for the WHERE clause
        );
    }

}
