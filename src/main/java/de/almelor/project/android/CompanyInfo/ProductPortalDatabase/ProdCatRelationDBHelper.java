/*
 * Stores which products belong to which categories. UNIQUE(productID, categoryID) ON CONFLICT
 * IGNORE keeps each pair only once, and the foreign keys are declared ON DELETE CASCADE against
 * the product and category tables. SQLite applies that cascade only when foreign key enforcement
 * is switched on for the connection. The table is rebuilt on create and on any upgrade, and rows
 * are written through CompanyInfoApplication's static database.
 */
package de.almelor.project.android.CompanyInfo.ProductPortalDatabase;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.almelor.lib.android.AlmeLor.Helper.PALogger;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;

public class ProdCatRelationDBHelper {

	public static final String kTABLE_ProdCatRelation	= "ProdCatRelation",
			
		kCOLUMN_ID				= "_id",
		kCOLUMN_ProductID		= "productID",
		kCOLUMN_CategoryID		= "categoryID";
	
	/**
	 * Database creation SQL statement
	 */
	public static final String kDATABASE_CREATE = 
			"CREATE TABLE " + kTABLE_ProdCatRelation + "(" 
	        		+ kCOLUMN_ID				+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, "	            
	            	+ kCOLUMN_ProductID			+ " INTEGER, "
	            	+ kCOLUMN_CategoryID		+ " INTEGER, "
	            	+ "UNIQUE (" + kCOLUMN_ProductID + ", " + kCOLUMN_CategoryID + ") ON CONFLICT IGNORE, "
	        
	        		+ "FOREIGN KEY (" + kCOLUMN_ProductID + ") REFERENCES ProductItem(_id) ON DELETE CASCADE, "
	        		+ "FOREIGN KEY (" + kCOLUMN_CategoryID + ") REFERENCES " + CategoryItemDBHelper.kTABLE_CategoryItem + "(" + CategoryItemDBHelper.kCOLUMN_ID + ") ON DELETE CASCADE );";		        
		
	
	/**
	 * The drop runs before the create, so existing pairs are discarded.
	 */
	public static void onCreate(SQLiteDatabase database) {
		database.execSQL("DROP TABLE IF EXISTS " + kTABLE_ProdCatRelation);
	    database.execSQL(kDATABASE_CREATE);
	}
	  
	/**
	 * Every version change drops and recreates the relation table.
	 */
	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		PALogger.LogMessage(Log.WARN, "AssetType", "Upgrading database from version "
	        + oldVersion + " to "
	        + newVersion + ", which will destroy all old data");
	      onCreate(database);
	}

	/**
	 * The lookup and the update both match on the same pair being written, so the update path
	 * writes back identical values; only the insert path changes the table.
	 */
	public static synchronized void upsertProdCatRelation(ProdCatRelationItem _myProdCatRelation){
		ContentValues content = new ContentValues();
    	content.put(kCOLUMN_ProductID, _myProdCatRelation.getProductID());
    	content.put(kCOLUMN_CategoryID, _myProdCatRelation.getCategoryID());    	
		
    	boolean entryExists = false;
		// Both key columns are fetched, but only the row count is used.
		Cursor c = CompanyInfoApplication.companyInfoDatabase.query(kTABLE_ProdCatRelation, new String[] {kCOLUMN_ProductID, kCOLUMN_CategoryID}, kCOLUMN_ProductID + " = ? AND " + kCOLUMN_CategoryID +" = ?", new String[] {Integer.toString(_myProdCatRelation.getProductID()), Integer.toString(_myProdCatRelation.getCategoryID())}, null, null, null);
		if(c.getCount() > 0){
			entryExists = true;
		}
		c.close();
			
		if(entryExists == false){
    		CompanyInfoApplication.companyInfoDatabase.insert(kTABLE_ProdCatRelation, null, content);
    	}else{
    		CompanyInfoApplication.companyInfoDatabase.update(kTABLE_ProdCatRelation, content, kCOLUMN_ProductID + " = ? AND " + kCOLUMN_CategoryID +" = ? ", new String[] {Integer.toString(_myProdCatRelation.getProductID()), Integer.toString(_myProdCatRelation.getCategoryID())} );
    	}
    
	}

}
