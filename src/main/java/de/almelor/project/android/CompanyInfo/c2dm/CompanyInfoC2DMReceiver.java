/*
 * Handles C2DM callbacks for the app. Successful registration sends a broadcast, and each error id
 * is logged. A RECEIVE message's title, message, url and appconfigid extras become a status-bar
 * notification. Tapping it opens the start activity with the same values. Nothing is shown when
 * the stored PushActive preference is false.
 */
package de.almelor.project.android.CompanyInfo.c2dm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import de.almelor.lib.android.AlmeLor.Helper.PALogger;
import de.almelor.lib.android.AlmeLor.c2dm.C2DMBaseReceiver;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;
import de.almelor.project.android.CompanyInfo.CompanyInfoStartActivity;
import de.almelor.project.android.CompanyInfo.R;

public class CompanyInfoC2DMReceiver extends C2DMBaseReceiver {

	public CompanyInfoC2DMReceiver(String senderId) {
		super(senderId);
	}

	@Override
	public void onRegistrered(Context context, String registrationId) {
		PALogger.LogMessage(Log.DEBUG,"PAC2DMReceiver", "Registration done");

		// Broadcast that the registration has been processed
		Intent intent = new Intent();
		// Other components can listen for this action to learn that registration finished; the
		// registrationId itself is not kept here.
		intent.setAction("de.almelor.project.android.CompanyInfo.RegistrationProcessed");
		this.sendBroadcast(intent);
	}

	@Override
	public void onUnregistered(Context context) {
		PALogger.LogMessage(Log.DEBUG,"PAC2DMReceiver", "Unregistration done");
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		PALogger.LogMessage(Log.DEBUG,"PAC2DMReceiver", "Message received");
		// is this a C2DM message intent
		if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {

			// Missing extras stay null and pass straight into the notification and its intent.
			String title = intent.getStringExtra("title");
			String message = intent.getStringExtra("message");
			String url = intent.getStringExtra("url");
			int appConfigID = 0;
			if (intent.getStringExtra("appconfigid") != null) {
				// The id arrives as a string: "12" becomes 12, and an absent extra leaves 0.
				// Non-numeric text makes parseInt throw NumberFormatException.
				appConfigID = Integer.parseInt(intent.getStringExtra("appconfigid"));
			}

			// A new Notification Bar entry
			createNotification(context, title, message, url, appConfigID);
		}
	}

	@Override
	public void onError(Context context, String errorId) {
		// Error ids not in this chain are silently ignored.
		if (errorId.equals("SERVICE_NOT_AVAILABLE")) {
			PALogger.LogMessage(Log.DEBUG,"PAC2DMReceiver", "Error: Service not available");
		}
		else if (errorId.equals("ACCOUNT_MISSING")) {
			PALogger.LogMessage(Log.DEBUG,"PAC2DMReceiver", "Error: Account missing");
		}
		else if (errorId.equals("AUTHENTICATION_FAILED")) {
			PALogger.LogMessage(Log.DEBUG,"PAC2DMReceiver", "Error: Authentication failed");
		}
		else if (errorId.equals("TOO_MANY_REGISTRATIONS")) {
			PALogger.LogMessage(Log.DEBUG,"PAC2DMReceiver", "Error: Too many registrations");
		}
		else if (errorId.equals("INVALID_SENDER")) {
			PALogger.LogMessage(Log.DEBUG,"PAC2DMReceiver", "Error: Invalid sender");
		}
		else if (errorId.equals("PHONE_REGISTRATION_ERROR")) {
			PALogger.LogMessage(Log.DEBUG,"PAC2DMReceiver", "Error: Phone registration error");
		}
		else if (errorId.equals("INVALID_PARAMETERS")) {
			PALogger.LogMessage(Log.DEBUG,"PAC2DMReceiver", "Error: Invalid parameters");
		}
	}

	@SuppressWarnings("deprecation")
	public void createNotification(Context context, String title, String messageText, String url, int appConfigID) {
		// Get Shared Preferences
		SharedPreferences myPrefs = getSharedPreferences(CompanyInfoApplication.kPREF_FILE, MODE_PRIVATE);
		 
		// get values from Shared Preferences
		boolean isPushAllowed = myPrefs.getBoolean("PushActive", true);

		if (isPushAllowed == true) {
			// Open the start activity on notification click
			Intent notificationIntent = new Intent(context, CompanyInfoStartActivity.class);
			// With SINGLE_TOP, a start activity already at the top receives the intent in
			// onNewIntent instead of being stacked again.
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	 
			// Create Bundle to save additional parameters like url, title, message
			Bundle extra = new Bundle();
			extra.putString("title", title);
			extra.putString("message", messageText);
			extra.putString("url", url);
			// The id is stored as an int, so the start activity must read it with getInt, not
			// getString.
			extra.putInt("appconfigid", appConfigID);
			notificationIntent.putExtras(extra);

			// Create PendingIntent
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

			// Get Notification Service
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			// set properties of the notification
			NotificationCompat.Builder myNotificationBuilder = new NotificationCompat.Builder(context);
			myNotificationBuilder.setSmallIcon(R.drawable.ic_launcher);
			myNotificationBuilder.setContentTitle(title);
			myNotificationBuilder.setWhen(System.currentTimeMillis());
			myNotificationBuilder.setContentText(messageText);
			myNotificationBuilder.setContentIntent(contentIntent);
			// DEFAULT_ALL applies the system default sound, vibration and lights.
			myNotificationBuilder.setDefaults(Notification.DEFAULT_ALL);
			myNotificationBuilder.setAutoCancel(true);

			Notification myNotification = null; // getNotification() is deprecated since API 16, use build() there
			// Devices below API 16 lack build(), so the deprecated getNotification() is used
			// there.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				myNotification = myNotificationBuilder.getNotification();
			} else {
				myNotification = myNotificationBuilder.build(); // Since API 16
			}

			// Pass Notification Service ID and Notification
			nm.notify(0, myNotification);
		}
	}
}
