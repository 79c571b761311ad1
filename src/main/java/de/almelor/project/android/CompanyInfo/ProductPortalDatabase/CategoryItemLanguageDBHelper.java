/*
 * Stores the per-language text of categories, one row for each category id and language code, in a
 * table whose foreign key points at the category table's _id. It uses the same static database
 * handle from CompanyInfoApplication and rebuilds its table on create and on any upgrade. Its
 * synchronized class methods use the (categoryItemId, language) pair as the key instead of the
 * AUTOINCREMENT _id. getMaxCategoryItemTimestamp reads the newest stored timestamp for the
 * device's current language.
 */
package de.almelor.project.android.CompanyInfo.ProductPortalDatabase;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.almelor.lib.android.AlmeLor.Helper.PALogger;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;

import java.util.Locale;

public class CategoryItemLanguageDBHelper {
	
	public static final String kTABLE_CategoryItemLanguage	= "CategoryItemLanguage",
			
			kCOLUMN_ID								= "_id",
			kCOLUMN_CategoryItemID					= "categoryItemId",
			kCOLUMN_Language						= "language",
			kCOLUMN_Name							= "name",
			kCOLUMN_Timestamp						= "timestamp",
			kCOLUMN_Keywords						= "keywords",
			kCOLUMN_Description						= "description",
			kCOLUMN_LastDetailsParseTimestamp		= "lastDetailsParseTimestamp",
			kCOLUMN_ArticleCount					= "articleCount";
	
	/**
	 * Database creation SQL statement
	 */
	public static final String kDATABASE_CREATE = 
			"CREATE TABLE " + kTABLE_CategoryItemLanguage + " ( " 
	        		+ kCOLUMN_ID								+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "	            
	            	+ kCOLUMN_CategoryItemID					+ " INTEGER NOT NULL, "
	            	+ kCOLUMN_Language							+ " TEXT, "
	            	+ kCOLUMN_Name								+ " TEXT, "
	            	+ kCOLUMN_Timestamp							+ " INTEGER, "
	            	+ kCOLUMN_Keywords							+ " TEXT, "
	            	+ kCOLUMN_Description						+ " TEXT, "
	            	+ kCOLUMN_LastDetailsParseTimestamp			+ " INTEGER, "
	            	+ kCOLUMN_ArticleCount						+ " INTEGER, "
	            	+ "UNIQUE (" + kCOLUMN_CategoryItemID			+ ", " + kCOLUMN_Language + ") ON CONFLICT IGNORE, "
	            	+ "FOREIGN KEY (" + kCOLUMN_CategoryItemID + ") REFERENCES " + CategoryItemDBHelper.kTABLE_CategoryItem + "(" + CategoryItemDBHelper.kCOLUMN_ID +") );";
	
	/**
	 * Bind order is language first, then category id. It returns the article count stored for that
	 * pair, or no row.
	 */
	public static final String kSELECT_ARTICLECOUNT_FOR_ID = "SELECT CategoryItemLanguage.articleCount FROM CategoryItemLanguage WHERE CategoryItemLanguage.language = ?  AND CategoryItemLanguage.categoryItemId = ? ";
	
	/**
	 * The drop runs before the create, so any existing language rows are discarded.
	 */
	public static void onCreate(SQLiteDatabase database) {
		database.execSQL("DROP TABLE IF EXISTS " + kTABLE_CategoryItemLanguage);
	    database.execSQL(kDATABASE_CREATE);
	}
	  
	/**
	 * Any version change discards all language rows through onCreate.
	 */
	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		PALogger.LogMessage(Log.WARN, "CategoryItem", "Upgrading database from version "
	        + oldVersion + " to "
	        + newVersion + ", which will destroy all old data");
	      onCreate(database);
	}
	
	/**
	 * The content never holds _id, so an insert gets a new AUTOINCREMENT id and an update keeps
	 * the row's existing _id.
	 */
	public static synchronized void upsertCategoryItemLanguage(CategoryItemLanguage _myCatItemLang){
		
		ContentValues content = new ContentValues();
    	content.put(kCOLUMN_CategoryItemID, _myCatItemLang.getCategoryItemID());
    	content.put(kCOLUMN_Language, _myCatItemLang.getLanguage());
    	content.put(kCOLUMN_Name, _myCatItemLang.getName());
    	content.put(kCOLUMN_Timestamp, _myCatItemLang.getTimestamp());
    	content.put(kCOLUMN_Keywords, _myCatItemLang.getKeywords());
    	content.put(kCOLUMN_Description, _myCatItemLang.getDescription());
    	content.put(kCOLUMN_LastDetailsParseTimestamp, _myCatItemLang.getLastDetailsParseTimestamp());
    	content.put(kCOLUMN_ArticleCount, _myCatItemLang.getArticleCount());
    	
		boolean entryExists = false;
		Cursor c = CompanyInfoApplication.companyInfoDatabase.query(kTABLE_CategoryItemLanguage, new String[] {kCOLUMN_ID}, kCOLUMN_CategoryItemID + " = ? AND " + kCOLUMN_Language +" = ? ", new String[] {Integer.toString(_myCatItemLang.getCategoryItemID()), _myCatItemLang.getLanguage()}, null, null, null);
		if(c.getCount() > 0){
			entryExists = true;
		}
		c.close();
    	
		// On insert, the table's UNIQUE (categoryItemId, language) ON CONFLICT IGNORE would also
		// drop a second row with the same pair without raising an error.
		if(entryExists == false){
			//Insert case
    		CompanyInfoApplication.companyInfoDatabase.insert(kTABLE_CategoryItemLanguage, null, content);
    	}else{
    		//Update case
    		CompanyInfoApplication.companyInfoDatabase.update(kTABLE_CategoryItemLanguage, content, kCOLUMN_CategoryItemID + " = ? AND " + kCOLUMN_Language +" = ? ", new String[] {Integer.toString(_myCatItemLang.getCategoryItemID()), _myCatItemLang.getLanguage()} );
    	}
    
	}

	/**
	 * Deletes only the one language row for that category; the category's other languages and the
	 * category row remain.
	 */
	public static synchronized void deleteCategoryItemLanguage(CategoryItemLanguage _myCategoryItemLang){
		String whereClause = kCOLUMN_CategoryItemID + " = ? AND " + kCOLUMN_Language +" = ? ";
		
		String[] whereArgs = new String[2];
		whereArgs[0] = Integer.toString(_myCategoryItemLang.getCategoryItemID());
		whereArgs[1] = _myCategoryItemLang.getLanguage();
		
		CompanyInfoApplication.companyInfoDatabase.delete(kTABLE_CategoryItemLanguage, whereClause, whereArgs);
	}

	/**
	 * The result stays -1 only when the cursor has no first row; otherwise the MAX value is read
	 * as an int.
	 */
	public static synchronized int getMaxCategoryItemTimestamp(){
		int timestamp = -1;
		
		String[] args = new String[1];
		// Locale.getLanguage() gives a lowercase ISO 639 code such as "de", so only rows stored
		// with that exact code are counted.
		args[0] = Locale.getDefault().getLanguage();
		
		Cursor c = CompanyInfoApplication.companyInfoDatabase.rawQuery("SELECT MAX(timestamp) FROM " + kTABLE_CategoryItemLanguage + " WHERE language = ? ", args);
		c.moveToFirst();
		
		if(c.isAfterLast() == false){
			timestamp = c.getInt(0);
		}
		
		c.close();	
		
		return timestamp;
	}	
}
