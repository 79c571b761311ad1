/*
 * Reads and writes strings in the application's private shared-preferences file, either plain or
 * passed through PACryptHelper. Both setters commit and return the string they wrote. Both getters
 * return an empty string for a missing key.
 */
package de.almelor.project.android.CompanyInfo.Settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import de.almelor.lib.android.AlmeLor.Helper.PACryptHelper;
import de.almelor.lib.android.AlmeLor.Helper.PALogger;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;

public class SettingsHelper {
	
	public static String getCryptedValue(String myKey, Context context) {
		
		//Get SharedPref File
		SharedPreferences mySharedPrefs = context.getSharedPreferences(CompanyInfoApplication.kPREF_FILE, Context.MODE_PRIVATE);
		
		//Retrieve value from it
		String myValue = mySharedPrefs.getString(myKey, "");
		
		// A stored empty value, which includes a missing key, skips decryption. Any decryption
		// exception is logged and also gives an empty string, so callers cannot tell a failure
		// from an unset value.
		try {
			// Handle crypted value
			if (!myValue.equals("")) {				
				myValue = PACryptHelper.decrypt(myValue);
			}
		} catch (Exception e1) {
			PALogger.LogException(Log.ERROR, "Password Encryption", "Something was not working in decryption! So we assume to have nothing",e1);
			myValue = "";
		}
		
		return myValue;
	}
	
	public static String setCryptedValue(String myKey, String myValueToEncrypt, Context context) {

		//Get SharedPref File
		SharedPreferences mySharedPrefs = context.getSharedPreferences(CompanyInfoApplication.kPREF_FILE, Context.MODE_PRIVATE);
		
		// Get Editor
		SharedPreferences.Editor myEditor = mySharedPrefs.edit();
		
		// Set value
		String myEncryptedValue = "";
		
		// If encryption throws, an empty string is still written under the key, replacing any
		// earlier value, and that empty string is returned.
		try {
			
			// Store the encrypted value
			myEncryptedValue = PACryptHelper.encrypt(myValueToEncrypt);
			
		} catch (Exception e) {
			PALogger.LogException(Log.ERROR, "Password Encryption", "Something was not working in encryption! We do store nothing", e);
			myEncryptedValue = "";
			e.printStackTrace();
		}
		
		//Now commit the new content
		myEditor.putString(myKey, myEncryptedValue);
		// commit writes synchronously on the calling thread; its boolean result is not checked.
		myEditor.commit();
		return myEncryptedValue;
	}
	
	public static String getValue(String myKey, Context context) {
		
		//Get SharedPref File
		SharedPreferences mySharedPrefs = context.getSharedPreferences(CompanyInfoApplication.kPREF_FILE, Context.MODE_PRIVATE);
		
		//Retrieve value from it
		String myValue = mySharedPrefs.getString(myKey, "");
		
		return myValue;
	}
	
	public static String setValue(String myKey, String myValue, Context context) {
		
		//Get SharedPref File
		SharedPreferences mySharedPrefs = context.getSharedPreferences(CompanyInfoApplication.kPREF_FILE, Context.MODE_PRIVATE);
		
		// Set value
		SharedPreferences.Editor myEditor = mySharedPrefs.edit();
		myEditor.putString(myKey, myValue);
		myEditor.commit();
		
		// Returns the argument as passed, not a value read back from the file.
		return myValue;
	}
	
}
