/*
 * Defines the PCConfigItem SQLite table and keeps it in step with ConfigItem objects, using static
 * methods on the shared handle CompanyInfoApplication.companyInfoDatabase. onCreate and onUpgrade
 * both rebuild the table from scratch. Rows are matched by dataID rather than by the autoincrement
 * _id, so upsert and delete reach the same row for the same dataID. The write methods are static
 * synchronized, so the lookup and write inside one upsert never interleave with another call made
 * through this class.
 */
package de.almelor.project.android.CompanyInfo.ProductConfiguratorDatabase;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.almelor.lib.android.AlmeLor.Helper.PALogger;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;

public class ConfigItemDBHelper
{

    // table information
    public static final String kTABLE_ConfigItem = "PCConfigItem";
    public static final String kCOLUMN_ID = "_id";
    public static final String kCOLUMN_DataID = "dataID";
    public static final String kCOLUMN_BasicTable = "basicTable";
    public static final String kCOLUMN_ShowStepPrice = "showStepPrice";
    public static final String kCOLUMN_Timestamp = "timestamp";


    // Database creation SQL statement
    private static final String kDATABASE_CREATE = "CREATE TABLE "
            + kTABLE_ConfigItem
            + " ("
            + kCOLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, "
            + kCOLUMN_DataID + " INTEGER NOT NULL, "
            + kCOLUMN_BasicTable + " TEXT, "
            + kCOLUMN_ShowStepPrice + " INTEGER NOT NULL DEFAULT 0, "
            + kCOLUMN_Timestamp + " INTEGER "
            + ");";


    // Method is called during creation of the database
    public static void onCreate(SQLiteDatabase _database)
    {

        // Dropping first turns onCreate into a full reset, which onUpgrade relies on.
        _database.execSQL("DROP TABLE IF EXISTS " + kTABLE_ConfigItem);
        _database.execSQL(kDATABASE_CREATE);

    }

    // Method is called during an upgrade of the database,
    public static void onUpgrade(SQLiteDatabase _database, int _oldVersion, int _newVersion)
    {
        // The version numbers are only logged; no migration happens, and every stored row is lost.
        PALogger.LogMessage(Log.WARN,"ProductConfigurator.ConfigItem",
                "Upgrading database from version " + _oldVersion + " to "
                        + _newVersion + ", which will destroy all old data");

        onCreate(_database);

    }

    /**
     * Counts rows with the item's dataID, then updates all of them or inserts a new row with a
     * fresh _id. Example: the first call with dataID 7 inserts; a second call with dataID 7 and a
     * new timestamp updates that row.
     */
    public synchronized static void upsertConfigItem(ConfigItem _item)
    {
        ContentValues values = new ContentValues();
        // dataID is written on update too; it equals the where argument, so the matched rows keep
        // their key.
        values.put(kCOLUMN_DataID, _item.getDataID());
        values.put(kCOLUMN_BasicTable, _item.getBasicTable());
        values.put(kCOLUMN_ShowStepPrice, _item.getShowStepPrice());
        values.put(kCOLUMN_Timestamp, _item.getTimestamp());
        
        boolean isUpdate = false;
        SQLiteDatabase myDatabase=CompanyInfoApplication.companyInfoDatabase;
        String myColumns[] = { kCOLUMN_ID };
        String sWhereClause = kCOLUMN_DataID + " = ? ";
        String sWhereArgs[] = { Integer.toString(_item.getDataID()) };
        
        Cursor myCursor = myDatabase.query(kTABLE_ConfigItem, myColumns, sWhereClause, sWhereArgs, null, null, null);
        if (myCursor.getCount()>0) {
            isUpdate=true;
        }
        // Only the count is needed, so the cursor is closed before writing.
        myCursor.close();
        
        
        if (isUpdate==false)
        {
        	myDatabase.insert(kTABLE_ConfigItem, null, values);
        }
        else
        {
        	myDatabase.update(kTABLE_ConfigItem, values, sWhereClause, sWhereArgs);
        }
    }

    /**
     * Removes every row whose dataID matches; the item's other fields are ignored.
     */
    public synchronized static void deleteConfigItem(ConfigItem _item)
    {
        SQLiteDatabase myDatabase=CompanyInfoApplication.companyInfoDatabase;
        String sWhereClause = kCOLUMN_DataID + " = ? ";
        String sWhereArgs[] = { Integer.toString(_item.getDataID()) };
        myDatabase.delete(kTABLE_ConfigItem, sWhereClause, sWhereArgs);
    }
}
