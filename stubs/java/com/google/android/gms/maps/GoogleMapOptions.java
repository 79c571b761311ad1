/*
 * Stand-in for Google Maps (com.google.android.gms.maps), not the library itself: Google's map
 * renderer is not served by any registry here and is not rebuilt. Only what the app calls.
 */
package com.google.android.gms.maps;

/**
 * Options kept as given; the stand-in draws one plain map type and has no compass or zoom
 * controls.
 */
public final class GoogleMapOptions {
	private int mMapType = GoogleMap.MAP_TYPE_NORMAL;
	private boolean mCompassEnabled = true;
	private boolean mZoomControlsEnabled = true;

	public GoogleMapOptions mapType(int mapType) {
		mMapType = mapType;
		return this;
	}

	public GoogleMapOptions compassEnabled(boolean enabled) {
		mCompassEnabled = enabled;
		return this;
	}

	public GoogleMapOptions zoomControlsEnabled(boolean enabled) {
		mZoomControlsEnabled = enabled;
		return this;
	}
}
