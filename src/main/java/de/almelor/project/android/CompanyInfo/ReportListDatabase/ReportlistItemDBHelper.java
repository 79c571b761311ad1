package de.almelor.project.android.CompanyInfo.ReportListDatabase;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.almelor.lib.android.AlmeLor.Helper.PALogger;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;

import java.util.ArrayList;

/**
 * Database helper <br>
 * For everything going on with the database for this
 * {@link ReportlistItem}
 */
public class ReportlistItemDBHelper {
	public static final String kTABLE_ReportlistItem = "ReportlistItem";
	public static final String kCOLUMN_ID = "_id";
	public static final String kCOLUMN_ReportID = "reportID";
	public static final String kCOLUMN_Title = "title";
	public static final String kCOLUMN_Timestamp = "timestamp";
	public static final String kCOLUMN_SendTimestamp = "sendTimestamp";
	public static final String kCOLUMN_UserID = "userID";
	public static final String kCOLUMN_AssignedFromUserID = "assignedFromUserID";
	public static final String kCOLUMN_Deleted = "deleted";
	public static final String kCOLUMN_SerialisedAttributeUrl = "serialisedAttrbituteURL";
	public static final String kCOLUMN_SerialisedPhotoUrl = "serialisedPhotoURL";
	public static final String kCOLUMN_SerialisedBusinesscardUrl = "serialisedBusinesscardURL";

	/**
	 * Database creation sql statement
	 */
	public static final String kDATABASE_CREATE = "CREATE TABLE "
			+ kTABLE_ReportlistItem + " ( " + kCOLUMN_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
			+ kCOLUMN_ReportID + " INTEGER, "
			+ kCOLUMN_Title + " TEXT, "
			+ kCOLUMN_Timestamp + " INTEGER, "
			+ kCOLUMN_SendTimestamp + " INTEGER, "
			+ kCOLUMN_UserID + " INTEGER NOT NULL, "
			+ kCOLUMN_AssignedFromUserID + " INTEGER, "
			+ kCOLUMN_Deleted + " INTEGER, "
			+ kCOLUMN_SerialisedAttributeUrl + " TEXT, "
			+ kCOLUMN_SerialisedPhotoUrl + " TEXT, "
			+ kCOLUMN_SerialisedBusinesscardUrl + " TEXT"
			+ " );";

	/**
	 * Database select query sql statement <br>
	 * Reads all rows, newest first
	 */
	public static final String kSELECT_ALL = "SELECT " 
			+ kTABLE_ReportlistItem + "." + kCOLUMN_ReportID + ", "
			+ kTABLE_ReportlistItem + "." + kCOLUMN_Title + ", "
			+ kTABLE_ReportlistItem + "." + kCOLUMN_Timestamp + ", "
			+ kTABLE_ReportlistItem + "." + kCOLUMN_SendTimestamp + ", "
			+ kTABLE_ReportlistItem + "." + kCOLUMN_UserID + ", "
			+ kTABLE_ReportlistItem + "." + kCOLUMN_AssignedFromUserID
			+ ", " 
			+ kTABLE_ReportlistItem + "." + kCOLUMN_Deleted + ", "
			+ kTABLE_ReportlistItem + "." + kCOLUMN_SerialisedAttributeUrl + ", "
			+ kTABLE_ReportlistItem + "." + kCOLUMN_SerialisedPhotoUrl + ", "
			+ kTABLE_ReportlistItem + "." + kCOLUMN_SerialisedBusinesscardUrl + ", "
			+ kTABLE_ReportlistItem + "." + kCOLUMN_ID + " FROM "
			+ kTABLE_ReportlistItem + " ORDER BY " + kTABLE_ReportlistItem + "."
			+ kCOLUMN_Timestamp + " DESC";

	/**
	 * Returns only the _id values of rows whose reportID is not -1, the default ID of a new
	 * ReportlistItem.
	 */
	private static final String kSELECT_ALL_SERVER_SAVED = "SELECT " 
			+ kTABLE_ReportlistItem + "." + kCOLUMN_ID + " FROM "
			+ kTABLE_ReportlistItem + " WHERE " + kTABLE_ReportlistItem + "."
			+ kCOLUMN_ReportID + " <> -1 ";

	
	/**
	 * Database select query sql statement <br>
	 * Reads a ReportlistItem by its database ID
	 */
	public static final String kSELECT_BY_DBID = "SELECT " 
			+ kTABLE_ReportlistItem + "." + kCOLUMN_ReportID + ", "
			+ kTABLE_ReportlistItem + "." + kCOLUMN_Title + ", "
			+ kTABLE_ReportlistItem + "." + kCOLUMN_Timestamp + ", "
			+ kTABLE_ReportlistItem + "." + kCOLUMN_SendTimestamp + ", "
			+ kTABLE_ReportlistItem + "." + kCOLUMN_UserID + ", "
			+ kTABLE_ReportlistItem + "." + kCOLUMN_AssignedFromUserID
			+ ", " 
			+ kTABLE_ReportlistItem + "." + kCOLUMN_Deleted + ", "
			+ kTABLE_ReportlistItem + "." + kCOLUMN_SerialisedAttributeUrl + ", " 
			+ kTABLE_ReportlistItem + "." + kCOLUMN_SerialisedPhotoUrl + ", " 
			+ kTABLE_ReportlistItem + "." + kCOLUMN_SerialisedBusinesscardUrl + ", " 
			+ kTABLE_ReportlistItem + "." + kCOLUMN_ID + " FROM "
			+ kTABLE_ReportlistItem + " WHERE " + kTABLE_ReportlistItem + "."
			+ kCOLUMN_ID + " = ? ";

	/**
	 * On create
	 * 
	 * @param pDatabase
	 *            database to be created
	 */
	public static void onCreate(SQLiteDatabase pDatabase) {
		// Drop the table if it exist
		pDatabase.execSQL("DROP TABLE IF EXISTS " + kTABLE_ReportlistItem);
		// The table is dropped before it is created, so calling this on an existing database
		// erases all report list rows.
		pDatabase.execSQL(kDATABASE_CREATE);
	} // onCreate

	/**
	 * On upgrade
	 * 
	 * @param pDatabase
	 *            database to be upgraded
	 * @param pOldVersion
	 *            old database version
	 * @param pNewVersion
	 *            new (given) database version
	 */
	public static void onUpgrade(SQLiteDatabase pDatabase, int pOldVersion,
			int pNewVersion) {

		PALogger.LogMessage(Log.WARN, kTABLE_ReportlistItem,
				"Upgrading database from version " + pOldVersion + " to "
						+ pNewVersion + ", which will destroy all old data");

		// There is no migration: the table is recreated through onCreate, so every stored row is
		// lost whatever the old and new versions are.
		onCreate(pDatabase); // Create the db
	} // onUpgrade

	/**
	 * Insert or Update a ReportlistItem
	 * 
	 * @param myReportlistItem
	 *            the ReportlistItem to update or insert in the database
	 */
	public synchronized static long upsertReportlistItem(
			ReportlistItem myReportlistItem) {
		// Stays -1 in two cases: a deleted item that was never stored, and a deleted item whose
		// row was just removed.
		long myDatabaseID = -1;
		// name value pairs to insert in the table
		ContentValues vNewValues = new ContentValues();
		// The item's id goes into the reportID column. _id is assigned by SQLite on insert.
		vNewValues.put(ReportlistItemDBHelper.kCOLUMN_ReportID, myReportlistItem.getId());
		vNewValues.put(ReportlistItemDBHelper.kCOLUMN_Title, myReportlistItem.getTitle());
		vNewValues.put(ReportlistItemDBHelper.kCOLUMN_Timestamp, myReportlistItem.getTimestamp());
		vNewValues.put(ReportlistItemDBHelper.kCOLUMN_SendTimestamp, myReportlistItem.getSendTimestamp());
		vNewValues.put(ReportlistItemDBHelper.kCOLUMN_UserID, myReportlistItem.getUserID());
		vNewValues.put(ReportlistItemDBHelper.kCOLUMN_AssignedFromUserID, myReportlistItem.getAssignedFromUserID());
		vNewValues.put(ReportlistItemDBHelper.kCOLUMN_Deleted, (myReportlistItem.isDeleted()) ? 1 : 0);
		vNewValues.put(ReportlistItemDBHelper.kCOLUMN_SerialisedAttributeUrl, myReportlistItem.getSerializedAttributeURL());
		vNewValues.put(ReportlistItemDBHelper.kCOLUMN_SerialisedPhotoUrl, myReportlistItem.getSerializedFotoURL());
		vNewValues.put(ReportlistItemDBHelper.kCOLUMN_SerialisedBusinesscardUrl, myReportlistItem.getSerializedBusinessCardURL());

		boolean myItemAlreadyExists = false;

		String[] originalColumns = { ReportlistItemDBHelper.kCOLUMN_ReportID };

		// Existing rows are matched by reportID, not by _id, so all rows sharing one reportID are
		// updated or deleted together.
		String vWhere = ReportlistItemDBHelper.kCOLUMN_ReportID + " = ? ";
		String[] vWhereArgs = { Integer.toString(myReportlistItem.getId()) };

		// A negative id is never looked up, so such an item is always inserted as a new row, even
		// if it was stored before.
		if (myReportlistItem.getId() >= 0) {

			// This only checks whether a matching row exists. The cursor is closed before any
			// write.
			Cursor orginalCursor = CompanyInfoApplication.companyInfoDatabase.query(kTABLE_ReportlistItem, originalColumns, vWhere, vWhereArgs, null, null, null);
			if (orginalCursor.getCount() > 0) {
				myItemAlreadyExists = true;
			}

			orginalCursor.close();
		}

		if (!myItemAlreadyExists) {
			//insert
			if (!myReportlistItem.isDeleted()) {
				myDatabaseID = CompanyInfoApplication.companyInfoDatabase.insert(kTABLE_ReportlistItem, null, vNewValues);
			} else {
				//was not saved yet, but needs to be deleted -> do nothing
			}
		} else {
			if (myReportlistItem.isDeleted()) {
				//delete
				//the stored report list item is removed
				CompanyInfoApplication.companyInfoDatabase.delete(kTABLE_ReportlistItem, vWhere, vWhereArgs);
			} else {
				//update
				CompanyInfoApplication.companyInfoDatabase.update(kTABLE_ReportlistItem, vNewValues, vWhere, vWhereArgs);
				// Update returns the item's own databaseID rather than reading it from the table,
				// so the result is only as accurate as the value the caller set.
				myDatabaseID = myReportlistItem.getDatabaseID();
			}
		}
		
		return myDatabaseID;
	}
	
	/**
	 * Deletes a ReportlistItem, that is currently in database
	 * @param myReportlistItem the ReportlistItem to delete from database
	 */
	public synchronized static void deleteProductItem(ReportlistItem myReportlistItem) {
		// Deletes by _id, so the item's databaseID must hold the row ID. With -1 no row matches
		// and nothing is deleted.
		String vWhere = kCOLUMN_ID + " = ? ";
		String[] vWhereArgs = { Long.toString(myReportlistItem.getDatabaseID()) };

		//delete
		CompanyInfoApplication.companyInfoDatabase.delete(kTABLE_ReportlistItem, vWhere, vWhereArgs);
	}

	/**
	 * Returns the Max(timestamp) of the report list <br>
	 * 
	 * @return The newest timestamp of the report list (-1 if none found)
	 */
	public synchronized static int getLastTimestamp() {
		int retVal = -1;
		Cursor cursor = CompanyInfoApplication.companyInfoDatabase
				.rawQuery(
						"SELECT MAX("+kCOLUMN_Timestamp+") FROM " + kTABLE_ReportlistItem, null);
		if (cursor != null) {
			if ((cursor.moveToFirst()) && (!cursor.isAfterLast())) {
				retVal = cursor.getInt(0);
			}
		}
		cursor.close();
		return retVal;
	}

	/**
	 * Returns the DatabaseIDs of all report list items that have a report ID <br>
	 * 
	 * @return the DatabaseIDs of all report list items with a report ID other than -1
	 */
	public synchronized static ArrayList<Long> getSentDatabaseIDs() {

		ArrayList<Long> myDatabaseIDs = new ArrayList<Long>();

		Cursor cursor = CompanyInfoApplication.companyInfoDatabase.rawQuery(
				kSELECT_ALL_SERVER_SAVED, null);
		if (cursor != null) {
			// moveToFirst is false on an empty result, which leaves the returned list empty.
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					myDatabaseIDs.add(cursor.getLong(0));
					cursor.moveToNext();
				}
			}

		}
		cursor.close();

		return myDatabaseIDs;
	}

	/**
	 * Finds a ReportlistItem by it's databaseID
	 * 
	 * @param myDatabaseID
	 *            the databseID to search in database
	 * @return The found ReportlistItem (null if none found)
	 */
	public synchronized static ReportlistItem getReportlistItemForDatabaseID(
			long myDatabaseID) {
		ReportlistItem myItem = null;
		String[] selectArgs = { Long.toString(myDatabaseID) };

		Cursor cursor = CompanyInfoApplication.companyInfoDatabase.rawQuery(kSELECT_BY_DBID,
				selectArgs);
		if ((cursor != null) && (cursor.moveToFirst())) {
			// Column indices follow the column order of kSELECT_BY_DBID, with reportID at 0 and
			// _id at 10. Changing that list means changing these indices. deleted is stored as 1
			// or 0 by upsertReportlistItem.
			myItem = new ReportlistItem(
					cursor.getInt(0), 
					cursor.getString(1),
					cursor.getLong(2), 
					cursor.getLong(3), 
					cursor.getInt(4), 
					cursor.getInt(5),
					((cursor.getInt(6) == 1) ? true : false), 
					cursor.getString(7), 
					cursor.getString(8), 
					cursor.getString(9), 
					cursor.getLong(10));
		}
		cursor.close();

		return myItem;
	}

}
