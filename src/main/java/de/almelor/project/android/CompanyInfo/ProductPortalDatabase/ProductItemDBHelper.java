/*
 * Maps ProductItem objects to and from one SQLite table and holds the SQL text that other code
 * runs to list, search and show products in a given language. Each list query joins the product
 * table with the per-language table by product id and takes the language as its first bound
 * argument, so a product with no row for that language is left out. The write and lookup methods
 * all use the shared database handle on CompanyInfoApplication, which has to be open before any of
 * them runs, and being static synchronized they serialize on this class's lock. onCreate drops and
 * rebuilds the table, and onUpgrade just calls it.
 */
package de.almelor.project.android.CompanyInfo.ProductPortalDatabase;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.almelor.lib.android.AlmeLor.Helper.PALogger;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;

public class ProductItemDBHelper {
	
	/**
	 * Table and column names; the queries below and the language helper's foreign key are built
	 * from these, so renaming one changes every SQL string that uses it.
	 */
	public static final String kTABLE_ProductItem = "ProductItem";
	public static final String kCOLUMN_ID = "_id";
	public static final String kCOLUMN_DetailURL = "detailURL";
	public static final String kCOLUMN_ArticleNumber = "articleNumber";
	public static final String kCOLUMN_ArticleNumberClean = "articleNumberClean";
	public static final String kCOLUMN_CompanyLogoURL = "companyLogoURL";
	public static final String kCOLUMN_ProductLogoURL = "productLogoURL";
	public static final String kCOLUMN_ProductApp = "productApp";
	/**
	 * Written only by upsertProductItem, as epoch milliseconds, and only for items marked as
	 * detail-viewed; rows never viewed keep NULL here.
	 */
	public static final String kCOLUMN_LastViewedTimestamp = "lastViewedTimestamp";
	
	/**
	 * Bind one argument, the language code. Returns at most the three most recently viewed
	 * products, newest first, with id, localized name, logo URL and detail URL; the IS NOT NULL
	 * test keeps out products that were never opened.
	 */
	public static final String kSELECT_LAST_VIEWED_PRODUCTS = "SELECT " + ProductItemDBHelper.kTABLE_ProductItem + "." + kCOLUMN_ID + "," +
																" " + ProductItemLanguageDBHelper.kTABLE_ProductItemLanguage + "." + ProductItemLanguageDBHelper.kCOLUMN_Name + ", " +
																ProductItemDBHelper.kTABLE_ProductItem + "." + ProductItemDBHelper.kCOLUMN_ProductLogoURL + ", " + 
																ProductItemDBHelper.kTABLE_ProductItem + "." + kCOLUMN_DetailURL + 
														" FROM " + kTABLE_ProductItem + ", " + ProductItemLanguageDBHelper.kTABLE_ProductItemLanguage + 
														" WHERE " + ProductItemDBHelper.kTABLE_ProductItem + "." + kCOLUMN_ID + " = " + ProductItemLanguageDBHelper.kTABLE_ProductItemLanguage + "." + ProductItemLanguageDBHelper.kCOLUMN_ProductItemID + " AND" +
															" " + ProductItemLanguageDBHelper.kTABLE_ProductItemLanguage + "." + ProductItemLanguageDBHelper.kCOLUMN_Language + " = ? " + " AND" +
															" " + kTABLE_ProductItem + "." + kCOLUMN_LastViewedTimestamp + " IS NOT NULL " + 
														" ORDER BY " + kTABLE_ProductItem + "." + kCOLUMN_LastViewedTimestamp + " DESC" +
														" LIMIT 3 ";
	
	/**
	 * Bind language, then category id. Products reach categories through ProdCatRelation, so only
	 * products linked to that category id come back; COLLATE LOCALIZED sorts names with Android's
	 * locale-aware collation instead of byte order.
	 */
	public static final String kSELECT_PRODUCT_FROM_CATEGORY = "SELECT " + kTABLE_ProductItem + "." + kCOLUMN_ID + ", " +
																ProductItemLanguageDBHelper.kTABLE_ProductItemLanguage + "." + ProductItemLanguageDBHelper.kCOLUMN_Name + ", " +
																kTABLE_ProductItem + "." + kCOLUMN_ArticleNumber + ", " +
																kTABLE_ProductItem + "." + kCOLUMN_ProductLogoURL + 
														" FROM " + kTABLE_ProductItem + ", " + ProductItemLanguageDBHelper.kTABLE_ProductItemLanguage + ", " + "ProdCatRelation" + 
														" WHERE " + kTABLE_ProductItem + "." + kCOLUMN_ID + " = " + ProductItemLanguageDBHelper.kTABLE_ProductItemLanguage + "." + ProductItemLanguageDBHelper.kCOLUMN_ProductItemID + " AND " + 
															ProductItemLanguageDBHelper.kTABLE_ProductItemLanguage + "." + ProductItemLanguageDBHelper.kCOLUMN_Language + " = ? " + " AND " +
															kTABLE_ProductItem + "." + kCOLUMN_ID + " = " + "ProdCatRelation" + "." + "productID" + " AND " + 
															"ProdCatRelation" + "." + "categoryID" + " = ? " + 
														" ORDER BY " + ProductItemLanguageDBHelper.kTABLE_ProductItemLanguage + "." + ProductItemLanguageDBHelper.kCOLUMN_Name + " COLLATE LOCALIZED ASC";

	/**
	 * Bind language, product id, relation type id, in that order. The subquery collects the ids
	 * the given product points to in ProductRelation for that type, and the outer query returns
	 * those target products, not the source product, sorted by name.
	 */
	public static final String kSELECT_RELATED_PRODUCTS_FOR_TYPE = "SELECT " + kTABLE_ProductItem + "." + kCOLUMN_ID + ", " +
																	ProductItemLanguageDBHelper.kTABLE_ProductItemLanguage + "." + ProductItemLanguageDBHelper.kCOLUMN_Name + ", "+ 
																	kTABLE_ProductItem + "." + kCOLUMN_ArticleNumber + ", " +
																	kTABLE_ProductItem + "." + kCOLUMN_ProductLogoURL + ", " +
																	kTABLE_ProductItem + "." + kCOLUMN_DetailURL + 
																" FROM " + kTABLE_ProductItem + ", " + ProductItemLanguageDBHelper.kTABLE_ProductItemLanguage + 
																" WHERE " + kTABLE_ProductItem + "." + kCOLUMN_ID + " = " + ProductItemLanguageDBHelper.kTABLE_ProductItemLanguage + "." + ProductItemLanguageDBHelper.kCOLUMN_ProductItemID + " AND " + 
																	ProductItemLanguageDBHelper.kTABLE_ProductItemLanguage + "." + ProductItemLanguageDBHelper.kCOLUMN_Language + " = ? " + " AND " +
																	kTABLE_ProductItem + "." + kCOLUMN_ID + " IN ( " + 
																		"SELECT " + "ProductRelation" + "." + "relationProductID" + 
																		" FROM " + "ProductRelation" + " WHERE " + "ProductRelation" + "." + "productID" + " = ? " +
																		" AND " + "ProductRelation" + "." + "relationTypeID" + " = ? ) " +								
																" ORDER BY " + ProductItemLanguageDBHelper.kTABLE_ProductItemLanguage + "." + ProductItemLanguageDBHelper.kCOLUMN_Name + " COLLATE LOCALIZED ASC";
	
	/**
	 * Bind language, then product id. Gives at most one row, as id is the primary key and the
	 * language table holds one row per product and language; no row means the product or its
	 * translation is absent.
	 */
	public static final String kSELECT_PRODUCT_DETAILS = "SELECT " + ProductItemLanguageDBHelper.kTABLE_ProductItemLanguage + "." + ProductItemLanguageDBHelper.kCOLUMN_Name + ", " +
															kTABLE_ProductItem + "." + kCOLUMN_ArticleNumber + ", " +
															ProductItemLanguageDBHelper.kTABLE_ProductItemLanguage + "." + ProductItemLanguageDBHelper.kCOLUMN_HtmlText + ", " +
															kTABLE_ProductItem + "." + kCOLUMN_ProductLogoURL + 
														" FROM " + kTABLE_ProductItem + ", " + ProductItemLanguageDBHelper.kTABLE_ProductItemLanguage + 
														" WHERE " + kTABLE_ProductItem + "." + kCOLUMN_ID + " = " + ProductItemLanguageDBHelper.kTABLE_ProductItemLanguage + "." + ProductItemLanguageDBHelper.kCOLUMN_ProductItemID + " AND " + 
															ProductItemLanguageDBHelper.kTABLE_ProductItemLanguage + "." + ProductItemLanguageDBHelper.kCOLUMN_Language + " = ? " + " AND " +
															kTABLE_ProductItem + "." + kCOLUMN_ID + " = ?";
	
	/**
	 * Bind the product id only; there is no language join, so the URL is found even when no
	 * translation is stored.
	 */
	public static final String kSELECT_DETAIL_URL = "SELECT " + kTABLE_ProductItem + "." + kCOLUMN_DetailURL + 
													" FROM " + kTABLE_ProductItem +
													" WHERE " + kTABLE_ProductItem + "." + kCOLUMN_ID + " = ? ";
	
	/**
	 * Bind language, then three LIKE patterns tested against name, keywords and
	 * articleNumberClean. No wildcards are added here, so a substring search needs the caller to
	 * pass e.g. "%abc%" for each of the three.
	 */
	public static final String kSELECT_ALL_PRODUCTS = "SELECT " + kTABLE_ProductItem + "." + kCOLUMN_ID + ", " +
														ProductItemLanguageDBHelper.kTABLE_ProductItemLanguage + "." + ProductItemLanguageDBHelper.kCOLUMN_Name + ", " +
														kTABLE_ProductItem + "." + kCOLUMN_ArticleNumber + ", " +
														kTABLE_ProductItem + "." + kCOLUMN_ProductLogoURL + 
													" FROM " + kTABLE_ProductItem + ", " + ProductItemLanguageDBHelper.kTABLE_ProductItemLanguage + 
													" WHERE " + ProductItemLanguageDBHelper.kTABLE_ProductItemLanguage + "." + ProductItemLanguageDBHelper.kCOLUMN_ProductItemID + " = " + kTABLE_ProductItem + "." + kCOLUMN_ID + " AND " + 
														ProductItemLanguageDBHelper.kTABLE_ProductItemLanguage + "." + ProductItemLanguageDBHelper.kCOLUMN_Language + " = ? " +
														" AND ( " + 
															ProductItemLanguageDBHelper.kTABLE_ProductItemLanguage + "." + ProductItemLanguageDBHelper.kCOLUMN_Name + " LIKE (?) OR " +
															ProductItemLanguageDBHelper.kTABLE_ProductItemLanguage + "." + ProductItemLanguageDBHelper.kCOLUMN_Keywords + " LIKE (?) OR " +
															ProductItemDBHelper.kTABLE_ProductItem + "." + kCOLUMN_ArticleNumberClean + " LIKE (?) " +
														")" + 
													" ORDER BY " + ProductItemLanguageDBHelper.kTABLE_ProductItemLanguage + "." + ProductItemLanguageDBHelper.kCOLUMN_Name + " COLLATE LOCALIZED ASC";
	
	/**
	 * Same bound arguments and search as the general product search, narrowed by a join to
	 * products that have a row in ProductWatchListItem; a product listed there twice would come
	 * back twice.
	 */
	public static final String kSELECT_ALL_PRODUCTS_FROM_WATCHLIST = "SELECT " + kTABLE_ProductItem + "." + kCOLUMN_ID + ", " +
																		ProductItemLanguageDBHelper.kTABLE_ProductItemLanguage + "." + ProductItemLanguageDBHelper.kCOLUMN_Name + ", " +
																		kTABLE_ProductItem + "." + kCOLUMN_ArticleNumber + ", " +
																		kTABLE_ProductItem + "." + kCOLUMN_ProductLogoURL + 
																	" FROM " + kTABLE_ProductItem + ", " + ProductItemLanguageDBHelper.kTABLE_ProductItemLanguage + ", " + "ProductWatchListItem" +
																	" WHERE " + ProductItemDBHelper.kTABLE_ProductItem + "." + kCOLUMN_ID + " = " + ProductItemLanguageDBHelper.kTABLE_ProductItemLanguage + "." + ProductItemLanguageDBHelper.kCOLUMN_ProductItemID + " AND " + 
																		ProductItemLanguageDBHelper.kTABLE_ProductItemLanguage + "." + ProductItemLanguageDBHelper.kCOLUMN_Language + " = ? " + " AND "+ 
																		"ProductWatchListItem" + "." + "productID" + " = " + kTABLE_ProductItem + "." + kCOLUMN_ID + " AND " +
																		"( " + 
																			ProductItemLanguageDBHelper.kTABLE_ProductItemLanguage + "." + ProductItemLanguageDBHelper.kCOLUMN_Name + " LIKE (?) OR " +
																			ProductItemLanguageDBHelper.kTABLE_ProductItemLanguage + "." + ProductItemLanguageDBHelper.kCOLUMN_Keywords + " LIKE (?) OR " +
																			ProductItemDBHelper.kTABLE_ProductItem + "." + kCOLUMN_ArticleNumberClean + " LIKE (?) " +
																		")" + 
																	" ORDER BY " + ProductItemLanguageDBHelper.kTABLE_ProductItemLanguage + "." + ProductItemLanguageDBHelper.kCOLUMN_Name + " COLLATE LOCALIZED ASC";

	
	/**
	 * The primary key is the product id supplied by the caller, not generated here, which is why
	 * upsertProductItem always writes _id explicitly.
	 */
	public static final String kDATABASE_CREATE =   "CREATE TABLE " + kTABLE_ProductItem + 
													" ( " +
													kCOLUMN_ID + " INTEGER PRIMARY KEY NOT NULL UNIQUE, " + 
													kCOLUMN_DetailURL + " TEXT, " + 
													kCOLUMN_ArticleNumber + " TEXT, " + 
													kCOLUMN_ArticleNumberClean + " TEXT, " + 
													kCOLUMN_CompanyLogoURL + " TEXT, " + 
													kCOLUMN_ProductLogoURL + " TEXT, " +
													kCOLUMN_ProductApp + " TEXT, " +
													kCOLUMN_LastViewedTimestamp + " INTEGER " +
													");";
	
	/**
	 * create table ProductItem
	 * @param mydb
	 */
	 public static void onCreate(SQLiteDatabase mydb) {
		 // Dropping first makes onCreate a reset: any stored rows are lost before the empty table
		 // is rebuilt.
		 mydb.execSQL("DROP TABLE IF EXISTS " +  kTABLE_ProductItem);
		 mydb.execSQL(kDATABASE_CREATE);
	 }
	
	
	/**
     * upgrade table ProductItem
     * @param mydb
     * @param oldVersion
     * @param newVersion
     */
    public static void onUpgrade(SQLiteDatabase mydb, int oldVersion, int newVersion) {
      PALogger.LogMessage(Log.WARN, kTABLE_ProductItem, "Upgrading database from version " + oldVersion + " to "
          + newVersion + ", which will destroy all old data");
      // No migration is done; any version change recreates the table, so all stored products and
      // view times are gone afterward.
      ProductItemDBHelper.onCreate(mydb);
    }
	    	    
    /**
     * insert or update ProductItem
     * @param productItem
     */
    public synchronized static void upsertProductItem(ProductItem productItem){
    	// put product item in content values
    	ContentValues cv = new ContentValues();
		// Every descriptive column is written on each call; a null getter value is stored as NULL
		// and overwrites an earlier value on update.
		cv.put(kCOLUMN_ID, new Integer(productItem.getId()));
		cv.put(kCOLUMN_DetailURL, productItem.getDetailURL());
		cv.put(kCOLUMN_ArticleNumber, productItem.getArticleNumber());
		cv.put(kCOLUMN_ArticleNumberClean, productItem.getArticleNumberClean());
		cv.put(kCOLUMN_CompanyLogoURL, productItem.getCompanyLogoURL());
		cv.put(kCOLUMN_ProductLogoURL, productItem.getProductLogoURL());
		cv.put(kCOLUMN_ProductApp, productItem.getProductApp());
		
		// The view time is added only for viewed items. On update an absent key leaves the stored
		// time as it was, so saving an unviewed item keeps its last-viewed position; on insert the
		// column stays NULL.
		if(productItem.isDetailViewed()){
			java.sql.Timestamp actTimestamp = new java.sql.Timestamp(System.currentTimeMillis());
			// Milliseconds since the epoch, a value beyond the int range, stored in the INTEGER
			// column that the last-viewed query sorts on.
			cv.put(kCOLUMN_LastViewedTimestamp, actTimestamp.getTime());
		}
		
		// The existence check by id picks insert or update; the class lock keeps another upsert or
		// delete of this class from running between check and write.
		boolean itemExists = false;
		// statement for selecting a product from product item table
		String[] columns = new String[]{kCOLUMN_ID};
		String[] selectionArgs = new String[]{Integer.toString(productItem.getId())};
		String selection = kCOLUMN_ID + " = ? ";
		
		// query
		Cursor c = CompanyInfoApplication.companyInfoDatabase.query(ProductItemDBHelper.kTABLE_ProductItem, columns, selection, selectionArgs, null, null, null);
		
		if(c.getCount() > 0){
			itemExists = true;
		}
		c.close();
		
		if(!itemExists){
			CompanyInfoApplication.companyInfoDatabase.insert(ProductItemDBHelper.kTABLE_ProductItem, null, cv);
		}else{
			// Uses the same id selection as the lookup; since id is the primary key this changes
			// one row.
			CompanyInfoApplication.companyInfoDatabase.update(ProductItemDBHelper.kTABLE_ProductItem, cv, selection, selectionArgs);
		}
    	
    }
    
    /**
     * delete ProductItem
     * @param productItem
     */
    public synchronized static void deleteProductItem(ProductItem productItem){
    	// statement for selecting a product from product item table
		String[] selectionArgs = new String[]{Integer.toString(productItem.getId())};
		String selection = kCOLUMN_ID + " = ? ";
    	// Deletes only the ProductItem row; ProductItemLanguage rows that reference this id are
    	// not removed here.
    	CompanyInfoApplication.companyInfoDatabase.delete(ProductItemDBHelper.kTABLE_ProductItem, selection, selectionArgs);
    }
    
    
    /**
     * check if ProductItem is in database by ProductID
     * @param ID
     * @return if exists true otherwise false
     */
    public synchronized static boolean checkProductItem(int ID){
    	boolean itemExists = false;
		// statement for selecting a product from product item table
		String[] columns = new String[]{kCOLUMN_ID};
		String[] selectionArgs = new String[]{Integer.toString(ID)};
		String selection = kCOLUMN_ID + " = ? ";
		
		// query
		Cursor c = CompanyInfoApplication.companyInfoDatabase.query(ProductItemDBHelper.kTABLE_ProductItem, columns, selection, selectionArgs, null, null, null);
		
		if(c.getCount() > 0){
			itemExists = true;
		}
		c.close();
		
		return itemExists;
    }
    
    /**
     * check by Article Number
     * @param ID
     * @return if available ID otherwise 0
     */
    public synchronized static int checkArticleNumber(int ID){
    	// 0 means not found, so a stored product whose id is 0 cannot be told apart from a miss.
    	int dbID = 0;
    	
		// statement for selecting a product from product item table
		String[] columns = new String[]{kCOLUMN_ID};
		String[] selectionArgs = new String[]{Integer.toString(ID)};
		// The number is compared as decimal text with articleNumberClean, e.g. 4711 matches only
		// the stored string "4711", not "04711".
		String selection = kCOLUMN_ArticleNumberClean + " = ? ";
		
		// query
		Cursor c = CompanyInfoApplication.companyInfoDatabase.query(ProductItemDBHelper.kTABLE_ProductItem, columns, selection, selectionArgs, null, null, null);
		
		if(c.getCount() > 0){
			c.moveToFirst();
			// If several products share that clean article number, only the first row returned
			// supplies the id.
			dbID = c.getInt(c.getColumnIndex(kCOLUMN_ID));
		}
		c.close();
		
		return dbID;
    }
}
