package de.almelor.project.android.CompanyInfo.ProductConfiguratorDatabase;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.almelor.lib.android.AlmeLor.Helper.PALogger;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;

/**
 * Stores step-property mappings; the _id is generated, and the dataID, propertyID, stepID triple
 * is unique.
 */
public class MappingItemDBHelper {

    public static final String kTABLE_MappingItem = "MappingItem";
    public static final String kCOLUMN_ID = "_id";
    public static final String kCOLUMN_DataID = "dataID";
    public static final String kCOLUMN_PropertyID = "propertyID";
    public static final String kCOLUMN_StepID = "stepID";

    // Database creation sql statement
    private static final String kDATABASE_CREATE = "CREATE TABLE " + kTABLE_MappingItem + " ("
            + kCOLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
            + kCOLUMN_DataID + " INTEGER NOT NULL, "
            + kCOLUMN_PropertyID + " INTEGER NOT NULL, "
            + kCOLUMN_StepID + " INTEGER NOT NULL, "
            + "UNIQUE (" + kCOLUMN_DataID + ", " +  kCOLUMN_PropertyID + ", " + kCOLUMN_StepID + ") ON CONFLICT IGNORE, "
            + "FOREIGN KEY (" + kCOLUMN_PropertyID + ") REFERENCES PropertyItem(_id) ON DELETE CASCADE, "
            + "FOREIGN KEY (" + kCOLUMN_StepID + ") REFERENCES StepItem(_id) ON DELETE CASCADE "
            + ");";

    /**
     * drop and create the mapping item table
     * @param database
     */
    public static void onCreate(SQLiteDatabase database) {
        // Dropping first means onCreate on an existing database discards every stored mapping.
        database.execSQL("DROP TABLE IF EXISTS " + kTABLE_MappingItem);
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
        PALogger.LogMessage(Log.WARN, "ProductConfigurator.MappingItem",
                "Upgrading database from version " + oldVersion + " to " + newVersion
                        + ", which will destroy all old data");
        // Any upgrade rebuilds this table empty, regardless of the version numbers.
        MappingItemDBHelper.onCreate(database);
    }

    /**
     * This function inserts mapping item into database or replace if already exists
     * @param item
     */
    public synchronized static void upsertMappingItem(MappingItem item)
    {
        //translate item to content values
        ContentValues values = new ContentValues();
        // _id is left out so SQLite assigns it on insert and an update keeps the existing one.
        values.put(MappingItemDBHelper.kCOLUMN_PropertyID, item.getPropertyID());
        values.put(MappingItemDBHelper.kCOLUMN_StepID, item.getStepID());
        values.put(MappingItemDBHelper.kCOLUMN_DataID, item.getData_id());

        //search for already existing item with given combination
        boolean foundRow = false;
        String[] projection = {MappingItemDBHelper.kCOLUMN_ID}; //just load id
        // The lookup uses the full triple, so a found row already holds exactly these values and
        // the update rewrites them unchanged; changing a mapping means deleting the old triple and
        // upserting the new one.
        String selection = MappingItemDBHelper.kCOLUMN_DataID + " = ? AND " + MappingItemDBHelper.kCOLUMN_PropertyID + " = ? AND " + MappingItemDBHelper.kCOLUMN_StepID + " = ? "; //is dataid + propertyid + stepid combination already in database?
        // Argument order follows the placeholders: dataID, propertyID, stepID.
        String[] selectionArgs = {Integer.toString(item.getData_id()), Integer.toString(item.getPropertyID()), Integer.toString(item.getStepID())}; //set mapping combination to check for
        // synchronized on the class serializes this check and the following write only against
        // other calls into this helper.
        Cursor cursor = CompanyInfoApplication.companyInfoDatabase.query(
                MappingItemDBHelper.kTABLE_MappingItem,  // The table to query
                projection,             // The columns to return
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null               		// The sort order
        );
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
            CompanyInfoApplication.companyInfoDatabase.insert(MappingItemDBHelper.kTABLE_MappingItem, null, values);
        }else{
            //update
            CompanyInfoApplication.companyInfoDatabase.update(MappingItemDBHelper.kTABLE_MappingItem,
                    values,
                    selection,
                    selectionArgs
            );
        }
    }

    /**
     * delete a given mapping from database
     * @param item the item data to delete
     */
    public synchronized static void deleteMappingItem(MappingItem item)
    {
        //select the item by dataid + propertyid + stepid
        String selection = MappingItemDBHelper.kCOLUMN_DataID + " = ? AND " + MappingItemDBHelper.kCOLUMN_PropertyID + " = ? AND " + MappingItemDBHelper.kCOLUMN_StepID + " = ? ";
        // Only an exact triple match is removed; a missing one deletes nothing.
        String[] selectionArgs = {Integer.toString(item.getData_id()), Integer.toString(item.getPropertyID()), Integer.toString(item.getStepID())}; //set mapping combination to delete
        //delete entry
        CompanyInfoApplication.companyInfoDatabase.delete(
                MappingItemDBHelper.kTABLE_MappingItem,  // The table from which to delete
                selection,              // The columns for the WHERE clause
                selectionArgs          // The values for the WHERE clause
        );
    }
}
