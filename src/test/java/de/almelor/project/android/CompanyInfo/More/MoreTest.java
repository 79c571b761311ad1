/*
 * Robolectric tests of tabs 19, 20 and 21, each of which renders a page in a web view. Their text
 * is read back through InfoScreensHost.pageText. page() fetches the web view from the tab's
 * activity and waits until its text is non-empty. The last test removes the about string from
 * strings.xml on the content server and expects the tab to fall back to a built-in page with
 * version values filled in.
 */
package de.almelor.project.android.CompanyInfo.More;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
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

/** The Imprint, About AlmeLor and About tabs (ids 19, 20, 21): their pages from the string table. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { InfoScreensHost.WebEngine.class })
public class MoreTest {

	// Waits up to 5 s for any page text, then returns the web view so callers can read its text or
	// tap its links.
	private static WebView page(CompanyInfoStartActivity app, int id) {
		WebView page = AppHost.tab(app, id).findViewById(R.id.pawebview_webView);
		assertTrue(AppHost.runUntil(() -> InfoScreensHost.pageText(page).length() > 0, 5000));
		return page;
	}

	@Test
	public void imprintTabShowsTheImprintAndItsMailLinkWritesAMail() throws Exception {
		CompanyInfoStartActivity app = AppHost.startAtTab(19);
		// The activity class is checked so that tab id 19 is known to open the imprint screen.
		assertTrue(AppHost.tab(app, 19) instanceof ImprintActivity);
		WebView imprint = page(app, 19);
		String text = InfoScreensHost.pageText(imprint);
		assertTrue(text, text.startsWith("Imprint"));
		assertTrue(text, text.contains("Calmero Büromöbel GmbH"));
		assertTrue(text, text.contains("Register court Hamburg, HRB 000000"));
		System.out.println("screenshot: " + AppHost.screenshot(app.getWindow().getDecorView(), "screens7_imprint"));

		InfoScreensHost.tapLink(imprint, "info@calmero.example");
		// The started intent only wraps the mail intent in its EXTRA_INTENT extra. The mail intent
		// is taken out of that extra and must be ACTION_SEND with the address as the first
		// EXTRA_EMAIL entry.
		Intent mail = shadowOf((Application) AppHost.context()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("info@calmero.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void aboutAlmeLorTabShowsItsPage() throws Exception {
		CompanyInfoStartActivity app = AppHost.startAtTab(20);
		assertTrue(AppHost.tab(app, 20) instanceof AboutAlmeLorActivity);
		String text = InfoScreensHost.pageText(page(app, 20));
		assertTrue(text, text.startsWith("About AlmeLor"));
		assertTrue(text, text.contains("This app was built with the AlmeLor app kit"));
		System.out.println("screenshot: " + AppHost.screenshot(app.getWindow().getDecorView(), "screens7_aboutalmelor"));
	}

	@Test
	public void aboutTabShowsItsPage() throws Exception {
		CompanyInfoStartActivity app = AppHost.startAtTab(21);
		assertTrue(AppHost.tab(app, 21) instanceof AboutSmingoActivity);
		String text = InfoScreensHost.pageText(page(app, 21));
		assertTrue(text, text.startsWith("About this app"));
		assertTrue(text, text.contains("The Calmero app shows our news, products, events and service in one place."));
		System.out.println("screenshot: " + AppHost.screenshot(app.getWindow().getDecorView(), "screens7_about"));
	}

	@Test
	public void aboutWithoutItsStringShowsTheBuiltInPageWithTheVersions() throws Exception {
		try (AutoCloseable edited = AppHost.editServerFile("strings.xml",
				table -> table.replaceAll("(?s)<string>\\s*<identifier>STR_About_Content</identifier>.*?</string>\\s*", ""))) {
			CompanyInfoStartActivity app = AppHost.startAtTab(21);
			String text = InfoScreensHost.pageText(page(app, 21));
			// product and app version filled into the built-in page
			assertTrue(text, text.contains("Produkt: AlmeLor app kit 1.0.0"));
			assertTrue(text, text.contains("Version: 1.0"));
			// The Unicode escapes keep the expected non-ASCII characters independent of the source
			// file's encoding.
			assertTrue(text, text.startsWith("\u00dcber SMINGO"));
			assertTrue(text, text.contains("SMINGO steht f\u00fcr SMart INformation GOal") && text.contains("erm\u00f6glicht")
					&& text.contains("erh\u00e4ltlich"));
		}
	}
}
