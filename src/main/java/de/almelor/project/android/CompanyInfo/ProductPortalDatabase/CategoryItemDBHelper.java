/*
 * Defines the SQLite table for categories and the SQL strings used to list categories, and writes
 * single category rows. Every read and write goes through the static database handle held by
 * CompanyInfoApplication, so that handle must be open before any upsert, delete or check is
 * called. onCreate and onUpgrade both drop the table and build it again, so any version change
 * loses all stored categories. The write methods are static and synchronized on this class, so one
 * upsert's existence check and its following insert or update cannot interleave with another call
 * through this class.
 */
package de.almelor.project.android.CompanyInfo.ProductPortalDatabase;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.almelor.lib.android.AlmeLor.Helper.PALogger;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;

public class CategoryItemDBHelper {

	/**
	 * The other helpers build their foreign keys from kTABLE_CategoryItem and kCOLUMN_ID, so
	 * renaming either one changes their schemas too.
	 */
	public static final String 
		kTABLE_CategoryItem				= "CategoryItem",
			
		kCOLUMN_ID						= "_id",
		kCOLUMN_DetailURL				= "detailURL",
		kCOLUMN_ParentID				= "parentID",
		kCOLUMN_ProductApp				= "productApp";
	
	
	/**
	 * Database creation SQL statement
	 */
	public static final String kDATABASE_CREATE = 
			"CREATE TABLE " + kTABLE_CategoryItem + " ( " 
	        		+ kCOLUMN_ID				+ " INTEGER PRIMARY KEY NOT NULL UNIQUE, "	            
	            	+ kCOLUMN_DetailURL			+ " TEXT, "
	            	+ kCOLUMN_ParentID			+ " INTEGER, "
	            	+ kCOLUMN_ProductApp		+ " TEXT, "
	        
	        		+ "FOREIGN KEY (" + kCOLUMN_ParentID + ") REFERENCES " + kTABLE_CategoryItem + "(" + kCOLUMN_ID + ") );";
	
	/**
	 * One bind value, a category _id; it returns that row's parentID, or no row when the id is not
	 * stored.
	 */
	public static final String kSELECT_PARENT_ID_FOR_PARENT_ID = "SELECT parentID FROM CategoryItem WHERE _id = ?";
	
	/**
	 * One bind value, a category _id; it returns its detail URL, or no row when the id is unknown.
	 */
	public static final String kSElECT_DETAIL_URL = "SELECT CategoryItem.detailURL FROM CategoryItem WHERE CategoryItem._id = ? ";
	
	/**
	 * Four bind values in the order language, parent _id, language, parent _id. The first UNION
	 * branch gives every named child with a null thumbnail and the second gives the children that
	 * have a thumbnail asset. Rows that differ only in the thumbnail column are both kept, so a
	 * child with a thumbnail appears once with null and once with its URL.
	 */
	public static final String kSELECT_CATEGORIES_FOR_LIST_DOWN_OLD ="SELECT * FROM " +
			" (" +
				"SELECT CategoryItem._id, CategoryItemLanguage.name, null " +
				" FROM CategoryItem, CategoryItemLanguage WHERE CategoryItem._id = CategoryItemLanguage.categoryItemId AND CategoryItemLanguage.language = ? " +
					" AND CategoryItem.parentID = ? " +
					" UNION " +
				" SELECT CategoryItem._id, CategoryItemLanguage.name, AssetItem.thumbnailURL " +
				"FROM CategoryItem, CategoryItemLanguage, ProdCatAssetRelation, AssetItem, AssetType " +
				"WHERE CategoryItem._id = CategoryItemLanguage.categoryItemId " +
					"AND CategoryItemLanguage.language = ? " +
					" AND AssetType.language = CategoryItemLanguage.language " +
					"AND AssetType.language = AssetItem.language " +
					"AND AssetType.name = 'thumbnail' " +
					" AND AssetType.assetTypeId = AssetItem.assetTypeId " +
					"AND AssetItem.assetId = ProdCatAssetRelation.assetID " +
					"AND ProdCatAssetRelation.categoryID = CategoryItem._id " +
					"AND CategoryItem.parentID = ? ) " +
				"ORDER BY name COLLATE LOCALIZED ASC";
	
	/**
	 * Bind order is language, then parent _id. The joins are inner joins, so only children that
	 * have an asset of type 'thumbnail' in the same language are listed, with one row per matching
	 * asset.
	 */
	public static final String kSELECT_CATEGORIES_FOR_LIST_DOWN = "SELECT CategoryItem._id, CategoryItemLanguage.name, AssetItem.thumbnailURL " +
				"FROM CategoryItem, CategoryItemLanguage, ProdCatAssetRelation, AssetItem, AssetType " +
				"WHERE CategoryItem._id = CategoryItemLanguage.categoryItemId " +
					"AND CategoryItemLanguage.language = ? " +
					" AND AssetType.language = CategoryItemLanguage.language " +
					"AND AssetType.language = AssetItem.language " +
					"AND AssetType.name = 'thumbnail' " + 
					" AND AssetType.assetTypeId = AssetItem.assetTypeId " +
					"AND AssetItem.assetId = ProdCatAssetRelation.assetID " +
					"AND ProdCatAssetRelation.categoryID = CategoryItem._id " +
					"AND CategoryItem.parentID = ? " + 
					" ORDER BY CategoryItemLanguage.name COLLATE LOCALIZED ASC";
	
	/**
	 * Same joins as the list-down query, but the second bind value is a category _id. The subquery
	 * turns it into that category's parentID, so the result is the category and its siblings: for
	 * id 7 with parentID 3, it lists the children of 3. For an unknown id the subquery yields
	 * NULL, and parentID = NULL matches nothing.
	 */
	public static final String kSELECT_CATEGORIES_FOR_LIST_UP =" SELECT CategoryItem._id, CategoryItemLanguage.name, AssetItem.thumbnailURL " +
				"FROM CategoryItem, CategoryItemLanguage, ProdCatAssetRelation, AssetItem, AssetType " +
				"WHERE CategoryItem._id = CategoryItemLanguage.categoryItemId " +
					"AND CategoryItemLanguage.language = ? " +
					" AND AssetType.language = CategoryItemLanguage.language " +
					"AND AssetType.language = AssetItem.language " +
					"AND AssetType.name = 'thumbnail' " + 
					" AND AssetType.assetTypeId = AssetItem.assetTypeId " +
					"AND AssetItem.assetId = ProdCatAssetRelation.assetID " +
					"AND ProdCatAssetRelation.categoryID = CategoryItem._id " +
					"AND CategoryItem.parentID = (SELECT parentID FROM CategoryItem WHERE _id = ?  ) " + 
					" ORDER BY CategoryItemLanguage.name COLLATE LOCALIZED ASC";	
	
	/**
	 * Bound as language, category _id, language, category _id. It lists the siblings of the given
	 * category both with and without a thumbnail, with the same double rows as the older list-down
	 * query.
	 */
	public static final String kSELECT_CATEGORIES_FOR_LIST_UP_OLD = "SELECT * FROM " +
			" ( SELECT CategoryItem._id, CategoryItemLanguage.name, null " +
			" FROM CategoryItem, CategoryItemLanguage WHERE CategoryItem._id = CategoryItemLanguage.categoryItemId AND CategoryItemLanguage.language = ? " +
				" AND CategoryItem.parentID = (SELECT parentID FROM CategoryItem WHERE _id = ? ) UNION " + 
	" SELECT CategoryItem._id, CategoryItemLanguage.name, AssetItem.thumbnailURL " +
	"FROM CategoryItem, CategoryItemLanguage, ProdCatAssetRelation, AssetItem, AssetType " +
	"WHERE CategoryItem._id = CategoryItemLanguage.categoryItemId " +
		"AND CategoryItemLanguage.language = ? " +
		" AND AssetType.language = CategoryItemLanguage.language " +
		"AND AssetType.language = AssetItem.language " +
		"AND AssetType.name = 'thumbnail' " +
		" AND AssetType.assetTypeId = AssetItem.assetTypeId " +
		"AND AssetItem.assetId = ProdCatAssetRelation.assetID " +
		"AND ProdCatAssetRelation.categoryID = CategoryItem._id " +
		"AND CategoryItem.parentID = (SELECT parentID FROM CategoryItem WHERE _id = ? )) " +
	"ORDER BY name COLLATE LOCALIZED ASC";
	
	
	
	
	/**
	 * The drop runs first, so calling this on a database that already has the table leaves the
	 * table empty.
	 */
	public static void onCreate(SQLiteDatabase database) {
		database.execSQL("DROP TABLE IF EXISTS " + kTABLE_CategoryItem);
	    database.execSQL(kDATABASE_CREATE);
	}
	  
	/**
	 * The version numbers are only logged; every upgrade ends in the same drop and create.
	 */
	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		PALogger.LogMessage(Log.WARN, "CategoryItem", "Upgrading database from version "
	        + oldVersion + " to "
	        + newVersion + ", which will destroy all old data");
	      onCreate(database);
	}
	
	/**
	 * The key is the item's id. If a row with that _id exists, all four columns are overwritten;
	 * otherwise a new row is inserted with that explicit _id.
	 */
	public static synchronized void upsertCategoryItem(CategoryItem _myCategoryItem){
		
		ContentValues content = new ContentValues();
		content.put(kCOLUMN_ID, _myCategoryItem.getId());
		content.put(kCOLUMN_DetailURL, _myCategoryItem.getDetailURL());
		content.put(kCOLUMN_ParentID, _myCategoryItem.getParentID());
		content.put(kCOLUMN_ProductApp, _myCategoryItem.getProductApp());
    	    	
		boolean entryExists = false;
		// Only _id is fetched because only the row count matters.
		Cursor c = CompanyInfoApplication.companyInfoDatabase.query(kTABLE_CategoryItem, new String[] {kCOLUMN_ID}, kCOLUMN_ID + " = ? ", new String[] {Integer.toString(_myCategoryItem.getId())}, null, null, null);
		if(c.getCount() > 0){
			entryExists = true;
		}
		// The cursor is closed before the write so it is not left open.
		c.close();
    	
		if(entryExists == false){
			//Insert case
    		CompanyInfoApplication.companyInfoDatabase.insert(kTABLE_CategoryItem, null, content);
    	}else{
    		//Update case
    		CompanyInfoApplication.companyInfoDatabase.update(kTABLE_CategoryItem, content, kCOLUMN_ID + " = ? ", new String[] {Integer.toString(_myCategoryItem.getId())} );
    	}
    

	}

	/**
	 * Matches on _id alone. An id that is not stored removes no row.
	 */
	public static synchronized void deleteCategoryItem(CategoryItem _myCategoryItem){
		String whereClause = kCOLUMN_ID + " = ? ";
		
		String[] whereArgs = new String[1];
		whereArgs[0] = Integer.toString(_myCategoryItem.getId());
		
		
		CompanyInfoApplication.companyInfoDatabase.delete(kTABLE_CategoryItem, whereClause, whereArgs);
	}
	
	/**
	 * Runs the same _id lookup as the upsert and returns true when at least one row matches.
	 */
	public static synchronized boolean checkCategoryItem(final int ID){

		boolean  entryExists = false;
		
		Cursor c = CompanyInfoApplication.companyInfoDatabase.query(kTABLE_CategoryItem, new String[] {kCOLUMN_ID}, kCOLUMN_ID + " = ? ", new String[] {Integer.toString(ID)}, null, null, null);
		if(c.getCount() > 0){
			entryExists = true;
		}
		c.close();
		
		return entryExists;
	}
	
	
}
