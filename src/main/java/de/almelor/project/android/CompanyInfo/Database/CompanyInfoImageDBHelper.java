/*
 * Maps CompanyInfoImage objects to one SQLite table through the shared
 * CompanyInfoApplication.companyInfoDatabase, following the same pattern as the content helper.
 * The schema hooks drop and recreate the table on the database they are handed. Upsert, delete,
 * the max-timestamp read and the per-item list all run against the shared instance and key rows by
 * the image id the caller supplies. Images are tied to their item through the companyInfo column,
 * which the list query filters on.
 */
package de.almelor.project.android.CompanyInfo.Database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.almelor.lib.android.AlmeLor.Helper.PALogger;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;

import java.util.ArrayList;
import java.util.List;

public class CompanyInfoImageDBHelper {
		
	// Natural Fields
	public static final String kCOLUMN_ID = "_id";
	public static final String kCOLUMN_ImageURL = "imageURL";
	public static final String kCOLUMN_SortID = "sortID";
	public static final String kCOLUMN_Timestamp = "timestamp";

	// Special Fields
	public static final String kCOLUMN_CompanyInfoItem = "companyInfo";
	
	// TABLE NAME
	public  static final String kTABLE_CompanyInfoImage = "ComanyInfoImage";
	
	// SQL DATABASE TABLE CREATION STRING
	public static final String kDATABASE_CREATE = " create table "
			+ kTABLE_CompanyInfoImage + "(" + kCOLUMN_ID
			+ " integer primary key, "// id
			+ kCOLUMN_ImageURL + " text, " // 1 Image URL
			+ kCOLUMN_SortID + " integer, " // 2 Sort ID
			+ kCOLUMN_Timestamp + " integer, " // 3 Timestamp
			+ kCOLUMN_CompanyInfoItem + " integer, " // 4 Company Info Item
			+ " "
			+ " FOREIGN KEY (companyInfo) REFERENCES ComanyInfoItem(_id)"
			+ " );";
	
	// Database creation sql statement
	public static void onCreate(SQLiteDatabase database) {
		// DROP IF EXISTS lets this run on a fresh or an existing database alike; it discards every
		// stored image row.
		database.execSQL("DROP TABLE IF EXISTS " + kTABLE_CompanyInfoImage);
		database.execSQL(kDATABASE_CREATE);
	}

	// Method is called during an upgrade of the database, e.g. if you increase
	// the database version
	public static void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		PALogger.LogMessage(
				5,
				"CompanyInfoImage",
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		// The versions are only logged; the table is recreated empty for any pair of values.
		onCreate(database);
	}	

	// UPSERT CompanyInfoImage
	public static synchronized void upsertCompanyInfoImage(CompanyInfoImage value)
	{		
		ContentValues cv = new ContentValues();
		// The image id is written explicitly, so an insert keeps it as the row's _id.
		cv.put(kCOLUMN_ID, value.getImageID());
		cv.put(kCOLUMN_ImageURL, value.getImageURL());
		cv.put(kCOLUMN_SortID, value.getSortID());
		cv.put(kCOLUMN_Timestamp, value.getTimestamp());
		cv.put(kCOLUMN_CompanyInfoItem, value.getCompanyInfoItemID());
		
		//Check if we have to update or to insert
		boolean updateRequired = false;
		String[] idColumns = {kCOLUMN_ID};
		// Looks up the id alone to choose the write: if a row with _id 12 is already present, this
		// becomes an update filtered on _id = 12, and otherwise a new row is inserted. The
		// class-level lock from static synchronized keeps other upserts of this helper out between
		// the lookup and the write.
		Cursor cursor = CompanyInfoApplication.companyInfoDatabase.query(kTABLE_CompanyInfoImage, idColumns, kCOLUMN_ID + " = " + value.getImageID(), null, null, null, null);
		if( cursor.getCount() > 0 )
			updateRequired = true;
		cursor.close();
		
		//If we have an update or insert it
		if( updateRequired == false )
			CompanyInfoApplication.companyInfoDatabase.insert(kTABLE_CompanyInfoImage, null, cv);
		else
			CompanyInfoApplication.companyInfoDatabase.update(kTABLE_CompanyInfoImage, cv, kCOLUMN_ID + " = " + value.getImageID(), null);
	}

	// DELETE CompanyInfoImage
	public static synchronized void deleteCompanyInfoImage(CompanyInfoImage value)
	{
		CompanyInfoApplication.companyInfoDatabase.delete(kTABLE_CompanyInfoImage,
				kCOLUMN_ID + " = " + value.getImageID(), null);
	}

	// GET MAX Timestamp of CompanyInfoImage in local DB
	public static synchronized int getMaxCompanyInfoImageTimestamp()
	{
		// -1 is returned only when the cursor yields no row. Because MAX without GROUP BY yields
		// one row even on an empty table, that case instead hands a NULL to getInt.
		int timestamp = -1;
		
		Cursor cursor = CompanyInfoApplication.companyInfoDatabase.rawQuery("SELECT MAX(" + kCOLUMN_Timestamp + ") FROM " + kTABLE_CompanyInfoImage, null);
		
		cursor.moveToFirst();
	    if(!(cursor.isAfterLast())) 
	    {
	    	timestamp = cursor.getInt(0);
	    }
	    cursor.close();
	    
		return( timestamp );
	}

	// GET CompanyInfoImage entries
	public static synchronized List<CompanyInfoImage> getCompanyInfoImages(CompanyInfoItem companyInfoItem)
	{
		List<CompanyInfoImage> itemList = new ArrayList<CompanyInfoImage>();
		
		String[] allColumns = { kCOLUMN_ID, kCOLUMN_ImageURL, kCOLUMN_SortID,  kCOLUMN_Timestamp,kCOLUMN_CompanyInfoItem};
		
		// Returns the rows for one item in ascending sortID order; the item must be non-null,
		// because its id is read to build the filter.
		Cursor cursor = CompanyInfoApplication.companyInfoDatabase.query(kTABLE_CompanyInfoImage,
	    		allColumns, kCOLUMN_CompanyInfoItem + " = " + companyInfoItem.getCompanyInfoItemID(), null, null, null, kCOLUMN_SortID + " ASC");
	    cursor.moveToFirst();
	    while(!(cursor.isAfterLast())) 
	    {
	    	CompanyInfoImage itm = new CompanyInfoImage();

	    	// These are positional reads, so reordering allColumns without changing these lines
	    	// would swap fields.
	    	int idx = 0;
		    itm.setImageID(cursor.getInt(idx++));
		    itm.setImageURL(cursor.getString(idx++));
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
