/*
 * Stores and updates per-language product texts (name, keywords, HTML detail text, short text) in
 * an SQLite table keyed by product id and language. upsertProductItemLanguage reads the stored row
 * first and writes only when there is none, when the caller sets ignoreTimestamp, or when the
 * incoming timestamp is newer, so otherwise an older or equal timestamp never replaces the stored
 * row. getMaxProductItemTimestamp gives the newest stored timestamp for the device language. All
 * methods use the shared database handle on CompanyInfoApplication.
 */
package de.almelor.project.android.CompanyInfo.ProductPortalDatabase;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.almelor.lib.android.AlmeLor.Helper.PALogger;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;

import java.util.Locale;

public class ProductItemLanguageDBHelper {
	
	public static final String kTABLE_ProductItemLanguage = "ProductItemLanguage";
	public static final String kCOLUMN_ID = "_id";
	public static final String kCOLUMN_ProductItemID = "productItemId";
	public static final String kCOLUMN_Language = "language";
	public static final String kCOLUMN_Name = "name";
	public static final String kCOLUMN_Timestamp = "timestamp";
	public static final String kCOLUMN_Keywords = "keywords";
	public static final String kCOLUMN_HtmlText = "htmlText";
	public static final String kCOLUMN_LastDetailsParseTimestamp = "lastDetailsParseTimestamp";
	public static final String kCOLUMN_ShortText = "shortText";
	
	/**
	 * Bind language first, then product item id, the reverse of the order used by the upsert
	 * selection.
	 */
	public static final String kSELECT_SHORTTEXT = "SELECT " + kTABLE_ProductItemLanguage + "." + kCOLUMN_ShortText + 
													" FROM " + kTABLE_ProductItemLanguage + 
													" WHERE " + kTABLE_ProductItemLanguage + "." + kCOLUMN_Language + " = ? " + 
													" AND " + kTABLE_ProductItemLanguage + "." + kCOLUMN_ProductItemID + " = ? ";
	
	/**
	 * The pair of product id and language is unique with ON CONFLICT IGNORE, so a second insert
	 * for the same pair is silently skipped instead of failing; the foreign key ties each row to a
	 * ProductItem id.
	 */
	public static final String kDATABASE_CREATE =   "CREATE TABLE " + kTABLE_ProductItemLanguage + 
													" ( " +
													kCOLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " + 
													kCOLUMN_ProductItemID + " INTEGERT NOT NULL, " +
													kCOLUMN_Language + " TEXT, " + 
													kCOLUMN_Name + " TEXT, " +
													kCOLUMN_Timestamp + " INTEGER, " + 
													kCOLUMN_Keywords + " TEXT, " + 
													kCOLUMN_HtmlText + " TEXT, " + 
													kCOLUMN_LastDetailsParseTimestamp + " INTEGER, " +
													kCOLUMN_ShortText + " TEXT, " +
													"UNIQUE (" + kCOLUMN_ProductItemID + ", " + kCOLUMN_Language + ") ON CONFLICT IGNORE, " + 
													"FOREIGN KEY (" + kCOLUMN_ProductItemID + ") REFERENCES " + ProductItemDBHelper.kTABLE_ProductItem + "(" + ProductItemDBHelper.kCOLUMN_ID + ") " + 
													");";
	
	/**
	 * create table ProductItemLanguage
	 * @param mydb
	 */
	 public static void onCreate(SQLiteDatabase mydb) {
		 // Drops before creating, so calling onCreate clears every stored translation.
		 mydb.execSQL("DROP TABLE IF EXISTS " +  kTABLE_ProductItemLanguage);
		 mydb.execSQL(kDATABASE_CREATE);
	 }
	
	
	/**
     * upgrade table ProductItemLanguage
     * @param mydb
     * @param oldVersion
     * @param newVersion
     */
    public static void onUpgrade(SQLiteDatabase mydb, int oldVersion, int newVersion) {
      PALogger.LogMessage(Log.WARN, ProductItemDBHelper.kTABLE_ProductItem, "Upgrading database from version " + oldVersion + " to "
          + newVersion + ", which will destroy all old data");
      // Recreates the table whatever the version numbers are; all texts and timestamps are lost.
      onCreate(mydb);
    }
	    	    
    /**
     * insert or update a ProductItemLanguage
     * @param productItemLanguage
     */
    public synchronized static void upsertProductItemLanguage(ProductItemLanguage productItemLanguage){
    	// put data in ProductItemLanguage value object
    	ContentValues cv = new ContentValues();
    	
    	// Defaults kept when no row exists; dbShortText then stays the empty string.
    	boolean isDataInDatabase = false;
    	int dbTimestamp = 0;
    	String dbShortText = "";
    	
    	// statement for selecting a ProductItemLanguage by product and language
		String[] columnsSelect = new String[]{kCOLUMN_ID, kCOLUMN_Timestamp, kCOLUMN_ShortText};
		String[] selectionArgs = new String[]{Integer.toString(productItemLanguage.getProductItemID()), productItemLanguage.getLanguage()};
		String selection = kCOLUMN_ProductItemID + " = ? AND " + kCOLUMN_Language + " = ? ";
		
		// check if ProductItemLan is available
		Cursor c = CompanyInfoApplication.companyInfoDatabase.query(ProductItemLanguageDBHelper.kTABLE_ProductItemLanguage, columnsSelect, selection, selectionArgs, null, null, null);
		
		if(c.getCount() > 0){
			isDataInDatabase = true;
			c.moveToFirst();
			// Only the first row is read; the unique constraint on product id and language allows
			// at most one.
			dbTimestamp = c.getInt(c.getColumnIndex(kCOLUMN_Timestamp));
			dbShortText = c.getString(c.getColumnIndex(kCOLUMN_ShortText));
		}
		c.close();
		
		// Writes when no row exists, when ignoreTimestamp is set, or when the stored timestamp is
		// strictly older. E.g. stored 100 and incoming 120 updates; incoming 100 or 90 without
		// ignoreTimestamp changes nothing.
		if(!isDataInDatabase || (isDataInDatabase && (productItemLanguage.isIgnoreTimestamp() || dbTimestamp < productItemLanguage.getTimestamp()))){			
			cv.put(kCOLUMN_ProductItemID, new Integer(productItemLanguage.getProductItemID()));
			cv.put(kCOLUMN_Language, productItemLanguage.getLanguage());
			cv.put(kCOLUMN_Name, productItemLanguage.getName());
			cv.put(kCOLUMN_Timestamp, new Integer(productItemLanguage.getTimestamp()));
			cv.put(kCOLUMN_Keywords, productItemLanguage.getKeywords());
			// Only a forced write records the parse time, in epoch milliseconds; a
			// timestamp-driven update leaves the stored parse time as it was because the key is
			// absent.
			if(productItemLanguage.isIgnoreTimestamp()){
				java.sql.Timestamp actTimestamp = new java.sql.Timestamp(System.currentTimeMillis());
				cv.put(kCOLUMN_LastDetailsParseTimestamp, actTimestamp.getTime());
			}
			cv.put(kCOLUMN_HtmlText, productItemLanguage.getHtmlText());
			
			// set short text
			if(productItemLanguage.isIgnoreTimestamp() && productItemLanguage.getShortText() == null){
				// A forced write without short text keeps the stored one and also sets it on the
				// passed object; with no stored row this writes the empty string. Without
				// ignoreTimestamp a null short text overwrites the stored value with NULL.
				productItemLanguage.setShortText(dbShortText);
			}
			cv.put(kCOLUMN_ShortText, productItemLanguage.getShortText());
			
	    	if(!isDataInDatabase){
	    		CompanyInfoApplication.companyInfoDatabase.insert(ProductItemLanguageDBHelper.kTABLE_ProductItemLanguage, null, cv);
	    	}else{
	    		String selectColoumStatement = kCOLUMN_ProductItemID + " = ? AND " + kCOLUMN_Language + " = ? ";
	    		
	    		// Updates by the same product id and language arguments used for the lookup.
	    		CompanyInfoApplication.companyInfoDatabase.update(ProductItemLanguageDBHelper.kTABLE_ProductItemLanguage, cv, selectColoumStatement, selectionArgs);
	    	}
		}
    	
    }
    
    /**
     * delete ProductItemLanguage
     * @param productItemLanguage
     */
    public synchronized static void deleteProductItemLanguage(ProductItemLanguage productItemLanguage){
    	// selection for a ProductItemLanguage by product and language
		String selection = kCOLUMN_ProductItemID + " = ? AND " + kCOLUMN_Language + " = ? ";
		
		String[] selectionArgs = new String[]{Integer.toString(productItemLanguage.getProductItemID()), productItemLanguage.getLanguage()};
		
		// Removes only this product's row for this language; its other languages stay.
		CompanyInfoApplication.companyInfoDatabase.delete(ProductItemLanguageDBHelper.kTABLE_ProductItemLanguage, selection, selectionArgs);
    }
    
    /**
     * get max timestamp for ProductItemLanguage
     * @return the max of timestamp of ProductItemLanguage
     */
    public synchronized static int getMaxProductItemTimestamp(){
    	int retTimestamp = -1;
		// Uses the device's current language code, so rows stored under another language are not
		// counted.
		String[] selectionArgs = new String[]{Locale.getDefault().getLanguage()};
		String sql = "SELECT MAX(" + kCOLUMN_Timestamp + ") " + 
						"FROM " + ProductItemLanguageDBHelper.kTABLE_ProductItemLanguage +
						" WHERE " + kCOLUMN_Language + " = ? ";
		
		Cursor c = CompanyInfoApplication.companyInfoDatabase.rawQuery(sql, selectionArgs);
		c.moveToFirst();
		
	    // The -1 default remains only if the cursor has no row; an aggregate without GROUP BY
	    // returns one row even when nothing matches, with MAX as NULL.
	    if (c.isAfterLast() == false) {
	    	retTimestamp = c.getInt(0);
	    }
	    
	    c.close();
	    
	    return retTimestamp;
    }    
}
