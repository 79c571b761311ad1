/*
 * Stand-in for Google Maps (com.google.android.gms.maps), not the library itself: Google's map
 * renderer is not served by any registry here and is not rebuilt. Only what the app calls.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * This works without MapsInitializer.initialize, unlike the library, whose factory throws until
 * the maps are initialized.
 */
public final class CameraUpdateFactory {

	public static CameraUpdate newLatLng(final LatLng latLng) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition current, int width, int height, float density) {
				return new CameraPosition(latLng, current.zoom);
			}
		};
	}

	public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition current, int width, int height, float density) {
				return new CameraPosition(latLng, zoom);
			}
		};
	}

	public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition current, int width, int height, float density) {
				return cameraPosition;
			}
		};
	}

	/** Moves the camera by the given pixels; positive values go right and down. */
	public static CameraUpdate scrollBy(final float xPixel, final float yPixel) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition current, int width, int height, float density) {
				Projection projection = new Projection(current, width, height, density);
				Point center = new Point(Math.round(width / 2f + xPixel), Math.round(height / 2f + yPixel));
				return new CameraPosition(projection.fromScreenLocation(center), current.zoom);
			}
		};
	}

	/**
	 * Centres the bounds and takes the largest zoom at which they fit inside the view less the
	 * padding on each side. As with the real map, the view must have been laid out.
	 */
	public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition current, int width, int height, float density) {
				if (width == 0 || height == 0)
					throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occured for the map view.");
				double west = Projection.worldX(bounds.southwest.longitude);
				double east = Projection.worldX(bounds.northeast.longitude);
				double north = Projection.worldY(bounds.northeast.latitude);
				double south = Projection.worldY(bounds.southwest.latitude);
				double availableWidth = Math.max(1, width - 2 * padding);
				double availableHeight = Math.max(1, height - 2 * padding);
				double tile = Projection.worldSize(0f, density);
				// an empty span (a single point) gives an infinite zoom, which the map clamps
				double zoom = Math.min(Math.log(availableWidth / ((east - west) * tile)), Math.log(availableHeight / ((south - north) * tile))) / Math.log(2.0);
				LatLng center = new LatLng(Projection.latitude((north + south) / 2.0), Projection.longitude((west + east) / 2.0));
				return new CameraPosition(center, (float) zoom);
			}
		};
	}
}
