/*
 * Stand-in for Google Maps (com.google.android.gms.maps), not the library itself: Google's map
 * renderer is not served by any registry here and is not rebuilt. Only what the app calls.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Web-Mercator conversion between coordinates and view pixels for the camera at the time it was
 * made: the world is 256 dp * 2^zoom square and the camera target sits at the centre of the view.
 */
public final class Projection {
	private static final double kMaxLatitude = 85.05112878;

	private final CameraPosition mCamera;
	private final int mWidth;
	private final int mHeight;
	private final double mScale;

	Projection(CameraPosition camera, int width, int height, float density) {
		mCamera = camera;
		mWidth = width;
		mHeight = height;
		mScale = worldSize(camera.zoom, density);
	}

	public Point toScreenLocation(LatLng location) {
		double dx = worldX(location.longitude) - worldX(mCamera.target.longitude);
		// the nearer copy of the world, so points across the 180th meridian stay close
		if (dx >= 0.5)
			dx -= 1.0;
		else if (dx < -0.5)
			dx += 1.0;
		double dy = worldY(location.latitude) - worldY(mCamera.target.latitude);
		return new Point((int) Math.round(mWidth / 2.0 + dx * mScale), (int) Math.round(mHeight / 2.0 + dy * mScale));
	}

	public LatLng fromScreenLocation(Point point) {
		double x = worldX(mCamera.target.longitude) + (point.x - mWidth / 2.0) / mScale;
		double y = worldY(mCamera.target.latitude) + (point.y - mHeight / 2.0) / mScale;
		return new LatLng(latitude(y), longitude(x));
	}

	/** Width of the whole world in pixels at this zoom. */
	static double worldSize(float zoom, float density) {
		return 256.0 * density * Math.pow(2.0, zoom);
	}

	/** Longitude to a fraction of the world's width, 0 at -180 and 1 at 180. */
	static double worldX(double longitude) {
		return (longitude + 180.0) / 360.0;
	}

	/** Latitude to a fraction of the world's height, 0 at the top (85.05 N) and 1 at the bottom. */
	static double worldY(double latitude) {
		double sin = Math.sin(Math.toRadians(Math.max(-kMaxLatitude, Math.min(kMaxLatitude, latitude))));
		return 0.5 - Math.log((1.0 + sin) / (1.0 - sin)) / (4.0 * Math.PI);
	}

	static double longitude(double worldX) {
		return worldX * 360.0 - 180.0;
	}

	static double latitude(double worldY) {
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * worldY))));
	}
}
