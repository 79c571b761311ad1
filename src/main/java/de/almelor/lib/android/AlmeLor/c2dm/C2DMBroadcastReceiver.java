/*
 * Forwards every broadcast it receives to the app's own receiver service, which then does the
 * work.
 */
package de.almelor.lib.android.AlmeLor.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Gets the push service's RECEIVE and REGISTRATION broadcasts and hands each one to the app's
 * receiver service, which the manifest declares as ".c2dm.C2DMReceiver" in the app package.
 */
public class C2DMBroadcastReceiver extends BroadcastReceiver {
	
	private static final String kReceiverService = ".c2dm.C2DMReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		// The copy keeps the action and extras; only the target class changes.
		Intent serviceIntent = new Intent(intent);
		// For example, package a.b gives the class a.b.c2dm.C2DMReceiver.
		serviceIntent.setClassName(context, context.getPackageName() + kReceiverService);
		context.startService(serviceIntent);
	}
}
