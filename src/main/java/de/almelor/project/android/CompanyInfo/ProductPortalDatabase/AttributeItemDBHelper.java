/*
 * Defines the AttributeItem table, with one row per attribute ID and language, and writes rows
 * into the shared CompanyInfoApplication.companyInfoDatabase. upsertAttributeItem counts rows with
 * the same attribute ID and language, then inserts or updates. deleteAttributeItem removes that
 * single row. onCreate and onUpgrade drop and recreate the table, losing all attributes.
 */
package de.almelor.project.android.CompanyInfo.ProductPortalDatabase;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.almelor.lib.android.AlmeLor.Helper.PALogger;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;

public class AttributeItemDBHelper {
	public static final String kTABLE_AttributeItem = "AttributeItem";

	public static final String kCOLUMN_ID = "_id";
	/**
	 * The attribute ID from the data, separate from the local _id. AttributeItemValue rows and the
	 * attribute query join on this column.
	 */
	public static final String kCOLUMN_AttributeID = "attributeId";
	public static final String kCOLUMN_Language = "language";
	public static final String kCOLUMN_Name = "name";
	public static final String kCOLUMN_SortID = "sortID";
	public static final String kCOLUMN_Unit = "unit";
	public static final String kCOLUMN_ValueType = "valueType";

	// Database creation SQL statement
	public static final String kDATABASE_CREATE = "CREATE TABLE "
			+ kTABLE_AttributeItem + " ( " 
			+ kCOLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " 
			+ kCOLUMN_AttributeID + " INTEGER, "
			+ kCOLUMN_Language + " TEXT, " 
			+ kCOLUMN_Name + " TEXT, " 
			+ kCOLUMN_SortID + " INTEGER, " 
			+ kCOLUMN_Unit + " TEXT, "
			+ kCOLUMN_ValueType + " INTEGER, " 
			+ "UNIQUE (" + kCOLUMN_AttributeID + ", " + kCOLUMN_Language + ") ON CONFLICT IGNORE " 
			+ ");";

    /**
     * Because the table is dropped first, a call on a filled database clears it.
     */
    public static void onCreate(SQLiteDatabase db) {
	db.execSQL("DROP TABLE IF EXISTS "
		+ kTABLE_AttributeItem);
	db.execSQL(kDATABASE_CREATE);
    }

    /**
     * Versions are only logged before the table is rebuilt empty.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion,
	    int newVersion) {
	PALogger.LogMessage(Log.WARN, "AttributeItem", "Upgrading database from version "
		+ oldVersion + " to " + newVersion
		+ ", which will destroy all old data");
	onCreate(db);
    }

    /**
     * Both the lookup and the update bind the language directly, so it must be non-null. The
     * synchronized static lock covers only this class's methods.
     */
    public static synchronized void upsertAttributeItem(
	    AttributeItem itemToUpsert) {
	ContentValues initialValues = new ContentValues();
	initialValues.put(kCOLUMN_AttributeID, itemToUpsert.getAttributeID());
	initialValues.put(kCOLUMN_Language, itemToUpsert.getLanguage());
	initialValues.put(kCOLUMN_Name, itemToUpsert.getName());
	initialValues.put(kCOLUMN_SortID, itemToUpsert.getSortID());
	initialValues.put(kCOLUMN_Unit, itemToUpsert.getUnit());
	// Saved as the enum's ordinal, for example AttributeValueType_Boolean as 3, which
	// AttributeItem.setValueType(int) turns back into the enum.
	initialValues.put(kCOLUMN_ValueType, itemToUpsert.getValueType().ordinal());
	
	// Stays true when a matching row exists, which selects update instead of insert.
	boolean argument = true;
	Cursor cursor = CompanyInfoApplication.companyInfoDatabase.query(
		kTABLE_AttributeItem, new String[] { kCOLUMN_ID },
		kCOLUMN_AttributeID + " = ? AND " + kCOLUMN_Language
			+ " = ?",
		new String[] { Integer.toString(itemToUpsert.getAttributeID()),
			itemToUpsert.getLanguage() }, null, null, null);

	if (cursor.getCount() == 0) {
	    argument = false;
	}

	cursor.close();

	// The update rewrites the name, sort ID, unit and value type of the existing row. The key
	// values stay the same because they were the values matched on.
	if (!argument)
	    CompanyInfoApplication.companyInfoDatabase.insert(
		    kTABLE_AttributeItem, null, initialValues);
	else
	    CompanyInfoApplication.companyInfoDatabase.update(
		    kTABLE_AttributeItem,
		    initialValues,
		    kCOLUMN_AttributeID + " = ? AND " + kCOLUMN_Language
			    + " = ? ",
		    new String[] { Integer.toString(itemToUpsert.getAttributeID()),
			    itemToUpsert.getLanguage() });
    }

    /**
     * Removes the attribute in the item's language only; other languages of the same ID remain.
     */
    public static synchronized void deleteAttributeItem(
	    AttributeItem itemToDelete) {
	CompanyInfoApplication.companyInfoDatabase.delete(kTABLE_AttributeItem,
		    kCOLUMN_AttributeID + " = ? AND " + kCOLUMN_Language
			    + " = ? ",
		    new String[] { Integer.toString(itemToDelete.getAttributeID()),
			    itemToDelete.getLanguage() });
    }

}
