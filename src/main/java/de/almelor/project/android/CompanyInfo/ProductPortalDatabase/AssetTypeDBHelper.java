/*
 * Defines the AssetType table, which holds a name for each asset type ID per language, and writes
 * rows into the shared CompanyInfoApplication.companyInfoDatabase. upsertAssetType looks up a row
 * by type ID and language, then inserts or updates it. deleteAssetType removes a type in all
 * languages. onCreate and onUpgrade both drop and recreate the table, discarding its rows.
 */
package de.almelor.project.android.CompanyInfo.ProductPortalDatabase;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.almelor.lib.android.AlmeLor.Helper.PALogger;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;

public class AssetTypeDBHelper {
	public static final String kTABLE_AssetType = "AssetType";
	public static final String kCOLUMN_ID = "_id";
	public static final String kCOLUMN_AssetTypeID = "assetTypeId";
	public static final String kCOLUMN_Language = "language";
	public static final String kCOLUMN_Name = "name";

	// Database creation SQL statement
	public static final String kDATABASE_CREATE = "CREATE TABLE "
			+ kTABLE_AssetType 
			+ "("
			+ kCOLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " 
			+ kCOLUMN_AssetTypeID + " INTEGER NOT NULL, " 
			+ kCOLUMN_Language + " TEXT, " 
			+ kCOLUMN_Name + " INTEGER, " 
			+ "UNIQUE (" + kCOLUMN_AssetTypeID + ", " + kCOLUMN_Language + ") ON CONFLICT IGNORE " 
			+ ");";

	/**
	 * Lists each asset type for which a product has at least one asset, in ascending type ID
	 * order, binding the product ID and then the language. The asset and the type name must share
	 * that language. Types named 'thumbnail' and assets with bitmask 1 are skipped, and DISTINCT
	 * collapses many assets of one type into a single row.
	 */
	public static final String kSELECT_ASSETTYPES_FOR_PRODUCT = "SELECT DISTINCT "  
		+ kTABLE_AssetType + "." + kCOLUMN_Name + ", "  
		+ kTABLE_AssetType + "." +  kCOLUMN_AssetTypeID 
		+ " FROM "
		+ AssetTypeDBHelper.kTABLE_AssetType + ", "
		+ AssetItemDBHelper.kTABLE_AssetItem + ", "
		+ "ProdCatAssetRelation" + " "
		+ "WHERE "
		+ kTABLE_AssetType + "." + kCOLUMN_AssetTypeID + " = " + AssetItemDBHelper.kTABLE_AssetItem + "." + AssetItemDBHelper.kCOLUMN_AssetTypeID + " "
		+ "AND "
		+ kTABLE_AssetType + "." + kCOLUMN_Name + " != 'thumbnail' "
		+ "AND "
		+ AssetItemDBHelper.kTABLE_AssetItem + "." + AssetItemDBHelper.kCOLUMN_AssetID + " = " + "ProdCatAssetRelation" + "." + "assetID" + " "
		+ "AND "
		+ "ProdCatAssetRelation" + "." + "productID" + " = ? "
		+ "AND "
		+ kTABLE_AssetType + "." + kCOLUMN_Language + " = ? "
		+ " AND "
		+ kTABLE_AssetType + "." + kCOLUMN_Language + " = " + AssetItemDBHelper.kTABLE_AssetItem + "." + AssetItemDBHelper.kCOLUMN_Language + " "
		+ "AND "
		+ AssetItemDBHelper.kTABLE_AssetItem + "." + AssetItemDBHelper.kCOLUMN_Bitmask + " != 1 "
		+ " ORDER BY " + kTABLE_AssetType + "." + kCOLUMN_AssetTypeID + " ASC ";


    public static void onCreate(SQLiteDatabase db) {
	db.execSQL("DROP TABLE IF EXISTS "
		+ kTABLE_AssetType);
	db.execSQL(kDATABASE_CREATE);
    }

    /**
     * Only logs the versions; the table always comes back empty.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion,
	    int newVersion) {
	PALogger.LogMessage(Log.WARN, "AssetType", "Upgrading database from version "
		+ oldVersion + " to " + newVersion
		+ ", which will destroy all old data");
	onCreate(db);
    }

    /**
     * The language goes straight into the bound values, with no null branch as in the AssetItem
     * helper, so callers must pass a non-null language.
     */
    public static synchronized void upsertAssetType(AssetTypeItem itemToUpsert) {
	ContentValues initialValues = new ContentValues();
	initialValues.put(kCOLUMN_AssetTypeID, itemToUpsert.getAssetTypeID());
	initialValues.put(kCOLUMN_Language, itemToUpsert.getLanguage());
	initialValues.put(kCOLUMN_Name, itemToUpsert.getName());
	
	// Set to false when no row with this type ID and language exists, which selects the insert
	// path below.
	boolean argument = true;
	Cursor cursor = CompanyInfoApplication.companyInfoDatabase.query(
		kTABLE_AssetType, new String[] { kCOLUMN_ID },
		kCOLUMN_AssetTypeID + " = ? AND " + kCOLUMN_Language
			+ " = ? ",
		new String[] { Integer.toString(itemToUpsert.getAssetTypeID()), itemToUpsert.getLanguage() }, null,
		null, null);

	if (cursor.getCount() == 0) {
	    argument = false;
	}

	cursor.close();

	if (!argument)
	    CompanyInfoApplication.companyInfoDatabase.insert(
		    kTABLE_AssetType, null, initialValues);
	else
	    CompanyInfoApplication.companyInfoDatabase.update(
		    kTABLE_AssetType,
		    initialValues,
		    kCOLUMN_AssetTypeID + " = ? AND " + kCOLUMN_Language
			    + " = ? ",
		    new String[] { Integer.toString(itemToUpsert.getAssetTypeID()),
			    itemToUpsert.getLanguage() });
    }

    /**
     * Matches on type ID only, so type 3, for example, is removed in every language it was stored
     * in.
     */
    public static synchronized void deleteAssetType(
	    int itemToDeleteWithAssetTypeID) {
	CompanyInfoApplication.companyInfoDatabase.delete(kTABLE_AssetType,
		    kCOLUMN_AssetTypeID + " = ? ",
		    new String[] { Integer.toString(itemToDeleteWithAssetTypeID)});
    }
}
