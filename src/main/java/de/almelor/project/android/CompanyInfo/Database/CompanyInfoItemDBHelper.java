/*
 * Stores company info items in one SQLite table on the shared
 * CompanyInfoApplication.companyInfoDatabase and assembles a full item on read. Upsert, delete and
 * the max-timestamp read mirror the content and image helpers. getCompanyInfoItem loads the first
 * item row and then asks CompanyInfoContentDBHelper and CompanyInfoImageDBHelper for its parts and
 * images, so those tables must exist too. The item's lists are never written here; they are saved
 * through their own helpers.
 */
package de.almelor.project.android.CompanyInfo.Database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.almelor.lib.android.AlmeLor.Helper.PALogger;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;

public class CompanyInfoItemDBHelper {
		
	// Natural Fields
	public static final String kCOLUMN_ID = "_id";
	public static final String kCOLUMN_HTMLContentURL = "htmlContentURL";
	public static final String kCOLUMN_Timestamp = "timestamp";

	// TABLE NAME
	public  static final String kTABLE_CompanyInfoItem = "ComanyInfoItem";
	
	// SQL DATABASE TABLE CREATION STRING
	public static final String kDATABASE_CREATE = " create table "
			+ kTABLE_CompanyInfoItem + "(" + kCOLUMN_ID
			+ " integer primary key, "// id
			+ kCOLUMN_HTMLContentURL + " text, " // 1 HTML Content URL
			+ kCOLUMN_Timestamp + " integer " // 2 Timestamp
			+ ");";

	// Database creation sql statement
	public static void onCreate(SQLiteDatabase database) {
		// Dropping the item table does not touch the content or image tables whose rows point at
		// it.
		database.execSQL("DROP TABLE IF EXISTS " + kTABLE_CompanyInfoItem);
		database.execSQL(kDATABASE_CREATE);
	}

	// Method is called during an upgrade of the database, e.g. if you increase
	// the database version
	public static void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		PALogger.LogMessage(
				5,
				"CompanyInfoItem",
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		// Any version change clears all items; the versions are only logged.
		onCreate(database);
	}	

	// UPSERT CompanyInfoItem
	public static synchronized void upsertCompanyInfoItem(CompanyInfoItem value)
	{		
		ContentValues cv = new ContentValues();
		// Only the three scalar fields are written; content parts and images are saved separately.
		cv.put(kCOLUMN_ID, value.getCompanyInfoItemID());
		cv.put(kCOLUMN_HTMLContentURL, value.getHTMLContentURL());
		cv.put(kCOLUMN_Timestamp, value.getTimestamp());
		
		//Check if we have to update or to insert
		boolean updateRequired = false;
		String[] idColumns = {kCOLUMN_ID};
		// A row with the same _id makes this an update; otherwise it is an insert that keeps the
		// caller's id. The static lock holds other upserts of this class off between the check and
		// the write.
		Cursor cursor = CompanyInfoApplication.companyInfoDatabase.query(kTABLE_CompanyInfoItem, idColumns, kCOLUMN_ID + " = " + value.getCompanyInfoItemID(), null, null, null, null);
		if( cursor.getCount() > 0 )
			updateRequired = true;
		cursor.close();
		
		//If we have an update or insert it
		if( updateRequired == false )
			CompanyInfoApplication.companyInfoDatabase.insert(kTABLE_CompanyInfoItem, null, cv);
		else
			CompanyInfoApplication.companyInfoDatabase.update(kTABLE_CompanyInfoItem, cv, kCOLUMN_ID + " = " + value.getCompanyInfoItemID(), null);
	}

	// DELETE CompanyInfoItem
	public static synchronized void deleteCompanyInfoItem(CompanyInfoItem value)
	{
		CompanyInfoApplication.companyInfoDatabase.delete(kTABLE_CompanyInfoItem,
				kCOLUMN_ID + " = " + value.getCompanyInfoItemID(), null);
	}

	// GET MAX Timestamp of CompanyInfoItem in local DB
	public static synchronized int getMaxCompanyInfoItemTimestamp()
	{
		// The MAX query returns one row even for an empty table, so -1 stays only if the cursor
		// has no row.
		int timestamp = -1;
		
		Cursor cursor = CompanyInfoApplication.companyInfoDatabase.rawQuery("SELECT MAX(" + kCOLUMN_Timestamp + ") FROM " + kTABLE_CompanyInfoItem, null);
		
		cursor.moveToFirst();
	    if(!(cursor.isAfterLast())) 
	    {
	    	timestamp = cursor.getInt(0);
	    }
	    cursor.close();
	    
		return( timestamp );
	}

	// GET CompanyInfoItem (first row) with its content parts and images
	public static CompanyInfoItem getCompanyInfoItem()
	{
		CompanyInfoItem itemResult = null;
		
		String[] allColumns = { kCOLUMN_ID, kCOLUMN_HTMLContentURL, kCOLUMN_Timestamp };
		
		// There is no filter and no ORDER BY: the first row the query returns is taken, so with
		// several items the choice is left to SQLite.
		Cursor cursor = CompanyInfoApplication.companyInfoDatabase.query(kTABLE_CompanyInfoItem,
	    		allColumns, null, null, null, null, null);
	    cursor.moveToFirst();
	    if(!(cursor.isAfterLast())) 
	    {
	    	CompanyInfoItem itm = new CompanyInfoItem();

	    	int idx = 0;
		    itm.setCompanyInfoItemID(cursor.getInt(idx++));
		    itm.setHTMLContentURL(cursor.getString(idx++));
		    itm.setTimestamp(cursor.getInt(idx++));
	        
		    itemResult = itm;
	    }
	    cursor.close();
	    
	    // An empty table returns null without querying the child tables. Otherwise both lists are
	    // set, each empty if no rows match.
	    if( itemResult != null )
	    {
	    	itemResult.setContentParts(CompanyInfoContentDBHelper.getCompanyInfoContents(itemResult));
	    	itemResult.setImages(CompanyInfoImageDBHelper.getCompanyInfoImages(itemResult));
	    }
	    
		return( itemResult );
	}
}
