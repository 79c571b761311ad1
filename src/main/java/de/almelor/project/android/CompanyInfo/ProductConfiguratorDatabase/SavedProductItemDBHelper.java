/*
 * Defines the SavedProductItem table, which holds the products a user has saved by name, and
 * writes SavedProductItem objects through the shared application database. Each row points to a
 * StepItem through lastStepID and to a ProductConfigItem row through productID. The class also
 * provides a where clause that lists the saved products of one dataID, and a raw INSERT OR REPLACE
 * statement. onUpgrade rebuilds the table through onCreate, so saved products do not survive a
 * version change. Upsert and delete find a row by its name and dataID, not by _id.
 */
package de.almelor.project.android.CompanyInfo.ProductConfiguratorDatabase;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.almelor.lib.android.AlmeLor.Helper.PALogger;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;

public class SavedProductItemDBHelper {
	
	// Table SavedProductItem
	public static final String kTABLE_SavedProductItem = "SavedProductItem";
	
	/**
	 * Assigned by SQLite; upsertSavedProductItem never sets it, but kInsertProduct binds it
	 * explicitly.
	 */
	public static final String kCOLUMN_ID = "_id";
	public static final String kCOLUMN_DataID = "dataID";
	public static final String kCOLUMN_Name = "name";		
	public static final String kCOLUMN_LastStepID = "lastStepID";
	public static final String kCOLUMN_ProductID = "productID";
	
	/**
	 * Names are unique within one dataID, so inserting a duplicate name is ignored. lastStepID is
	 * -1 only when an insert leaves it out.
	 */
	private static final String kDATABASE_CREATE =  "CREATE TABLE " + kTABLE_SavedProductItem
			+ " ("
    			+ kCOLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, "
    			+ kCOLUMN_DataID + " INTEGER NOT NULL, "
    			+ kCOLUMN_Name + " TEXT NOT NULL, "
    			+ kCOLUMN_LastStepID + " INTEGER NOT NULL DEFAULT -1, "
    			+ kCOLUMN_ProductID + " INTEGER NOT NULL, "
    			+"UNIQUE"
    			+" (" + kCOLUMN_DataID + ", " + kCOLUMN_Name + ") ON CONFLICT IGNORE, "
    			+ "FOREIGN KEY ("
    				+ kCOLUMN_LastStepID 
    			+ ") REFERENCES " 
    				+ StepItemDBHelper.kTABLE_StepItem + "(" + StepItemDBHelper.kCOLUMN_ID + ") ON DELETE CASCADE, "
    			+ "FOREIGN KEY ("
    				+ kCOLUMN_ProductID
    			+ ") REFERENCES " 
    				+ "ProductConfigItem(_id) ON DELETE SET NULL"  
    			+ ");";    			
	
	/**
	 * Takes a single argument, the dataID whose saved products are listed.
	 */
	public static final String kSavedProductsGetAllWhere = kTABLE_SavedProductItem + "." + kCOLUMN_DataID + " = ? "
			+ ";";
	
	/**
	 * Binds four values in the order _id, name, productID, dataID. When a row conflicts, REPLACE
	 * deletes it and inserts a new one, so lastStepID, which is not listed, returns to its default
	 * of -1.
	 */
	public static final String kInsertProduct = "INSERT OR REPLACE INTO " + kTABLE_SavedProductItem 
			+ " ( "
				+ kCOLUMN_ID + ", "
				+ kCOLUMN_Name + ", "
				+ kCOLUMN_ProductID + ", "
				+ kCOLUMN_DataID
			+ " ) VALUES ( ?, ?, ?, ?)";
	
	public static void onCreate(SQLiteDatabase database) {
		database.execSQL("DROP TABLE IF EXISTS " + kTABLE_SavedProductItem);
		database.execSQL(kDATABASE_CREATE);
	}
	
	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		PALogger.LogMessage(Log.WARN, "ProductConfigurator.SavedProductItem",  "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
		onCreate(database);
	}
	
	/**
	 * The name is the lookup key together with dataID. Saving "A" under dataID 1 when "A" already
	 * exists updates that row, while saving it as "B" inserts a second row and leaves "A" in
	 * place.
	 */
	public static synchronized void upsertSavedProductItem(SavedProductItem item) {
		ContentValues values = new ContentValues();
	    values.put(kCOLUMN_DataID, item.getDataID());
	    values.put(kCOLUMN_Name, item.getName());
	    values.put(kCOLUMN_LastStepID, item.getLastStepID());
	    values.put(kCOLUMN_ProductID, item.getProductID());
	    
	    boolean update = false;
	    String[] rowID = new String[] {kCOLUMN_ID};
	    // The arguments are name and then dataID, in the same order as the placeholders in the
	    // where clause below.
	    String[] updateArgs = new String[] {item.getName(), Integer.toString(item.getDataID())};
	    Cursor c = CompanyInfoApplication.companyInfoDatabase.query(kTABLE_SavedProductItem, rowID, kCOLUMN_Name + " = ? AND " + kCOLUMN_DataID + " = ? ", updateArgs, null, null, null);
	    if ( c.getCount() > 0 ) update = true;
	    c.close();
	    
	    if (!update) CompanyInfoApplication.companyInfoDatabase.insert(kTABLE_SavedProductItem, null, values);
	    else CompanyInfoApplication.companyInfoDatabase.update(kTABLE_SavedProductItem, values, kCOLUMN_Name + " = ? AND " + kCOLUMN_DataID + " = ? ", updateArgs);
	}
	
	/**
	 * Deletes by name and dataID, so the item's _id is neither needed nor used.
	 */
	public static synchronized void deleteSavedProductItem(SavedProductItem item) {
	    String[] deleteArgs = new String[] {item.getName(), Integer.toString(item.getDataID())};
		CompanyInfoApplication.companyInfoDatabase.delete(kTABLE_SavedProductItem, kCOLUMN_Name + " = ? AND " + kCOLUMN_DataID + " = ? ", deleteArgs);
	}
	
}
