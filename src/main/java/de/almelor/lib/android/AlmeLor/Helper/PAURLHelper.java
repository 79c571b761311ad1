/*
 * Builds service request strings: setParams appends the device language as a query parameter, and
 * getB64Auth turns stored credentials into a Basic authorization header value.
 */
package de.almelor.lib.android.AlmeLor.Helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class PAURLHelper {
	private static String kPREF_FILE = "ApplicationPreferences";
	private static String kAuthUsername = "AuthUsername";
	private static String kAuthPassword = "AuthPassword";

	/*
	 * Simple Function to correctly setting up parameters to the service
	 */
	public static String setParams(String myURL) {
		List<NameValuePair> myParams = new LinkedList<NameValuePair>();
		myParams.add(new BasicNameValuePair("l", Locale.getDefault().getLanguage()));
		// return a new url with simple parameters attached
		if (myParams.size() > 0) {
			String paramString = URLEncodedUtils.format(myParams, "utf-8");
			// Chooses the separator so the parameter joins any existing query: for a URL already
			// ending ?a=1 with language en, the result ends ?a=1&l=en.
			if (!myURL.contains("?"))
				myURL += "?";
			else
				myURL += "&";
			myURL += paramString;
		}
		return myURL;
	}

	/*
	 * returns the AuthString in Base64 with BasicAuth Prefix
	 */
	public static String getB64Auth(Context context) {
		SharedPreferences appPreferences = context.getSharedPreferences(kPREF_FILE, Context.MODE_PRIVATE);
		String myUsername = appPreferences.getString(kAuthUsername, "");
		String myPassword = appPreferences.getString(kAuthPassword, "");
		// An empty stored password skips decryption; a failed decryption is logged and the
		// password is treated as empty, so the header is still built from the username alone.
		try {
			if (!myPassword.equals(""))
				myPassword = PACryptHelper.decrypt(myPassword);
		} catch (final Exception e) {
			PALogger.LogException(Log.ERROR, "Password Encryption", "Something was not working in decryption! So we assume to have nothing", e);
			myPassword = "";
		}

		String source = myUsername + ":" + myPassword;
		// The URL_SAFE alphabet uses - and _ instead of + and /, and NO_WRAP keeps the encoded
		// value on one line.
		return "Basic " + Base64.encodeToString(source.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
	}
}
