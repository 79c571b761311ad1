/*
 * Stand-in for Google Maps (com.google.android.gms.maps), not the library itself: Google's map
 * renderer is not served by any registry here and is not rebuilt. Only what the app calls.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

/**
 * A blank view that draws the markers of its GoogleMap as plain circles (the open info window as
 * its title in a white box above the marker). A tap goes to the map's click listeners.
 */
public class MapView extends View {
	private GoogleMap mMap;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context, GoogleMapOptions options) {
		super(context);
	}

	/** The map exists from onCreate on; getMap returns null before. */
	public void onCreate(Bundle savedInstanceState) {
		if (mMap == null)
			mMap = new GoogleMap(this);
	}

	public GoogleMap getMap() {
		return mMap;
	}

	// Nothing is loaded or cached, so the other lifecycle calls have nothing to do.
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onLowMemory() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(229, 227, 223));
		if (mMap == null)
			return;
		float density = getResources().getDisplayMetrics().density;
		Projection projection = mMap.getProjection();
		for (Marker marker : mMap.getMarkers()) {
			Point p = projection.toScreenLocation(marker.getPosition());
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(Color.rgb(219, 68, 55));
			canvas.drawCircle(p.x, p.y, 8 * density, mPaint);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(2 * density);
			mPaint.setColor(Color.WHITE);
			canvas.drawCircle(p.x, p.y, 8 * density, mPaint);
			if (marker.isInfoWindowShown() && marker.getTitle() != null) {
				mPaint.setStyle(Paint.Style.FILL);
				mPaint.setTextSize(14 * density);
				float textWidth = mPaint.measureText(marker.getTitle());
				float pad = 6 * density;
				float bottom = p.y - 12 * density;
				RectF box = new RectF(p.x - textWidth / 2 - pad, bottom - 14 * density - 2 * pad, p.x + textWidth / 2 + pad, bottom);
				mPaint.setColor(Color.WHITE);
				canvas.drawRoundRect(box, 4 * density, 4 * density, mPaint);
				mPaint.setColor(Color.BLACK);
				canvas.drawText(marker.getTitle(), box.left + pad, box.bottom - pad - mPaint.descent(), mPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mMap == null)
			return false;
		// Every lifted finger counts as a tap here. Drags and pinches neither pan nor zoom, unlike
		// the library's map.
		if (event.getActionMasked() == MotionEvent.ACTION_UP)
			mMap.onTap(event.getX(), event.getY());
		return true;
	}
}
