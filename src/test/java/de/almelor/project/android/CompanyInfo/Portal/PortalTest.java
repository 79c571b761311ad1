/*
 * Robolectric tests of the Portal tab (id 15), whose outer layout alternates a section button with
 * the box below it. openPortal waits until the sections show and the live feed list has rows, then
 * checks that the child count is twice the section count. list finds a section's inline list as
 * the first ListView in the child after the button's parent, and tapRow clicks a row and returns
 * the activity's current fragment. The tests check each section type's list, what taps open, an
 * edited portal with only the url-less feed left, and pull-to-refresh reloading both inline and
 * live content.
 */
package de.almelor.project.android.CompanyInfo.Portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import de.almelor.lib.android.AlmeLor.PABaseDialogFragment;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;
import de.almelor.project.android.CompanyInfo.CompanyInfoStartActivity;
import de.almelor.project.android.CompanyInfo.Events.EventDetailsFragment;
import de.almelor.project.android.CompanyInfo.Events.EventsListFragment;
import de.almelor.project.android.CompanyInfo.WebView.WebViewFragment;
import de.almelor.project.android.CompanyInfo.host.AppHost;
import de.calmero.project.android.smingo.calmero.R;

/** The Portal tab (id 15, type Portal) against portal.xml of the content server's replacement. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PortalTest {

	private static ViewGroup sections(PortalActivity portal) {
		// Reads the activity's mPortalFragment field directly and takes the layout that holds the
		// button and box pairs.
		return (ViewGroup) portal.mPortalFragment.getView().findViewById(R.id.portalOuterLayout);
	}

	/** Opens the Portal tab and waits until its sections (buttons with their boxes) show. */
	public static PortalActivity openPortal(int sectionCount) throws Exception {
		CompanyInfoStartActivity app = AppHost.startAtTab(15);
		PortalActivity portal = AppHost.tab(app, 15);
		// Waits until the layout is shown, the Dates button exists and the live feed section has
		// rows. That feed is loaded from its own url and can arrive last.
		assertTrue(AppHost.runUntil(() -> sections(portal).isShown() && AppHost.withText(sections(portal), "Dates") != null
				&& list(portal, "From the workshop") != null && list(portal, "From the workshop").getChildCount() > 0, 10000));
		// A fixed 500 ms pause follows so that late sections are in place before they are counted.
		// Five sections give 10 children.
		AppHost.runUntil(() -> false, 500);
		assertEquals(2 * sectionCount, sections(portal).getChildCount());
		return portal;
	}

	/** The button of the section with the title. */
	private static View button(PortalActivity portal, String title) {
		return AppHost.withText(sections(portal), title);
	}

	/** The inline list of the section with the title (in the box below its button), or null when the box is empty. */
	public static ListView list(PortalActivity portal, String title) {
		ViewGroup sections = sections(portal);
		View button = button(portal, title);
		if (button == null)
			return null;
		// The button sits inside a wrapper that is a child of the outer layout. Its box is the
		// next child, at the wrapper's index plus one.
		View box = sections.getChildAt(sections.indexOfChild((View) button.getParent()) + 1);
		List<ListView> lists = AppHost.all(box, ListView.class);
		// Null when no section has the title or its box holds no ListView. A box with an empty
		// ListView returns that list.
		return lists.isEmpty() ? null : lists.get(0);
	}

	private static String rowText(ListView list, int position, int id) {
		// position is a child index, so only on-screen rows can be read.
		return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
	}

	private static Fragment tapRow(PortalActivity portal, ListView list, int position) {
		// The child index is also passed as the adapter position, which holds only while the list
		// is not scrolled. The 200 ms that follow let the opened fragment attach.
		list.performItemClick(list.getChildAt(position), position, 0);
		AppHost.runUntil(() -> false, 200);
		return ((PABaseDialogFragment) portal.getMyActualFragment());
	}

	@Test
	public void sectionsShowTheirButtonAndTheirInlineListByType() throws Exception {
		PortalActivity portal = openPortal(5);
		// The portal is hosted inside the tab host, so the screenshot is taken of the parent's
		// window.
		System.out.println("screenshot: " + AppHost.screenshot(portal.getParent().getWindow().getDecorView(), "portal"));
		// master/detail entries
		ListView service = list(portal, "Service questions");
		assertEquals(2, service.getAdapter().getCount());
		assertEquals("How do I care for solid beech?", rowText(service, 0, R.id.masterdetails_Title));
		// both rows whole in the height the section gives them, as in the other inline lists
		assertTrue(service.getChildAt(1).getBottom() <= service.getHeight());
		// an RSS channel loaded live from the entry's url, limited to numberofelements (2 of the feed's 4)
		ListView workshop = list(portal, "From the workshop");
		assertEquals(2, workshop.getAdapter().getCount());
		assertEquals("Beech boards for the autumn have arrived", rowText(workshop, 0, R.id.rss_title));
		assertEquals("A new edge banding machine", rowText(workshop, 1, R.id.rss_title));
		// The second row's bottom must lie within half a row's height of the list's bottom. The
		// list is sized to its two rows and not stretched.
		assertEquals(workshop.getChildAt(1).getBottom(), workshop.getHeight(), workshop.getChildAt(1).getHeight() / 2);
		// both rows whole in the height the section gives them
		assertTrue(workshop.getChildAt(1).getBottom() <= workshop.getHeight());
		// an RSS channel given inline
		ListView press = list(portal, "Press");
		assertEquals(2, press.getAdapter().getCount());
		assertEquals("Calmero opens a showroom in Munich", rowText(press, 1, R.id.rss_title));
		// events
		ListView dates = list(portal, "Dates");
		assertEquals(2, dates.getAdapter().getCount());
		assertEquals("Hall 4, booth 12", rowText(dates, 1, R.id.events_Subtitle));
		assertTrue(dates.getChildAt(1).getBottom() <= dates.getHeight());
		// a section without an RSS url has its button and no list
		assertNotNull(button(portal, "Fair diary"));
		// This section has a box with a ListView that holds no rows.
		assertEquals(0, list(portal, "Fair diary").getChildCount());
	}

	@Test
	public void tapsOpenSectionsAndTheirEntriesAsTheChooserDoes() throws Exception {
		PortalActivity portal = openPortal(5);
		// an inline event opens the event's details, titled with the event
		Fragment event = tapRow(portal, list(portal, "Dates"), 0);
		assertTrue(event instanceof EventDetailsFragment);
		assertEquals("Open house at the workshop", ((EventDetailsFragment) event).getEventItem().getEventTitle());
		// The title comes from the application's static custom title bar, which must show the
		// event's title.
		assertEquals("Open house at the workshop",
				((TextView) CompanyInfoApplication.customTitleBar.findViewById(R.id.customtitle_title)).getText().toString());
		portal.onBackPressed();
		AppHost.runUntil(() -> false, 200);

		// an inline RSS item opens its link in the web view
		Fragment press = tapRow(portal, list(portal, "Press"), 0);
		assertTrue(press instanceof WebViewFragment);
		// The web view fragment receives its URL in its arguments under "WebViewURL".
		assertTrue(press.getArguments().getString("WebViewURL").endsWith("/files/web.html"));
		portal.onBackPressed();
		AppHost.runUntil(() -> false, 200);

		// a section's button opens its entry, here the whole events list
		button(portal, "Dates").performClick();
		AppHost.runUntil(() -> false, 200);
		Fragment dates = portal.getSupportFragmentManager().findFragmentByTag("FragmentID_155");
		assertTrue(dates instanceof EventsListFragment);
		// The full events list holds 3 events, while the inline section shows 2.
		assertTrue(AppHost.runUntil(() -> ((EventsListFragment) dates).getEventItems() != null && ((EventsListFragment) dates).getEventItems().size() == 3, 10000));
	}

	@Test
	public void aPortalWhoseOnlyFeedSectionHasNoUrlShows() throws Exception {
		// the editor takes the live feed section out: the section without an RSS url is the only feed section left
		try (AutoCloseable edited = AppHost.editServerFile("portal.xml",
				xml -> xml.replaceFirst("(?s)  <section>\\s*<entry>\\s*<id>152</id>.*?</section>\n", ""))) {
			CompanyInfoStartActivity app = AppHost.startAtTab(15);
			PortalActivity portal = AppHost.tab(app, 15);
			// Four sections give 8 children.
			assertTrue(AppHost.runUntil(() -> sections(portal).getChildCount() == 8, 10000));
			// After a full second the layout must still be shown, so loading must not hide it when
			// the only feed section left has no url.
			AppHost.runUntil(() -> false, 1000);
			assertTrue(sections(portal).isShown());
			assertTrue(button(portal, "Fair diary").isShown());
			assertNull(button(portal, "From the workshop"));
		}
	}

	@Test
	public void pullToRefreshReloadsAllSections() throws Exception {
		PortalActivity portal = openPortal(5);
		// Both files are edited in one try. Try-with-resources restores them in reverse order when
		// the block ends.
		try (AutoCloseable inline = AppHost.editServerFile("portal.xml",
				xml -> xml.replace("Hamburg workshop wins a craft prize", "Beech desk wins a design prize"));
				AutoCloseable live = AppHost.editServerFile("portal_news.xml",
						xml -> xml.replace("Beech boards for the autumn have arrived", "Oak boards have arrived too"))) {
			AppHost.pullDown(portal.mPortalFragment.getView().findViewById(R.id.portal_pullToRefreshContainer));
			assertTrue(AppHost.runUntil(() -> list(portal, "Press") != null && list(portal, "Press").getChildCount() > 0
					&& "Beech desk wins a design prize".equals(rowText(list(portal, "Press"), 0, R.id.rss_title)), 10000));
			assertTrue(AppHost.runUntil(() -> list(portal, "From the workshop").getChildCount() > 0
					&& "Oak boards have arrived too".equals(rowText(list(portal, "From the workshop"), 0, R.id.rss_title)), 10000));
		}
		// After the refresh the layout still has 10 children, so reloading replaces the sections
		// instead of adding them again.
		assertEquals(10, sections(portal).getChildCount());
	}
}
