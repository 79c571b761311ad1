/*
 * Sets up the app's SQLite database "companyinfo.db" at schema version 4, preferring to copy a
 * prebuilt file from the assets over building tables one by one. A caller runs createDataBase
 * once: if no database file opens, it copies the asset and then creates the remaining tables, or
 * builds every table itself when the copy throws. On a version bump, SQLiteOpenHelper calls
 * onUpgrade, which tries the same asset copy and falls back to per-table upgrades. The static
 * table helpers are split into two groups: the product-portal group runs only on the fallback
 * path, and the other group runs on every path.
 */
package de.almelor.project.android.CompanyInfo.Database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.almelor.lib.android.AlmeLor.Helper.PALogger;
import de.almelor.project.android.CompanyInfo.Ads.AdItemDBHelper;
import de.almelor.project.android.CompanyInfo.Preview.PreviewItemDBHelper;
import de.almelor.project.android.CompanyInfo.ProductConfiguratorDatabase.ConfigItemDBHelper;
import de.almelor.project.android.CompanyInfo.ProductConfiguratorDatabase.DisabledRuleItemDBHelper;
import de.almelor.project.android.CompanyInfo.ProductConfiguratorDatabase.EnabledRuleItemDBHelper;
import de.almelor.project.android.CompanyInfo.ProductConfiguratorDatabase.FormulaItemDBHelper;
import de.almelor.project.android.CompanyInfo.ProductConfiguratorDatabase.MappingItemDBHelper;
import de.almelor.project.android.CompanyInfo.ProductConfiguratorDatabase.ProductConfigItemDBHelper;
import de.almelor.project.android.CompanyInfo.ProductConfiguratorDatabase.PropertyItemDBHelper;
import de.almelor.project.android.CompanyInfo.ProductConfiguratorDatabase.SavedInformationItemDBHelper;
import de.almelor.project.android.CompanyInfo.ProductConfiguratorDatabase.SavedProductItemDBHelper;
import de.almelor.project.android.CompanyInfo.ProductConfiguratorDatabase.StepItemDBHelper;
import de.almelor.project.android.CompanyInfo.ProductConfiguratorDatabase.ValueItemDBHelper;
import de.almelor.project.android.CompanyInfo.ProductPortalDatabase.AssetItemDBHelper;
import de.almelor.project.android.CompanyInfo.ProductPortalDatabase.AssetTypeDBHelper;
import de.almelor.project.android.CompanyInfo.ProductPortalDatabase.AttributeItemDBHelper;
import de.almelor.project.android.CompanyInfo.ProductPortalDatabase.AttributeItemValueDBHelper;
import de.almelor.project.android.CompanyInfo.ProductPortalDatabase.CategoryItemDBHelper;
import de.almelor.project.android.CompanyInfo.ProductPortalDatabase.CategoryItemLanguageDBHelper;
import de.almelor.project.android.CompanyInfo.ProductPortalDatabase.ProdCatAssetRelationDBHelper;
import de.almelor.project.android.CompanyInfo.ProductPortalDatabase.ProdCatRelationDBHelper;
import de.almelor.project.android.CompanyInfo.ProductPortalDatabase.ProductItemDBHelper;
import de.almelor.project.android.CompanyInfo.ProductPortalDatabase.ProductItemLanguageDBHelper;
import de.almelor.project.android.CompanyInfo.ProductPortalDatabase.ProductRelationDBHelper;
import de.almelor.project.android.CompanyInfo.ProductPortalDatabase.ProductWatchListItemDBHelper;
import de.almelor.project.android.CompanyInfo.ProductPortalDatabase.RelationTypeDBHelper;
import de.almelor.project.android.CompanyInfo.ReportListDatabase.ReportlistItemDBHelper;
import de.almelor.project.android.CompanyInfo.StringResources.StringContentItemDBHelper;
import de.almelor.project.android.CompanyInfo.StringResources.StringResourceItemDBHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CompanyInfoSQLiteOpenHelper extends SQLiteOpenHelper {

	private static final String kDB_PATH = "data/data/%s/databases/";
	private static final String kDATABASE_NAME = "companyinfo.db";
	// Prebuilt database shipped in the assets with a .png extension
	private static final String kASSET_DB_NAME = kDATABASE_NAME + ".png";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade the next time an older database is
	 * opened through this helper.
	 */
	public static final int kDATABASE_VERSION = 4;
	
	public static double kFilesizeBorderForCursor = 2.09672E06;
	
	private final Context myContext;
	private SQLiteDatabase myDataBase; 
	
	public CompanyInfoSQLiteOpenHelper(Context context) {
		super(context, kDATABASE_NAME, null, kDATABASE_VERSION);
		myContext = context;
	} 
	
	/**
	 * Left empty on purpose: tables come from the asset copy or from createDataBase, not from the
	 * first open.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	/**
	 * Writes the asset copy over the database file first; only if that throws IOException are the
	 * thirteen product-portal tables upgraded in place through db. The twenty tables after the if
	 * block are upgraded on both outcomes.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		boolean UpgradeSuccessful = true;
		
		try {
			copyDataBase();
		} catch (IOException e) {
			PALogger.LogMessage(Log.INFO, "CompanyInfoSQLiteOpenHelper", "Error copying database - updating tables the old way");
			UpgradeSuccessful = false;
		}
		
		// The product-portal helpers run only when the copy failed; after a successful copy their
		// tables are left to the copied file.
		if(!UpgradeSuccessful)
		{
			CategoryItemDBHelper.onUpgrade(db, oldVersion, newVersion);
			CategoryItemLanguageDBHelper.onUpgrade(db, oldVersion, newVersion);
			ProductItemDBHelper.onUpgrade(db, oldVersion, newVersion);
			ProductItemLanguageDBHelper.onUpgrade(db, oldVersion, newVersion);
			AttributeItemDBHelper.onUpgrade(db, oldVersion, newVersion);
			AttributeItemValueDBHelper.onUpgrade(db, oldVersion, newVersion);
			RelationTypeDBHelper.onUpgrade(db, oldVersion, newVersion);
			ProductRelationDBHelper.onUpgrade(db, oldVersion, newVersion);
			ProdCatRelationDBHelper.onUpgrade(db, oldVersion, newVersion);
			AssetTypeDBHelper.onUpgrade(db, oldVersion, newVersion);
			AssetItemDBHelper.onUpgrade(db, oldVersion, newVersion);
			ProdCatAssetRelationDBHelper.onUpgrade(db, oldVersion, newVersion);
			ProductWatchListItemDBHelper.onUpgrade(db, oldVersion, newVersion);
		}
		
		// Runs whether or not the copy succeeded; these are the same twenty helpers that
		// createDBSingleOnly creates.
		LocationItemDBHelper.onUpgrade(db, oldVersion, newVersion);
		CompanyInfoItemDBHelper.onUpgrade(db, oldVersion, newVersion);
		CompanyInfoContentDBHelper.onUpgrade(db, oldVersion, newVersion);
		CompanyInfoImageDBHelper.onUpgrade(db, oldVersion, newVersion);
		StringResourceItemDBHelper.onUpgrade(db, oldVersion, newVersion);
		StringContentItemDBHelper.onUpgrade(db, oldVersion, newVersion);
		ProductConfigItemDBHelper.onUpgrade(db, oldVersion, newVersion);
		StepItemDBHelper.onUpgrade(db, oldVersion, newVersion);
		PropertyItemDBHelper.onUpgrade(db, oldVersion, newVersion);
		ValueItemDBHelper.onUpgrade(db, oldVersion, newVersion);
		DisabledRuleItemDBHelper.onUpgrade(db, oldVersion, newVersion);
		EnabledRuleItemDBHelper.onUpgrade(db, oldVersion, newVersion);
		MappingItemDBHelper.onUpgrade(db, oldVersion, newVersion);
		FormulaItemDBHelper.onUpgrade(db, oldVersion, newVersion);
		SavedProductItemDBHelper.onUpgrade(db, oldVersion, newVersion);
		SavedInformationItemDBHelper.onUpgrade(db, oldVersion, newVersion);
		ConfigItemDBHelper.onUpgrade(db, oldVersion, newVersion);
		ReportlistItemDBHelper.onUpgrade(db, oldVersion, newVersion);
		PreviewItemDBHelper.onUpgrade(db, oldVersion, newVersion);
		AdItemDBHelper.onUpgrade(db, oldVersion, newVersion);
	}
	
	/**
	 * Does nothing when checkDataBase can open an existing file. Otherwise it tries the asset copy
	 * followed by the twenty single-only tables, and on IOException it creates all thirty-three
	 * tables in the database that the first open left behind.
	 */
	public void createDataBase() throws IOException { 
		
		boolean dbExist = checkDataBase();
		
		if(!dbExist) {
			// Opening and closing once makes SQLiteOpenHelper create the database file and its
			// folder, so the copy has a path to write to; onCreate is empty, so no tables come
			// from this step.
			this.getReadableDatabase();
			this.close();

			try { 
				copyDataBase();
				
				// Reopens through the helper after the file was replaced; the copied file's stored
				// version decides whether SQLiteOpenHelper also calls onCreate or onUpgrade here.
				myDataBase = this.getWritableDatabase();
				createDBSingleOnly(myDataBase);
				myDataBase.close();
			} 
			catch (IOException e) { 
				PALogger.LogMessage(Log.INFO, "CompanyInfoSQLiteOpenHelper", "Error copying database - create tables the old way");
				
				// Fallback for when the asset is missing or the write fails: builds both table
				// groups in the database created above.
				myDataBase = this.getWritableDatabase();
				createDBFull(myDataBase);
				myDataBase.close();
			} 
		} 
	}
		
	// Check if the database already exists on the device.
	private boolean checkDataBase() {
		// Returns true only if the file at the database path opens read-only; a SQLiteException
		// from a missing or unreadable file is swallowed and gives false.
		SQLiteDatabase checkDB = null;
		boolean retVal = true;
		
		try  { 
			String myPath = myContext.getDatabasePath(kDATABASE_NAME).getPath();
			checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
		}  
		catch(SQLiteException e) {
		} 
		
		if(checkDB != null) {
			checkDB.close(); 
		}
		
		if(checkDB == null) {
			retVal = false;
		}
		
		return retVal; 
	}
	 
	// Copies a database from assets to the device.
	private void copyDataBase() throws IOException {

		// Open your local db as the input stream
		InputStream myInput = myContext.getAssets().open(kASSET_DB_NAME);

		// Path to the just created empty db
		String outFileName = myContext.getDatabasePath(kDATABASE_NAME).getPath();

		// Open the empty db as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);

		// Transfer bytes from the input file to the output file
		byte[] buffer = new byte[1024];
		int length;
		// Copies in 1024-byte chunks until read returns -1 at end of stream. Any IOException from
		// open, read or write leaves this method early and reaches the caller's fallback.
		while ((length = myInput.read(buffer))>0){
			myOutput.write(buffer, 0, length);
		}

		// Close the streams
		myOutput.flush(); 
		myOutput.close(); 
		myInput.close();
	}

	/**
	 * Creates the twenty tables that the asset-copy path builds itself; createDBFull runs this and
	 * then adds the product-portal group.
	 */
	private void createDBSingleOnly(SQLiteDatabase db)
	{
		LocationItemDBHelper.onCreate(db);
		CompanyInfoItemDBHelper.onCreate(db);
		CompanyInfoContentDBHelper.onCreate(db);
		CompanyInfoImageDBHelper.onCreate(db);
		StringResourceItemDBHelper.onCreate(db);
		StringContentItemDBHelper.onCreate(db);
		ProductConfigItemDBHelper.onCreate(db);
		StepItemDBHelper.onCreate(db);
		PropertyItemDBHelper.onCreate(db);
		ValueItemDBHelper.onCreate(db);
		DisabledRuleItemDBHelper.onCreate(db);
		EnabledRuleItemDBHelper.onCreate(db);
		MappingItemDBHelper.onCreate(db);
		FormulaItemDBHelper.onCreate(db);
		SavedProductItemDBHelper.onCreate(db);
		SavedInformationItemDBHelper.onCreate(db);
		ConfigItemDBHelper.onCreate(db);
		ReportlistItemDBHelper.onCreate(db);
		PreviewItemDBHelper.onCreate(db);
		AdItemDBHelper.onCreate(db);
	}
	
	/**
	 * Used only when no asset copy happened, so it also creates the thirteen product-portal tables
	 * that onUpgrade otherwise skips after a successful copy.
	 */
	private void createDBFull(SQLiteDatabase db)
	{
		createDBSingleOnly(db);
		
		CategoryItemDBHelper.onCreate(db);
		CategoryItemLanguageDBHelper.onCreate(db);
		ProductItemDBHelper.onCreate(db);
		ProductItemLanguageDBHelper.onCreate(db);
		AttributeItemDBHelper.onCreate(db);
		AttributeItemValueDBHelper.onCreate(db);
		RelationTypeDBHelper.onCreate(db);
		ProductRelationDBHelper.onCreate(db);
		ProdCatRelationDBHelper.onCreate(db);
		AssetTypeDBHelper.onCreate(db);
		AssetItemDBHelper.onCreate(db);
		ProdCatAssetRelationDBHelper.onCreate(db);
		ProductWatchListItemDBHelper.onCreate(db);
	}
}
