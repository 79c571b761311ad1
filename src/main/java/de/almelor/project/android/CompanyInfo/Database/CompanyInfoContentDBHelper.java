/*
 * Maps CompanyInfoContent objects to and from one SQLite table on the shared
 * CompanyInfoApplication.companyInfoDatabase. onCreate and onUpgrade work on the database they are
 * handed, while every data method uses the shared instance, so that field must be open before any
 * of them runs. Rows are keyed by the content id the caller supplies and are linked to their item
 * through the companyInfo column. Reads return the parts of one item ordered by sortID, and the
 * highest stored timestamp can be read back.
 */
package de.almelor.project.android.CompanyInfo.Database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.almelor.lib.android.AlmeLor.Helper.PALogger;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;

import java.util.ArrayList;
import java.util.List;

public class CompanyInfoContentDBHelper {
		
	// Natural Fields
	public static final String kCOLUMN_ID = "_id";
	public static final String kCOLUMN_HTMLContent = "htmlContent";
	public static final String kCOLUMN_TextContent = "textContent";
	public static final String kCOLUMN_SortID = "sortID";
	public static final String kCOLUMN_Timestamp = "timestamp";

	// Special Fields
	public static final String kCOLUMN_CompanyInfoItem = "companyInfo";
	
	// TABLE NAME
	public  static final String kTABLE_CompanyInfoContent = "ComanyInfoContent";
	
	// SQL DATABASE TABLE CREATION STRING
	public static final String kDATABASE_CREATE = " create table "
			+ kTABLE_CompanyInfoContent + "(" + kCOLUMN_ID
			+ " integer primary key, "// id
			+ kCOLUMN_HTMLContent + " text, " // 1 HTML Content
			+ kCOLUMN_TextContent + " text, " // 2 Text Content
			+ kCOLUMN_SortID + " integer, " // 3 Sort ID
			+ kCOLUMN_Timestamp + " integer, " // 4 Timestamp
			+ kCOLUMN_CompanyInfoItem + " integer, " // 5 Company Info Item
			+ " "
			+ " FOREIGN KEY (companyInfo) REFERENCES ComanyInfoItem(_id)"
			+ " );";

	// Database creation sql statement
	public static void onCreate(SQLiteDatabase database) {
		// Dropping first makes creation repeatable, so onUpgrade can reuse this method; any
		// existing rows are lost.
		database.execSQL("DROP TABLE IF EXISTS " + kTABLE_CompanyInfoContent);
		database.execSQL(kDATABASE_CREATE);
	}

	// Method is called during an upgrade of the database, e.g. if you increase
	// the database version
	public static void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		PALogger.LogMessage(
				5,
				"CompanyInfoContent",
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		// There is no migration: the table is rebuilt empty whatever the two version numbers are,
		// and they are only logged.
		onCreate(database);
	}	

	// UPSERT CompanyInfoContent
	public static synchronized void upsertCompanyInfoContent(CompanyInfoContent value)
	{		
		// The id also goes into the values, so an insert keeps the caller's id instead of letting
		// SQLite assign one.
		ContentValues cv = new ContentValues();
		cv.put(kCOLUMN_ID, value.getContentID());
		cv.put(kCOLUMN_HTMLContent, value.getHTMLContent());
		cv.put(kCOLUMN_TextContent, value.getTextContent());
		cv.put(kCOLUMN_SortID, value.getSortID());
		cv.put(kCOLUMN_Timestamp, value.getTimestamp());
		cv.put(kCOLUMN_CompanyInfoItem, value.getCompanyInfoItemID());
		
		//Check if we have to update or to insert
		boolean updateRequired = false;
		String[] idColumns = {kCOLUMN_ID};
		// Existence check by primary key: for a content with id 7, one matching row means an
		// update of row 7, and no row means an insert with _id 7. Static synchronized locks this
		// helper class, so two upserts here cannot interleave between this check and the write.
		Cursor cursor = CompanyInfoApplication.companyInfoDatabase.query(kTABLE_CompanyInfoContent, idColumns, kCOLUMN_ID + " = " + value.getContentID(), null, null, null, null);
		if( cursor.getCount() > 0 )
			updateRequired = true;
		cursor.close();
		
		//If we have an update or insert it
		if( updateRequired == false )
			CompanyInfoApplication.companyInfoDatabase.insert(kTABLE_CompanyInfoContent, null, cv);
		else
			CompanyInfoApplication.companyInfoDatabase.update(kTABLE_CompanyInfoContent, cv, kCOLUMN_ID + " = " + value.getContentID(), null);
	}

	// DELETE CompanyInfoContent
	public static synchronized void deleteCompanyInfoContent(CompanyInfoContent value)
	{
		CompanyInfoApplication.companyInfoDatabase.delete(kTABLE_CompanyInfoContent,
				kCOLUMN_ID + " = " + value.getContentID(), null);
	}

	// GET MAX Timestamp of CompanyInfoContent in local DB
	public static synchronized int getMaxCompanyInfoContentTimestamp()
	{
		int timestamp = -1;
		
		// An aggregate without GROUP BY returns one row even on an empty table, so the -1 default
		// survives only if the cursor has no row. On an empty table the value is NULL, and the
		// result depends on how getInt converts it.
		Cursor cursor = CompanyInfoApplication.companyInfoDatabase.rawQuery("SELECT MAX(" + kCOLUMN_Timestamp + ") FROM " + kTABLE_CompanyInfoContent, null);
		
		cursor.moveToFirst();
	    if(!(cursor.isAfterLast())) 
	    {
	    	timestamp = cursor.getInt(0);
	    }
	    cursor.close();
	    
		return( timestamp );
	}

	// GET CompanyInfoContent entries
	public static synchronized List<CompanyInfoContent> getCompanyInfoContents(CompanyInfoItem companyInfoItem)
	{
		List<CompanyInfoContent> itemList = new ArrayList<CompanyInfoContent>();
		
		String[] allColumns = { kCOLUMN_ID, kCOLUMN_HTMLContent, kCOLUMN_TextContent, kCOLUMN_SortID,  kCOLUMN_Timestamp,kCOLUMN_CompanyInfoItem};
		
		// Selects only rows whose companyInfo equals the item's id, in ascending sortID order; an
		// item with no parts yields an empty list, never null.
		Cursor cursor = CompanyInfoApplication.companyInfoDatabase.query(kTABLE_CompanyInfoContent,
	    		allColumns, kCOLUMN_CompanyInfoItem + " = " + companyInfoItem.getCompanyInfoItemID(), null, null, null, kCOLUMN_SortID + " ASC");
	    cursor.moveToFirst();
	    while(!(cursor.isAfterLast())) 
	    {
	    	CompanyInfoContent itm = new CompanyInfoContent();

	    	// Columns are read by position, so this order must match allColumns exactly.
	    	int idx = 0;
		    itm.setContentID(cursor.getInt(idx++));
		    itm.setHTMLContent(cursor.getString(idx++));
		    itm.setTextContent(cursor.getString(idx++));
		    itm.setSortID(cursor.getInt(idx++));
		    itm.setTimestamp(cursor.getInt(idx++));
		    itm.setCompanyInfoItemID(cursor.getInt(idx++));
	        
		    itemList.add(itm);
		    
	        cursor.moveToNext();
	    }
	    cursor.close();
	    
		return( itemList );
	}
}
