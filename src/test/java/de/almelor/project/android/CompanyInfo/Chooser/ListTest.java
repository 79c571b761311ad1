/*
 * Checks the List tab (tab 2) against a configuration edited before startup: entry 201 is moved to
 * the end and entry 202 is disabled. The test waits for the rows, checks their count and titles in
 * order, then taps a row. It expects a web view fragment that shows the entry's inline page, and
 * checks that back shows the list again.
 */
package de.almelor.project.android.CompanyInfo.Chooser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.almelor.lib.android.AlmeLor.BaseListView.PABaseListView;
import de.almelor.project.android.CompanyInfo.CompanyInfoStartActivity;
import de.almelor.project.android.CompanyInfo.WebView.WebViewFragment;
import de.almelor.project.android.CompanyInfo.host.AppHost;
import de.almelor.project.android.CompanyInfo.host.InfoScreensHost;
import de.calmero.project.android.smingo.calmero.R;

/** The List tab (id 2, type List): a row per entry, a tap opens the entry. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { InfoScreensHost.WebEngine.class })
public class ListTest {

	@Test
	public void listTabShowsItsEntriesAndOpensTheOneTapped() throws Exception {
		// the content's editor moves the opening hours last and disables the FAQ
		CompanyInfoStartActivity app;
		// Each replaceFirst uses a lazy, dot-matches-newline span that runs from the entry's id to
		// the first following tag, and $1 puts the captured span back. Applied to the XML, entry
		// 201's sortid goes from 1 to 4 and entry 202's enabled flag goes from 1 to 0.
		try (AutoCloseable edit = AppHost.editServerFile("configuration.xml", xml -> xml
				.replaceFirst("(<id>201</id>(?s:.*?))<sortid>1</sortid>", "$1<sortid>4</sortid>")
				.replaceFirst("(<id>202</id>(?s:.*?))<enabled>1</enabled>", "$1<enabled>0</enabled>"))) {
			app = AppHost.startAtTab(2);
		}
		ChooserListActivity listTab = AppHost.tab(app, 2);
		ListView list = ((PABaseListView) listTab.findViewById(R.id.chooserlist_listView)).getListView();
		// Rows appear only after loading, so the test waits up to 5000 ms for the first child
		// before counting.
		assertTrue(AppHost.runUntil(() -> list.getChildCount() > 0, 5000));
		// Only two rows remain because entry 202 is no longer enabled. Entry 201, now with sortid
		// 4, comes after Imprint.
		assertEquals(2, list.getChildCount());
		String[] titles = { "Imprint", "Opening hours" };
		for (int i = 0; i < titles.length; i++)
			assertEquals(titles[i], ((TextView) list.getChildAt(i).findViewById(R.id.chooserlist_title)).getText().toString());
		System.out.println("screenshot: " + AppHost.screenshot(app.getWindow().getDecorView(), "screens7_list"));

		// a web entry with inline content opens it in the app's web view
		InfoScreensHost.tapRow(list, "Opening hours");
		// The opened screen is found by the tag built from the tapped entry's id, 201.
		Fragment opened = listTab.getSupportFragmentManager().findFragmentByTag("FragmentID_201");
		assertTrue(opened instanceof WebViewFragment);
		WebView page = opened.getView().findViewById(R.id.pawebview_webView);
		assertTrue(AppHost.runUntil(() -> InfoScreensHost.pageText(page).contains("Showroom: Monday to Friday 9 to 18 o'clock"), 5000));

		// back shows the list again
		listTab.onBackPressed();
		assertTrue(list.isShown());
	}
}
