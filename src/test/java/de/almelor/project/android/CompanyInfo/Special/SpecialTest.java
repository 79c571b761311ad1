/*
 * Checks that SpecialFragment is hosted both as the Special tab (id 18) and as the Special entry
 * pushed inside the More tab's ChooserActivity (id 111), and that each time it receives the
 * configuration id of the place it was opened from. Both tests start the app past the ad through
 * AppHost and read the fragment's fields directly.
 */
package de.almelor.project.android.CompanyInfo.Special;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import de.almelor.project.android.CompanyInfo.Chooser.ChooserActivity;
import de.almelor.project.android.CompanyInfo.CompanyInfoStartActivity;
import de.almelor.project.android.CompanyInfo.host.AppHost;

/** The Special tab (id 18) and the Special entry of the More tab (id 111): SpecialFragment with its arguments. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpecialTest {

	@Test
	public void specialTabHostsSpecialFragmentWithTheTabsArguments() throws Exception {
		CompanyInfoStartActivity app = AppHost.startAtTab(18);
		SpecialActivity special = AppHost.tab(app, 18);
		// The tab's activity holds this fragment alone, so the first entry of its fragment
		// manager's list is the one to check.
		SpecialFragment fragment = (SpecialFragment) special.getSupportFragmentManager().getFragments().get(0);
		assertTrue(fragment.isResumed());
		assertEquals(18, fragment.mAppConfigurationID);
		// The test phone is expected to count as neither extra-large nor a tablet, so the tablet
		// type is 0.
		assertFalse(fragment.mIsXLarge);
		assertEquals(0, fragment.mTabletType);
		System.out.println("screenshot: " + AppHost.screenshot(app.getWindow().getDecorView(), "screens7_special"));
	}

	@Test
	public void specialEntryOfTheMoreTabPushesSpecialFragment() throws Exception {
		CompanyInfoStartActivity app = AppHost.startAtTab(1);
		ChooserActivity more = AppHost.tab(app, 1);
		AppHost.withText(more.getWindow().getDecorView(), "Special").performClick();
		// The pushed fragment is tagged "FragmentID_" plus the entry's id.
		Fragment pushed = more.getSupportFragmentManager().findFragmentByTag("FragmentID_111");
		assertTrue(pushed instanceof SpecialFragment);
		// it has no view of its own; it is the screen on top
		assertTrue(pushed.isAdded() && !pushed.isHidden());
		// The check compares references, so the chooser must report this very instance as the
		// fragment on top.
		assertTrue(more.getMyActualFragment() == pushed);
		assertEquals(111, ((SpecialFragment) pushed).mAppConfigurationID);
	}
}
