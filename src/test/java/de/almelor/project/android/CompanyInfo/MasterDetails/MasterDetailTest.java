/*
 * Robolectric tests of the FAQ tab (id 4), with InfoScreensHost.WebEngine shadowing the web views.
 * The first test waits for four rows and checks their images. It then taps three kinds of entries:
 * content and a url each open a web view fragment inside the tab, and an external url goes out as
 * an ACTION_VIEW intent to another app. The second test edits masterdetail.xml on the content
 * server inside a try-with-resources block and pulls the list down to reload it. Both tests work
 * only on the tab's on-screen rows.
 */
package de.almelor.project.android.CompanyInfo.MasterDetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.almelor.lib.android.AlmeLor.BaseListView.PABaseListView;
import de.almelor.project.android.CompanyInfo.CompanyInfoStartActivity;
import de.almelor.project.android.CompanyInfo.host.AppHost;
import de.almelor.project.android.CompanyInfo.host.InfoScreensHost;
import de.calmero.project.android.smingo.calmero.R;

/** The FAQ tab (id 4, type MasterDetail). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { InfoScreensHost.WebEngine.class })
public class MasterDetailTest {

	// Returns the image of the first on-screen row whose subtree holds the title. It returns null
	// when no such row is shown yet, which shows() then receives while the wait keeps polling.
	private static Drawable rowImage(ListView list, String title) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (AppHost.withText(list.getChildAt(i), title) != null)
				return ((ImageView) list.getChildAt(i).findViewById(R.id.masterdetails_Image)).getDrawable();
		return null;
	}

	/** The page of the web view the tap opened, by the fragment tag the activity gives it. */
	private static WebView openedPage(MasterDetailsActivity faq, String tag) {
		// There is no wait here: the fragment must already be added when this runs. If it is
		// missing, findFragmentByTag gives null and the test ends in a NullPointerException.
		return faq.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.pawebview_webView);
	}

	@Test
	public void faqTabShowsEntriesAndOpensContentOrUrlInTheAppAndExternalOnesOutside() throws Exception {
		CompanyInfoStartActivity app = AppHost.startAtTab(4);
		MasterDetailsActivity faq = AppHost.tab(app, 4);
		ListView list = ((PABaseListView) faq.findViewById(R.id.masterdetails_listView)).getListView();
		// Counts on-screen children, so all four entries must fit without scrolling.
		assertTrue(AppHost.runUntil(() -> list.getChildCount() == 4, 15000));
		assertNotNull(AppHost.withText(list, "Height-adjustable desk"));
		assertNotNull(AppHost.withText(list, "Hold the up or down key until the desk reaches the height you want."));
		// entries with an image show it once loaded, the others the placeholder
		assertTrue(AppHost.runUntil(() -> InfoScreensHost.shows(0xFF6A1B9A, rowImage(list, "How do I set the desk height?"))
				&& InfoScreensHost.shows(0xFFC62828, rowImage(list, "How do I care for solid beech?")), 15000));
		// getCreatedFromResId proves the placeholder came from the launcher icon resource and not
		// from a loaded image.
		assertEquals(R.drawable.ic_launcher, shadowOf(rowImage(list, "Order spare parts")).getCreatedFromResId());
		System.out.println("screenshot: " + AppHost.screenshot(app.getWindow().getDecorView(), "screens7_faq"));

		// content opens in the app's web view
		InfoScreensHost.tapRow(list, "How do I set the desk height?");
		// Fetched right after the tap, so opening the page must add its fragment synchronously.
		// Only the page text is awaited.
		WebView content = openedPage(faq, "Fragment_WebView3098");
		assertTrue(AppHost.runUntil(() -> InfoScreensHost.pageText(content).contains("press M and then 1 or 2"), 5000));
		// Going back must bring the list back as VISIBLE.
		faq.onBackPressed();
		assertEquals(View.VISIBLE, list.getVisibility());

		// a url opens there too
		InfoScreensHost.tapRow(list, "Where do I find the assembly manual?");
		WebView manuals = openedPage(faq, "Fragment_WebView3099");
		assertTrue(AppHost.runUntil(() -> InfoScreensHost.pageText(manuals).contains("Wall shelf, solid beech"), 10000));
		faq.onBackPressed();

		// external 1: the phone's browser opens the url, the app opens no page
		Application application = (Application) AppHost.context();
		// The fake browser resolves only an intent equal to this one, meaning the same action and
		// URI, so the package manager finds an activity for the link.
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://parts.calmero.example/"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "org.example.browser";
		browser.activityInfo.name = "org.example.browser.Browser";
		shadowOf(application.getPackageManager()).addResolveInfoForIntent(view, browser);
		InfoScreensHost.tapRow(list, "Order spare parts");
		// getNextStartedActivity returns the intent the app started, which must carry the same
		// action and URL.
		Intent started = shadowOf(application).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("https://parts.calmero.example/", started.getDataString());
		// No web view fragment exists for this entry, so the app opened no page of its own.
		assertNull(faq.getSupportFragmentManager().findFragmentByTag("Fragment_WebView3100"));
	}

	@Test
	public void pullToRefreshShowsWhatChangedInTheFaq() throws Exception {
		CompanyInfoStartActivity app = AppHost.startAtTab(4);
		MasterDetailsActivity faq = AppHost.tab(app, 4);
		PABaseListView entries = faq.findViewById(R.id.masterdetails_listView);
		ListView list = entries.getListView();
		assertTrue(AppHost.runUntil(() -> list.getChildCount() == 4, 15000));

		// the company adds a question at the top and takes the spare parts entry out
		try (AutoCloseable edited = AppHost.editServerFile("masterdetail.xml", xml -> xml
				.replaceFirst("<entries>", "<entries>\n    <entry>\n      <title>Can I return a desk?</title>\n"
						+ "      <text>Within 30 days, in its original packaging.</text>\n    </entry>")
				.replaceAll("(?s)<entry>\\s*<title>Order spare parts.*?</entry>", ""))) {
			// The pull triggers the reload. The test then waits for the new title and checks that
			// it is adapter item 0 and that the removed entry is gone.
			AppHost.pullDown(entries);
			assertTrue(AppHost.runUntil(() -> AppHost.withText(list, "Can I return a desk?") != null, 15000));
			assertEquals(4, list.getAdapter().getCount());
			assertEquals("Can I return a desk?", ((MasterDetailItem) list.getAdapter().getItem(0)).getTitle());
			assertNull(AppHost.withText(list, "Order spare parts"));
		}
	}
}
