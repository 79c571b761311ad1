/*
 * Abstract dialog fragment that shows locations as map markers above a list and tracks the
 * device's position. onCreateView inflates the layout and calls init, which builds a MapView
 * inside a touchable wrapper, wires list item clicks to showDetails and, when enabled, picks a
 * location provider. onResume requests updates from that provider when no location is stored,
 * continuous detection is on, or the renew threshold has passed. onLocationChanged keeps a fix
 * only when isBetterLocation accepts it, and then stops updates unless detection is continuous.
 * Subclasses add items through addLocationItem, which stores each one and adds a marker once the
 * map is ready.
 */
package de.almelor.lib.android.AlmeLor.Location;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.almelor.lib.android.AlmeLor.BaseListView.PABaseListView;
import de.almelor.lib.android.AlmeLor.Helper.PAHelper;
import de.almelor.lib.android.AlmeLor.Helper.PALogger;
import de.almelor.lib.android.AlmeLor.PABaseDialogFragment;
import de.almelor.lib.android.AlmeLor.R;

import java.util.ArrayList;
import java.util.List;

public abstract class PALocationMapListBaseFragment extends PABaseDialogFragment implements LocationListener
{
	/**
	 * Callback fired by setCurrentLocation when the stored location object changes, including when
	 * initLocationManager sets the last known fix.
	 */
	public interface OnCurrentLocationChangedListener
	{
		public void onCurrentLocationChanged(Location newloc);
	}

	/**
	 *  Parameter Value s. getArguments();
	 */
	public static final String kLocationDetailsIntent = "LocationDetailsIntent";

	/**
	 * Default for mLocationRenewThreshold, which onResume compares against milliseconds since the
	 * last request, so 300000 means five minutes.
	 */
	private static final int kDefaultLocationThreshold = 300000;
	/**
	 * Two minutes in milliseconds (120000), the window isBetterLocation uses to judge one fix
	 * significantly newer or older than another.
	 */
	private static final int TWO_MINUTES = 1000 * 60 * 2;

	protected ViewGroup mViewGroup;

	/**
	 * Map view hosting the google map
	 */
	protected MapView mMapView;
	/**
	 * List of all added location objects
	 */
	protected List<PALocationItem> mLocationsList;

	/**
	 * Google Map object to hold all locations pins
	 */
	protected GoogleMap mMap;

	protected PATouchableWrapper mMapLayout;

	protected PABaseListView mLocationsListView;

	/**
	 * Represents a geographical location.
	 */
	protected Location mCurrentLocation;

	protected int mInitialZoomLevel;
	/**
	 * These flags default to false, so location tracking is off unless a subclass sets
	 * mEnableLocationManager. mLocationManagerInitDone becomes true once a provider is chosen or
	 * the user cancels the settings dialog.
	 */
	protected boolean mEnableLocationManager;
	protected boolean mEnableContiniousLocationDetection;
	protected boolean mLocationManagerSettingsRequested;
	protected boolean mLocationManagerInitDone;
	protected int mLocationRenewThreshold;
	/**
	 * Starts at 0, so the elapsed-time test in onResume passes on the first resume.
	 */
	protected long mLastLocationRefreshTimestamp;
	protected String mLocationProvider;
	protected LocationManager mLocationManager;
	protected OnCurrentLocationChangedListener mOnCurrentLocationChangedListener;
	/**
	 * Read from the arguments under kLocationDetailsIntent; showDetails starts it for a tapped
	 * list item.
	 */
	protected Intent mLocationDetailsActivityIntent;

	/**
	 * Implemented by subclasses to load the items to display; addLocationItem is the shown way to
	 * put each one on the list and map.
	 */
	abstract public void loadLocationItems();

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		if (getArguments() != null)
		{
			Bundle b = getArguments();

			if (b != null)
			{
				// getParcelable yields null when the key is absent, and showDetails then does
				// nothing.
				mLocationDetailsActivityIntent = (Intent) b.getParcelable(kLocationDetailsIntent);
			}
		}

		// These defaults are set on every onCreate, so a subclass that overrides onCreate can
		// change them after calling super.
		mInitialZoomLevel = 15;
		mLocationRenewThreshold = kDefaultLocationThreshold;
		// The list must exist before addLocationItem runs, because that method ignores items while
		// the list is null.
		mLocationsList = new ArrayList<PALocationItem>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The layout is inflated without attaching it to container. init needs mViewGroup to find
		// the list view, so it must run after this assignment.
		mViewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_palocationmaplist, container, false);
		init(savedInstanceState, container);
		return mViewGroup;
	}

	/**
	 * Used to pause or resume the map view when the fragment does.
	 */
	@Override
	public void onPause()
	{
		super.onPause();

		// MapView needs its host to forward lifecycle callbacks. The null checks cover calls that
		// arrive before onCreateView has built it.
		if (mMapView != null)
			mMapView.onPause();

		// Stops location updates while paused; onResume requests them again if they are still
		// needed.
		if (mLocationManager != null)
			mLocationManager.removeUpdates(this);

	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (mMapView != null)
			mMapView.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);

		if (mMapView != null)
			mMapView.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		if (mMapView != null)
			mMapView.onLowMemory();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (mMapView != null)
			mMapView.onResume();
		if (mLocationManager != null && mEnableLocationManager)
		{
			// Retries init when the earlier attempt found no provider enabled, for example after
			// the user returns from the location settings screen.
			if (!mLocationManagerInitDone)
			{
				PALogger.LogMessage(Log.DEBUG, "PALocationMapListBaseActivity", "onResume try init LocationManager");
				initLocationManager();
			}
			if (mLocationManagerInitDone)
			{
				// With the default threshold, a request made at time T is repeated on a resume
				// after T+300000 ms. Continuous mode requests on every resume.
				if (mCurrentLocation == null || mEnableContiniousLocationDetection
					|| System.currentTimeMillis() - mLastLocationRefreshTimestamp > mLocationRenewThreshold)
				{
					// If the last known location is null, or the renewThreshold time has past since the cached
					// last coordinate explicitly try to acquire location info from the provider
					PALogger.LogMessage(Log.DEBUG, "PALocationMapListBaseActivity", "Request new LocationInfo");
					// The timestamp records when updates were requested, not when a fix arrived.
					mLastLocationRefreshTimestamp = System.currentTimeMillis();
					// A minTime and minDistance of 0 ask for every update the provider produces.
					mLocationManager.requestLocationUpdates(mLocationProvider, 0, 0, this);
				}

			}
		}
	}

	@Override
	public void onLocationChanged(Location location)
	{
		if (location != null)
		{
			PALogger.LogMessage(Log.DEBUG, "PALocationMapListBaseActivity", "Location changed");
			// Compared against the stored fix; a null stored location makes any fix count as
			// better.
			if (isBetterLocation(location, mCurrentLocation))
			{
				PALogger.LogMessage(Log.DEBUG, "PALocationMapListBaseActivity", "Location is better -> Set new Location");
				setCurrentLocation(location);

				// In single-shot mode the first accepted fix ends updates, while a rejected fix
				// leaves them running.
				if (!mEnableContiniousLocationDetection)
				{
					if (mLocationManager != null)
					{
						mLocationManager.removeUpdates(this);
					}
				}
			}
		}
	}

	/**
	 * Status and provider enable/disable events are not handled here; the provider is chosen only
	 * in initLocationManager.
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
	}

	@Override
	public void onProviderEnabled(String provider)
	{
	}

	@Override
	public void onProviderDisabled(String provider)
	{
	}

	protected PATouchableWrapper getMapLayout()
	{
		return mMapLayout;
	}

	/**
	 * Returns null until the wrapper hosting the map has been attached to a parent view, even if
	 * mMap already exists.
	 */
	protected GoogleMap getMap()
	{
		GoogleMap map = null;

		if (mMapLayout != null && mMapLayout.getParent() != null)
			map = mMap;

		return map;
	}

	protected void setCurrentLocation(Location location)
	{
		// Reference comparison: a different Location object with identical coordinates still
		// notifies the listener, while passing the same object does not.
		if (mCurrentLocation != location)
		{
			mCurrentLocation = location;
			if (mOnCurrentLocationChangedListener != null)
			{
				mOnCurrentLocationChangedListener.onCurrentLocationChanged(mCurrentLocation);
			}
		}
	}

	public void setOnCurrentLocationChangedListener(OnCurrentLocationChangedListener l)
	{
		// Passing null removes the listener.
		if (mOnCurrentLocationChangedListener != l)
		{
			mOnCurrentLocationChangedListener = l;
		}
	}

	protected void init(Bundle savedInstanceState, ViewGroup container)
	{
		// initMap must run first so the wrapper and map exist. layoutInit must come before
		// initListView, which uses the list view that layoutInit looks up.
		initMap(savedInstanceState, container);
		layoutInit();
		initListView();

		if (mEnableLocationManager)
			initLocationManager();
	}

	protected void layoutInit()
	{
		// The cast assumes the locationList view is a PABaseListView. If the id is absent the
		// field is null, which initListView tolerates.
		mLocationsListView = (PABaseListView) mViewGroup.findViewById(R.id.locationList);
	}

	protected void initListView()
	{
		if (mLocationsListView != null)
		{
			mLocationsListView.setEnablePullToRefresh(false);
			mLocationsListView.setPullToRefreshBarrier(PABaseListView.kBarrierNone);

			ListView lst = mLocationsListView.getListView();
			if (lst != null)
			{
				lst.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						// Assumes the adapter's items are PALocationItem objects; any other type
						// throws ClassCastException.
						PALocationItem itm = (PALocationItem) ((Adapter) parent.getAdapter()).getItem(position);

						showDetails(itm);
					}
				});
			}
		}
	}

	private void initMap(Bundle savedInstanceState, ViewGroup container)
	{
		try
		{
			// If Play Services is unavailable the exception is ignored and setup continues. mMap
			// then stays null when getMap returns null, and getMap and addLocationItem check for
			// that.
			MapsInitializer.initialize(getActivity());
		}
		catch (GooglePlayServicesNotAvailableException e)
		{
			// GooglePlayServices ist nicht aktuell
		}

		GoogleMapOptions options = new GoogleMapOptions();
		// Normal map tiles without compass or zoom buttons.
		options.mapType(GoogleMap.MAP_TYPE_NORMAL).compassEnabled(false).zoomControlsEnabled(false);

		mMapView = new MapView(getActivity(), options);
		mMapLayout = new PATouchableWrapper(getActivity());
		// The MapView is wrapped instead of being placed in the inflated layout. getMap and
		// addLocationItem require this wrapper to have a parent.
		mMapLayout.addView(mMapView);

		if (container != null)
			container.requestTransparentRegion(mMapView);

		// MapView.onCreate must run before getMap, and it receives the saved state to restore the
		// map.
		mMapView.onCreate(savedInstanceState);
		// Reset so that setUpMapIfNeeded fetches the map of the new view instead of keeping one
		// from an earlier view.
		mMap = null;
		setUpMapIfNeeded();
	}

	private void setUpMapIfNeeded()
	{
		// Check if we were successful in obtaining the map.
		if (mMap == null && mMapView != null)
		{
			mMap = mMapView.getMap();
			// Check if we were successful in obtaining the map.
			if (mMap != null)
			{
				setUpMap();
			}
		}
	}

	/**
	 * The marker whose info window was last opened by a tap. Both click listeners share it, so a
	 * second tap on that marker, or any tap on the map, closes the window.
	 */
	private Marker lastOpened = null;

	private void setUpMap()
	{
		mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener()
		{
			@Override
			public boolean onMarkerClick(Marker marker)
			{

				// Check if there is an open info window
				if (lastOpened != null)
				{
					// Close the info window
					lastOpened.hideInfoWindow();

					// Is the marker the same marker that was already open
					if (lastOpened.equals(marker))
					{
						// Nullify the lastOpened object
						lastOpened = null;
						// Return so that the info window isn't opened again
						return true;
					}
				}

				// Open the info window for the marker
				marker.showInfoWindow();
				// Re-assign the last opened such that we can close it later
				lastOpened = marker;

				// Event wurde verarbeitet. Standard-Behaviour deaktivieren

				// Karte "Scrollen" ... um den Infoslider auf der Karte unterzubringen
				LatLng target = marker.getPosition();
				// Screen y grows downward, so subtracting the offset picks a point above the
				// marker. Centering the camera there shifts the marker below the center, leaving
				// room for its info window. For example, a marker at y=500 with a 60 px offset
				// gives a target at y=440.
				Projection projection = mMap.getProjection();
				Point screenLocation = projection.toScreenLocation(target);
				screenLocation.y = screenLocation.y - PAHelper.dpToPx(30, getActivity());
				LatLng offsetTarget = projection.fromScreenLocation(screenLocation);
				mMap.animateCamera(CameraUpdateFactory.newLatLng(offsetTarget), 200, null);

				// Returning true suppresses the map's default marker handling, so the info window
				// opens only through the code above.
				return true;
			}
		});

		mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener()
		{
			@Override
			public void onMapClick(LatLng point)
			{
				if (lastOpened != null)
				{
					// Close the info window
					lastOpened.hideInfoWindow();

					// Nullify the lastOpened object
					lastOpened = null;
				}

				// Recenters on the tapped point while keeping the current zoom, animated over 200
				// ms.
				CameraPosition cameraPosition = new CameraPosition.Builder().target(point).zoom(mMap.getCameraPosition().zoom).build();
				mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 200, null);
			}
		});
	}

	protected void initLocationManager()
	{
		// The manager is stored even when no provider is enabled, which lets onResume retry init
		// later.
		mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		boolean gpsEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean wifiEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		// With neither GPS nor network enabled, the settings prompt is shown at most once per
		// fragment instance. mLocationManagerInitDone stays false, so onResume keeps calling this
		// method.
		if (!gpsEnabled && !wifiEnabled)
		{
			// Build the alert dialog
			if (!mLocationManagerSettingsRequested)
			{
				mLocationManagerSettingsRequested = true;
				AlertDialog alertDialog = new AlertDialog.Builder(
					getActivity()).create();
				alertDialog.setTitle(getResources().getString(R.string.location_determiningLocationTitle));
				alertDialog.setMessage(getResources().getString(R.string.location_determiningLocationText));
				alertDialog.setButton(getResources().getString(R.string.location_ok), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{

						// Choosing OK only opens the system location settings. Init stays undone,
						// so the next onResume checks the providers again.
						Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(intent);
					}
				});
				alertDialog.setButton2(getResources().getString(R.string.location_cancel), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// Cancel turns tracking off and marks init done, so onResume stops
						// retrying and never requests updates.
						mEnableLocationManager = false;
						mLocationManagerInitDone = true;
					}
				});
				alertDialog.setIcon(R.drawable.ic_launcher);
				alertDialog.show();
			}
		}
		else
		{
			if (gpsEnabled && wifiEnabled)
			{
				// With both providers enabled, an empty Criteria lets the system choose, and
				// enabledOnly=false lets disabled providers be considered as well.
				Criteria criteria = new Criteria();
				mLocationProvider = mLocationManager.getBestProvider(criteria, false);
			}
			else if (gpsEnabled)
			{
				mLocationProvider = LocationManager.GPS_PROVIDER;
			}
			else if (wifiEnabled)
			{
				mLocationProvider = LocationManager.NETWORK_PROVIDER;
			}

			// Any cached fix becomes the current location at once. Because
			// mLastLocationRefreshTimestamp is still 0 on the first resume, fresh updates are
			// requested anyway.
			Location location = mLocationManager.getLastKnownLocation(mLocationProvider);
			if (location != null)
			{
				setCurrentLocation(location);
			}

			mLocationManagerInitDone = true;
		}

	}

	protected void showDetails(PALocationItem item)
	{
		if (mLocationDetailsActivityIntent != null)
		{
			// The same intent is started for every item, and the tapped item is not added to it.
			startActivity(mLocationDetailsActivityIntent);
		}
	}

	/**
	 * Example: a fix 60 s newer from the same provider whose accuracy is 150 m worse fails the
	 * first two rules but passes the third (150 ≤ 200). At 250 m worse, it is rejected.
	 */
	protected boolean isBetterLocation(Location location, Location currentBestLocation)
	{
		boolean newlocationIsBetter = false;
		if (currentBestLocation == null)
		{
			// A new location is always better than no location
			newlocationIsBetter = true;
		}
		else
		{

			// Check whether the new location fix is newer or older
			long timeDelta = location.getTime() - currentBestLocation.getTime();
			// Beyond ±120000 ms, time alone decides. A timeDelta of exactly 120000 falls through
			// to the accuracy checks.
			boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
			boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
			boolean isNewer = timeDelta > 0;

			// If it's been more than two minutes since the current location, use the new location
			// because the user has likely moved
			if (isSignificantlyNewer)
			{
				newlocationIsBetter = true;
				// If the new location is more than two minutes older, it must be worse
			}
			else if (isSignificantlyOlder)
			{
				newlocationIsBetter = false;
			}
			else
			{
				// Check whether the new location fix is more or less accurate
				int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
				boolean isLessAccurate = accuracyDelta > 0;
				boolean isMoreAccurate = accuracyDelta < 0;
				boolean isSignificantlyLessAccurate = accuracyDelta > 200;

				// Check if the old and new location are from the same provider
				boolean isFromSameProvider = isSameProvider(location.getProvider(),
					currentBestLocation.getProvider());

				// Determine location quality using a combination of timeliness and accuracy
				if (isMoreAccurate)
				{
					newlocationIsBetter = true;
				}
				else if (isNewer && !isLessAccurate)
				{
					newlocationIsBetter = true;
				}
				else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider)
				{
					newlocationIsBetter = true;
				}
			}
		}
		return newlocationIsBetter;
	}

	/** Checks whether two providers are the same */
	private boolean isSameProvider(String provider1, String provider2)
	{
		// Null-safe equality, so two null providers count as the same.
		if (provider1 == null)
		{
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}

	// Erstellt einen einzelnen Pin in der Map (GoogleMap Objekt)
	public void addLocationItem(PALocationItem locationItem)
	{
		if (mLocationsList != null)
		{
			// Items are always stored. A marker is added only when the wrapper has a parent and
			// the map exists; otherwise the item gets no marker here.
			mLocationsList.add(locationItem);
			if (mMapLayout != null && mMapLayout.getParent() != null && mMap != null)
			{
				// Only the position and title are put on the marker; the snippet is not used.
				MarkerOptions opts = new MarkerOptions().position(locationItem.getGeoPoint()).title(locationItem.getTitle());
				mMap.addMarker(opts);
			}
		}
	}

}
