/*
 * Defines the AssetItem table and two read queries over it, and writes single asset rows into the
 * shared database held in CompanyInfoApplication.companyInfoDatabase. onCreate and onUpgrade work
 * on the database they are given and drop the table first, so either one erases all stored assets.
 * upsertAssetItem and deleteAssetItem find a row by asset ID, asset type ID and language.
 * upsertAssetItem first counts matching rows, then inserts or updates. Both methods are static
 * synchronized, so they never run at the same time as each other, and the shared database must be
 * open before either is called.
 */
package de.almelor.project.android.CompanyInfo.ProductPortalDatabase;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.almelor.lib.android.AlmeLor.Helper.PALogger;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;

public class AssetItemDBHelper {
	public static final String kTABLE_AssetItem = "AssetItem";

	/**
	 * Local row key. The asset ID from the data lives in assetId and may repeat across types and
	 * languages.
	 */
	public static final String kCOLUMN_ID = "_id";
	public static final String kCOLUMN_AssetID = "assetId";
	public static final String kCOLUMN_Language = "language";
	public static final String kCOLUMN_URL = "URL";
	public static final String kCOLUMN_Filename = "filename";
	public static final String kCOLUMN_Filesize = "filesize";
	public static final String kCOLUMN_Mimetype = "mimetype";
	public static final String kCOLUMN_ShowName = "showName";
	public static final String kCOLUMN_ThumbnailURL = "thumbnailURL";
	public static final String kCOLUMN_Timestamp = "timestamp";
	public static final String kCOLUMN_AssetTypeID = "assetTypeId";
	public static final String kCOLUMN_Bitmask = "bitmask";

	/**
	 * ON CONFLICT IGNORE makes an insert or update that would repeat an existing assetId,
	 * assetTypeId and language skip that row quietly instead of failing.
	 */
	public static final String kDATABASE_CREATE = "CREATE TABLE AssetItem "
			+ "( " 
			+ kCOLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " 
			+ kCOLUMN_AssetID + " INTEGER, "
			+ kCOLUMN_Language + " TEXT, "
			+ kCOLUMN_URL	+ " TEXT, "
			+ kCOLUMN_Filename + " TEXT, "
			+ kCOLUMN_Filesize + " TEXT, " 
			+ kCOLUMN_Mimetype + " TEXT, "
			+ kCOLUMN_ShowName + " TEXT, " 
			+ kCOLUMN_ThumbnailURL + " TEXT, " 
			+ kCOLUMN_Timestamp + " INTEGER, " 
			+ kCOLUMN_AssetTypeID + " INTEGER, " 
			+ kCOLUMN_Bitmask + " INTEGER, "
			+ "UNIQUE (" + kCOLUMN_AssetID + ", " + kCOLUMN_AssetTypeID + ", " + kCOLUMN_Language + ") ON CONFLICT IGNORE, " 
			+ "FOREIGN KEY (" + kCOLUMN_AssetTypeID + ") REFERENCES " + AssetTypeDBHelper.kTABLE_AssetType + "(" + AssetTypeDBHelper.kCOLUMN_AssetTypeID + ") "
			+ ");";
	
	/**
	 * Takes three bound values in this order: product ID, asset type ID, language. Assets are
	 * linked to the product through ProdCatAssetRelation by assetID. Result columns come back as
	 * indexes 0 to 7: URL, filename, filesize, mimetype, thumbnailURL, assetId, showName, bitmask.
	 */
	public static final String kSELECT_ASSETS_FOR_PRODUCT_AND_TYPE = "SELECT "
		+ kTABLE_AssetItem + "." + kCOLUMN_URL + ", "
		+ kTABLE_AssetItem + "." + kCOLUMN_Filename + ", "
		+ kTABLE_AssetItem + "." + kCOLUMN_Filesize + ", "
		+ kTABLE_AssetItem + "." + kCOLUMN_Mimetype + ", "
		+ kTABLE_AssetItem + "." + kCOLUMN_ThumbnailURL + ", "
		+ kTABLE_AssetItem + "." + kCOLUMN_AssetID + ", "
		+ kTABLE_AssetItem + "." + kCOLUMN_ShowName + ", "
		+ kTABLE_AssetItem + "." + kCOLUMN_Bitmask + " "
		+ "FROM "
		+ kTABLE_AssetItem + ", "
		+ "ProdCatAssetRelation" + " "
		+ "WHERE "
		+ "ProdCatAssetRelation" + "." + "productID" + " = ? "
		+ " AND "
		+ "ProdCatAssetRelation" + "." + "assetID" + " = "
		+ kTABLE_AssetItem + "." + kCOLUMN_AssetID + " "
		+ "AND "
		+ kTABLE_AssetItem + "." + kCOLUMN_AssetTypeID + " = ? "
		+ " AND "
		+ kTABLE_AssetItem + "." + kCOLUMN_Language + " = ? ";

	/**
	 * Binds the product ID, then the language of the product name, then the asset language. Only
	 * assets with type ID 1 and bitmask 1 qualify. Each row returns the asset's URL, its assetId
	 * and the ProductItemLanguage name, so the name repeats on every row.
	 */
	public static final String kSELECT_IMAGES_WITH_BITMASK = "SELECT "
		+ kTABLE_AssetItem + "." + kCOLUMN_URL + ", "
		+ kTABLE_AssetItem + "." + kCOLUMN_AssetID + ", "
		+ "ProductItemLanguage" + "." + "name" + " " 
		+ "FROM "
		+ kTABLE_AssetItem + ", "
		+ "ProdCatAssetRelation" + ", "
		+ "ProductItem" + ", "
		+ "ProductItemLanguage" + " "
		+ "WHERE "
		+ "ProductItem" + "." + "_id" + " = ? "
		+ " AND "
		+ "ProdCatAssetRelation" + "." + "productID" + " = "
		+ "ProductItem" + "." + "_id" + " "
		+ "AND "
		+ "ProductItemLanguage" + "." + "productItemId" + " = "
		+ "ProductItem" + "." + "_id" + " "
		+ "AND "
		+ "ProductItemLanguage" + "." + "language" + " = ? "
		+ " AND "
		+ "ProdCatAssetRelation" + "." + "assetID" + " = "
		+ kTABLE_AssetItem + "." + kCOLUMN_AssetID + " "
		+ "AND "
		+ kTABLE_AssetItem + "." + kCOLUMN_AssetTypeID + " = 1 "
		+ " AND "
		+ kTABLE_AssetItem + "." + kCOLUMN_Language + " = ? "
		+ " AND "
		+ kTABLE_AssetItem + "." + kCOLUMN_Bitmask + " = 1 ";
	
    /**
     * Dropping first lets this also act as a reset, so calling it on a filled database discards
     * every row.
     */
    public static void onCreate(SQLiteDatabase db) {
	db.execSQL("DROP TABLE IF EXISTS "
		+ kTABLE_AssetItem);
	db.execSQL(kDATABASE_CREATE);
    }

    /**
     * Version numbers are only logged; every upgrade rebuilds the table empty.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion,
	    int newVersion) {
	PALogger.LogMessage(Log.WARN, "AssetItem", "Upgrading database from version "
		+ oldVersion + " to " + newVersion
		+ ", which will destroy all old data");
	onCreate(db);
    }

    public static synchronized void upsertAssetItem(AssetItem itemToUpsert) {
	ContentValues initialValues = new ContentValues();
	initialValues.put(kCOLUMN_AssetID, itemToUpsert.getAssetID());
	initialValues.put(kCOLUMN_Language, itemToUpsert.getLanguage());
	initialValues.put(kCOLUMN_URL, itemToUpsert.getURL());
	initialValues.put(kCOLUMN_Filename, itemToUpsert.getFilename());
	initialValues.put(kCOLUMN_Filesize, itemToUpsert.getFilesize());
	initialValues.put(kCOLUMN_Mimetype, itemToUpsert.getMimetype());
	initialValues.put(kCOLUMN_ShowName, itemToUpsert.getShowName());
	initialValues.put(kCOLUMN_ThumbnailURL, itemToUpsert.getThumbnailURL());
	initialValues.put(kCOLUMN_Timestamp, itemToUpsert.getTimestamp());
	initialValues.put(kCOLUMN_AssetTypeID,
		itemToUpsert.getAssetTypeID());
	initialValues.put(kCOLUMN_Bitmask, itemToUpsert.getBitmask());

	// A null language can't be bound; it is then left out and matches no row.
	String[] selectionArgs = itemToUpsert.getLanguage() == null
		? new String[] { Integer.toString(itemToUpsert.getAssetID()), Integer.toString(itemToUpsert.getAssetTypeID()) }
		: new String[] { Integer.toString(itemToUpsert.getAssetID()), Integer.toString(itemToUpsert.getAssetTypeID()),
			itemToUpsert.getLanguage() };
	
	// True means a row with this key already exists, so the values are updated in place instead of
	// inserted.
	boolean argument = true;
	Cursor cursor = CompanyInfoApplication.companyInfoDatabase.query(
		kTABLE_AssetItem, new String[] { kCOLUMN_ID },
		kCOLUMN_AssetID + " = ? AND " + kCOLUMN_AssetTypeID
			+ " = ? AND " + kCOLUMN_Language + " = ?",
		selectionArgs, null,
		null, null);

	if (cursor.getCount() == 0) {
	    argument = false;
	}

	// The cursor only answers whether a row exists, so it is closed before the write.
	cursor.close();

	// Example: if asset 42, type 3, language "de" is already stored, the count is 1 and the row is
	// updated. A new language for the same asset gives a count of 0, and a second row is inserted.
	if (!argument)
	    CompanyInfoApplication.companyInfoDatabase.insert(
		    kTABLE_AssetItem, null, initialValues);
	else
	    CompanyInfoApplication.companyInfoDatabase.update(
		    kTABLE_AssetItem,
		    initialValues,
		    kCOLUMN_AssetID + " = ? AND " + kCOLUMN_AssetTypeID
			    + " = ? AND " + kCOLUMN_Language + " = ?",
		    selectionArgs);
    }

    /**
     * Removes at most one row, because the three values match the table's unique key. With a null
     * language the bound values fall short and nothing is deleted.
     */
    public static synchronized void deleteAssetItem(AssetItem itemToDelete) {
	// A null language can't be bound; it is then left out and matches no row.
	String[] deleteArgs = itemToDelete.getLanguage() == null
		? new String[] { Integer.toString(itemToDelete.getAssetID()), Integer.toString(itemToDelete.getAssetTypeID()) }
		: new String[] { Integer.toString(itemToDelete.getAssetID()), Integer.toString(itemToDelete.getAssetTypeID()),
			itemToDelete.getLanguage() };
	CompanyInfoApplication.companyInfoDatabase.delete(kTABLE_AssetItem,
		    kCOLUMN_AssetID + " = ? AND " + kCOLUMN_AssetTypeID
			    + " = ? AND " + kCOLUMN_Language + " = ?",
		    deleteArgs);
	}
}
