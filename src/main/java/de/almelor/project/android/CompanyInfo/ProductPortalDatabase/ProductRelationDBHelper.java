/*
 * Stores relations between two products together with a relation type, in the table
 * ProductRelation on the shared CompanyInfoApplication.companyInfoDatabase. onCreate drops and
 * rebuilds the table, and onUpgrade simply calls it, so every upgrade discards all relation rows.
 * upsertProductRelation first queries for an existing row with the same product pair, then inserts
 * a row or changes its type. deleteProductRelation removes rows by the same pair. Both write
 * methods are static synchronized, so they lock on the class and cannot interleave with each
 * other.
 */
package de.almelor.project.android.CompanyInfo.ProductPortalDatabase;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.almelor.lib.android.AlmeLor.Helper.PALogger;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;

public class ProductRelationDBHelper {

    public static final String kTABLE_ProductRelation   = "ProductRelation";
    public static final String kCOLUMN_ID               = "_id";
    public static final String kCOLUMN_ProductID        = "productID";
    public static final String kCOLUMN_RelationProductID= "relationProductID";
    public static final String kCOLUMN_RelationTypeID   = "relationTypeID";

    /**
     * Each row links productID to relationProductID, and both are declared as references to
     * ProductItem rows. relationTypeID may be NULL and points at the relation type column of
     * RelationType.
     */
    public static final String kDATABASE_CREATE    = " CREATE TABLE " + kTABLE_ProductRelation +
                                                "(" + kCOLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE" +
                                                ", " + kCOLUMN_ProductID + " INTEGER NOT NULL" +
                                                ", " + kCOLUMN_RelationProductID+ " INTEGER NOT NULL" +
                                                ", " + kCOLUMN_RelationTypeID + " INTEGER" +
                                                ", FOREIGN KEY ("+ kCOLUMN_ProductID +") REFERENCES ProductItem(_id) ON DELETE CASCADE" +
                                                ", FOREIGN KEY ("+ kCOLUMN_RelationProductID +") REFERENCES ProductItem(_id) ON DELETE CASCADE" +
                                                ", FOREIGN KEY ("+ kCOLUMN_RelationTypeID +") REFERENCES "+ RelationTypeDBHelper.kTABLE_RelationType+"("+ RelationTypeDBHelper.kCOLUMN_RelationTypeID +") ON DELETE CASCADE"+
                                                " );";

    /**
     * The table is dropped first, so this also works on a database that already has it; onUpgrade
     * relies on that.
     */
    public static void onCreate(final SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS "+ kTABLE_ProductRelation);
        db.execSQL(kDATABASE_CREATE);
    }

    public static void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
        PALogger.LogMessage(Log.WARN, kTABLE_ProductRelation, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        onCreate(db);
    }

    /**
     * The product pair is the key and the type is not part of it. Example: with a stored row (5,
     * 9, type 1), upserting (5, 9, 1) writes nothing, (5, 9, 2) updates the type to 2, and (5, 10,
     * 1) inserts a new row. The class lock keeps the existence check and the following write
     * together.
     */
    public static synchronized void upsertProductRelation(ProductRelationItem pitem) {
        ContentValues args = new ContentValues();
        args.put(kCOLUMN_ProductID , pitem.getProductID());
        args.put(kCOLUMN_RelationProductID, pitem.getRelationProductID());
        args.put(kCOLUMN_RelationTypeID, pitem.getRelationTypeID());

        // This 0 is only compared when a row was found.
        int tempRelationTypeID = 0;
        boolean itemExist = false;
        // The order of these columns matters, because the type is read back by position index 2.
        String[] tableColumns = new String[]{kCOLUMN_ProductID, kCOLUMN_RelationProductID, kCOLUMN_RelationTypeID};
        String whereClause = kCOLUMN_ProductID+" = ? AND "+ kCOLUMN_RelationProductID +" = ?";
        String[] whereArgs = new String[]{Integer.toString(pitem.getProductID()), Integer.toString(pitem.getRelationProductID())};
        // If several rows share the pair, only the first row's type is compared, but the update
        // rewrites every matching row.
        Cursor cursor = CompanyInfoApplication.companyInfoDatabase.query(kTABLE_ProductRelation, tableColumns, whereClause, whereArgs, null, null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            itemExist = true;
            tempRelationTypeID = cursor.getInt(2); //kCOLUMN_RelationTypeID
        }
        cursor.close();

        if (!itemExist) {
            CompanyInfoApplication.companyInfoDatabase.insert(kTABLE_ProductRelation, null, args);
        }
        else if (tempRelationTypeID != pitem.getRelationTypeID()) {
            //update if relation type was changed
            CompanyInfoApplication.companyInfoDatabase.update(kTABLE_ProductRelation, args, whereClause, whereArgs);
        }
    }

    /**
     * Every row with this pair is removed, whatever its type; if none match, nothing happens.
     */
    public static synchronized void deleteProductRelation(final int productID, final int relationProductID) {
        String where = kCOLUMN_ProductID + " = ? AND " + kCOLUMN_RelationProductID + " = ?";
        String[] whereArgs = new String[] { Integer.toString(productID), Integer.toString(relationProductID)};
        CompanyInfoApplication.companyInfoDatabase.delete(kTABLE_ProductRelation, where, whereArgs);
    }
}
