/*
 * Application subclass that prepares the app's SQLite database at process start and holds app-wide
 * state in static fields. Other classes read those fields directly or through static getters and
 * setters. onCreate builds the open helper, runs its createDataBase step, and then opens a
 * writable database into companyInfoDatabase, which helpers such as AdItemDBHelper query;
 * onTerminate closes both. The remaining statics hold the current title bar, user item, theme
 * configuration, a string-forcing flag, the tab host and the start activity, with no
 * synchronization around any of them.
 */
package de.almelor.project.android.CompanyInfo;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.ViewGroup;
import android.widget.TabHost;

import de.almelor.lib.android.AlmeLor.PAApplication;
import de.almelor.project.android.CompanyInfo.Configuration.AppThemeConfiguration;
import de.almelor.project.android.CompanyInfo.Configuration.AppUserItem;
import de.almelor.project.android.CompanyInfo.Database.CompanyInfoSQLiteOpenHelper;

import java.io.IOException;

public class CompanyInfoApplication extends PAApplication {


	/**
	 * Broadcast action names. Senders and receivers match only when they use these same string
	 * values.
	 */
	public static String kBroadcastAppConfigurationChanged = "BroadcastAppConfigurationChanged";
	public static String kBroadcastDatabaseChanged = "BroadcastDatabaseChanged";
	
	public static String kPREF_FILE = "ApplicationPreferences";
	public static Context appContext;
	/**
	 * Both database fields are null until onCreate has run, so code that touches the database
	 * before then gets a NullPointerException.
	 */
	public static CompanyInfoSQLiteOpenHelper companyInfoDBOpenHelper;
	public static SQLiteDatabase companyInfoDatabase;
	
	/**
	 * Assigned through setCustomTitleBar. BaseDialogFragment reads it and skips all title changes
	 * while it is null.
	 */
	public static ViewGroup customTitleBar;

	public static AppUserItem appUserItem;
	
	public static AppThemeConfiguration appThemeConfiguration;
	
	public static boolean forceStrings;
	
	public static TabHost myTabHost;
	public static CompanyInfoStartActivity myStartActivity;
	
	//**********************************************************************************************
	
	@Override
	public void onCreate() {
		
		try {
			// Loading AsyncTask here runs its static initialization on the main thread, which
			// binds its internal handler to the main looper. The empty catch only covers the class
			// being absent.
			Class.forName("android.os.AsyncTask");
		} catch(ClassNotFoundException e) {
		}
		
		super.onCreate();
		
		CompanyInfoApplication.appContext = getApplicationContext();
		
		companyInfoDBOpenHelper = new CompanyInfoSQLiteOpenHelper(CompanyInfoApplication.appContext);
		if (companyInfoDBOpenHelper != null)
		{
			try
			{
	            // An IOException from createDataBase is only printed. getWritableDatabase is still
	            // called afterwards, so startup continues either way.
	            companyInfoDBOpenHelper.createDataBase();
	        }
			catch (IOException ioe)
			{
	               ioe.printStackTrace();
	        }
			
			CompanyInfoApplication.companyInfoDatabase = CompanyInfoApplication.companyInfoDBOpenHelper.getWritableDatabase();
		}
    }
	
	//**********************************************************************************************
	
	@Override
	public void onTerminate() {
		// The platform does not call onTerminate on production devices, so this cleanup cannot be
		// relied on to release the database there.
		if (CompanyInfoApplication.companyInfoDatabase != null)
		{
			CompanyInfoApplication.companyInfoDatabase.close();
		}
		
		if (companyInfoDBOpenHelper != null)
		{
			companyInfoDBOpenHelper.close();
		}
		
		super.onTerminate();
	}
	
	//*************************************************
    //Set the current custom title bar of the activity
    //*************************************************
	public void setCustomTitleBar(ViewGroup viewGroup)
    {
        // Although this is an instance method, it writes a static field, so the most recent
        // caller's view group is the one every fragment uses.
        CompanyInfoApplication.customTitleBar = viewGroup;
    }
	
	//**********************************************************************************************
	
	public static AppThemeConfiguration getAppThemeConfiguration()
	{
		// None of these static fields is set in onCreate. The getters return null, or false for
		// forceStrings, until some caller sets them, and each setter simply replaces the previous
		// value.
		return CompanyInfoApplication.appThemeConfiguration;
	}
	
	//**********************************************************************************************
	
	public static void setAppThemeConfiguration(AppThemeConfiguration value)
	{
		CompanyInfoApplication.appThemeConfiguration = value;
	}
	
	//**********************************************************************************************
	
	public static boolean getForceStrings()
	{
		return CompanyInfoApplication.forceStrings;
	}
	
	//**********************************************************************************************
	
	public static void setForceStrings(boolean value)
	{
		CompanyInfoApplication.forceStrings = value;
	}
	
	//**********************************************************************************************
	
	public static AppUserItem getAppUserItem() {
		return CompanyInfoApplication.appUserItem;
	}
	
	//**********************************************************************************************
	
	public static void setAppUserItem(AppUserItem value) {
		CompanyInfoApplication.appUserItem = value;
	}

	//**********************************************************************************************
	
	public static TabHost getMyTabHost() {
		return myTabHost;
	}

	//**********************************************************************************************
	
	public static void setMyTabHost(TabHost myTabHost) {
		CompanyInfoApplication.myTabHost = myTabHost;
	}

	//**********************************************************************************************
	
	public static CompanyInfoStartActivity getStartActivity() {
		return myStartActivity;
	}

	//**********************************************************************************************
	
	public static void setStartActivity(CompanyInfoStartActivity myStartActivity) {
		CompanyInfoApplication.myStartActivity = myStartActivity;
	}
	
}
