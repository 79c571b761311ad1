/*
 * Stand-in for Google Play services (com.google.android.gms), not the library itself: Google's map
 * renderer is not served by any registry here and is not rebuilt. Only what the app calls.
 */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
	public final int errorCode;

	public GooglePlayServicesNotAvailableException(int errorCode) {
		this.errorCode = errorCode;
	}
}
