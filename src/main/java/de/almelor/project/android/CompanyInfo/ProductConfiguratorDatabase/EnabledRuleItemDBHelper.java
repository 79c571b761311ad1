package de.almelor.project.android.CompanyInfo.ProductConfiguratorDatabase;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.almelor.lib.android.AlmeLor.Helper.PALogger;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;

/**
 * Stores enabled rule items
 */

public class EnabledRuleItemDBHelper {

    /**
     * Rows are keyed by _id together with dataID, so the same _id may appear once per dataID.
     */
    public static final String kTABLE_EnabledRuleItem = "EnabledRuleItem";
    public static final String kCOLUMN_ID = "_id";
    public static final String kCOLUMN_DataID = "dataID";
    public static final String kCOLUMN_ProductID = "productID";
    public static final String kCOLUMN_ValueID = "valueID";
    public static final String kCOLUMN_EnabledPropertyID = "enabledPropertyID";
    public static final String kCOLUMN_EnabledValueID = "enabledValueID";
    /**
     * newMax, newMin and enabledValueID are the only nullable value columns; upsert writes NULL
     * into them when the item's matching flag is set.
     */
    public static final String kCOLUMN_NewMax = "newMax";
    public static final String kCOLUMN_NewMin = "newMin";

    // Database creation sql statement
    private static final String kDATABASE_CREATE = "CREATE TABLE " + kTABLE_EnabledRuleItem + " ("
            + kCOLUMN_ID + " INTEGER NOT NULL, "
            + kCOLUMN_DataID + " INTEGER NOT NULL, "
            + kCOLUMN_ProductID + " INTEGER NOT NULL, "
            + kCOLUMN_ValueID + " INTEGER NOT NULL, "
            + kCOLUMN_EnabledPropertyID + " INTEGER NOT NULL, "
            + kCOLUMN_EnabledValueID + " INTEGER, "
            + kCOLUMN_NewMax + " INTEGER, "
            + kCOLUMN_NewMin + " INTEGER, "
            + "PRIMARY KEY ( " + kCOLUMN_ID + ", " + kCOLUMN_DataID + "), "
            + "UNIQUE (" + kCOLUMN_DataID + ", " +  kCOLUMN_ProductID + ", " + kCOLUMN_ValueID + ", " + kCOLUMN_EnabledPropertyID + ", " + kCOLUMN_EnabledValueID + ") ON CONFLICT IGNORE, "
            + "FOREIGN KEY (" + kCOLUMN_ProductID + ") REFERENCES " + ProductConfigItemDBHelper.kTABLE_ProductConfigItem + "(" + ProductConfigItemDBHelper.kCOLUMN_ID + ") ON DELETE CASCADE, "
            + "FOREIGN KEY (" + kCOLUMN_ValueID + ") REFERENCES ValueItem(_id) ON DELETE CASCADE, "
            + "FOREIGN KEY (" + kCOLUMN_EnabledPropertyID + ") REFERENCES PropertyItem(_id) ON DELETE SET NULL, "
            + "FOREIGN KEY (" + kCOLUMN_EnabledValueID + ") REFERENCES ValueItem(_id) ON DELETE SET NULL "
            + ");";

    /**
     * drop and create the enabled rule item table
     * @param database
     */
    public static void onCreate(SQLiteDatabase database) {
        // Dropping first means calling onCreate on an existing database wipes every stored enabled
        // rule item.
        database.execSQL("DROP TABLE IF EXISTS " + kTABLE_EnabledRuleItem);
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
        PALogger.LogMessage(Log.WARN, "ProductConfigurator.EnabledRuleItem",
                "Upgrading database from version " + oldVersion + " to " + newVersion
                        + ", which will destroy all old data");
        // Every upgrade, whatever the versions, rebuilds the table empty; rows must be written
        // again afterwards.
        EnabledRuleItemDBHelper.onCreate(database);
    }

    /**
     * This function inserts enabled rule item into database or replace if already exists
     * @param item
     */
    public synchronized static void upsertEnabledRuleItem(EnabledRuleItem item)
    {
        //translate item to content values
        ContentValues values = new ContentValues();
        values.put(EnabledRuleItemDBHelper.kCOLUMN_ID, item.getId());
        values.put(EnabledRuleItemDBHelper.kCOLUMN_DataID, item.getDataID());
        values.put(EnabledRuleItemDBHelper.kCOLUMN_ProductID, item.getProductID());
        values.put(EnabledRuleItemDBHelper.kCOLUMN_ValueID, item.getValueID());
        values.put(EnabledRuleItemDBHelper.kCOLUMN_EnabledPropertyID, item.getEnabledPropertyID());
        // A set flag stores NULL in the column; otherwise the getter's value is written, so
        // clearing a stored value needs the flag, not the getter.
        if(item.isChangeEnabledValueToNull())
            values.putNull(EnabledRuleItemDBHelper.kCOLUMN_EnabledValueID);
        else
            values.put(EnabledRuleItemDBHelper.kCOLUMN_EnabledValueID, item.getEnabledValueID());
        if(item.isChangeNewMaxToNull())
            values.putNull(EnabledRuleItemDBHelper.kCOLUMN_NewMax);
        else
            values.put(EnabledRuleItemDBHelper.kCOLUMN_NewMax, item.getMaxValue());
        if(item.isChangeNewMinToNull())
            values.putNull(EnabledRuleItemDBHelper.kCOLUMN_NewMin);
        else
            values.put(EnabledRuleItemDBHelper.kCOLUMN_NewMin, item.getMinValue());

        //search for already existing item with given id
        boolean foundRow = false;
        // Only the row count is read, so one column is enough.
        String[] projection = {EnabledRuleItemDBHelper.kCOLUMN_ID}; //just load id
        String selection = EnabledRuleItemDBHelper.kCOLUMN_ID + " = ? AND " + EnabledRuleItemDBHelper.kCOLUMN_DataID + " = ? "; //is id + dataid combination already in database?
        // Example: id 7 with dataID 2 matches only that pair, not id 7 under dataID 1. Argument
        // order follows the placeholders: id, then dataID.
        String[] selectionArgs = {Integer.toString(item.getId()), Integer.toString(item.getDataID())}; //set ruleitem id to check for
        // synchronized on the class keeps this check-then-write from interleaving with other calls
        // into this helper, not with other writers to the same database.
        Cursor cursor = CompanyInfoApplication.companyInfoDatabase.query(
                EnabledRuleItemDBHelper.kTABLE_EnabledRuleItem,  // The table to query
                projection,             // The columns to return
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null               		// The sort order
        );
        // If no row matches but another _id already holds the same dataID, productID, valueID,
        // enabledPropertyID and enabledValueID, the insert is silently ignored by the UNIQUE
        // clause; SQLite treats NULLs as distinct there, so a NULL enabledValueID never collides.
        if(cursor.getCount() > 0)
        {
            foundRow = true;
        }
        // Closed before the write so the cursor is released on both branches.
        cursor.close();

        //depending on search result do insert or update
        if(!foundRow)
        {
            //insert
            CompanyInfoApplication.companyInfoDatabase.insert(EnabledRuleItemDBHelper.kTABLE_EnabledRuleItem, null, values);
        }else{
            //update
            CompanyInfoApplication.companyInfoDatabase.update(EnabledRuleItemDBHelper.kTABLE_EnabledRuleItem,
                    values,
                    selection,
                    selectionArgs
            );
        }
    }

    /**
     * delete a given enabled rule from database
     * @param item the item data to delete
     */
    public synchronized static void deleteStepItem(EnabledRuleItem item)
    {
        //select the item by id + dataid
        String selection = EnabledRuleItemDBHelper.kCOLUMN_ID + " = ? AND " + EnabledRuleItemDBHelper.kCOLUMN_DataID + " = ? ";
        // A key with no stored row deletes nothing and raises no error.
        String[] selectionArgs = {Integer.toString(item.getId()), Integer.toString(item.getDataID())}; //set ruleitem id to delete
        //delete entry
        CompanyInfoApplication.companyInfoDatabase.delete(
                EnabledRuleItemDBHelper.kTABLE_EnabledRuleItem,  // The table from which to delete
                selection,              // The columns for the WHERE clause
                selectionArgs          // The values for the WHERE clause
        );
    }
}
