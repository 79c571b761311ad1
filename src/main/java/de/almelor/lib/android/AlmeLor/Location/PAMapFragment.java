/*
 * Builds the map's view as usual and returns it inside a new PATouchableWrapper, so the fragment's
 * root view is the wrapper and the map is its only child.
 */
package de.almelor.lib.android.AlmeLor.Location;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * Map fragment whose map sits in a PATouchableWrapper, so a scrolling parent does not take the
 * map's drags. getMap() returns null until the view is created.
 */
public class PAMapFragment extends SupportMapFragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View mapView = super.onCreateView(inflater, container, savedInstanceState);
		PATouchableWrapper wrapper = new PATouchableWrapper(getActivity());
		wrapper.addView(mapView);
		return wrapper;
	}
}
