/*
 * Holds a map position with a title and a snippet. All three are set once through the constructor,
 * and the no-argument form leaves each of them null.
 */
package de.almelor.lib.android.AlmeLor.Location;

import com.google.android.gms.maps.model.LatLng;

public class PALocationItem
{
	protected LatLng	mGeoPoint;
	protected String	mTitle;
	protected String	mSnippet;

	public PALocationItem()
	{
		this(null, null, null);

	}

	public PALocationItem(LatLng point, String title, String snippet)
	{
		mGeoPoint = point;
		mTitle = title;
		mSnippet = snippet;
	}

	public LatLng getGeoPoint()
	{
		return mGeoPoint;
	}

	public String getTitle()
	{
		return mTitle;
	}

	public String getSnippet()
	{
		return mSnippet;
	}

}
