/*
 * Stand-in for Google Maps (com.google.android.gms.maps), not the library itself: Google's map
 * renderer is not served by any registry here and is not rebuilt. Only what the app calls.
 */
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

public final class MapsInitializer {
	/** The stand-in needs no services, so there is nothing to set up and it never throws. */
	public static void initialize(Context context) throws GooglePlayServicesNotAvailableException {
	}
}
