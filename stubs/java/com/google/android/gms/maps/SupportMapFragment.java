/*
 * Stand-in for Google Maps (com.google.android.gms.maps), not the library itself: Google's map
 * renderer is not served by any registry here and is not rebuilt. Only what the app calls.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fragment whose view is a MapView; getMap returns null until the view is created.
 */
public class SupportMapFragment extends Fragment {
	private MapView mMapView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mMapView = new MapView(getActivity(), new GoogleMapOptions());
		mMapView.onCreate(savedInstanceState);
		return mMapView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mMapView = null;
	}

	public GoogleMap getMap() {
		return mMapView != null ? mMapView.getMap() : null;
	}
}
