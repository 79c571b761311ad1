/*
 * Stores localized names for relation types, one row per pair of relation type id and language, in
 * RelationType on the shared companyInfoDatabase. upsertRelationType inserts or rewrites the row
 * for a pair, and deleteRelationType removes it. kSELECT_RELATIONTYPES joins this table with
 * ProductRelation to list the named relation types that a product uses in one language. onUpgrade
 * wipes the table through onCreate.
 */
package de.almelor.project.android.CompanyInfo.ProductPortalDatabase;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.almelor.lib.android.AlmeLor.Helper.PALogger;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;

public class RelationTypeDBHelper {
    public static final String kTABLE_RelationType = "RelationType";
    public static final String kCOLUMN_ID               = "_id";
    public static final String kCOLUMN_RelationTypeID    = "relationTypeId";
    public static final String kCOLUMN_Language          = "language";
    public static final String kCOLUMN_Name              = "name";

    /**
     * Because of the UNIQUE constraint with ON CONFLICT IGNORE, inserting an existing type and
     * language pair is silently skipped rather than raising an error.
     */
    public static final String kDATABASE_CREATE    = "CREATE TABLE " + kTABLE_RelationType +
                                                "(" + kCOLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL" +
                                                ", " + kCOLUMN_RelationTypeID + " INTEGER NOT NULL"+
                                                ", " + kCOLUMN_Language + " TEXT"+
                                                ", " + kCOLUMN_Name + " INTEGER"+
                                                ", UNIQUE ("+ kCOLUMN_RelationTypeID +", "+ kCOLUMN_Language +") ON CONFLICT IGNORE"+
                                                " );";

    /**
     * It binds two parameters in order: the product id first, then the language. DISTINCT
     * collapses repeats, so a product related to items 9 and 10 by type 1 and to item 11 by type 2
     * yields two rows, type 1 then type 2, sorted by type id.
     */
    public static final String kSELECT_RELATIONTYPES = "SELECT DISTINCT "+kTABLE_RelationType+"."+kCOLUMN_Name+", "+kTABLE_RelationType+"."+ kCOLUMN_RelationTypeID+
            " FROM "+kTABLE_RelationType+", "+ ProductRelationDBHelper.kTABLE_ProductRelation+
            " WHERE "+kTABLE_RelationType+"."+kCOLUMN_RelationTypeID+" = "+ProductRelationDBHelper.kTABLE_ProductRelation+"."+ ProductRelationDBHelper.kCOLUMN_RelationTypeID+
            " AND "+ProductRelationDBHelper.kTABLE_ProductRelation+"."+ ProductRelationDBHelper.kCOLUMN_ProductID+" = ? " +
            " AND "+kTABLE_RelationType+"."+ kCOLUMN_Language+" = ? "+
            " ORDER BY "+kTABLE_RelationType+"."+ kCOLUMN_RelationTypeID+" ASC ";

    /**
     * The table is dropped first so that rebuilding an existing database does not fail.
     */
    public static void onCreate(final SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS "+kTABLE_RelationType);
        db.execSQL(kDATABASE_CREATE);
    }

    public static void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
        PALogger.LogMessage(Log.WARN, kTABLE_RelationType, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        onCreate(db);
    }

    /**
     * The existence check uses the same key as the UNIQUE constraint. Since a plain insert of an
     * existing pair would be ignored, the update branch is the only way a changed name gets
     * stored. The class lock keeps the check and the write together.
     */
    public static synchronized void upsertRelationType(RelationTypItem rtitem) {
        ContentValues args = new ContentValues();
        args.put(kCOLUMN_RelationTypeID, rtitem.getRelationTypeID());
        args.put(kCOLUMN_Language, rtitem.getLanguage());
        args.put(kCOLUMN_Name, rtitem.getName());

        boolean itemExist = false;
        String[] tableColumns = new String[] {kCOLUMN_ID};
        String whereClause = kCOLUMN_RelationTypeID +" = ? AND "+ kCOLUMN_Language +" = ? ";
        String[] whereArgs = new String[]{Integer.toString(rtitem.getRelationTypeID()), rtitem.getLanguage()};
        Cursor cursor = CompanyInfoApplication.companyInfoDatabase.query(kTABLE_RelationType, tableColumns, whereClause, whereArgs, null, null, null);
        if (cursor.getCount() > 0) {
            itemExist = true;
        }
        cursor.close();

        if (!itemExist) {
            CompanyInfoApplication.companyInfoDatabase.insert(kTABLE_RelationType, null, args);
        }
        else {
            // The update also writes back the same type and language, so the row's key stays
            // unchanged.
            CompanyInfoApplication.companyInfoDatabase.update(kTABLE_RelationType, args, whereClause, whereArgs);
        }
    }

    /**
     * This matches on both type and language, so other languages' names for the same type are
     * kept.
     */
    public static synchronized void deleteRelationType(final int relationTypeID, final String language) {
        String where = kCOLUMN_RelationTypeID + " = ? AND "+kCOLUMN_Language+" = ? ";
        String[] whereArgs = new String[] {Integer.toString(relationTypeID), language};
        CompanyInfoApplication.companyInfoDatabase.delete(kTABLE_RelationType, where, whereArgs);
    }
}
