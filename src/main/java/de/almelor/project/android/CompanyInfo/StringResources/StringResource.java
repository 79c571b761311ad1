/*
 * Resolves a text identifier to a display string, either from the downloaded strings in the
 * database for the device's language or from the app's bundled string resources. The application's
 * force-strings flag decides which source comes first. When it is set, the database wins and
 * bundled resources are the fallback; otherwise bundled resources win and the database is asked
 * only when no resource of that name exists. When neither source yields a value, the identifier
 * itself comes back.
 */
package de.almelor.project.android.CompanyInfo.StringResources;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import de.almelor.lib.android.AlmeLor.Helper.PALogger;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;
import de.almelor.project.android.CompanyInfo.R;

import java.util.Locale;

public class StringResource {
    /**
     * Looks up the resource row's _id by name in a subselect, then reads the value for that id and
     * language. The parameters are the name, then the language code.
     */
    private static final String mySQL = "SELECT " + StringContentItemDBHelper.kCOLUMN_Value + " FROM " + StringContentItemDBHelper.kTABLE_StringContentItem + " WHERE " +
            StringContentItemDBHelper.kCOLUMN_StringID  + " = ( " +
            "SELECT " + StringResourceItemDBHelper.kCOLUMN_ID + " FROM " + StringResourceItemDBHelper.kTABLE_StringResourceItem + " WHERE " + StringResourceItemDBHelper.kCOLUMN_Name + " = ? " +
            ") AND " +
            StringContentItemDBHelper.kCOLUMN_Language + " = ?";

    public static String getStringValue(String stringIdentifier, Context context) {
        // Starts as the identifier, so a null identifier returns null and an unknown name returns
        // the name unchanged.
        String myStringValue = stringIdentifier;
        if (stringIdentifier != null) {
            if (CompanyInfoApplication.getForceStrings()) {
                boolean stringFound = false;
                try {
                    // Locale's language code is lowercase, such as "de", which matches the
                    // lowercased language the XML import stores.
                    String lang = Locale.getDefault().getLanguage();
                    String[] selectionArgs = {stringIdentifier, lang};
                    Cursor myCursor = CompanyInfoApplication.companyInfoDatabase.rawQuery(mySQL, selectionArgs);
                    if ((myCursor != null) && (myCursor.getCount() > 0)) {
                        myCursor.moveToFirst();
                        myStringValue = myCursor.getString(0);
                        stringFound = true;
                    }
                    myCursor.close();
                } catch (Exception e) {
                    // Database errors are logged and treated as not found, so the resource
                    // fallback below still runs.
                    PALogger.LogException(Log.ERROR, "StringResource", String.format("Read from DB Exception: %s", e.getMessage()), e);
                }
                if (!stringFound) {
                    // getIdentifier returns 0 when no string resource carries this name, and then
                    // the database value or the identifier stands.
                    int myStringID = context.getResources().getIdentifier(stringIdentifier, "string", context.getPackageName());
                    if (myStringID != 0) {
                        try {
                            myStringValue = context.getString(myStringID);
                        } catch (Exception staticLocalDBException) {
                            // Not Found
                        }
                    }
                }
            } else {
                int myStringID = context.getResources().getIdentifier(stringIdentifier, "string", context.getPackageName());
                if (myStringID != 0) {
                    try {
                        myStringValue = context.getString(myStringID);
                    } catch (Exception staticLocalDBException) {
                        // Not Found
                    }
                } else {
                    // Reached only when no bundled resource of that name exists. If the database
                    // has no row either, the identifier default from above is returned.
                    try {
                        String lang = Locale.getDefault().getLanguage();
                        String[] selectionArgs = {stringIdentifier, lang};
                        Cursor myCursor = CompanyInfoApplication.companyInfoDatabase.rawQuery(mySQL, selectionArgs);
                        if ((myCursor != null) && (myCursor.getCount() > 0)) {
                            myCursor.moveToFirst();
                            myStringValue = myCursor.getString(0);
                        }
                        myCursor.close();
                    } catch (Exception e) {
                        PALogger.LogException(Log.ERROR, "StringResource", String.format("Read from DB Exception: %s", e.getMessage()), e);
                    }
                }
            }
        }
        return  myStringValue;
    }

    /**
     * A result equal to the identifier, ignoring case, counts as not found and is replaced by the
     * default error text. For example, "ERR_42" with no database row and no resource comes back as
     * "ERR_42", so STR_DefaultError is returned instead.
     */
    public static String getStringValueForErrorCode(String stringIdentifier, Context context) {
        String myStringValue = getStringValue(stringIdentifier, context);
        if (myStringValue.equalsIgnoreCase(stringIdentifier)) {
            myStringValue = context.getResources().getString(R.string.STR_DefaultError);
        }
        return myStringValue;
    }
}
