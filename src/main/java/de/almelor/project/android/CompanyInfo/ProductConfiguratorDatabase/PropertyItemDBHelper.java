/*
 * Defines the SQLite table for property items and copies PropertyItem objects into it through the
 * shared CompanyInfoApplication.companyInfoDatabase handle. onCreate drops and rebuilds the table,
 * and onUpgrade logs a warning and then calls onCreate, so any version change discards every
 * stored property row. upsertPropertyItem first looks for a row with the same _id and dataID, then
 * either inserts or updates it. deletePropertyItem removes rows by that same pair. Both writers
 * are static synchronized, so two calls to them never run their lookup and write at the same time.
 */
package de.almelor.project.android.CompanyInfo.ProductConfiguratorDatabase;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.almelor.lib.android.AlmeLor.Helper.PALogger;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;

public class PropertyItemDBHelper {
	
	// Table PropertyItem
	public static final String kTABLE_PropertyItem = "PropertyItem";		
	/**
	 * _id is not unique on its own: rows are keyed by the pair (_id, dataID), so the same _id may
	 * appear once under each dataID.
	 */
	public static final String kCOLUMN_ID = "_id";
	public static final String kCOLUMN_DataID = "dataID";
	public static final String kCOLUMN_RefValueID = "refValueID";
	public static final String kCOLUMN_Name = "name";
	public static final String kCOLUMN_Action = "action";
	public static final String kCOLUMN_Unit = "unit";
	public static final String kCOLUMN_Format = "format";
	/**
	 * refValueID, unit and format may be NULL, and action falls back to 0 when no value is given;
	 * the primary key on (_id, dataID) is what limits each pair to one row.
	 */
	private static final String kDATABASE_CREATE =  "CREATE TABLE " + kTABLE_PropertyItem
			+ " ("
    			+ kCOLUMN_ID  + " INTEGER NOT NULL, "
    			+ kCOLUMN_DataID + " INTEGER NOT NULL, "
    			+ kCOLUMN_RefValueID + " INTEGER, "
    			+ kCOLUMN_Name + " TEXT NOT NULL, "
    			+ kCOLUMN_Action + " INTEGER NOT NULL DEFAULT 0, "
    			+ kCOLUMN_Unit + " TEXT, "
    			+ kCOLUMN_Format + " TEXT, "
    			+ "PRIMARY KEY ( " + kCOLUMN_ID + ", " + kCOLUMN_DataID + "), "
    			+"UNIQUE" + " (" + kCOLUMN_ID + ", " + kCOLUMN_DataID + ", " + kCOLUMN_Name + ") ON CONFLICT IGNORE );";
	
	/**
	 * Because the table is dropped first, calling this on a live database wipes all property rows,
	 * not just the schema.
	 */
	public static void onCreate(SQLiteDatabase database) {
		database.execSQL("DROP TABLE IF EXISTS " + kTABLE_PropertyItem);
		database.execSQL(kDATABASE_CREATE);
	}
	
	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		PALogger.LogMessage(Log.WARN, "ProductConfigurator.PropertyItem",  "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");	
		onCreate(database);
	}
	
	/**
	 * Writes all seven columns, including _id and dataID. For an item with id 5 and dataID 2, the
	 * lookup finds the row (5, 2) if it exists and overwrites its name, action, unit and format;
	 * otherwise a new row is inserted.
	 */
	public static synchronized void upsertPropertyItem(PropertyItem item) {
		ContentValues values = new ContentValues();
	    values.put(kCOLUMN_ID, item.getId());
	    values.put(kCOLUMN_DataID, item.getDataID());
	    values.put(kCOLUMN_RefValueID, item.getRefValueID());
	    values.put(kCOLUMN_Name, item.getName());
	    values.put(kCOLUMN_Action, item.getAction());
	    values.put(kCOLUMN_Unit, item.getUnit());
	    values.put(kCOLUMN_Format, item.getFormat());
	    
	    boolean update = false;
	    String[] rowID = new String[] {kCOLUMN_ID};
	    String[] updateArgs = new String[] {Integer.toString(item.getId()), Integer.toString(item.getDataID())};
	    // Only the row count of this cursor is used, and it is closed straight away so it does not
	    // stay open.
	    Cursor c = CompanyInfoApplication.companyInfoDatabase.query(kTABLE_PropertyItem, rowID, kCOLUMN_ID + " = ? AND " + kCOLUMN_DataID + " = ?", updateArgs, null, null, null);
	    if ( c.getCount() > 0 ) update = true;
	    c.close();
	    
	    if (!update) CompanyInfoApplication.companyInfoDatabase.insert(kTABLE_PropertyItem, null, values);
	    else CompanyInfoApplication.companyInfoDatabase.update(kTABLE_PropertyItem, values, kCOLUMN_ID + " = ? AND " + kCOLUMN_DataID + " = ?", updateArgs);
	}
	
	/**
	 * Only the id and dataID of the item are used; if no row matches, nothing is removed and no
	 * error is raised.
	 */
	public static synchronized void deletePropertyItem(PropertyItem item) {
	    String[] deleteArgs = new String[] {Integer.toString(item.getId()), Integer.toString(item.getDataID())};
		CompanyInfoApplication.companyInfoDatabase.delete(kTABLE_PropertyItem, kCOLUMN_ID + " = ? AND " + kCOLUMN_DataID + " = ?", deleteArgs);
	}
	
}
