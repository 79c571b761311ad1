/*
 * Opens the app at tab 14 and waits until the web tab's page has loaded and its progress view is
 * gone. It then taps links in the page and checks which intent each one starts, or, for an
 * ordinary link, that the same view loads the target page. A screenshot of the loaded page is
 * saved along the way.
 */
package de.almelor.lib.android.AlmeLor.WebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.almelor.project.android.CompanyInfo.CompanyInfoStartActivity;
import de.almelor.project.android.CompanyInfo.host.AppHost;
import de.almelor.project.android.CompanyInfo.host.InfoScreensHost;
import de.calmero.project.android.smingo.calmero.R;

/** The Web tab (id 14): PAWebViewActivity shows the item's page; mail, phone and store links start their intents. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { InfoScreensHost.WebEngine.class })
public class WebTest {

	@Test
	public void webTabShowsThePageAndItsLinksStartMailPhoneAndStore() throws Exception {
		CompanyInfoStartActivity app = AppHost.startAtTab(14);
		PAWebViewActivity web = AppHost.tab(app, 14);
		WebView webView = web.findViewById(R.id.pawebview_webView);
		// Waits up to 10 seconds, because the page loads asynchronously after the tab opens.
		assertTrue(AppHost.runUntil(() -> InfoScreensHost.pageText(webView).contains("Welcome to Calmero"), 10000));
		assertTrue(InfoScreensHost.pageUrl(webView).endsWith("/files/web.html"));
		// the page has finished: the start spinner is gone
		assertTrue(AppHost.runUntil(() -> web.findViewById(R.id.pawebview_progress).getVisibility() == View.GONE, 5000));
		System.out.println("screenshot: " + AppHost.screenshot(app.getWindow().getDecorView(), "screens7_web"));

		Application application = (Application) AppHost.context();
		InfoScreensHost.tapLink(webView, "info@calmero.example");
		// The mail link is wrapped in a chooser; the real send intent sits in the chooser's
		// EXTRA_INTENT extra.
		Intent chooser = shadowOf(application).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		// EXTRA_EMAIL is an array of recipients, and the tapped address is its first entry.
		assertEquals("info@calmero.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		InfoScreensHost.tapLink(webView, "+49 40 5550100");
		Intent dial = shadowOf(application).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial URI keeps the plus sign and digits but drops the spaces the link text shows.
		assertEquals("tel:+49405550100", dial.getDataString());
		// the dialer alone: nothing else starts and the view is not told to load the number
		assertNull(shadowOf(application).getNextStartedActivity());
		assertFalse(shadowOf(webView).getLastLoadedUrl().startsWith("tel:"));

		InfoScreensHost.tapLink(webView, "in the store");
		Intent store = shadowOf(application).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The store link points at the app's own package through the market scheme.
		assertEquals("market://details?id=de.calmero.project.android.smingo.calmero", store.getDataString());

		// an ordinary link loads in the same view
		InfoScreensHost.tapLink(webView, "showroom news");
		// Unlike the three special links, this one starts no activity; the view itself loads the
		// new page, which is awaited like the first.
		assertTrue(AppHost.runUntil(() -> InfoScreensHost.pageText(webView).contains("Opening hours"), 10000));
		assertTrue(InfoScreensHost.pageUrl(webView).endsWith("/files/news/showroom.html"));
	}
}
