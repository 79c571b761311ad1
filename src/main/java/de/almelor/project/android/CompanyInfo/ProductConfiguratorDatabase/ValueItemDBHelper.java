/*
 * Stores value rows of the product configurator in a SQLite table whose key is id together with
 * dataID, through static helpers. onCreate drops and recreates the table, and onUpgrade calls it,
 * so an upgrade discards every stored row. upsertValueItem looks up the key and then inserts or
 * updates. deleteValueItem removes the row that matches an item's id and dataID. Both write
 * through the shared database held by CompanyInfoApplication.
 */
package de.almelor.project.android.CompanyInfo.ProductConfiguratorDatabase;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.almelor.lib.android.AlmeLor.Helper.PALogger;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;

/**
 *
 * Item Table Methods
 *
 */
public class ValueItemDBHelper
{
    public static final String kTABLE_ValueItem = "ValueItem";
    public static final String kCOLUMN_ID = "_id";
    public static final String kCOLUMN_DataID = "dataID";
    public static final String kCOLUMN_Name = "name";
    public static final String kCOLUMN_PropertyID = "propertyID";
    public static final String kCOLUMN_Price = "price";
    public static final String kCOLUMN_Operand = "operand";
    public static final String kCOLUMN_Max = "max";
    public static final String kCOLUMN_Min = "min";
    public static final String kCOLUMN_Image = "image";
    public static final String kCOLUMN_RefValues = "refValues";

    /**
     * The primary key spans _id and dataID, so one _id can appear once for each dataID; max and
     * min are stored as TEXT, while price and operand are REAL.
     */
    private final static String kDATABASE_CREATE = "CREATE TABLE " + kTABLE_ValueItem + " (" + kCOLUMN_ID + " INTEGER NOT NULL, " + kCOLUMN_DataID + " INTEGER NOT NULL, " + kCOLUMN_PropertyID + " INTEGER NOT NULL, " + kCOLUMN_Name + " TEXT, " + kCOLUMN_Price + " REAL, "+ kCOLUMN_Operand + " REAL, "+ kCOLUMN_Max + " TEXT, "+ kCOLUMN_Min + " TEXT, "+ kCOLUMN_Image + " TEXT, "+ kCOLUMN_RefValues + " TEXT, PRIMARY KEY ( " + kCOLUMN_ID + ", " + kCOLUMN_DataID +"), FOREIGN KEY (" + kCOLUMN_PropertyID + ") REFERENCES PropertyItem(" + kCOLUMN_ID +") ON DELETE SET NULL );";

    public static void onCreate(SQLiteDatabase db)
    {
        // Dropping the table first lets onCreate act as a full reset, which onUpgrade relies on.
        db.execSQL("DROP TABLE IF EXISTS "+ kTABLE_ValueItem);
        db.execSQL(kDATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        PALogger.LogMessage(Log.WARN,"ProductConfigurator.ValueItem", "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        onCreate(db);
    }

    /**
     * Synchronized on the class, so the existence check and the insert or update that follows it
     * cannot interleave with another upsert or delete from this helper.
     */
    public static synchronized void upsertValueItem(ValueItem item)
    {
	    ContentValues values = new ContentValues();
	    values.put(kCOLUMN_ID, item.getId());
	    values.put(kCOLUMN_DataID, item.getDataID());
        values.put(kCOLUMN_PropertyID, item.getPropertyID());
        values.put(kCOLUMN_Name, item.getName());
        values.put(kCOLUMN_Price, item.getPrice());
        values.put(kCOLUMN_Operand, item.getOperand());
        // The null flags win: when one is set, the column is written as SQL NULL even if the
        // getter returns a value, so an update can clear a stored bound.
        if(item.isChangeMaxToNull())
            values.putNull(kCOLUMN_Max);
        else
            values.put(kCOLUMN_Max,item.getMax());
        if(item.isChangeMinToNull())
            values.putNull(kCOLUMN_Min);
        else
            values.put(kCOLUMN_Min,item.getMin());

        values.put(kCOLUMN_Image,item.getImage());
        values.put(kCOLUMN_RefValues, item.getRefValues());

	    String[] myLookForKeyArgs = new String[] { kCOLUMN_ID };
	    // The same two arguments, id then dataID, serve both the lookup and the update, in the
	    // order of the placeholders in both where clauses.
	    String[] mySelectionArgs = new String[] { Integer.toString(item.getId()), Integer.toString(item.getDataID()) };
	    Cursor myCursor = CompanyInfoApplication.companyInfoDatabase.query(kTABLE_ValueItem,
		    myLookForKeyArgs, kCOLUMN_ID + " = ? AND " + kCOLUMN_DataID + " = ? ",
		    mySelectionArgs, null, null, null);
	    // No matching row means a new key, for example id 5 with dataID 2 not yet stored, so the
	    // row is inserted; otherwise the existing row is overwritten with all of these values.
	    final boolean myNeedCreate = (myCursor.getCount() <= 0);
	    myCursor.close();
	    if (myNeedCreate) {
		    CompanyInfoApplication.companyInfoDatabase.insert(kTABLE_ValueItem, null, values);
	    } else {
		    CompanyInfoApplication.companyInfoDatabase.update(kTABLE_ValueItem, values, kCOLUMN_ID + " = ? AND " + kCOLUMN_DataID + " = ? ", mySelectionArgs);
	    }
	}
	
	public static synchronized void deleteValueItem(StepItem item)
    {
		String[] mySelectionArgs = new String[] { Integer.toString(item.getId()), Integer.toString(item.getDataID()) };
		// Only the row whose id and dataID both match is removed; a key with no row deletes
		// nothing.
		CompanyInfoApplication.companyInfoDatabase.delete(kTABLE_ValueItem, kCOLUMN_ID + " = ? AND " + kCOLUMN_DataID + " = ? ", mySelectionArgs);
	}
}
