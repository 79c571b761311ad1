/*
 * Defines the AttributeItemValue table, which stores one text value per attribute and product,
 * plus a query that joins values to attribute names and units. upsertAttributeItemValue counts
 * rows for the attribute and product pair, then inserts or updates through the shared
 * CompanyInfoApplication.companyInfoDatabase. deleteAttributeItemValue removes the row for that
 * pair. onCreate and onUpgrade drop and recreate the table, losing all values.
 */
package de.almelor.project.android.CompanyInfo.ProductPortalDatabase;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.almelor.lib.android.AlmeLor.Helper.PALogger;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;

public class AttributeItemValueDBHelper {
	public static final String kTABLE_AttributeItemValue = "AttributeItemValue";

	public static final String kCOLUMN_ID = "_id";
	public static final String kCOLUMN_AttributeItemID = "attributeItemId";
	public static final String kCOLUMN_Value = "attributeValue";
	public static final String kCOLUMN_ProductID = "productID";

	/**
	 * Both key columns are NOT NULL and form a unique pair with ON CONFLICT IGNORE, so a repeated
	 * pair is skipped quietly on insert.
	 */
	public static final String kDATABASE_CREATE = "CREATE TABLE "
			+ kTABLE_AttributeItemValue + " ( " 
			+ kCOLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " 
			+ kCOLUMN_AttributeItemID + " INTEGER NOT NULL, "
			+ kCOLUMN_Value + " TEXT, " 
			+ kCOLUMN_ProductID + " INTEGER NOT NULL, " 
			+ "UNIQUE (" + kCOLUMN_AttributeItemID + ", " + kCOLUMN_ProductID + ") ON CONFLICT IGNORE, " 
			+ "FOREIGN KEY (" + kCOLUMN_ProductID + ") REFERENCES " + "ProductItem" + "(" + "_id" + "), "
			+ "FOREIGN KEY (" + kCOLUMN_AttributeItemID + ") REFERENCES " + AttributeItemDBHelper.kTABLE_AttributeItem + "(" + AttributeItemDBHelper.kCOLUMN_AttributeID + ") "
			+ ");";

	
	/**
	 * Binds the language first, then the product ID. Values have no language, so if attribute 7 is
	 * stored in two languages, the product's value for 7 appears once, under the name and unit of
	 * the requested language.
	 */
	public static final String kSELECT_ATTRIBUTES_FOR_PRODUCT = "SELECT "
		+ AttributeItemDBHelper.kTABLE_AttributeItem + "." + AttributeItemDBHelper.kCOLUMN_Name + ", "
		+ kTABLE_AttributeItemValue + "." + kCOLUMN_Value + ", "
		+ AttributeItemDBHelper.kTABLE_AttributeItem + "." + AttributeItemDBHelper.kCOLUMN_Unit + " "
		+ "FROM "
		+ kTABLE_AttributeItemValue + ", "
		+ AttributeItemDBHelper.kTABLE_AttributeItem + " "
		+ "WHERE "
		+ kTABLE_AttributeItemValue + "." + kCOLUMN_AttributeItemID + " = " 
		+ AttributeItemDBHelper.kTABLE_AttributeItem + "." + AttributeItemDBHelper.kCOLUMN_AttributeID + " "
		+ "AND "
		+ AttributeItemDBHelper.kTABLE_AttributeItem + "." + AttributeItemDBHelper.kCOLUMN_Language + " = ? "
		+ " AND "
		+ kTABLE_AttributeItemValue + "." + kCOLUMN_ProductID + " = ? ";

    /**
     * Drops the table first, so existing values are cleared as well.
     */
    public static void onCreate(SQLiteDatabase db) {
	db.execSQL("DROP TABLE IF EXISTS "
		+ kTABLE_AttributeItemValue);
	db.execSQL(kDATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion,
	    int newVersion) {
	PALogger.LogMessage(Log.WARN, "AttributeItem", "Upgrading database from version "
		+ oldVersion + " to " + newVersion
		+ ", which will destroy all old data");
	onCreate(db);
    }

    /**
     * Both key parts are ints turned into strings, so no bound value here can be null, unlike in
     * the language-keyed helpers.
     */
    public static synchronized void upsertAttributeItemValue(
	    AttributeItemValue itemToUpsert) {
	ContentValues initialValues = new ContentValues();
	initialValues.put(kCOLUMN_AttributeItemID, itemToUpsert.getAttributeItemID());
	initialValues.put(kCOLUMN_Value, itemToUpsert.getAttributeValue());
	initialValues.put(kCOLUMN_ProductID, itemToUpsert.getProductID());

	// True means the attribute and product pair already has a row, so only its value text is
	// rewritten.
	boolean argument = true;
	Cursor cursor = CompanyInfoApplication.companyInfoDatabase.query(
		kTABLE_AttributeItemValue, new String[] { kCOLUMN_ID },
		kCOLUMN_AttributeItemID + " = ? AND " + kCOLUMN_ProductID
			+ " = ?",
		new String[] { Integer.toString(itemToUpsert.getAttributeItemID()),
			Integer.toString(itemToUpsert.getProductID()) }, null, null, null);

	if (cursor.getCount() == 0) {
	    argument = false;
	}

	cursor.close();

	// Example: attribute 7 for product 12 with no existing row inserts one; a second call with new
	// text updates that row.
	if (!argument)
	    CompanyInfoApplication.companyInfoDatabase.insert(
		    kTABLE_AttributeItemValue, null, initialValues);
	else
	    CompanyInfoApplication.companyInfoDatabase.update(
		    kTABLE_AttributeItemValue,
		    initialValues,
		    kCOLUMN_AttributeItemID + " = ? AND " + kCOLUMN_ProductID
			    + " = ?",
		    new String[] { Integer.toString(itemToUpsert.getAttributeItemID()),
			    Integer.toString(itemToUpsert.getProductID()) });
    }

    /**
     * Removes the single row for the item's attribute and product pair.
     */
    public static synchronized void deleteAttributeItemValue(
	    AttributeItemValue itemToDelete) {
	CompanyInfoApplication.companyInfoDatabase.delete(kTABLE_AttributeItemValue,
		    kCOLUMN_AttributeItemID + " = ? AND " + kCOLUMN_ProductID
			    + " = ?",
		    new String[] { Integer.toString(itemToDelete.getAttributeItemID()),
			    Integer.toString(itemToDelete.getProductID()) });
    }
}
