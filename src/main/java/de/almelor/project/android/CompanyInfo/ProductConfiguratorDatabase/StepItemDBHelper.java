/*
 * Defines the StepItem table, which holds the ordered steps of each configurable product, and
 * writes StepItem objects through the shared application database. Rows are keyed by (_id,
 * dataID), and a step belongs to a ProductConfigItem and may point to a FormulaItem. kAllColumns
 * fixes the column order of a full projection, and kStepsWhere selects the steps of one product
 * within one dataID. onUpgrade rebuilds the table through onCreate, discarding all steps. The
 * synchronized upsert decides between insert and update on (_id, dataID), and the delete needs all
 * four identifying values to match.
 */
package de.almelor.project.android.CompanyInfo.ProductConfiguratorDatabase;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.almelor.lib.android.AlmeLor.Helper.PALogger;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;

public class StepItemDBHelper {

	// Table StepItem
		public static final String kTABLE_StepItem = "StepItem";
		
		/**
		 * Unique only together with dataID, because the primary key is (_id, dataID).
		 */
		public static final String kCOLUMN_ID = "_id";
		public static final String kCOLUMN_DataID = "dataID";
		public static final String kCOLUMN_ProductID = "productID";
		public static final String kCOLUMN_FormulaID = "formulaID";		
		public static final String kCOLUMN_Name = "name";
		public static final String kCOLUMN_StepNumber = "stepNumber";
		public static final String kCOLUMN_Info = "info";
		public static final String kCOLUMN_Image = "image";
		
		/**
		 * formulaID, info and image may be NULL. Deleting a product cascades to its steps, while
		 * deleting a formula only clears the step's formulaID.
		 */
		private static final String kDATABASE_CREATE =  "CREATE TABLE " + kTABLE_StepItem
				+ " ("
	    			+ kCOLUMN_ID  + " INTEGER NOT NULL, "
	    			+ kCOLUMN_DataID + " INTEGER NOT NULL, "
	    			+ kCOLUMN_ProductID + " INTEGER NOT NULL, "
	    			+ kCOLUMN_FormulaID + " INTEGER, "
	    			+ kCOLUMN_Name + " TEXT NOT NULL, "
	    			+ kCOLUMN_StepNumber + " INTEGER NOT NULL, "
	    			+ kCOLUMN_Info + " TEXT, "
	    			+ kCOLUMN_Image + " TEXT, "
	    			+ "PRIMARY KEY ( " + kCOLUMN_ID + ", " + kCOLUMN_DataID + "), "
	    			+"UNIQUE (" + kCOLUMN_ID + ", " + kCOLUMN_DataID + ", " + kCOLUMN_ProductID + ", " + kCOLUMN_StepNumber + ") ON CONFLICT IGNORE, "
	    			+ "FOREIGN KEY ("
	    				+ kCOLUMN_ProductID
	    			+ ") REFERENCES " 
	    				+ "ProductConfigItem(_id) ON DELETE CASCADE, "
	    			+ "FOREIGN KEY ("
	    				+ kCOLUMN_FormulaID
	    			+ ") REFERENCES " 
	    				+ "FormulaItem(_id) ON DELETE SET NULL"    			
	    		+ ");";
		
		/**
		 * A cursor queried with this projection has its columns at these indexes, from 0 for _id
		 * to 7 for image.
		 */
		public static final String[] kAllColumns = { kCOLUMN_ID, kCOLUMN_DataID, kCOLUMN_ProductID, kCOLUMN_FormulaID, kCOLUMN_Name, kCOLUMN_StepNumber, kCOLUMN_Info, kCOLUMN_Image };
		
		/**
		 * Takes two arguments, productID first and then dataID; swapping them returns the wrong
		 * steps or none.
		 */
		public static final String kStepsWhere = kCOLUMN_ProductID + " = ? "
				+ "AND " + kCOLUMN_DataID + " = ? "
				;
		
		/**
		 * Dropping before creating means any call wipes all existing steps.
		 */
		public static void onCreate(SQLiteDatabase database) {
			database.execSQL("DROP TABLE IF EXISTS " + kTABLE_StepItem);
			database.execSQL(kDATABASE_CREATE);
		}
		
		/**
		 * The old and new versions only appear in the log; every upgrade path ends in the same
		 * full rebuild.
		 */
		public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
			PALogger.LogMessage(Log.WARN, "ProductConfigurator.StepItem",  "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
			onCreate(database);
		}
		
		/**
		 * A row counts as existing when _id and dataID match; productID and stepNumber are then updated.
		 * Otherwise the item is inserted.
		 */
		public static synchronized void upsertStepItem(StepItem item) {
			// Every column, including _id and name, goes into values, so an update overwrites the
			// whole row and not only the matched key.
			ContentValues values = new ContentValues();
		    values.put(kCOLUMN_ID, item.getId());
		    values.put(kCOLUMN_Name, item.getName());
		    values.put(kCOLUMN_DataID, item.getDataID());
		    values.put(kCOLUMN_ProductID, item.getProductID());
		    values.put(kCOLUMN_StepNumber, item.getStepNumber());
		    values.put(kCOLUMN_Info, item.getInfo());
		    values.put(kCOLUMN_Image, item.getImage());
		    // A formulaID of 0 is stored as NULL, so the FormulaItem foreign key never points at
		    // id 0. For example, 0 is stored as NULL while 4 is stored as 4.
		    if (item.getFormulaID() == 0) values.putNull(kCOLUMN_FormulaID);
		    	else values.put(kCOLUMN_FormulaID, item.getFormulaID());
		    
		    boolean update = false;
		    String[] rowID = new String[] {kCOLUMN_ID};
		    // The argument order must follow the where clause: _id, dataID.
		    String[] updateArgs = new String[] {Integer.toString(item.getId()), Integer.toString(item.getDataID())};
		    // Only the count is checked, and the cursor is closed before the write.
		    Cursor c = CompanyInfoApplication.companyInfoDatabase.query(kTABLE_StepItem, rowID, kCOLUMN_ID + " = ? AND " + kCOLUMN_DataID + " = ? ", updateArgs, null, null, null);
		    if ( c.getCount() > 0 ) update = true;
		    c.close();
		    
		    // The update reuses the same where clause and arguments as the lookup, so it changes
		    // exactly the row that was found.
		    if (!update) CompanyInfoApplication.companyInfoDatabase.insert(kTABLE_StepItem, null, values);
		    else CompanyInfoApplication.companyInfoDatabase.update(kTABLE_StepItem, values, kCOLUMN_ID + " = ? AND " + kCOLUMN_DataID + " = ? ", updateArgs);
		}
		
		/**
		 * Deletes only the row matching _id, dataID, productID and stepNumber.
		 */
		public static synchronized void deleteStepItem(StepItem item) {
		    // The four arguments follow the order of the where clause. A row with the same _id and
		    // dataID but a different productID or stepNumber is left in place.
		    String[] deleteArgs = new String[] {Integer.toString(item.getId()), Integer.toString(item.getDataID()), Integer.toString(item.getProductID()), Integer.toString(item.getStepNumber())};
			CompanyInfoApplication.companyInfoDatabase.delete(kTABLE_StepItem, kCOLUMN_ID + " = ? AND " + kCOLUMN_DataID + " = ? AND " + kCOLUMN_ProductID + " = ? AND " + kCOLUMN_StepNumber + " = ? ", deleteArgs);
		}

}
