/*
 * Checks the Company tab (tab 5) in two runs. In the first run nothing is stored yet, so the tab
 * loads the content, shows its text, HTML and text parts and its image pager, and writes item,
 * images and parts to the database. In the second run an item and a part are stored before startup
 * with the configuration's timestamp. That stored part is shown, and no images are fetched or
 * stored. shownPage picks the pager child that is currently on screen so the tests can inspect its
 * drawable.
 */
package de.almelor.project.android.CompanyInfo.CompanyInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.almelor.lib.android.AlmeLor.PAViewPager.PAViewPager;
import de.almelor.project.android.CompanyInfo.CompanyInfoStartActivity;
import de.almelor.project.android.CompanyInfo.Database.CompanyInfoContent;
import de.almelor.project.android.CompanyInfo.Database.CompanyInfoContentDBHelper;
import de.almelor.project.android.CompanyInfo.Database.CompanyInfoItem;
import de.almelor.project.android.CompanyInfo.Database.CompanyInfoItemDBHelper;
import de.almelor.project.android.CompanyInfo.host.AppHost;
import de.almelor.project.android.CompanyInfo.host.InfoScreensHost;
import de.calmero.project.android.smingo.calmero.R;

/** The Company tab (id 5, type CompanyInfo). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { InfoScreensHost.WebEngine.class })
public class CompanyInfoTest {

	/** The page of the pager that is on the screen. */
	private static ImageView shownPage(PAViewPager pager) {
		// A page is on screen when its left edge equals the pager's horizontal scroll. While the
		// pager is between pages no child matches, and null is returned.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == pager.getScrollX())
				return (ImageView) pager.getChildAt(i);
		return null;
	}

	@Test
	public void companyTabStoresTheContentAndShowsImagePagerAndParts() throws Exception {
		CompanyInfoStartActivity app = AppHost.startAtTab(5);
		CompanyInfoActivity company = AppHost.tab(app, 5);
		LinearLayout parts = company.findViewById(R.id.companyinfo_contentContainer);
		// Parts are added as they load, so the test waits up to 15000 ms until the container holds
		// all three.
		assertTrue(AppHost.runUntil(() -> parts.getChildCount() == 3, 15000));
		assertEquals("Calmero builds office furniture in its own workshop at the Hamburg harbour since 1998.",
				((TextView) parts.getChildAt(0)).getText().toString());
		WebView html = (WebView) parts.getChildAt(1);
		assertTrue(AppHost.runUntil(() -> InfoScreensHost.pageText(html).contains("Shelves in solid beech"), 5000));
		// The HTML part's text must begin with its heading, not only contain the body text waited
		// for above.
		assertTrue(InfoScreensHost.pageText(html).startsWith("What we make"));
		assertTrue(((TextView) parts.getChildAt(2)).getText().toString().startsWith("Twelve carpenters"));
		assertEquals(View.GONE, company.findViewById(R.id.companyinfo_progress).getVisibility());

		// the pager shows the images as they arrive, the indicator one dot per image
		PAViewPager pager = company.findViewById(R.id.companyinfo_imagePager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(View.VISIBLE, company.findViewById(R.id.companyinfo_pagerIndicator).getVisibility());
		// Images arrive one by one, so the first page's drawable is polled until
		// InfoScreensHost.shows accepts it for the given value.
		assertTrue(AppHost.runUntil(() -> InfoScreensHost.shows(0xFF2B5C8A, shownPage(pager).getDrawable()), 15000));
		pager.setCurrentItem(1);
		// Right after setCurrentItem the scroll may not yet rest on a page, so shownPage can
		// return null and is checked before its drawable is used.
		assertTrue(AppHost.runUntil(() -> shownPage(pager) != null && InfoScreensHost.shows(0xFF2E7D32, shownPage(pager).getDrawable()), 5000));
		System.out.println("screenshot: " + AppHost.screenshot(app.getWindow().getDecorView(), "screens7_company"));

		// the configuration's timestamp was newer than anything stored: item, images and parts are in the database now
		CompanyInfoItem stored = CompanyInfoItemDBHelper.getCompanyInfoItem();
		assertEquals(3, stored.getImages().size());
		assertEquals(3, stored.getContentParts().size());
		// The stored third part carries the configuration's timestamp of 1700000000.
		assertEquals(1700000000, stored.getContentParts().get(2).getTimestamp());
	}

	@Test
	public void storedContentAsNewAsTheConfigurationIsShownWithoutLoading() throws Exception {
		// what an earlier start stored, as new as the configuration's timestamp (1700000000)
		CompanyInfoItem item = new CompanyInfoItem();
		// The item uses id 1, and the part below points to that same id, which ties the part to
		// this stored item.
		item.setCompanyInfoItemID(1);
		item.setTimestamp(1700000000);
		CompanyInfoItemDBHelper.upsertCompanyInfoItem(item);
		CompanyInfoContent part = new CompanyInfoContent();
		part.setContentID(7);
		part.setCompanyInfoItemID(1);
		part.setTextContent("Stored at an earlier start.");
		part.setTimestamp(1700000000);
		CompanyInfoContentDBHelper.upsertCompanyInfoContent(part);

		CompanyInfoStartActivity app = AppHost.startAtTab(5);
		CompanyInfoActivity company = AppHost.tab(app, 5);
		LinearLayout parts = company.findViewById(R.id.companyinfo_contentContainer);
		assertTrue(AppHost.runUntil(() -> parts.getChildCount() == 1, 15000));
		assertEquals("Stored at an earlier start.", ((TextView) parts.getChildAt(0)).getText().toString());
		// nothing was loaded: no images, so no pager
		assertEquals(View.GONE, company.findViewById(R.id.companyinfo_imagePager).getVisibility());
		// The condition is never true, so this call only lets up to 1000 ms pass. Any late loading
		// gets the chance to change the database or the screen before the checks that follow.
		AppHost.runUntil(() -> false, 1000);
		// The stored item still has no images, and the container still holds exactly one part, so
		// nothing was loaded after the stored content was shown.
		assertEquals(Collections.emptyList(), CompanyInfoItemDBHelper.getCompanyInfoItem().getImages());
		assertEquals(1, parts.getChildCount());
	}
}
