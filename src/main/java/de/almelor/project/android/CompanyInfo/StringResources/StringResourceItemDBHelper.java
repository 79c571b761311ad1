/*
 * Owns the SQLite table of named string resources, each with a unique name and an integer
 * timestamp; content rows reference their _id. Upsert inserts unknown names and updates known ones
 * only when the incoming timestamp is newer. It returns a row id that the caller uses to attach
 * content rows, or 0 to signal that nothing changed. The maximum stored timestamp reports the
 * newest version held locally.
 */
package de.almelor.project.android.CompanyInfo.StringResources;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.almelor.lib.android.AlmeLor.Helper.PALogger;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;

public class StringResourceItemDBHelper {

    public static final String kTABLE_StringResourceItem = "StringResourceItem";

    public static final String kCOLUMN_ID = "_id";
    public static final String kCOLUMN_Name = "name";
    public static final String kCOLUMN_Timestamp = "timestamp";

    /**
     * The NOT NULL UNIQUE name gives exactly one row per identifier, which is what the name-based
     * lookups rely on.
     */
    public static final String kDATABASE_CREATE =
        "CREATE TABLE " + kTABLE_StringResourceItem + " ( " +

                kCOLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, " +
                kCOLUMN_Name + " TEXT NOT NULL UNIQUE, " +
                kCOLUMN_Timestamp + " INTEGER " +

            ");";

    /**
     * Drops any existing table first, so calling this discards every stored resource.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL("DROP TABLE IF EXISTS " + kTABLE_StringResourceItem);
        database.execSQL(kDATABASE_CREATE);
    }

    /**
     * Every version change rebuilds the table, losing all rows.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        PALogger.LogMessage(Log.WARN, kTABLE_StringResourceItem, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        onCreate(db);
    }

    /**
     * Returns the new row id for an unknown name, or -1 if SQLiteDatabase.insert fails. For a
     * stored name with an older timestamp it updates the row and returns its existing _id.
     * Otherwise it returns 0; for example, a stored timestamp of 100 with an incoming 100 returns
     * 0.
     */
    public static synchronized long upsertStringResourceItem(StringResourceItem stringResourceItem) {
        long myRowID = 0L;
        boolean isUpdate = false;
        int existingTimestamp = 0;
        ContentValues values = new ContentValues();
        values.put(kCOLUMN_Name, stringResourceItem.getName());
        values.put(kCOLUMN_Timestamp, stringResourceItem.getTimestamp());

        String[] columns = {kCOLUMN_Name, kCOLUMN_Timestamp};
        String[] params = {stringResourceItem.getName()};

        Cursor cursor = CompanyInfoApplication.companyInfoDatabase.query(kTABLE_StringResourceItem,
            columns, kCOLUMN_Name + " = ? ", params,
            null, null, null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            isUpdate = true;
            // Index 1 is the timestamp, following the order of the columns array.
            existingTimestamp = cursor.getInt(1);
        }
        cursor.close();

        if (!isUpdate) {
            myRowID = CompanyInfoApplication.companyInfoDatabase.insert(kTABLE_StringResourceItem, null, values);
        } else if (stringResourceItem.getTimestamp() > existingTimestamp) {
            String selection = kCOLUMN_Name + " = ? ";
            CompanyInfoApplication.companyInfoDatabase.update(kTABLE_StringResourceItem, values, selection, params);
            // fetch _id by name
            String myQuery = "SELECT " + kCOLUMN_ID + " FROM " + kTABLE_StringResourceItem + " WHERE " + kCOLUMN_Name + " = ? ";
            // update reports only a count of affected rows, so the _id is read back by name.
            cursor = CompanyInfoApplication.companyInfoDatabase.rawQuery(myQuery, params);
            if ((cursor != null) && (cursor.getCount() > 0))
            {
                cursor.moveToFirst();
                myRowID = cursor.getInt(0);
            }
            cursor.close();
        }

        return myRowID;
    }

    public static synchronized void deleteStringResourceItem(StringResourceItem item) {
        String[] whereArgs = {item.getName()};
        CompanyInfoApplication.companyInfoDatabase.delete(kTABLE_StringResourceItem, kCOLUMN_Name + " = ? ", whereArgs);
    }

    /**
     * Yields the highest stored timestamp. The -1 default remains only if the aggregate query
     * returns no row at all.
     */
    public static synchronized int getMaxStringResourceItemTimestamp() {
        int myTimestamp = -1;
        String myQuery = "SELECT MAX(" + kCOLUMN_Timestamp + ") FROM " + kTABLE_StringResourceItem;
        Cursor cursor = CompanyInfoApplication.companyInfoDatabase.rawQuery(myQuery, null);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            myTimestamp = cursor.getInt(0);
        }
        cursor.close();

        return myTimestamp;
    }
}
