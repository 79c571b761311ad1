/*
 * Defines the SavedInformation table, which stores a user's choices for a saved product, and
 * writes SavedInformationItem objects to it through the shared application database. The create
 * statement ties each row to a saved product, a property, a value and a step through foreign keys
 * with ON DELETE CASCADE. It also provides where clauses for deleting a saved product's choices
 * from a given step onward, or all of them. onUpgrade rebuilds the table through onCreate, so
 * stored selections are lost on any version change. upsertSavedInformationItem and
 * deleteSavedInformationItem find rows by savedProductID, propertyID and valueID, and are static
 * synchronized.
 */
package de.almelor.project.android.CompanyInfo.ProductConfiguratorDatabase;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.almelor.lib.android.AlmeLor.Helper.PALogger;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;

public class SavedInformationItemDBHelper {
	
	// Table SavedInformationItem
	public static final String kTABLE_SavedInformationItem = "SavedInformation";
	
	/**
	 * SQLite assigns this autoincrement key; neither the item class nor the upsert ever writes it.
	 */
	public static final String kCOLUMN_ID = "_id";
	public static final String kCOLUMN_DataID = "dataID";
	public static final String kCOLUMN_SavedProductID = "savedProductID";		
	public static final String kCOLUMN_PropertyID = "propertyID";
	public static final String kCOLUMN_ValueID = "valueID";
	public static final String kCOLUMN_StepID = "stepID";
	public static final String kCOLUMN_SelectedValue = "selectedValue";
	public static final String kCOLUMN_SelectedPrice = "selectedPrice";
	
	/**
	 * A second insert with the same dataID, savedProductID, propertyID and valueID is silently
	 * skipped because of ON CONFLICT IGNORE. SQLite applies the CASCADE rules only on a connection
	 * where foreign key support is turned on.
	 */
	private static final String kDATABASE_CREATE =  "CREATE TABLE " + kTABLE_SavedInformationItem
			+ " ("
    			+ kCOLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, "
    			+ kCOLUMN_DataID + " INTEGER NOT NULL, "
    			+ kCOLUMN_SavedProductID + " INTEGER NOT NULL, "
    			+ kCOLUMN_PropertyID + " INTEGER NOT NULL, "
    			+ kCOLUMN_ValueID + " INTEGER NOT NULL, "
    			+ kCOLUMN_StepID + " INTEGER NOT NULL, "
    			+ kCOLUMN_SelectedValue + " TEXT NOT NULL, "
    			+ kCOLUMN_SelectedPrice + " REAL, "
    			+"UNIQUE ("
    				+ kCOLUMN_DataID + ", "
    				+ kCOLUMN_SavedProductID + ", "
    				+ kCOLUMN_PropertyID + ", "
    				+ kCOLUMN_ValueID               			
    			+ ") ON CONFLICT IGNORE, "    			
    			+ "FOREIGN KEY ("
    				+ kCOLUMN_SavedProductID
    			+ ") REFERENCES " 
    				+ SavedProductItemDBHelper.kTABLE_SavedProductItem + "(" + SavedProductItemDBHelper.kCOLUMN_ID + ") ON DELETE CASCADE, "
    			+ "FOREIGN KEY ("
					+ kCOLUMN_PropertyID
				+ ") REFERENCES " 
					+ PropertyItemDBHelper.kTABLE_PropertyItem + "(" + PropertyItemDBHelper.kCOLUMN_ID + ") ON DELETE CASCADE, "
				+ "FOREIGN KEY ("
    				+ kCOLUMN_ValueID
    			+ ") REFERENCES " 
    				+ "ValueItem(_id) ON DELETE CASCADE, "
    			+ "FOREIGN KEY ("
    				+ kCOLUMN_StepID
    			+ ") REFERENCES " 
    				+ StepItemDBHelper.kTABLE_StepItem + "(" + StepItemDBHelper.kCOLUMN_ID + ") ON DELETE CASCADE" 				
    		+ ");";
	
	/**
	 * Takes five arguments in this order: dataID, savedProductID, then the StepItem dataID,
	 * productID and lowest stepNumber. For example {"1", "7", "1", "3", "2"} removes the choices
	 * of saved product 7 whose step belongs to product 3 and has step number 2 or higher, so
	 * earlier steps stay.
	 */
	public static final String kSavedInformationDeleteWhere = kTABLE_SavedInformationItem + "." + kCOLUMN_DataID + " = ? "
			+ " AND " + kTABLE_SavedInformationItem + "." + kCOLUMN_SavedProductID + " = ? "
			+ " AND " + kTABLE_SavedInformationItem + "." + kCOLUMN_StepID + " IN"
			+ " ( SELECT " + StepItemDBHelper.kTABLE_StepItem + "." + StepItemDBHelper.kCOLUMN_ID
				+  " FROM " + StepItemDBHelper.kTABLE_StepItem
				+ " WHERE " + StepItemDBHelper.kTABLE_StepItem + "." + StepItemDBHelper.kCOLUMN_DataID + " = ? "
				+ " AND " + StepItemDBHelper.kTABLE_StepItem + "." + StepItemDBHelper.kCOLUMN_ProductID + " = ? "
				+ " AND " + StepItemDBHelper.kTABLE_StepItem + "." + StepItemDBHelper.kCOLUMN_StepNumber + " >= ? )"
			+ " ;";
	
	/**
	 * Takes two arguments, dataID and then savedProductID, and matches every choice of that saved
	 * product whatever its step.
	 */
	public static final String kSavedInformationDeleteAllWhere = kTABLE_SavedInformationItem + "." + kCOLUMN_DataID + " = ? "
			+ " AND " + kTABLE_SavedInformationItem + "." + kCOLUMN_SavedProductID + " = ? "			
			+ ";";
	
	
	
	/**
	 * Dropping first makes this a full reset of the saved selections, not just a schema creation.
	 */
	public static void onCreate(SQLiteDatabase database) {
		database.execSQL("DROP TABLE IF EXISTS " + kTABLE_SavedInformationItem);
		database.execSQL(kDATABASE_CREATE);
	}
	
	/**
	 * The old and new version numbers are only written to the log; every upgrade path rebuilds the
	 * table the same way.
	 */
	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		PALogger.LogMessage(Log.WARN, "ProductConfigurator.SavedInformationItem",  "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
		onCreate(database);
	}
	
	/**
	 * Matches existing rows on savedProductID, propertyID and valueID only; dataID is written but
	 * is not part of the lookup. If saved product 7 already has property 4 with value 9, that row
	 * gets the new text, price and step; otherwise a new row is inserted.
	 */
	public static synchronized void upsertSavedInformationItem(SavedInformationItem item) {
		ContentValues values = new ContentValues();
	    values.put(kCOLUMN_DataID, item.getDataID());
	    values.put(kCOLUMN_SavedProductID, item.getSavedProductID());
	    values.put(kCOLUMN_PropertyID, item.getPropertyID());
	    values.put(kCOLUMN_ValueID, item.getValueID());
	    values.put(kCOLUMN_SelectedValue, item.getSelectedValue());
	    values.put(kCOLUMN_SelectedPrice, item.getSelectedPrice());
	    // The item's step value is written to the stepID column.
	    values.put(kCOLUMN_StepID, item.getStep());
	    
	    boolean update = false;
	    String[] rowID = new String[] {kCOLUMN_ID};
	    String[] updateArgs = new String[] {Integer.toString(item.getSavedProductID()), Integer.toString(item.getPropertyID()), Integer.toString(item.getValueID())};
	    // Only the count is read, to decide between insert and update, and the cursor is then
	    // closed.
	    Cursor c = CompanyInfoApplication.companyInfoDatabase.query(kTABLE_SavedInformationItem, rowID, kCOLUMN_SavedProductID + " = ? AND " + kCOLUMN_PropertyID + " = ? AND " + kCOLUMN_ValueID + " = ? " , updateArgs, null, null, null);
	    if ( c.getCount() > 0 ) update = true;
	    c.close();
	    
	    if (!update) CompanyInfoApplication.companyInfoDatabase.insert(kTABLE_SavedInformationItem, null, values);
	    else CompanyInfoApplication.companyInfoDatabase.update(kTABLE_SavedInformationItem, values, kCOLUMN_SavedProductID + " = ? AND " + kCOLUMN_PropertyID + " = ? AND " + kCOLUMN_ValueID + " = ? ", updateArgs);
	}
	
	/**
	 * Removes every row with these three ids under any dataID.
	 */
	public static synchronized void deleteSavedInformationItem(SavedInformationItem item) {
	    String[] deleteArgs = new String[] {Integer.toString(item.getSavedProductID()), Integer.toString(item.getPropertyID()), Integer.toString(item.getValueID())};
		CompanyInfoApplication.companyInfoDatabase.delete(kTABLE_SavedInformationItem, kCOLUMN_SavedProductID + " = ? AND " + kCOLUMN_PropertyID + " = ? AND " + kCOLUMN_ValueID + " = ? ", deleteArgs);
	}
	
}
