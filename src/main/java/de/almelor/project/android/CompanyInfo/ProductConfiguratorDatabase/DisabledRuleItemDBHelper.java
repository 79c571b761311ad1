/*
 * Defines the DisabledRuleItem SQLite table and writes DisabledRuleItem objects into it, using
 * static methods on the shared handle CompanyInfoApplication.companyInfoDatabase. Each row is
 * keyed by the pair (_id, dataID), and both upsert and delete match on that pair. A unique
 * constraint with ON CONFLICT IGNORE covers dataID, productID, valueID, disabledPropertyID and
 * disabledValueID, so a write that would duplicate another row's combination is skipped without an
 * error. onCreate and onUpgrade recreate the table and discard its rows.
 */
package de.almelor.project.android.CompanyInfo.ProductConfiguratorDatabase;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.almelor.lib.android.AlmeLor.Helper.PALogger;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;

public class DisabledRuleItemDBHelper
{

    // table information
    public static final String kTABLE_DisabledRuleItem = "DisabledRuleItem";
    public static final String kCOLUMN_ID = "_id";
    public static final String kCOLUMN_DataID = "dataID";
    public static final String kCOLUMN_ProductID = "productID";
    public static final String kCOLUMN_ValueID = "valueID";
    public static final String kCOLUMN_DisabledPropertyID = "disabledPropertyID";
    public static final String kCOLUMN_DisabledValueID = "disabledValueID";
    public static final String kCOLUMN_NewMax = "newMax";
    public static final String kCOLUMN_NewMin = "newMin";

    // Database creation SQL statement
    private static final String kDATABASE_CREATE = "CREATE TABLE "
            + kTABLE_DisabledRuleItem
            + " ("
            + kCOLUMN_ID + " INTEGER NOT NULL, "
            + kCOLUMN_DataID + " INTEGER NOT NULL, "
            + kCOLUMN_ProductID + " INTEGER NOT NULL, "
            + kCOLUMN_ValueID + " INTEGER NOT NULL, "
            + kCOLUMN_DisabledPropertyID + " INTEGER NOT NULL, "
            + kCOLUMN_DisabledValueID + " INTEGER, "
            + kCOLUMN_NewMax + " TEXT, "
            + kCOLUMN_NewMin + " TEXT, "
            + "PRIMARY KEY ( " + kCOLUMN_ID + ", " + kCOLUMN_DataID + "), "
            + "UNIQUE (" + kCOLUMN_DataID + ", " + kCOLUMN_ProductID + ", " + kCOLUMN_ValueID + ", " + kCOLUMN_DisabledPropertyID + ", " + kCOLUMN_DisabledValueID + ") ON CONFLICT IGNORE, "
            + "FOREIGN KEY (" + kCOLUMN_ProductID + ") REFERENCES ProductConfigItem(_id) ON DELETE CASCADE, "
            + "FOREIGN KEY (" + kCOLUMN_ValueID + ") REFERENCES ValueItem(_id) ON DELETE CASCADE, "
            + "FOREIGN KEY (" + kCOLUMN_DisabledPropertyID + ") REFERENCES PropertyItem(_id) ON DELETE SET NULL, "
            + "FOREIGN KEY (" + kCOLUMN_DisabledValueID + ") REFERENCES ValueItem(_id) ON DELETE SET NULL "
            + ");";


    // Method is called during creation of the database
    public static void onCreate(SQLiteDatabase _database)
    {

        // Drop then create gives the same full reset that onUpgrade uses.
        _database.execSQL("DROP TABLE IF EXISTS " + kTABLE_DisabledRuleItem);
        _database.execSQL(kDATABASE_CREATE);

    }

    // Method is called during an upgrade of the database,
    public static void onUpgrade(SQLiteDatabase _database, int _oldVersion, int _newVersion)
    {
        // The version numbers are only logged; existing rules are not migrated.
        PALogger.LogMessage(Log.WARN,"ProductConfigurator.DisabledRuleItem",
                "Upgrading database from version " + _oldVersion + " to "
                        + _newVersion + ", which will destroy all old data");

        onCreate(_database);
    }

    /**
     * _id is not autoincrement here, so the caller's id goes into the row and, together with
     * dataID, decides between insert and update.
     */
    public synchronized static void upsertDisabledRuleItem(DisabledRuleItem _item)
    {
        ContentValues values = new ContentValues();
        values.put(kCOLUMN_ID, _item.getId());
        values.put(kCOLUMN_DataID, _item.getDataID());
        values.put(kCOLUMN_ProductID, _item.getProductID());
        values.put(kCOLUMN_ValueID, _item.getValueID());
        values.put(kCOLUMN_DisabledPropertyID, _item.getDisabledPropertyID());
        // An int field cannot hold null, so the flag chooses SQL NULL over the getter. Example:
        // with the flag true and disabledValueID 12, NULL is stored.
        if (_item.isChangeDisabledValueToNull()) {
            values.putNull(kCOLUMN_DisabledValueID);
        } else {
            values.put(kCOLUMN_DisabledValueID, _item.getDisabledValueID());
        }
        // The max and min columns use the same pattern with the null flags inherited from
        // RuleItem. The doubles go into TEXT-affinity columns, so SQLite keeps them as text.
        if (_item.isChangeNewMaxToNull()) {
            values.putNull(kCOLUMN_NewMax);
        } else {
            values.put(kCOLUMN_NewMax, _item.getMaxValue());
        }
        if (_item.isChangeNewMinToNull()) {
            values.putNull(kCOLUMN_NewMin);
        } else {
            values.put(kCOLUMN_NewMin, _item.getMinValue());
        }
        
        boolean isUpdate = false;
        SQLiteDatabase myDatabase=CompanyInfoApplication.companyInfoDatabase;
        String myColumns[] = { kCOLUMN_ID };
        // Matches on the composite primary key.
        String sWhereClause = kCOLUMN_ID + " = ? AND " + kCOLUMN_DataID + " = ? ";
        String sWhereArgs[] = { Integer.toString(_item.getId()), Integer.toString(_item.getDataID()) };
        
        Cursor myCursor = myDatabase.query(kTABLE_DisabledRuleItem, myColumns, sWhereClause, sWhereArgs, null, null, null);
        if (myCursor.getCount()>0) isUpdate=true;
        myCursor.close();
        
        if (isUpdate==false)
        {
        	// If another row already has the same unique combination, IGNORE drops this insert and
        	// nothing is added; the return value is not checked.
        	myDatabase.insert(kTABLE_DisabledRuleItem, null, values);
        }
        else
        {
        	// IGNORE also covers updates: if the new values collide with another row's unique
        	// combination, this row is left unchanged.
        	myDatabase.update(kTABLE_DisabledRuleItem, values, sWhereClause, sWhereArgs);
        }
    }

    /**
     * Deletes by the composite key; only the item's id and dataID are used.
     */
    public synchronized static void deleteStepItem(DisabledRuleItem _item)
    {
        SQLiteDatabase myDatabase=CompanyInfoApplication.companyInfoDatabase;
        String sWhereClause = kCOLUMN_ID + " = ? AND " + kCOLUMN_DataID + " = ? ";
        String sWhereArgs[] = { Integer.toString(_item.getId()), Integer.toString(_item.getDataID()) };
        myDatabase.delete(kTABLE_DisabledRuleItem, sWhereClause, sWhereArgs);
    }
}
