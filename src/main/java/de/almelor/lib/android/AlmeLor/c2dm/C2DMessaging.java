/*
 * Asks the push service package to register the app, and keeps the returned registration id in a
 * private preference file. register only starts the request. C2DMBaseReceiver later stores the id
 * through setRegistrationId or clears it, and getRegistrationId reads it back. All three use the
 * same file and key.
 */
package de.almelor.lib.android.AlmeLor.c2dm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import de.almelor.lib.android.AlmeLor.Helper.PALogger;

/**
 * Asks the push service to register this app for a sender and keeps the registration id it
 * returns in the application preferences. The result arrives at C2DMBaseReceiver.
 */
public class C2DMessaging {
	private static final String kLOGTAG = "PAC2DMessaging";
	private static final String kPREF_FILE = "ApplicationPreferences";
	private static final String kRegistrationID = "C2DMRegistrationID";

	public static final String kREGISTER = "com.google.android.c2dm.intent.REGISTER";
	public static final String kREGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String kRECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	private static final String kPushServicePackage = "com.google.android.gsf";

	/**
	 * Sends the REGISTER request; where no push service is installed the request goes nowhere.
	 */
	public static void register(Context context, String senderId) {
		Intent registrationIntent = new Intent(kREGISTER);
		registrationIntent.setPackage(kPushServicePackage);
		// The pending intent tells the push service which app is registering.
		registrationIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
		registrationIntent.putExtra("sender", senderId);
		// Both outcomes are only logged, so the caller gets no signal that the request failed.
		try {
			if (context.startService(registrationIntent) == null)
				PALogger.LogMessage(Log.DEBUG, kLOGTAG, "No push service available");
		} catch (RuntimeException e) {
			PALogger.LogMessage(Log.DEBUG, kLOGTAG, "Push service not reachable: " + e.getMessage());
		}
	}

	/**
	 * Returns "" while no registration id is stored.
	 */
	public static String getRegistrationId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(kPREF_FILE, Context.MODE_PRIVATE);
		return prefs.getString(kRegistrationID, "");
	}

	/**
	 * Writes the same default that getRegistrationId returns for a missing key, so a cleared id
	 * and a never-set id read alike.
	 */
	public static void clearRegistrationId(Context context) {
		setRegistrationId(context, "");
	}

	/**
	 * Package-private, so code outside this package can clear the id but not set it.
	 */
	static void setRegistrationId(Context context, String registrationId) {
		SharedPreferences.Editor editor = context.getSharedPreferences(kPREF_FILE, Context.MODE_PRIVATE).edit();
		editor.putString(kRegistrationID, registrationId);
		// commit writes synchronously, so a getRegistrationId call right after it sees the new
		// value.
		editor.commit();
	}
}
