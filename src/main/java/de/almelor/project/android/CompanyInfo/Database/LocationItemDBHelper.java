/*
 * Maps LocationItem objects to rows of one SQLite table, LocationItem, in the database held in
 * CompanyInfoApplication.companyInfoDatabase. onCreate and onUpgrade build the table from
 * kDATABASE_CREATE. upsertLocationItem and deleteLocationItem write rows keyed by the item's
 * location ID. The three read methods select all 22 columns in one fixed order and copy them back
 * through the LocationItem setters by column index. Every data method is static synchronized, so
 * these calls run one at a time on the class lock, whatever the calling thread.
 */
package de.almelor.project.android.CompanyInfo.Database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.almelor.lib.android.AlmeLor.Helper.PALogger;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationItemDBHelper {
	
	/**
	 * These names are shared by the create statement, the ContentValues keys and the query
	 * projections, so renaming a constant changes the schema and every query together.
	 */
	public static final String kTABLE_LocationItem = "LocationItem";	
	public static final String kCOLUMN_ID = "_id";
	public static final String kCOLUMN_Latitude = "latitude";
	public static final String kCOLUMN_Longitude = "longitude";
	public static final String kCOLUMN_Company = "company";
	public static final String kCOLUMN_FirstName = "firstName";
	public static final String kCOLUMN_LastName = "lastName";
	public static final String kCOLUMN_Street = "street";
	public static final String kCOULUMN_Zip = "zip";
	public static final String kCOLUMN_City = "city";
	public static final String kCOLUMN_Country = "country";
	public static final String kCOLUMN_Email = "email";
	public static final String kCOLUMN_Phone = "phone";
	public static final String kCOLUMN_Mobile = "mobile";
	public static final String kCOLUMN_Fax = "fax";
	public static final String kCOLUMN_Website = "website";
	public static final String kCOLUMN_ImageURL = "imageURL";
	public static final String kCOLUMN_Description = "description";
	public static final String kCOLUMN_Timestamp = "timestamp";
	public static final String kCOLUMN_OrganizationUnit = "organizationunit";
	public static final String kCOLUMN_Bitmask = "bitmask";
	public static final String kCOLUMN_LocationType = "locationtype";
	public static final String kCOLUMN_Keywords = "keywords";
	
	/**
	 * _id is declared integer primary key, which in SQLite makes it the rowid. An insert with an
	 * explicit location ID therefore stores that exact value, and a second insert with the same ID
	 * fails.
	 */
	public static final String kDATABASE_CREATE = 
		" create table "
		+ kTABLE_LocationItem
		+ "("
		+ kCOLUMN_ID
		+ " integer primary key, "
		+ kCOLUMN_Latitude
		+ " real, " 
		+ kCOLUMN_Longitude
		+ " real, "
		+ kCOLUMN_Company
		+ " text, "
		+ kCOLUMN_FirstName
		+ " text, "
		+ kCOLUMN_LastName
		+ " text, "
		+ kCOLUMN_Street
		+ " text, "
		+ kCOULUMN_Zip
		+ " text, "
		+ kCOLUMN_City
		+ " text, "
		+ kCOLUMN_Country
		+ " text, "
		+ kCOLUMN_Email
		+ " text, "
		+ kCOLUMN_Phone
		+ " text, "
		+ kCOLUMN_Mobile
		+ " text, "
		+ kCOLUMN_Fax
		+ " text, "
		+ kCOLUMN_Website
		+ " text, "		
		+ kCOLUMN_ImageURL
		+ " text, "
		+ kCOLUMN_Description
		+ " text, "		
		+ kCOLUMN_Timestamp
		+ " integer, "
		+ kCOLUMN_OrganizationUnit
		+ " text, "
		+ kCOLUMN_Bitmask
		+ " integer, "
		+ kCOLUMN_LocationType
		+ " integer, "
		+ kCOLUMN_Keywords
		+ " text "
		+ ");";
			
	/**
	 * Drops any existing table before creating it, so calling this on a filled database deletes
	 * every stored item.
	 */
	public static void onCreate(SQLiteDatabase database) 
	{
		database.execSQL("DROP TABLE IF EXISTS " + kTABLE_LocationItem);
		database.execSQL(kDATABASE_CREATE);
	}
	
	/**
	 * Both version numbers appear only in the log message; the table is rebuilt through onCreate,
	 * discarding all rows.
	 */
	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) 
	{
		PALogger.LogMessage(0x05, kTABLE_LocationItem,
			"Upgrading database from version " + oldVersion + " to "
			+ newVersion + ", which will destroy all old data");
		onCreate(database);
	}
	
	/**
	 * Copies every persisted field into ContentValues, then checks for a row with the same ID:
	 * none leads to an insert, one or more to an update of that ID. Example: the first call for ID
	 * 7 inserts, and a second call for ID 7 finds one row and overwrites all its columns. Because
	 * the check and the write run under the class lock, another helper call cannot run between
	 * them.
	 */
	public static synchronized void upsertLocationItem(LocationItem locationItem)
	{	
		ContentValues values = new ContentValues();
		
		values.put(kCOLUMN_ID, locationItem.getLocationID());
		values.put(kCOLUMN_Latitude, locationItem.getLatitude());
		values.put(kCOLUMN_Longitude, locationItem.getLongitude());
		values.put(kCOLUMN_Company, locationItem.getCompany());
		values.put(kCOLUMN_FirstName, locationItem.getFirstName());
		values.put(kCOLUMN_LastName, locationItem.getLastName());
		values.put(kCOLUMN_Street, locationItem.getStreet());
		values.put(kCOULUMN_Zip, locationItem.getZip());
		values.put(kCOLUMN_City, locationItem.getCity());
		values.put(kCOLUMN_Country, locationItem.getCountry());
		values.put(kCOLUMN_Email, locationItem.getEmail());
		values.put(kCOLUMN_Phone, locationItem.getPhone());
		values.put(kCOLUMN_Mobile, locationItem.getMobile());
		values.put(kCOLUMN_Fax, locationItem.getFax());
		values.put(kCOLUMN_Website, locationItem.getWebsite());
		values.put(kCOLUMN_ImageURL, locationItem.getImageURL());
		values.put(kCOLUMN_Description, locationItem.getDescription());
		values.put(kCOLUMN_Timestamp, locationItem.getTimestamp());
		values.put(kCOLUMN_OrganizationUnit, locationItem.getOrganizationUnit());
		values.put(kCOLUMN_Bitmask, locationItem.getBitmask());
		values.put(kCOLUMN_LocationType,locationItem.getLocationType());
		values.put(kCOLUMN_Keywords, locationItem.getKeywords());
		
		boolean doUpdate = false;
		
		// look up whether a row with this id already exists
		String[] columns = new String[]{kCOLUMN_ID};
		// Only _id is fetched, because just the row count decides the branch.
		Cursor cursor = CompanyInfoApplication.companyInfoDatabase.query(kTABLE_LocationItem, columns, kCOLUMN_ID + " = " + locationItem.getLocationID(), null, null, null, null);
		if(cursor.getCount() > 0){
			doUpdate = true;
		}
		// The cursor is closed before the write, so it is released whichever branch follows.
		cursor.close();
		
		if(!doUpdate)
			CompanyInfoApplication.companyInfoDatabase.insert(kTABLE_LocationItem,null,values);
		else
			CompanyInfoApplication.companyInfoDatabase.update(kTABLE_LocationItem, values, kCOLUMN_ID + " = " + locationItem.getLocationID(), null);
	}
	
	/**
	 * Only the item's ID is used. If no row has that ID, no row is deleted.
	 */
	public static synchronized void deleteLocationItem(LocationItem locationItem){
		// DELETE FROM LocationItem WHERE _id = ....;
		CompanyInfoApplication.companyInfoDatabase.delete(kTABLE_LocationItem, kCOLUMN_ID + " = " + locationItem.getLocationID(),null);
	}
	
	/**
	 * Returns the highest stored timestamp. The loop with break reads at most the first row, and
	 * timeStamp stays -1 only when the cursor holds no row.
	 */
	public static synchronized int getMaxLocationItemTimestamp() 
	{
		int timeStamp = -1;
		//SELECT MAX(timestamp) FROM LocationItem;
		Cursor cursor = CompanyInfoApplication.companyInfoDatabase.rawQuery("SELECT MAX(" + kCOLUMN_Timestamp +") FROM " + kTABLE_LocationItem, null);
		cursor.moveToFirst();
		while(!cursor.isAfterLast())
		{
			timeStamp = cursor.getInt(0);
			break;
		}
		cursor.close();
		return timeStamp;
	}

	/**
	 * Returns the first row whose locationtype equals LocationType_OwnLocation, or null when there
	 * is none. The break stops after one row, so any further own-location rows are not read.
	 */
	public static synchronized LocationItem getOwnLocationItem()
	{
		LocationItem gpsLocationItem = null;
		// This projection order fixes the indexes 0 to 21 read in the loop below. Inserting or
		// moving a column here requires shifting every later index there.
		String[] columns = new String[]{kCOLUMN_ID, kCOLUMN_Latitude, kCOLUMN_Longitude, kCOLUMN_Company, kCOLUMN_FirstName, kCOLUMN_LastName, kCOLUMN_Street,
				kCOULUMN_Zip, kCOLUMN_City, kCOLUMN_Country, kCOLUMN_Email, kCOLUMN_Phone, kCOLUMN_Mobile, kCOLUMN_Fax, kCOLUMN_Website, kCOLUMN_ImageURL, 
				kCOLUMN_Description, kCOLUMN_Timestamp, kCOLUMN_OrganizationUnit, kCOLUMN_Bitmask, kCOLUMN_LocationType, kCOLUMN_Keywords};
		Cursor cursor = CompanyInfoApplication.companyInfoDatabase.query(kTABLE_LocationItem, columns, kCOLUMN_LocationType + " = " + LocationItem.LocationType_OwnLocation, null, null, null, null);
		cursor.moveToFirst();
		int id;
		double latitude;
		double longitude;
		while(!cursor.isAfterLast())
		{
			id = cursor.getInt(0);
			latitude = cursor.getDouble(1);
			longitude = cursor.getDouble(2);
			// Built through the coordinate constructor, so the superclass receives its point and
			// the distance starts at -1.
			gpsLocationItem = new LocationItem(latitude,longitude); 
			
			gpsLocationItem.setLocationID(id);
			gpsLocationItem.setCompany(cursor.getString(3));
			gpsLocationItem.setFirstName(cursor.getString(4));
			gpsLocationItem.setLastName(cursor.getString(5));
			gpsLocationItem.setStreet(cursor.getString(6));
			gpsLocationItem.setZip(cursor.getString(7));
			gpsLocationItem.setCity(cursor.getString(8));
			gpsLocationItem.setCountry(cursor.getString(9));
			gpsLocationItem.setEmail(cursor.getString(10));
			gpsLocationItem.setPhone(cursor.getString(11));
			gpsLocationItem.setMobile(cursor.getString(12));
			gpsLocationItem.setFax(cursor.getString(13));
			gpsLocationItem.setWebsite(cursor.getString(14));
			gpsLocationItem.setImageURL(cursor.getString(15));
			gpsLocationItem.setDescription(cursor.getString(16));
			gpsLocationItem.setTimestamp(cursor.getInt(17));
			gpsLocationItem.setOrganizationUnit(cursor.getString(18));
			gpsLocationItem.setBitmask(cursor.getLong(19));
			gpsLocationItem.setLocationType(cursor.getInt(20));
			gpsLocationItem.setKeywords(cursor.getString(21));
			break;
		}
		cursor.close();		
		return gpsLocationItem;
	}
	
	/**
	 * Looks up one item by primary key and returns null when no row has that ID.
	 */
	public static synchronized LocationItem getLocationItemByID(int id)
	{
		LocationItem gpsLocationItem = null;
		String[] columns = new String[]{kCOLUMN_ID, kCOLUMN_Latitude, kCOLUMN_Longitude, kCOLUMN_Company, kCOLUMN_FirstName, kCOLUMN_LastName, kCOLUMN_Street,
				kCOULUMN_Zip, kCOLUMN_City, kCOLUMN_Country, kCOLUMN_Email, kCOLUMN_Phone, kCOLUMN_Mobile, kCOLUMN_Fax, kCOLUMN_Website, kCOLUMN_ImageURL, 
				kCOLUMN_Description, kCOLUMN_Timestamp, kCOLUMN_OrganizationUnit, kCOLUMN_Bitmask, kCOLUMN_LocationType, kCOLUMN_Keywords};
		Cursor cursor = CompanyInfoApplication.companyInfoDatabase.query(kTABLE_LocationItem, columns, kCOLUMN_ID + String.format(" = %s",id), null, null, null, null);
		cursor.moveToFirst();
		double latitude;
		double longitude;
		while(!cursor.isAfterLast())
		{
			latitude = cursor.getDouble(1);
			longitude = cursor.getDouble(2);
			gpsLocationItem = new LocationItem(latitude,longitude); 
			
			// The ID comes from the parameter rather than column 0; both hold the same value
			// because the query filters on it.
			gpsLocationItem.setLocationID(id);
			gpsLocationItem.setCompany(cursor.getString(3));
			gpsLocationItem.setFirstName(cursor.getString(4));
			gpsLocationItem.setLastName(cursor.getString(5));
			gpsLocationItem.setStreet(cursor.getString(6));
			gpsLocationItem.setZip(cursor.getString(7));
			gpsLocationItem.setCity(cursor.getString(8));
			gpsLocationItem.setCountry(cursor.getString(9));
			gpsLocationItem.setEmail(cursor.getString(10));
			gpsLocationItem.setPhone(cursor.getString(11));
			gpsLocationItem.setMobile(cursor.getString(12));
			gpsLocationItem.setFax(cursor.getString(13));
			gpsLocationItem.setWebsite(cursor.getString(14));
			gpsLocationItem.setImageURL(cursor.getString(15));
			gpsLocationItem.setDescription(cursor.getString(16));
			gpsLocationItem.setTimestamp(cursor.getInt(17));
			gpsLocationItem.setOrganizationUnit(cursor.getString(18));
			gpsLocationItem.setBitmask(cursor.getLong(19));
			gpsLocationItem.setLocationType(cursor.getInt(20));
			gpsLocationItem.setKeywords(cursor.getString(21));
			break;
		}
		cursor.close();		
		return gpsLocationItem;
	}

	/**
	 * Returns every row of the given type as new LocationItem objects in cursor order, or an empty
	 * list when none match.
	 */
	public static synchronized List<LocationItem> getLocationItems(int locationType)
	{
		List<LocationItem> locationItemList = new ArrayList<LocationItem>();
		
		String[] columns = new String[]{kCOLUMN_ID, kCOLUMN_Latitude, kCOLUMN_Longitude, kCOLUMN_Company, kCOLUMN_FirstName, kCOLUMN_LastName, kCOLUMN_Street,
									kCOULUMN_Zip, kCOLUMN_City, kCOLUMN_Country, kCOLUMN_Email, kCOLUMN_Phone, kCOLUMN_Mobile, kCOLUMN_Fax, kCOLUMN_Website, kCOLUMN_ImageURL, 
									kCOLUMN_Description, kCOLUMN_Timestamp, kCOLUMN_OrganizationUnit, kCOLUMN_Bitmask, kCOLUMN_LocationType, kCOLUMN_Keywords};
		// Locale.US makes %d produce ASCII digits whatever the device locale, so the filter stays
		// valid SQL.
		Cursor cursor = CompanyInfoApplication.companyInfoDatabase.query(kTABLE_LocationItem, columns, kCOLUMN_LocationType + String.format(Locale.US, " = %d ",locationType), null, null, null, null);
		cursor.moveToFirst();
		int id;
		double latitude;
		double longitude;
		while(!cursor.isAfterLast())
		{
			id = cursor.getInt(0);
			latitude = cursor.getDouble(1);
			longitude = cursor.getDouble(2);
			// Each row gets its own object, so changing one list entry leaves the others
			// unchanged.
			LocationItem itm = new LocationItem(latitude,longitude); 
			itm.setLocationID(id);
			itm.setCompany(cursor.getString(3));
			itm.setFirstName(cursor.getString(4));
			itm.setLastName(cursor.getString(5));
			itm.setStreet(cursor.getString(6));
			itm.setZip(cursor.getString(7));
			itm.setCity(cursor.getString(8));
			itm.setCountry(cursor.getString(9));
			itm.setEmail(cursor.getString(10));
			itm.setPhone(cursor.getString(11));
			itm.setMobile(cursor.getString(12));
			itm.setFax(cursor.getString(13));
			itm.setWebsite(cursor.getString(14));
			itm.setImageURL(cursor.getString(15));
			itm.setDescription(cursor.getString(16));
			itm.setTimestamp(cursor.getInt(17));
			itm.setOrganizationUnit(cursor.getString(18));
			itm.setBitmask(cursor.getLong(19));
			itm.setLocationType(cursor.getInt(20));
			itm.setKeywords(cursor.getString(21));
			
			locationItemList.add(itm);
			// Advancing here is what ends the loop: isAfterLast turns true after the last row, and
			// is already true for an empty result.
			cursor.moveToNext();			
		}
		cursor.close();		
		return locationItemList;
	}
}
