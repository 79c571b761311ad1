/*
 * Keeps a single-row table holding one timestamp for ads in the shared database. onCreate and
 * onUpgrade take the database as an argument; both drop and recreate the table and seed it with
 * one row whose timestamp is 0. upsertAdTimestamp and getLastAdTimestamp instead go through
 * CompanyInfoApplication.companyInfoDatabase, so that handle must already be open when they are
 * called.
 */
package de.almelor.project.android.CompanyInfo.Ads;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.almelor.lib.android.AlmeLor.Helper.PALogger;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;

public class AdItemDBHelper {

	//Database
	public static final String kTABLE_Ads = "Ads";
	public static final String kCOLUMN_ID = "_id";
	public static final String kCOLUMN_Timestamp = "timestamp";
	
    public static final String kDATABASE_CREATE = "CREATE TABLE " + kTABLE_Ads +"(" 
	    					+ kCOLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
	    					+ kCOLUMN_Timestamp + " INTEGER DEFAULT 0);";

    
    /**
     * LIMIT 1 yields at most one row even if duplicates exist. Without an ORDER BY, which
     * duplicate comes back is not fixed.
     */
    public static final String kSELECT_AD_TIMESTAMP= "SELECT " + kTABLE_Ads + "." + kCOLUMN_Timestamp
			+ " FROM " + kTABLE_Ads
			+ " LIMIT 1";
    
    //**********************************************************************************************************
    
    public static void onCreate(SQLiteDatabase database) {
	    // Because the table is dropped first, running this again wipes any stored timestamp and
	    // leaves only the fresh seed row.
	    database.execSQL("DROP TABLE IF EXISTS " + kTABLE_Ads);
	    database.execSQL(kDATABASE_CREATE);
	    
	    ContentValues ad = new ContentValues();	
	    ad.put(kCOLUMN_Timestamp, 0);
	    
	    // Thanks to the seed row, getLastAdTimestamp returns 0 on a new table rather than falling
	    // back to the current time.
	    database.insert(kTABLE_Ads, null, ad);
    }

    //**********************************************************************************************************
    
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	// Version numbers are only logged and never compared, so every upgrade call rebuilds the
    	// table and loses the stored timestamp.
    	PALogger.LogMessage(Log.WARN, kTABLE_Ads, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
	    onCreate(db);
    }
    
    //**********************************************************************************************************
    
    public synchronized static void upsertAdTimestamp(long timestamp)
    {
    	// Row count picks the path. With exactly one row, that row is updated by its id. With
    	// none, a row is inserted. With more than one, all rows are deleted and one is inserted,
    	// leaving a single row again. The class-level lock stops two callers from both seeing zero
    	// rows and each inserting one.
    	boolean update = false;
    	boolean problem = false;
    	long id = -1;
    	
    	ContentValues cv = new ContentValues();
    	cv.put(kCOLUMN_Timestamp, timestamp);
	    
    	String[] columns = new String[] { kCOLUMN_ID };
  	  	Cursor localCursor = CompanyInfoApplication.companyInfoDatabase.query(kTABLE_Ads, columns, null, null, null, null, null);
  	  	if (localCursor.getCount() == 1)
  	  	{
  	  		update = true;
  	  		if (localCursor.moveToFirst() == true)
  			{
  	  			// If moveToFirst fails, id stays -1 and the update below matches no row.
  	  			id = localCursor.getLong(0);
			}
  	  	}
  	  	else if (localCursor.getCount() > 1)
  	  	{
  	  		//Delete all and insert a new one
  	  		problem = true;
  	  	}
  	  	localCursor.close();
  	  	
  	  	if (problem == true)
  	  	{
  	  		CompanyInfoApplication.companyInfoDatabase.delete(kTABLE_Ads, null, null);
  	  	}
  	  	
  	  	if (update == false)
  	  	{
  	  		CompanyInfoApplication.companyInfoDatabase.insert(kTABLE_Ads, null, cv);
  	  	}
  	  	else
  	  	{
  	  		// For example, with id 1 the update runs with where clause "_id = ? " and argument
  	  		// "1", changing only that row.
  	  		String[] args = new String[] {Long.toString(id)};
  	  		CompanyInfoApplication.companyInfoDatabase.update(kTABLE_Ads, cv, kCOLUMN_ID + " = ? ", args);
  	  	}
    }
    
    //**********************************************************************************************************
    
    public static long getLastAdTimestamp() {
    	// The current time is returned when the query finds no row, for instance on a table
    	// emptied elsewhere.
    	long result = System.currentTimeMillis();
    	
    	Cursor localCursor =  CompanyInfoApplication.companyInfoDatabase.rawQuery(kSELECT_AD_TIMESTAMP, null);
    	if (localCursor.getCount() == 1)
    	{
    		if (localCursor.moveToFirst() == true)
    		{
    			result = localCursor.getLong(0);
    		}
    	}
    	localCursor.close();
		
    	return result;
    }
}
