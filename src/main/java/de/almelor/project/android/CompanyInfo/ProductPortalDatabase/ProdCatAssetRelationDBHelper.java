/*
 * Links assets to either a category or a product in a single relation table, and the upsert fills
 * exactly one of categoryID and productID for each row. The category listing queries join this
 * table on categoryID and assetID to find thumbnails. Like the other helpers, it works through
 * CompanyInfoApplication's static database, rebuilds its table on create and upgrade, and checks
 * for an existing row before choosing between insert and update.
 */
package de.almelor.project.android.CompanyInfo.ProductPortalDatabase;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.almelor.lib.android.AlmeLor.Helper.PALogger;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;

public class ProdCatAssetRelationDBHelper {
	public static final String kTABLE_ProdCatAssetRelation			= "ProdCatAssetRelation",
							
			kCOLUMN_ID							= "_id",
			kCOLUMN_CategoryID					= "categoryID",
			kCOLUMN_ProductID					= "productID",
			kCOLUMN_AssetID						= "assetID";
	
	/**
	 * Database creation SQL statement
	 */
	public static final String kDATABASE_CREATE = 
			"CREATE TABLE " + kTABLE_ProdCatAssetRelation + "(" 
	        		+ kCOLUMN_ID					+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, "	            
	            	+ kCOLUMN_CategoryID			+ " INTEGER, "
	            	+ kCOLUMN_ProductID				+ " INTEGER, "
	            	+ kCOLUMN_AssetID				+ " INTEGER, "
	        
	        		+ "FOREIGN KEY (" + kCOLUMN_CategoryID + ") REFERENCES " + CategoryItemDBHelper.kTABLE_CategoryItem + "(" + CategoryItemDBHelper.kCOLUMN_ID + "), "
	        		+ "FOREIGN KEY (" + kCOLUMN_ProductID + ") REFERENCES ProductItem(_id), "
	        		+ "FOREIGN KEY (" + kCOLUMN_AssetID + ") REFERENCES AssetItem(assetId) );";
	
	/**
	 * The drop runs before the create, so existing relation rows are lost.
	 */
	public static void onCreate(SQLiteDatabase database) {
		database.execSQL("DROP TABLE IF EXISTS " + kTABLE_ProdCatAssetRelation);
	    database.execSQL(kDATABASE_CREATE);
	}
	  
	/**
	 * Every version change drops and recreates the relation table.
	 */
	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		PALogger.LogMessage(Log.WARN, "ProdCatAssetRelation", "Upgrading database from version "
	        + oldVersion + " to "
	        + newVersion + ", which will destroy all old data");
	      onCreate(database);
	}
		
	/**
	 * The upsertProdCatAssetRelationItem function updates or inserts ProdCatAssetRelation data set
	 * 
	 * @param _myProdCatAssetRelation ProdCatAssetRelation object to be written to database.
	 */
	public static synchronized void upsertProdCatAssetRelationItem(ProdCatAssetRelationItem _myProdCatAssetRelation){
			
		ContentValues content = new ContentValues();
		
		String dbColumn = null;
		
    	// The flag chooses which id column gets valueID and which is set to null. dbColumn keeps
    	// that choice so the lookup and the update match on the same column. For example, valueID
    	// 12, isCategory true and assetID 5 store categoryID 12 with productID NULL, and look up
    	// categoryID = 12 AND assetID = 5.
    	if(_myProdCatAssetRelation.isCategory() == true){
    		content.put(kCOLUMN_CategoryID, _myProdCatAssetRelation.getValueID());
    		// The null is written on purpose so that an update also clears the other id column.
    		content.putNull(kCOLUMN_ProductID);
    		dbColumn = kCOLUMN_CategoryID;
    	}else{
    		content.putNull(kCOLUMN_CategoryID);    		
    		content.put(kCOLUMN_ProductID, _myProdCatAssetRelation.getValueID());
    		dbColumn = kCOLUMN_ProductID;
    	}
    	
    	content.put(kCOLUMN_AssetID, _myProdCatAssetRelation.getAssetID());
    		
		boolean entryExists = false;
		// The table has no UNIQUE constraint on (id column, assetID), so when the update path is
		// taken it rewrites every row that matches the pair.
		Cursor c = CompanyInfoApplication.companyInfoDatabase.query(kTABLE_ProdCatAssetRelation, new String[] {kCOLUMN_ID}, dbColumn + " = ? AND " + kCOLUMN_AssetID +" = ? ", new String[] {Integer.toString(_myProdCatAssetRelation.getValueID()), Integer.toString(_myProdCatAssetRelation.getAssetID())}, null, null, null);
		if(c.getCount() > 0){
			entryExists = true;
		}
		c.close();
    	
		if(entryExists == false){
			//Insert case
    		CompanyInfoApplication.companyInfoDatabase.insert(kTABLE_ProdCatAssetRelation, null, content);
    	}else{
    		//Update case
    		CompanyInfoApplication.companyInfoDatabase.update(kTABLE_ProdCatAssetRelation, content, dbColumn + " = ? AND " + kCOLUMN_AssetID +" = ? ", new String[] {Integer.toString(_myProdCatAssetRelation.getValueID()), Integer.toString(_myProdCatAssetRelation.getAssetID())} );
    	}
    
	}
	
	/**
	 * The caller must pass the same isCategory value used when writing; with the other value, the
	 * delete matches productID instead of categoryID, or the reverse.
	 */
	public static synchronized void deleteProdCatAssetRelationItem(final int valueID, final int assetID, final boolean isCategory){
		String whereClause = null;
		
		String[] whereArgs = new String[2];
		whereArgs[0] = Integer.toString(valueID);
		whereArgs[1] = Integer.toString(assetID);
		
		if(isCategory){
			whereClause = kCOLUMN_CategoryID + " = ? AND " + kCOLUMN_AssetID + " = ? ";
			
		}else{
			whereClause = kCOLUMN_ProductID + " = ? AND " + kCOLUMN_AssetID + " = ? ";
		}
		
		CompanyInfoApplication.companyInfoDatabase.delete(kTABLE_ProdCatAssetRelation, whereClause, whereArgs);
	}

	
}
