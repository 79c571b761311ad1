/*
 * Robolectric tests drive the location tabs of a freshly started app: each test switches the tab
 * host to a tab by its "ID_" tag, waits until the list holds the expected number of visible titled
 * rows, and then checks row order and fields, the map header's markers, search filtering and the
 * details dialog that a row tap opens. openList relies on titles for its wait. row and tapRow only
 * look among the list's current children. markers reads the marker list from the first MapView
 * under the list. The tests share no state, since each one starts the app again.
 */
package de.almelor.project.android.CompanyInfo.Locations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import de.almelor.lib.android.AlmeLor.BaseListView.PABaseListView;
import de.almelor.project.android.CompanyInfo.CompanyInfoStartActivity;
import de.almelor.project.android.CompanyInfo.R;
import de.almelor.project.android.CompanyInfo.host.AppHost;
import de.almelor.project.android.CompanyInfo.host.PlacesHost;

/**
 * The location lists as the tabs LocationList (7), OwnLocationList (8) and AddressList (10) show
 * them from locations.xml of the content server's replacement. The device stands in Kelheim
 * (48.9167, 11.8667): by hand, Regensburg is 20 km away, Ingolstadt 37, Nürnberg 83, München 89,
 * Augsburg 95; of the own sites Garching is nearer than the head office.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocationsListFragmentTest {

	/**
	 * The tab is switched before its activity and list are fetched. The wait fails the test after
	 * 20 s unless the visible row count equals rows exactly, so a partly loaded list (say 3 of 5)
	 * cannot pass.
	 */
	private static ListView openList(CompanyInfoStartActivity app, int tabId, int rows) {
		app.getTabHost().setCurrentTabByTag("ID_" + tabId);
		LocationsListActivity tab = AppHost.tab(app, tabId);
		ListView list = ((PABaseListView) tab.findViewById(R.id.locationList)).getListView();
		assertTrue(AppHost.runUntil(() -> titles(list).size() == rows, 20000));
		return list;
	}

	/** The titles of the list's rows, top to bottom, also of those the list shows only when scrolled down. */
	private static List<String> titles(ListView list) {
		// Walks the adapter's count rather than the list's children, so rows that are off screen
		// are counted too.
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// A null convertView makes the adapter build a new row view, so the rows shown on
			// screen are left alone.
			View row = list.getAdapter().getView(i, null, list);
			TextView title = (TextView) row.findViewById(R.id.locationsRow_Title);
			// Address rows carry their title under a different id than location rows, so the
			// helper serves both tab types.
			if (title == null)
				title = (TextView) row.findViewById(R.id.addressRow_Title);
			// Rows without a title view, or not VISIBLE, are skipped, so they never count toward
			// openList's row total.
			if (title != null && row.getVisibility() == View.VISIBLE)
				titles.add(title.getText().toString());
		}
		return titles;
	}

	/** The row on screen with this title. */
	private static View row(ListView list, String title) {
		// Only children currently on screen are searched, unlike titles. A row that exists but is
		// scrolled away therefore ends in the AssertionError below.
		for (int i = 0; i < list.getChildCount(); i++)
			if (AppHost.withText(list.getChildAt(i), title) != null)
				return list.getChildAt(i);
		throw new AssertionError(title + " not on screen");
	}

	/** A finger taps the row with this title. */
	private static void tapRow(ListView list, String title) {
		View row = row(list, title);
		// The child's adapter position comes from getPositionForView because a child index and an
		// adapter position differ once the list has scrolled. The id passed is 0.
		list.performItemClick(row, list.getPositionForView(row), 0);
	}

	private static List<Marker> markers(ListView list) {
		// The first MapView under the list is the map header. Its marker list is read by
		// reflection through a method named getMarkers, and the tests poll its size.
		GoogleMap map = AppHost.all(list, MapView.class).get(0).getMap();
		return ReflectionHelpers.callInstanceMethod(map, "getMarkers");
	}

	/**
	 * Sends DOWN and then UP at the same view-relative point, with UP 50 ms later in event time
	 * and no meta state, so the view sees a short tap.
	 */
	private static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void listsSortedByDistanceWithAMarkerEachAndARowOpensTheDetails() throws Exception {
		CompanyInfoStartActivity app = AppHost.startPastAd().get();
		// The fix is given before tab 7 opens, so the first load can order its rows by distance
		// from it.
		PlacesHost.gpsFix(48.9167, 11.8667);

		ListView list = openList(app, 7, 5);
		assertEquals(Arrays.asList("Calmero Partner Regensburg", "Calmero Partner Ingolstadt", "Calmero Partner Nürnberg",
				"Calmero Showroom München", "Calmero Partner Augsburg"), titles(list));
		// the closed Rosenheim partner is marked delete in the XML and not stored
		TextView distance = (TextView) row(list, "Calmero Partner Regensburg").findViewById(R.id.locationsRow_Distance);
		assertEquals(View.VISIBLE, distance.getVisibility());
		// The pattern takes either a dot or a comma as the decimal mark, so "20.3 km" and "20,3
		// km" both pass whatever the locale formats. The whole text is the failure message.
		assertTrue(distance.getText().toString(), distance.getText().toString().matches("20[.,]\\d km"));
		// The subtitle is built as street, then postcode and city.
		assertEquals("Königstraße 22, 90402 Nürnberg",
				((TextView) row(list, "Calmero Partner Nürnberg").findViewById(R.id.locationsRow_Subtitle)).getText().toString());

		// the map header: one marker per location, all inside the map after the camera fits them
		MapView mapView = AppHost.all(list, MapView.class).get(0);
		// Markers can arrive after the rows, so the test waits separately for all 5 of them.
		assertTrue(AppHost.runUntil(() -> markers(list).size() == 5, 5000));
		// The condition is never true, so the whole 400 ms passes, leaving the camera time to fit
		// the markers before their positions are projected.
		AppHost.runUntil(() -> false, 400);
		Marker nuernberg = null;
		for (Marker marker : markers(list)) {
			// toScreenLocation gives pixels relative to the MapView. The bounds check is inclusive
			// on both ends, from 0 to the width and from 0 to the height.
			Point p = mapView.getMap().getProjection().toScreenLocation(marker.getPosition());
			assertTrue(marker.getTitle() + " at " + p, p.x >= 0 && p.x <= mapView.getWidth() && p.y >= 0 && p.y <= mapView.getHeight());
			if (marker.getTitle().equals("Calmero Partner Nürnberg"))
				nuernberg = marker;
		}
		// Prints where the screenshot of the whole window was written.
		System.out.println("screenshot: " + AppHost.screenshot(app.getWindow().getDecorView(), "locations_list"));

		// tapping a marker opens its info window with the location's name
		Point p = mapView.getMap().getProjection().toScreenLocation(nuernberg.getPosition());
		// The point from the projection is relative to the MapView, which matches what tap
		// expects, so the event goes straight to the map view.
		tap(mapView, p.x, p.y);
		assertTrue(nuernberg.isInfoWindowShown());

		// tapping a row opens the location's details
		LocationsListActivity tab = AppHost.tab(app, 7);
		// Ingolstadt is the second row, so it is on screen without scrolling, as row() requires.
		tapRow(list, "Calmero Partner Ingolstadt");
		// The dialog fragment can be added after the click returns, so the test waits first for
		// its tag and then for its dialog to show.
		assertTrue(AppHost.runUntil(() -> tab.getSupportFragmentManager().findFragmentByTag("Fragment_LocationDetails") != null, 5000));
		LocationDetailsDialogFragment details = (LocationDetailsDialogFragment) tab.getSupportFragmentManager().findFragmentByTag("Fragment_LocationDetails");
		assertTrue(AppHost.runUntil(() -> details.getDialog() != null && details.getDialog().isShowing(), 5000));
		assertNotNull(AppHost.withText(details.getDialog().getWindow().getDecorView(), "Calmero Partner Ingolstadt"));
		details.dismiss();

		// the own sites, nearest first
		ListView own = openList(app, 8, 2);
		// Only two own sites exist. Their order comes from distance to the same fix set above.
		assertEquals(Arrays.asList("Calmero Logistics Centre", "Calmero GmbH"), titles(own));
	}

	@Test
	public void aSearchThatMatchesNothingShowsTheNoResultsText() throws Exception {
		CompanyInfoStartActivity app = AppHost.startPastAd().get();
		// No fix is given in this test, so only the row count is awaited and no order is checked.
		ListView list = openList(app, 7, 5);
		EditText search = AppHost.all(list, EditText.class).get(0);
		// The search field must be shown and laid out with a height, not just present in the
		// hierarchy.
		assertTrue(search.isShown() && search.getHeight() > 0);

		search.setText("Hamburg");
		assertTrue(AppHost.runUntil(() -> titles(list).isEmpty(), 5000));
		// The no-results text is searched for in the whole window, not only under the list.
		TextView noResults = AppHost.withText(app.getWindow().getDecorView(), "No matching entries.");
		assertNotNull(noResults);
		assertEquals(View.VISIBLE, noResults.getVisibility());
		// The markers follow the filter, so a search without matches leaves no markers.
		assertTrue(markers(list).isEmpty());
		System.out.println("screenshot: " + AppHost.screenshot(app.getWindow().getDecorView(), "locations_search_nothing"));

		// city and zip start match; the clear button brings every location back
		search.setText("Augs");
		assertTrue(AppHost.runUntil(() -> titles(list).equals(Arrays.asList("Calmero Partner Augsburg")), 5000));
		// Once something matches, the no-results text goes back to GONE rather than INVISIBLE.
		assertEquals(View.GONE, noResults.getVisibility());
		assertEquals(1, markers(list).size());
		search.setText("904");
		assertTrue(AppHost.runUntil(() -> titles(list).equals(Arrays.asList("Calmero Partner Nürnberg")), 5000));
		// The first ImageButton under the list is the clear button. The field is empty right after
		// the click, while the five rows and markers return later, so those are awaited.
		AppHost.all(list, ImageButton.class).get(0).performClick();
		assertEquals("", search.getText().toString());
		assertTrue(AppHost.runUntil(() -> titles(list).size() == 5, 5000));
		assertEquals(5, markers(list).size());
	}

	@Test
	public void addressListShowsThePeopleWithoutAMap() throws Exception {
		CompanyInfoStartActivity app = AppHost.startPastAd().get();
		// Tab 10 is an address list, so four person rows are expected instead of locations.
		ListView list = openList(app, 10, 4);
		LocationsListActivity tab = AppHost.tab(app, 10);

		assertEquals(Arrays.asList("Anna Berger", "Jonas Keller", "Miriam Vogt", "Lukas Brandt"), titles(list));
		View jonas = row(list, "Jonas Keller");
		assertEquals("Customer service", ((TextView) jonas.findViewById(R.id.addressRow_Organization)).getText().toString());
		assertEquals("+49 89 4400 1300", ((TextView) jonas.findViewById(R.id.addressRow_Phone)).getText().toString());
		assertEquals("jonas.keller@calmero.example", ((TextView) jonas.findViewById(R.id.addressRow_Email)).getText().toString());
		// No MapView exists anywhere in the tab's window, and the map container is GONE, so the
		// list gets no map header.
		assertTrue(AppHost.all(tab.getWindow().getDecorView(), MapView.class).isEmpty());
		assertEquals(View.GONE, tab.findViewById(R.id.locationList_mapContainer).getVisibility());
		// The head office entry of tab 8 must not leak into the address rows.
		assertFalse(titles(list).contains("Calmero GmbH"));
		System.out.println("screenshot: " + AppHost.screenshot(app.getWindow().getDecorView(), "locations_addresses"));

		tapRow(list, "Jonas Keller");
		assertTrue(AppHost.runUntil(() -> tab.getSupportFragmentManager().findFragmentByTag("Fragment_LocationDetails") != null, 5000));
		LocationDetailsDialogFragment details = (LocationDetailsDialogFragment) tab.getSupportFragmentManager().findFragmentByTag("Fragment_LocationDetails");
		assertTrue(AppHost.runUntil(() -> details.getDialog() != null && details.getDialog().isShowing(), 5000));
		assertNotNull(AppHost.withText(details.getDialog().getWindow().getDecorView(), "Jonas Keller"));
		// The dialog shows only the tapped person: another entry's name must be absent.
		assertNull(AppHost.withText(details.getDialog().getWindow().getDecorView(), "Anna Berger"));
	}
}
