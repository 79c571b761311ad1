package de.almelor.project.android.CompanyInfo.Preview;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.almelor.lib.android.AlmeLor.Helper.PALogger;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;

/**
 * The helper for accessing the database for preview items.
 */
public class PreviewItemDBHelper {
	/**
	 * The name for the table in the utilized database.
	 */
	public static final String kTABLE_PreviewItem = "PreviewItem";

	/**
	 * The "id" column in the utilized database.
	 */
	public static final String kCOLUMN_ID = "_id";

	/**
	 * The "path" column in the utilized database.
	 */
	public static final String kCOLUMN_Path = "path";

	/**
	 * The "productName" column in the utilized database.
	 */
	public static final String kCOLUMN_ProductName = "productName";

	/**
	 * The "date" column in the utilized database.
	 */
	public static final String kCOLUMN_Date = "date";

	/**
	 * SQL query to create the underlying database table.
	 */
	public static final String kDATABASE_CREATE = "CREATE TABLE "
			+ kTABLE_PreviewItem + " ( "
			+ kCOLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
			+ kCOLUMN_Path + " TEXT, "
			+ kCOLUMN_ProductName + " TEXT, "
			+ kCOLUMN_Date + " INTEGER, "
			+ "UNIQUE (" + kCOLUMN_Path + ") ON CONFLICT IGNORE"
			+ " );";

	/**
	 * SQL query to get all preview items.
	 */
	public static final String kSELECT_ALL_PRODUCTS = "SELECT " 
			+ kTABLE_PreviewItem + "." + kCOLUMN_ID + ", "
			+ kTABLE_PreviewItem + "." + kCOLUMN_Path + ", "
			+ kTABLE_PreviewItem + "." + kCOLUMN_ProductName + ", "					
			+ kTABLE_PreviewItem + "." + kCOLUMN_Date
			+ " FROM " + kTABLE_PreviewItem
			+ " ORDER BY " + kTABLE_PreviewItem + "." + kCOLUMN_Date + " DESC ";

	/**
	 * Creates a table in the given database.
	 *
	 * @param database the database to create the table in
	 */
	public static void onCreate(SQLiteDatabase database) {
		// Dropping first lets onUpgrade reuse this method; every stored preview row is lost.
		database.execSQL("DROP TABLE IF EXISTS " + kTABLE_PreviewItem);
		database.execSQL(kDATABASE_CREATE);
	}

	/**
	 * Updates the structure of the underlying database table.
	 *
	 * @param db the database to update
	 * @param oldVersion the old version
	 * @param newVersion the new version
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		PALogger.LogMessage(Log.WARN, kTABLE_PreviewItem, "Upgrading database from version "
				+ oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		// No migration: an upgrade from any version leaves the table empty.
		onCreate(db);
	}

	/**
	 * Inserts a preview item to the database.
	 *
	 * @param anPreviewItem the preview item to insert
	 */
	public static synchronized void upsertPreviewItem(PreviewItem anPreviewItem) {
		// Synchronized on the class so the lookup and the following write are not interleaved with
		// other helper calls. Product name and date go into both insert and update; path is added
		// only on insert because it is the lookup key.
		ContentValues myContentValues = new ContentValues();

		myContentValues.put(kCOLUMN_ProductName, anPreviewItem.getProductName());
		myContentValues.put(kCOLUMN_Date, anPreviewItem.getTimestamp());
		boolean myDoUpdate;

		myDoUpdate = false;

		// Path is declared UNIQUE ... ON CONFLICT IGNORE, so inserting an existing path would be
		// dropped silently; finding the row first turns that case into an update.
		Cursor myProductsCursor = CompanyInfoApplication.companyInfoDatabase.query(
				kTABLE_PreviewItem,
				new String[]{kCOLUMN_ID},
				kCOLUMN_Path + " = ? ",
				new String[]{anPreviewItem.getPath()},
				null,
				null,
				null);

		if (myProductsCursor.getCount() > 0) {
			myDoUpdate = true;
		}

		// Closed before the write so the cursor is not left open.
		myProductsCursor.close();

		if (!myDoUpdate) {
			myContentValues.put(kCOLUMN_Path, anPreviewItem.getPath());
			CompanyInfoApplication.companyInfoDatabase.insert(kTABLE_PreviewItem, null, myContentValues);
		} else {
			CompanyInfoApplication.companyInfoDatabase.update(
					kTABLE_PreviewItem,
					myContentValues,
					kCOLUMN_Path + " = ? ",
					new String[]{anPreviewItem.getPath()});
		}
	}


	/**
	 * Updates the productName of an PreviewItem
	 *
	 * @param anPreviewItem the PreviewItem to update
	 */
	public static synchronized void rename(PreviewItem anPreviewItem) {
		ContentValues myContentValues = new ContentValues();
		myContentValues.put(kCOLUMN_ProductName, anPreviewItem.getProductName());
		myContentValues.put(kCOLUMN_Date, anPreviewItem.getTimestamp());
		// Writing the path here means a new path that already belongs to another row hits the
		// UNIQUE ... ON CONFLICT IGNORE rule, and the update is skipped silently.
		myContentValues.put(kCOLUMN_Path, anPreviewItem.getPath());

		// Items never loaded from the database keep id -1 and are not written.
		if (anPreviewItem.getDatabaseID() != -1) {
			CompanyInfoApplication.companyInfoDatabase.update(
					kTABLE_PreviewItem,
					myContentValues,
					kCOLUMN_ID + " = ? ",
					new String[] { Integer.toString(anPreviewItem.getDatabaseID()) });
		}


	}

	/**
	 * Deletes a preview item from the database.
	 *
	 * @param anPreviewItem the preview item to delete
	 */
	public static synchronized void deletePreviewItem(PreviewItem anPreviewItem) {
		// Deletes by database id; an item with id -1 matches no row, so nothing is removed.
		CompanyInfoApplication.companyInfoDatabase.delete(
				kTABLE_PreviewItem,
				kCOLUMN_ID + " = ? ",
				new String[]{Integer.toString(anPreviewItem.getDatabaseID())});


	}
}
