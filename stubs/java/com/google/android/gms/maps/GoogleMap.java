/*
 * Stand-in for Google Maps (com.google.android.gms.maps), not the library itself: Google's map
 * renderer is not served by any registry here and is not rebuilt. Only what the app calls.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map behind a MapView: keeps the markers and the camera it is given and redraws the view on
 * every change. Camera animations are applied at once.
 */
public final class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;

	private static final float kMinZoom = 2f;
	private static final float kMaxZoom = 21f;
	/** A tap within this many dp of a marker hits it. */
	private static final float kMarkerHitRadius = 24f;

	public interface OnMarkerClickListener {
		/** Returning true consumes the click; false lets the map centre on the marker and open its info window. */
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	private final MapView mView;
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), kMinZoom);
	private OnMarkerClickListener mOnMarkerClickListener;
	private OnMapClickListener mOnMapClickListener;
	private final Runnable mRedraw = new Runnable() {
		@Override
		public void run() {
			mView.invalidate();
		}
	};

	GoogleMap(MapView view) {
		mView = view;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, mRedraw);
		mMarkers.add(marker);
		mView.invalidate();
		return marker;
	}

	public void clear() {
		mMarkers.clear();
		mView.invalidate();
	}

	public void moveCamera(CameraUpdate update) {
		CameraPosition position = update.apply(mCameraPosition, mView.getWidth(), mView.getHeight(), getDensity());
		mCameraPosition = new CameraPosition(position.target, Math.max(kMinZoom, Math.min(kMaxZoom, position.zoom)));
		mView.invalidate();
	}

	public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		// durationMs is ignored, and onFinish runs before this returns, whereas the library calls
		// it when its animation ends. onCancel is never called.
		moveCamera(update);
		if (callback != null)
			callback.onFinish();
	}

	public CameraPosition getCameraPosition() {
		return mCameraPosition;
	}

	public Projection getProjection() {
		return new Projection(mCameraPosition, mView.getWidth(), mView.getHeight(), getDensity());
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mOnMarkerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mOnMapClickListener = listener;
	}

	List<Marker> getMarkers() {
		return mMarkers;
	}

	/** A tap on the view at x, y: the topmost marker near it gets the click, otherwise the map. */
	void onTap(float x, float y) {
		Projection projection = getProjection();
		float radius = kMarkerHitRadius * getDensity();
		for (int i = mMarkers.size() - 1; i >= 0; i--) {
			Marker marker = mMarkers.get(i);
			Point p = projection.toScreenLocation(marker.getPosition());
			if (Math.hypot(p.x - x, p.y - y) <= radius) {
				if (mOnMarkerClickListener == null || !mOnMarkerClickListener.onMarkerClick(marker)) {
					moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
					marker.showInfoWindow();
				}
				return;
			}
		}
		if (mOnMapClickListener != null)
			mOnMapClickListener.onMapClick(projection.fromScreenLocation(new Point(Math.round(x), Math.round(y))));
	}

	private float getDensity() {
		return mView.getResources().getDisplayMetrics().density;
	}
}
