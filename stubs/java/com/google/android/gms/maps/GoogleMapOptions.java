/*
 * Stand-in for Google Maps (com.google.android.gms.maps), not the library itself: Google's map
 * renderer is not served by any registry here and is not rebuilt. Only what the app calls.
 */
package com.google.android.gms.maps;

/**
 * Options the stand-in takes and ignores: it draws one plain map type and has no compass or zoom
 * controls.
 */
public final class GoogleMapOptions {
	public GoogleMapOptions mapType(int mapType) {
		return this;
	}

	public GoogleMapOptions compassEnabled(boolean enabled) {
		return this;
	}

	public GoogleMapOptions zoomControlsEnabled(boolean enabled) {
		return this;
	}
}
