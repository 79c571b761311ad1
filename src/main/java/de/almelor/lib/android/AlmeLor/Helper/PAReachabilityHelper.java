/*
 * Answers connectivity questions from the active network reported by ConnectivityManager. Each
 * method returns false when there is no active network, and otherwise reads one or more flags of
 * its NetworkInfo.
 */
package de.almelor.lib.android.AlmeLor.Helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class PAReachabilityHelper {
	/*
	 * This little helper will check the internet connection
	 */
	public static boolean isOnline(Context appContext) {
		ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null) {
			// Also true while a connection is still being set up, unlike isConnected.
			return netInfo.isConnectedOrConnecting();
		}
		return false;
	}

	public static boolean isAvailable(Context appContext) {
		ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();

		if (netInfo == null)
			return false;
		else
			return netInfo.isAvailable();
	}

	public static boolean isConnecting(Context appContext) {
		ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();

		if (netInfo != null) {
			boolean isAvailable = netInfo.isAvailable();
			boolean isConnected = netInfo.isConnected();
			boolean isConnectedOrConnecting = netInfo.isConnectedOrConnecting();

			// True only in the in-between state: the network is available and a connection is
			// under way but not yet established.
			if (isAvailable && !isConnected && isConnectedOrConnecting)
				return true;
			else
				return false;
		} else
			return false;
	}

	public static boolean isConnected(Context appContext) {
		ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();

		// Stricter than isOnline: a network that is still connecting counts as not connected here.
		if (netInfo == null)
			return false;
		else
			return netInfo.isConnected();
	}
}
