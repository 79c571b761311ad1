/*
 * Drives the Events tab (id 12) through AppHost. It starts the app at that tab and waits for three
 * list rows, then reads the row texts and taps rows to get the details fragment by its tag. The
 * tests check how that fragment loads its web view, its option buttons, and the calendar intent
 * its title-bar button starts. Other tests edit the served events.xml to check pull-to-refresh and
 * the error state. The helpers reach the list through the activity's fragment fields. Calls of
 * runUntil with a condition that never holds serve only to let pending UI and network work run for
 * the given milliseconds.
 */
package de.almelor.project.android.CompanyInfo.Events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;
import de.almelor.project.android.CompanyInfo.CompanyInfoStartActivity;
import de.almelor.project.android.CompanyInfo.Contact.ContactDialogFragment;
import de.almelor.project.android.CompanyInfo.host.AppHost;
import de.calmero.project.android.smingo.calmero.R;

/** The Events tab (id 12, type EventList) against events.xml of the content server's replacement. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EventsTest {

	/**
	 * Fails the test if the list has not reached three rows within 10 seconds, so every test
	 * starts from a loaded list.
	 */
	private static EventsListActivity openEvents() throws Exception {
		CompanyInfoStartActivity app = AppHost.startAtTab(12);
		EventsListActivity events = AppHost.tab(app, 12);
		assertTrue(AppHost.runUntil(() -> rows(events) == 3, 10000));
		return events;
	}

	private static ListView list(EventsListActivity events) {
		return events.mEventsListFragment.mList.getListView();
	}

	/**
	 * The adapter is null until the first load sets it, so it counts as zero rows and polling in
	 * runUntil never throws.
	 */
	private static int rows(EventsListActivity events) {
		ListView list = list(events);
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	/**
	 * getChildAt indexes only the views currently laid out, so the adapter position is shifted by
	 * the first visible one; with first visible 0, position 2 is child 2, and a row scrolled out
	 * of view gives null.
	 */
	private static View row(EventsListActivity events, int position) {
		ListView list = list(events);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Passes the row view, the position and the adapter's id as a real tap would, then waits 200
	 * ms so the fragment transaction commits before the lookup by tag; the result is null if no
	 * details fragment was added.
	 */
	private static EventDetailsFragment tapEvent(EventsListActivity events, int position) {
		ListView list = list(events);
		list.performItemClick(row(events, position), position, list.getItemIdAtPosition(position));
		AppHost.runUntil(() -> false, 200);
		return (EventDetailsFragment) events.getSupportFragmentManager().findFragmentByTag("Fragment_EventDetails");
	}

	@Test
	public void eventsShowAsRowsAndATapShowsTheEventWithItsOptionsAndCalendarButton() throws Exception {
		EventsListActivity events = openEvents();
		// Gives the rows extra time after they are counted before their texts are read.
		AppHost.runUntil(() -> false, 1000);
		// image, title, subtitle (or the dates when there is none) and text
		assertEquals("Open house at the workshop", text(row(events, 0), R.id.events_Title));
		assertEquals("Hall 4, booth 12", text(row(events, 1), R.id.events_Subtitle));
		assertTrue(text(row(events, 0), R.id.events_Subtitle).contains(" - "));
		assertEquals("Two hours in the workshop, wood and oil included.", text(row(events, 2), R.id.events_Text));

		// an event with a url: its page is loaded
		EventDetailsFragment fair = tapEvent(events, 1);
		// An event with a URL is expected to go through loadUrl, so the shadow's last loaded URL
		// equals the item's URL.
		assertEquals(fair.getEventItem().getEventURL(), shadowOf(fair.mWebView).getLastLoadedUrl());
		assertTrue(fair.getEventItem().getEventURL().endsWith("/files/event_fair.html"));
		// Back removes the details again, so the next tap finds row 0 in the list and a fresh
		// details fragment.
		events.onBackPressed();
		AppHost.runUntil(() -> false, 200);

		// an event with content: its HTML is shown, with its options as buttons
		EventDetailsFragment details = tapEvent(events, 0);
		ShadowWebView page = shadowOf(details.mWebView);
		// An event with inline content is expected to use loadDataWithBaseURL instead, so its HTML
		// is read from the shadow's recorded data.
		assertTrue(page.getLastLoadDataWithBaseURL().data.contains("the workshop opens its doors"));
		// the phone finishes loading the page
		page.getWebViewClient().onPageFinished(details.mWebView, null);
		assertEquals(View.VISIBLE, details.mWebView.getVisibility());
		assertEquals(View.GONE, details.mProgress.getVisibility());
		assertNotNull(AppHost.withText(details.getView(), "Register for this event"));
		assertNotNull(AppHost.withText(details.getView(), "Venue"));

		// the calendar button in the title bar starts the calendar's editor
		assertTrue(details.mBtnAddEvent.getParent() == CompanyInfoApplication.customTitleBar.findViewById(R.id.customtitle_buttoncontainer));
		System.out.println("screenshot: " + AppHost.screenshot(events.getParent().getWindow().getDecorView(), "events_details"));
		details.mBtnAddEvent.performClick();
		// getNextStartedActivity takes the intent off the shadow's queue, so each started activity
		// can be read only once.
		Intent calendar = shadowOf((Application) AppHost.context()).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, calendar.getAction());
		assertEquals("vnd.android.cursor.item/event", calendar.getType());
		assertEquals("Open house at the workshop", calendar.getStringExtra("title"));
		assertEquals("See how our desks and shelves are made and meet the carpenters.", calendar.getStringExtra("description"));
		assertEquals("Calmero Workshop, Hamburg", calendar.getStringExtra("eventLocation"));
		// The end time is 86,400,000 ms after the begin time, exactly one day, which fits the
		// allDay flag checked next.
		assertEquals(1773446400000L, calendar.getLongExtra("beginTime", 0));
		assertEquals(1773532800000L, calendar.getLongExtra("endTime", 0));
		assertTrue(calendar.getBooleanExtra("allDay", false));
	}

	@Test
	public void anOptionOfTheEventOpensAsAChooserEntryWithTheEventHandedOn() throws Exception {
		EventsListActivity events = openEvents();
		EventDetailsFragment details = tapEvent(events, 0);
		AppHost.withText(details.getView(), "Register for this event").performClick();
		AppHost.runUntil(() -> false, 200);
		// The option is expected to add a ContactDialogFragment under tag "FragmentID_801", with
		// the tapped event and the contact configuration URL in its arguments.
		Fragment contact = events.getSupportFragmentManager().findFragmentByTag("FragmentID_801");
		assertTrue(contact instanceof ContactDialogFragment);
		EventItem handedOn = contact.getArguments().getParcelable("EventItem");
		assertEquals("Open house at the workshop", handedOn.getEventTitle());
		assertTrue(contact.getArguments().getString("ContactConfigurationURL").endsWith("/files/contact.xml"));
	}

	@Test
	public void pullToRefreshShowsWhatChanged() throws Exception {
		EventsListActivity events = openEvents();
		// The edit is scoped to the try block and closed at its end; it changes row 1's subtitle
		// and inserts a fourth event just before the closing </events> tag.
		try (AutoCloseable edited = AppHost.editServerFile("events.xml", xml -> xml
				.replace("Hall 4, booth 12", "Hall 5, booth 3")
				.replace("</events>", "  <event>\n    <id>4</id>\n    <title>Summer barbecue</title>\n    <subtitle>For customers and neighbours</subtitle>\n"
						+ "    <startdate>1783000000</startdate>\n    <enddate>1783010000</enddate>\n  </event>\n</events>"))) {
			// The pull gesture must fetch again from the server, because only fresh XML can raise
			// the count to four.
			AppHost.pullDown(events.mEventsListFragment.mList);
			assertTrue(AppHost.runUntil(() -> rows(events) == 4, 10000));
		}
		// Checked after the edit is closed: the list keeps what the refresh loaded.
		AppHost.runUntil(() -> false, 500);
		assertEquals("Hall 5, booth 3", text(row(events, 1), R.id.events_Subtitle));
		assertEquals("Summer barbecue", text(row(events, 3), R.id.events_Title));
		System.out.println("screenshot: " + AppHost.screenshot(events.getParent().getWindow().getDecorView(), "events"));
	}

	@Test
	public void aServerErrorEndsTheProgressAndSaysSo() throws Exception {
		// the phone is online, but the server answers with an error page in place of the events
		try (AutoCloseable broken = AppHost.editServerFile("events.xml", xml -> "Service unavailable")) {
			EventsListActivity events = AppHost.tab(AppHost.startAtTab(12), 12);
			View screen = events.mEventsListFragment.getView();
			// The progress view must go away even on failure; without that the wait times out with
			// "progress still shown".
			assertTrue("progress still shown", AppHost.runUntil(() -> screen.findViewById(R.id.events_listProgress).getVisibility() == View.GONE, 10000));
			assertEquals(View.VISIBLE, screen.findViewById(R.id.events_listNoConnectionText).getVisibility());
			assertEquals(0, rows(events));
		}
	}
}
