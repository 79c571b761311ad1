/*
 * Owns the SQLite table that stores one string value per language, with each row tied to a
 * resource row through stringID. Static methods create or recreate the table, and they insert,
 * update or delete rows through the shared application database. An upsert first looks up the
 * (stringID, language) pair and then either inserts or updates, so callers never need to know
 * whether the pair already exists.
 */
package de.almelor.project.android.CompanyInfo.StringResources;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.almelor.lib.android.AlmeLor.Helper.PALogger;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;

public class StringContentItemDBHelper {

    public static final String kTABLE_StringContentItem = "StringContentItem";

    public static final String kCOLUMN_ID = "_id";
    public static final String kCOLUMN_StringID = "stringID";
    public static final String kCOLUMN_Language = "language";
    public static final String kCOLUMN_Value = "value";

    /**
     * The foreign key ties each value to a resource row and cascades deletes when SQLite enforces
     * foreign keys. UNIQUE(stringID, language) ON CONFLICT REPLACE keeps at most one value per
     * pair, even for a plain insert.
     */
    public static final String kDATABASE_CREATE =
            "CREATE TABLE " + kTABLE_StringContentItem + " ( " +

                    kCOLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, " +
                    kCOLUMN_StringID + " INTEGER, " +
                    kCOLUMN_Language + " TEXT, " +
                    kCOLUMN_Value + " TEXT, " +

                    "FOREIGN KEY (" + kCOLUMN_StringID + ") REFERENCES " +
                    StringResourceItemDBHelper.kTABLE_StringResourceItem + "(_id) ON DELETE CASCADE, " +

                    "UNIQUE (" + kCOLUMN_StringID +
                    ", " + kCOLUMN_Language + ") ON CONFLICT REPLACE" +

                    ");";

    /**
     * Drops any existing table first, so calling this discards every stored value.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL("DROP TABLE IF EXISTS " + kTABLE_StringContentItem);
        database.execSQL(kDATABASE_CREATE);
    }

    /**
     * Every version change rebuilds the table from scratch, whatever the old and new numbers are.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        PALogger.LogMessage(Log.WARN, kTABLE_StringContentItem, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        onCreate(db);
    }

    /**
     * Synchronized on the class so the existence check and the following write are not interleaved
     * by another upsert. For example, an item (7, "de") that is already stored updates that row's
     * value, while an item (7, "fr") that is not stored yet is inserted.
     */
    public static synchronized void upsertStringContentItem(StringContentItem stringContentItem) {
        boolean IsUpdate = false;
        ContentValues values = new ContentValues();
        values.put(kCOLUMN_StringID, stringContentItem.getStringID());
        values.put(kCOLUMN_Language, stringContentItem.getLanguage());
        values.put(kCOLUMN_Value, stringContentItem.getValue());

        String[] columns = {kCOLUMN_StringID, kCOLUMN_Language};
        String[] params = {Integer.toString(stringContentItem.getStringID()), stringContentItem.getLanguage()};

        Cursor cursor = CompanyInfoApplication.companyInfoDatabase.query(kTABLE_StringContentItem,
                columns, kCOLUMN_StringID + " = ? AND " + kCOLUMN_Language + " = ?", params,
                null, null, null);

        // Any matching row selects the update path. The table's unique constraint allows at most
        // one.
        if (cursor.getCount() > 0) IsUpdate = true;
        cursor.close();

        if (!IsUpdate) {
            CompanyInfoApplication.companyInfoDatabase.insert(kTABLE_StringContentItem, null, values);
        } else {
            String selection = kCOLUMN_StringID + " = ? AND " + kCOLUMN_Language + " = ? ";
            CompanyInfoApplication.companyInfoDatabase.update(kTABLE_StringContentItem, values, selection, params);
        }
    }

    /**
     * Matches on the (stringID, language) pair rather than on _id, so the item needs no row id.
     */
    public static synchronized void deleteStringContentItem(StringContentItem item) {
        String[] whereArgs = {Integer.toString(item.getStringID()), item.getLanguage()};
        CompanyInfoApplication.companyInfoDatabase.delete(kTABLE_StringContentItem,
                kCOLUMN_StringID + " = ? AND " + kCOLUMN_Language + " = ?", whereArgs);
    }
}
