/*
 * Drives the app's More tab under Robolectric with native graphics and a shadowed web engine, and
 * checks what the chooser shows and what its buttons do. Each test starts the app at tab 1 through
 * AppHost and gets that tab's ChooserActivity. The helper buttons collects the button texts,
 * assertInOrder checks their relative order, and tap clicks a button and fetches the fragment
 * pushed under FragmentID_ plus the entry id. The tests cover the header and button layout, the
 * screen each entry opens together with back navigation, and the share and mail intents behind
 * Recommend and Feedback.
 */
package de.almelor.project.android.CompanyInfo.Chooser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.almelor.lib.android.AlmeLor.Button.PAButton;
import de.almelor.project.android.CompanyInfo.CompanyInfoStartActivity;
import de.almelor.project.android.CompanyInfo.Gallery.GalleryFragment;
import de.almelor.project.android.CompanyInfo.MasterDetails.MasterDetailsListFragment;
import de.almelor.project.android.CompanyInfo.Portal.PortalFragment;
import de.almelor.project.android.CompanyInfo.ProductConfigurator.ProductConfiguratorFragment;
import de.almelor.project.android.CompanyInfo.Settings.SettingFragment;
import de.almelor.project.android.CompanyInfo.WebDAV.WebDAVFragment;
import de.almelor.project.android.CompanyInfo.host.AppHost;
import de.almelor.project.android.CompanyInfo.host.InfoScreensHost;
import de.calmero.project.android.smingo.calmero.R;

/** The More tab (id 1, type Chooser): its buttons, what they open, and the Recommend and Feedback entries. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { InfoScreensHost.WebEngine.class })
public class ChooserTest {

	/** The texts of the chooser's buttons, top to bottom. */
	private static List<String> buttons(View chooser) {
		// Only direct children of the outer layout that are Buttons are collected. Header views
		// and other non-button children are skipped, and nested layouts are not searched.
		List<String> texts = new ArrayList<>();
		ViewGroup layout = chooser.findViewById(R.id.chooserOuterLayout);
		for (int i = 0; i < layout.getChildCount(); i++)
			if (layout.getChildAt(i) instanceof Button)
				texts.add(((Button) layout.getChildAt(i)).getText().toString());
		return texts;
	}

	// Passes when the expected texts appear in shown in the given order, with any other texts
	// allowed between them. indexOf gives the first position or -1, and last starts at -1, so a
	// missing text fails. Example: shown [A, X, B] with expected A, B gives positions 0 then 2 and
	// passes; expected B, A gives 2 then 0 and fails.
	private static void assertInOrder(List<String> shown, String... expected) {
		int last = -1;
		for (String text : expected) {
			int at = shown.indexOf(text);
			assertTrue(text + " after the one before it in " + shown, at > last);
			last = at;
		}
	}

	/** A tap on the chooser's button with the text; returns the fragment it pushed under "FragmentID_id". */
	private static Fragment tap(ChooserActivity more, String text, int id) {
		AppHost.withText(more.getWindow().getDecorView(), text).performClick();
		// The tag is built from the entry id, so id 108 looks up FragmentID_108; a null result
		// means the click pushed nothing under that id.
		Fragment pushed = more.getSupportFragmentManager().findFragmentByTag("FragmentID_" + id);
		assertNotNull(text + " opened nothing", pushed);
		assertTrue(pushed.isVisible());
		return pushed;
	}

	@Test
	public void moreTabShowsHeaderAndOneButtonPerEnabledEntryInSortOrder() throws Exception {
		CompanyInfoStartActivity app;
		// The edit adds a header title just before the header text. The app is started inside the
		// try block so that it loads the edited configuration.
		try (AutoCloseable edit = AppHost.editServerFile("configuration.xml", xml -> xml.replace("<headertext>Calmero office",
				"<headertitle>More from Calmero</headertitle><headertext>Calmero office"))) {
			app = AppHost.startAtTab(1);
		}
		ChooserActivity more = AppHost.tab(app, 1);
		View chooser = more.mChooserFragment.getView();
		List<String> shown = buttons(chooser);
		assertInOrder(shown, "Settings", "Files online", "Gallery", "Configurator", "Scanner", "Recommend", "Feedback",
				"Service and help", "List", "Portal", "Special");
		// the catalog entry is not enabled
		assertFalse(shown.contains("Catalog"));
		// a button shows the image its entry names (liste_tables is the app's default_tables)
		Button list = (Button) AppHost.withText(chooser, "List");
		assertTrue(list instanceof PAButton);
		// Index 0 of getCompoundDrawables is the left drawable. Its shadow reports the resource id
		// it was created from, which is compared with the app's default_tables drawable.
		assertEquals(R.drawable.default_tables, shadowOf(list.getCompoundDrawables()[0]).getCreatedFromResId());

		// the header: its title and text, and its image loaded from the configuration's address
		assertNotNull(AppHost.withText(chooser, "More from Calmero"));
		assertNotNull(AppHost.withText(chooser, "Calmero office furniture: everything beyond the tabs"));
		ImageView headerImage = chooser.findViewById(R.id.header_image);
		// The header image arrives asynchronously, so the check is repeated for up to 10000 ms
		// until InfoScreensHost.shows accepts the image's drawable for the given value.
		assertTrue(AppHost.runUntil(() -> InfoScreensHost.shows(0xFF173A5E, headerImage.getDrawable()), 10000));
		System.out.println("screenshot: " + AppHost.screenshot(app.getWindow().getDecorView(), "screens7_more"));
	}

	@Test
	public void entriesOpenTheirScreensIncludingNestedChoosersAndFragmentOnlyTypes() throws Exception {
		CompanyInfoStartActivity app = AppHost.startAtTab(1);
		ChooserActivity more = AppHost.tab(app, 1);

		// a nested chooser: its own enabled entries in sort order, and they open in turn
		Fragment service = tap(more, "Service and help", 108);
		assertTrue(service instanceof ChooserFragment);
		assertEquals(Arrays.asList("FAQ", "Company"), buttons(service.getView()));
		Fragment faq = tap(more, "FAQ", 1081);
		assertTrue(faq instanceof MasterDetailsListFragment);
		assertTrue(faq.getArguments().getString("MasterDetailsURL").endsWith("/files/masterdetail.xml"));
		// Two backs: the first pops the FAQ list and the second pops the nested chooser, which
		// leaves the More tab's own buttons on screen for the next tap.
		more.onBackPressed();
		more.onBackPressed();

		// a nested list
		assertTrue(tap(more, "List", 109) instanceof ChooserListFragment);
		more.onBackPressed();

		// a portal entry gets its configuration's address as the tab does
		Fragment portal = tap(more, "Portal", 110);
		assertTrue(portal instanceof PortalFragment);
		assertTrue(portal.getArguments().getString("PortalConfigurationURL").endsWith("/files/portal.xml"));
		more.onBackPressed();

		// types that exist only as fragments
		Fragment settings = tap(more, "Settings", 101);
		assertTrue(settings instanceof SettingFragment);
		assertTrue(settings.getArguments().getString("SettingURL").endsWith("/files/settings.xml"));
		more.onBackPressed();
		Fragment online = tap(more, "Files online", 102);
		assertTrue(online instanceof WebDAVFragment);
		assertTrue(online.getArguments().getString("ConfigURL").endsWith("/files/webdav.xml"));
		more.onBackPressed();
		Fragment gallery = tap(more, "Gallery", 103);
		assertTrue(gallery instanceof GalleryFragment);
		assertTrue(gallery.getArguments().getString("ConfigURL").endsWith("/files/gallery.xml"));
		more.onBackPressed();
		Fragment configurator = tap(more, "Configurator", 104);
		assertTrue(configurator instanceof ProductConfiguratorFragment);
		assertTrue(configurator.getArguments().getString("ConfigURL").endsWith("/files/configurator.xml"));
		more.onBackPressed();
		// After the last back, the configurator fragment must be removed from the fragment
		// manager, not merely hidden.
		assertNull(more.getSupportFragmentManager().findFragmentByTag("FragmentID_104"));
	}

	@Test
	public void recommendAndFeedbackOfferTheirMailsWithSubjectAndText() throws Exception {
		CompanyInfoStartActivity app = AppHost.startAtTab(1);
		ChooserActivity more = AppHost.tab(app, 1);
		Application application = (Application) AppHost.context();

		AppHost.withText(more.getWindow().getDecorView(), "Recommend").performClick();
		// getNextStartedActivity hands out started intents in order and removes each one it
		// returns. The Feedback click below therefore reads its own intent and not this one.
		Intent chooser = shadowOf(application).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Send with", chooser.getStringExtra(Intent.EXTRA_TITLE));
		// The share intent is carried inside the chooser intent as its EXTRA_INTENT.
		Intent recommend = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, recommend.getAction());
		assertEquals("text/html", recommend.getType());
		assertEquals("Have a look at the Calmero app", recommend.getStringExtra(Intent.EXTRA_SUBJECT));
		// the store link the first call answered
		String text = recommend.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(text, text.contains("I use the Calmero app"));
		assertTrue(text, text.contains("Get it here: market://details?id=de.calmero.project.android.smingo.calmero"));

		AppHost.withText(more.getWindow().getDecorView(), "Feedback").performClick();
		Intent feedback = shadowOf(application).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, feedback.getAction());
		assertEquals("message/rfc822", feedback.getType());
		assertEquals("feedback@calmero.example", feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Feedback on the Calmero app", feedback.getStringExtra(Intent.EXTRA_SUBJECT));
		// app name and version, the kit's version, the system's release and the device
		String data = feedback.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(data, data.contains("App: Calmero 1.0 (kit 1.0.0)"));
		// The expected line is built from Build at run time, so it matches whatever release and
		// device Robolectric reports.
		assertTrue(data, data.contains("Android " + Build.VERSION.RELEASE + ", device " + Build.DEVICE));
	}
}
