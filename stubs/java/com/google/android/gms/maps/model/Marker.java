/*
 * Stand-in for Google Maps (com.google.android.gms.maps), not the library itself: Google's map
 * renderer is not served by any registry here and is not rebuilt. Only what the app calls.
 */
package com.google.android.gms.maps.model;

/**
 * A pin added to a map. The map view draws it as a plain shape, with its title above it while
 * the info window is shown.
 */
public final class Marker {
	private final LatLng mPosition;
	private final String mTitle;
	private boolean mInfoWindowShown;
	private final Runnable mOnChanged;

	/** onChanged redraws the map that holds the marker. */
	public Marker(MarkerOptions options, Runnable onChanged) {
		mPosition = options.getPosition();
		mTitle = options.getTitle();
		mOnChanged = onChanged;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public String getTitle() {
		return mTitle;
	}

	public void showInfoWindow() {
		mInfoWindowShown = true;
		mOnChanged.run();
	}

	public void hideInfoWindow() {
		mInfoWindowShown = false;
		mOnChanged.run();
	}

	public boolean isInfoWindowShown() {
		return mInfoWindowShown;
	}
}
