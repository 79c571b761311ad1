package de.almelor.project.android.CompanyInfo.ProductConfiguratorDatabase;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.almelor.lib.android.AlmeLor.Helper.PALogger;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;

/**
 * Stores formula text keyed by _id together with dataID, so one _id may hold a different formula
 * per dataID.
 */
public class FormulaItemDBHelper {

    public static final String kTABLE_FormulaItem = "FormulaItem";
    public static final String kCOLUMN_ID = "_id";
    public static final String kCOLUMN_DataID = "dataID";
    public static final String kCOLUMN_Formula = "formula";

    // Database creation sql statement
    private static final String kDATABASE_CREATE = "CREATE TABLE " + kTABLE_FormulaItem + " ("
            + kCOLUMN_ID + " INTEGER NOT NULL, "
            + kCOLUMN_DataID + " INTEGER NOT NULL, "
            + kCOLUMN_Formula + " TEXT NOT NULL, "
            + "PRIMARY KEY ( " + kCOLUMN_ID + ", " + kCOLUMN_DataID + ") "
            + ");";

    /**
     * drop and create the formula item table
     * @param database
     */
    public static void onCreate(SQLiteDatabase database) {
        // Dropping first means onCreate on an existing database discards every stored formula.
        database.execSQL("DROP TABLE IF EXISTS " + kTABLE_FormulaItem);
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
        PALogger.LogMessage(Log.WARN, "ProductConfigurator.FormulaItem",
                "Upgrading database from version " + oldVersion + " to " + newVersion
                        + ", which will destroy all old data");
        // Any upgrade rebuilds this table empty, regardless of the version numbers.
        FormulaItemDBHelper.onCreate(database);
    }

    /**
     * This function inserts formula item into database or replace if already exists
     * @param item
     */
    public synchronized static void upsertFormulaItem(FormulaItem item)
    {
        //translate item to content values
        ContentValues values = new ContentValues();
        values.put(FormulaItemDBHelper.kCOLUMN_ID, item.getId());
        values.put(FormulaItemDBHelper.kCOLUMN_DataID, item.getDataID());
        // The formula column is NOT NULL, so a null formula keeps the row from being written.
        values.put(FormulaItemDBHelper.kCOLUMN_Formula, item.getFormula());

        //search for already existing item with given id
        boolean foundRow = false;
        String[] projection = {FormulaItemDBHelper.kCOLUMN_ID}; //just load id
        String selection = FormulaItemDBHelper.kCOLUMN_ID + " = ? AND " + FormulaItemDBHelper.kCOLUMN_DataID + " = ? "; //is id + dataid combination already in database?
        // Argument order follows the placeholders: id, then dataID.
        String[] selectionArgs = {Integer.toString(item.getId()), Integer.toString(item.getDataID())}; //set formula id to check for
        // synchronized on the class serializes this check and the following write only against
        // other calls into this helper.
        Cursor cursor = CompanyInfoApplication.companyInfoDatabase.query(
                FormulaItemDBHelper.kTABLE_FormulaItem,  // The table to query
                projection,             // The columns to return
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null               		// The sort order
        );
        // The pair is the primary key, so at most one row can match and the update touches only
        // that row.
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
            CompanyInfoApplication.companyInfoDatabase.insert(FormulaItemDBHelper.kTABLE_FormulaItem, null, values);
        }else{
            //update
            CompanyInfoApplication.companyInfoDatabase.update(FormulaItemDBHelper.kTABLE_FormulaItem,
                    values,
                    selection,
                    selectionArgs
            );
        }
    }

    /**
     * delete a given formula from database
     * @param item the item data to delete
     */
    public synchronized static void deleteFormulaItem(FormulaItem item)
    {
        //select the item by id + dataid
        String selection = FormulaItemDBHelper.kCOLUMN_ID + " = ? AND " + FormulaItemDBHelper.kCOLUMN_DataID + " = ? ";
        // A key with no stored row deletes nothing and raises no error.
        String[] selectionArgs = {Integer.toString(item.getId()), Integer.toString(item.getDataID())}; //set formula id to delete
        //delete entry
        CompanyInfoApplication.companyInfoDatabase.delete(
                FormulaItemDBHelper.kTABLE_FormulaItem,  // The table from which to delete
                selection,              // The columns for the WHERE clause
                selectionArgs          // The values for the WHERE clause
        );
    }
}
