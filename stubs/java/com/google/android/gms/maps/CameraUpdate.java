/*
 * Stand-in for Google Maps (com.google.android.gms.maps), not the library itself: Google's map
 * renderer is not served by any registry here and is not rebuilt. Only what the app calls.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * A camera change made by CameraUpdateFactory; the map applies it to its current camera and view
 * size.
 */
public abstract class CameraUpdate {
	CameraUpdate() {
	}

	/**
	 * This computes the new position itself, whereas the library's update is opaque.
	 */
	abstract CameraPosition apply(CameraPosition current, int width, int height, float density);
}
