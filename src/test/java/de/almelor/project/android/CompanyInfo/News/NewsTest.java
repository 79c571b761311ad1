/*
 * Robolectric tests of the RSS 2 feed in tab 3 and of an Atom feed reached through the list in tab
 * 1, with InfoScreensHost.WebEngine shadowing the web views. Each test waits for the feed rows and
 * for the enclosure images to become BitmapDrawables, checks their colour through
 * InfoScreensHost.shows, and checks the launcher placeholder on items without an image. A row tap
 * must then open a web view fragment whose page text is awaited. The refresh test edits news.xml
 * on the content server and pulls the list down.
 */
package de.almelor.project.android.CompanyInfo.News;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.almelor.lib.android.AlmeLor.BaseListView.PABaseListView;
import de.almelor.lib.android.AlmeLor.RSS.PARSSItem;
import de.almelor.lib.android.AlmeLor.RSS.PARSSListView;
import de.almelor.project.android.CompanyInfo.Chooser.ChooserActivity;
import de.almelor.project.android.CompanyInfo.CompanyInfoStartActivity;
import de.almelor.project.android.CompanyInfo.host.AppHost;
import de.almelor.project.android.CompanyInfo.host.InfoScreensHost;
import de.calmero.project.android.smingo.calmero.R;

/** The News tab (id 3, an RSS 2 feed) and the workshop blog (an Atom feed in the More tab's list). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { InfoScreensHost.WebEngine.class })
public class NewsTest {

	// The root may be an activity's decor view or a fragment's view, so the same helper serves
	// both feeds.
	private static ListView feedList(View root) {
		return ((PARSSListView) root.findViewById(R.id.parss_listView)).getListView();
	}

	/** The drawable of the row's image once it is no longer the empty one of a loading image. */
	private static Drawable rowImage(ListView list, String title) {
		// Returns null when no on-screen row holds the title. Otherwise it returns whatever
		// drawable the row's icon holds, so callers wait until that is a BitmapDrawable.
		for (int i = 0; i < list.getChildCount(); i++)
			if (AppHost.withText(list.getChildAt(i), title) != null)
				return ((ImageView) list.getChildAt(i).findViewById(R.id.rss_icon)).getDrawable();
		return null;
	}

	@Test
	public void newsTabShowsTheFeedWithImagesAndPlaceholderAndOpensAnItem() throws Exception {
		CompanyInfoStartActivity app = AppHost.startAtTab(3);
		RSSListActivity news = AppHost.tab(app, 3);
		ListView list = feedList(news.getWindow().getDecorView());
		assertTrue(AppHost.runUntil(() -> list.getChildCount() == 3, 15000));
		// After the first load the progress view is GONE.
		assertEquals(View.GONE, news.findViewById(R.id.parss_listProgress).getVisibility());
		assertNotNull(AppHost.withText(list, "New showroom at the harbour"));
		assertNotNull(AppHost.withText(list,
				"Desks, shelves and chairs to try out: our showroom next to the workshop is open from Monday to Saturday."));

		// the items' image enclosures arrive; the item without one shows the placeholder
		assertTrue(AppHost.runUntil(() -> rowImage(list, "New showroom at the harbour") instanceof BitmapDrawable
				&& rowImage(list, "Height-adjustable desk now in three widths") instanceof BitmapDrawable, 15000));
		// The colours are checked only after both images are bitmaps, because shows() is given
		// whatever drawable is current.
		assertTrue(InfoScreensHost.shows(0xFF2B5C8A, rowImage(list, "New showroom at the harbour")));
		assertTrue(InfoScreensHost.shows(0xFF2E7D32, rowImage(list, "Height-adjustable desk now in three widths")));
		assertEquals(R.drawable.ic_launcher, shadowOf(rowImage(list, "Service hours over the holidays")).getCreatedFromResId());
		System.out.println("screenshot: " + AppHost.screenshot(app.getWindow().getDecorView(), "screens7_news"));

		// a tap opens the item's link in the app's web view
		InfoScreensHost.tapRow(list, "New showroom at the harbour");
		// The fragment is fetched right after the tap, without a wait. Only its page text is
		// awaited.
		WebView page = news.getSupportFragmentManager().findFragmentByTag("Fragment_WebView4098").getView().findViewById(R.id.pawebview_webView);
		assertTrue(AppHost.runUntil(() -> InfoScreensHost.pageText(page).contains("Harbour Road 12"), 10000));
		// The URL must end with the item's link path.
		assertTrue(InfoScreensHost.pageUrl(page).endsWith("/files/news/showroom.html"));
	}

	@Test
	public void pullToRefreshShowsWhatChangedInTheFeed() throws Exception {
		CompanyInfoStartActivity app = AppHost.startAtTab(3);
		RSSListActivity news = AppHost.tab(app, 3);
		PARSSListView feed = news.findViewById(R.id.parss_listView);
		ListView list = feed.getListView();
		assertTrue(AppHost.runUntil(() -> list.getChildCount() == 3, 15000));
		TextView loadedAt = feed.findViewById(R.id.papulltorefresh_headerDateTextView);
		// The pull-to-refresh header already shows a load time after the first load.
		assertTrue(loadedAt.getText().length() > 0);

		// the company publishes a new item and drops the holiday notice
		try (AutoCloseable edited = AppHost.editServerFile("news.xml", feedXml -> feedXml
				.replaceFirst("<item>", "<item>\n      <title>Open house on 14 March</title>\n"
						+ "      <description>Tour the new assembly hall.</description>\n    </item>\n    <item>")
				.replaceAll("(?s)<item>\\s*<title>Service hours.*?</item>", ""))) {
			AppHost.pullDown(feed);
			assertTrue(AppHost.runUntil(() -> AppHost.withText(list, "Open house on 14 March") != null, 15000));
			assertEquals("Open house on 14 March", ((PARSSItem) list.getAdapter().getItem(0)).getItemTitle());
			assertEquals(3, list.getAdapter().getCount());
			assertNull(AppHost.withText(list, "Service hours over the holidays"));
			// the header went back up
			assertTrue(AppHost.runUntil(() -> feed.getScrollY() == 0, 5000));
			System.out.println("screenshot: " + AppHost.screenshot(app.getWindow().getDecorView(), "screens7_news_refreshed"));
		}
	}

	@Test
	public void atomFeedInTheMoreTabsListOpensAnEntryWithoutLinkAsItsContent() throws Exception {
		CompanyInfoStartActivity app = AppHost.startAtTab(1);
		ChooserActivity more = AppHost.tab(app, 1);
		// Taps the "List" entry of the chooser, which must add a fragment with this tag
		// synchronously. Its list of feeds is read right away.
		AppHost.withText(more.getWindow().getDecorView(), "List").performClick();
		View moreList = more.getSupportFragmentManager().findFragmentByTag("FragmentID_109").getView();
		ListView entries = ((PABaseListView) moreList.findViewById(R.id.chooserlist_listView)).getListView();
		// The chooser list holds two entries, one of them the blog.
		assertTrue(AppHost.runUntil(() -> entries.getChildCount() == 2, 5000));
		InfoScreensHost.tapRow(entries, "Workshop blog");

		Fragment blog = more.getSupportFragmentManager().findFragmentByTag("FragmentID_1091");
		assertTrue(blog instanceof RSSListFragment);
		ListView list = feedList(blog.getView());
		// The Atom feed holds two entries.
		assertTrue(AppHost.runUntil(() -> list.getChildCount() == 2, 15000));
		assertNotNull(AppHost.withText(list, "Our fitters built themselves a longer bench: desks are now assembled two at a time."));
		assertTrue(AppHost.runUntil(() -> rowImage(list, "A new bench for the assembly hall") instanceof BitmapDrawable, 15000));
		assertTrue(InfoScreensHost.shows(0xFF00838F, rowImage(list, "A new bench for the assembly hall")));
		assertEquals(R.drawable.ic_launcher, shadowOf(rowImage(list, "Oiling beech the old way")).getCreatedFromResId());

		// This entry has no link, so the page must show the entry's own content.
		InfoScreensHost.tapRow(list, "Oiling beech the old way");
		WebView page = more.getSupportFragmentManager().findFragmentByTag("Fragment_WebView5098").getView().findViewById(R.id.pawebview_webView);
		assertTrue(AppHost.runUntil(() -> InfoScreensHost.pageText(page).contains("three thin coats of oil"), 5000));
		System.out.println("screenshot: " + AppHost.screenshot(app.getWindow().getDecorView(), "screens7_blog_entry"));
	}
}
