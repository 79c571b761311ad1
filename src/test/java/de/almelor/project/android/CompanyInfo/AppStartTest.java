package de.almelor.project.android.CompanyInfo;

import static org.junit.Assert.assertTrue;

import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.almelor.project.android.CompanyInfo.host.AppHost;
import de.almelor.project.android.CompanyInfo.host.ShadowActivityGroupReal;
import de.almelor.project.android.CompanyInfo.host.ShadowLocalActivityManagerHost;
import de.almelor.project.android.CompanyInfo.host.ShadowTabActivityReal;
import de.almelor.project.android.CompanyInfo.host.ShadowTabHostReal;
import de.almelor.project.android.CompanyInfo.host.ShadowTabSpecReal;
import de.calmero.project.android.smingo.calmero.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { ShadowTabHostReal.class, ShadowTabSpecReal.class, ShadowTabActivityReal.class,
		ShadowActivityGroupReal.class, ShadowLocalActivityManagerHost.class })
public class AppStartTest {

	@Test
	public void firstCallConfigurationAndStringsBuildTheTabBar() throws Exception {
		ActivityController<CompanyInfoStartActivity> app = AppHost.startApp();
		CompanyInfoStartActivity activity = app.get();
		assertTrue(AppHost.runUntil(() -> activity.getTabWidget().getTabCount() > 0, 20000));
		// the start screen's progress reaches its end and it fades out
		assertTrue(AppHost.runUntil(() -> activity.mStartScreen == null, 10000));
		TabWidget tabs = activity.getTabWidget();
		for (int i = 0; i < tabs.getTabCount(); i++)
			System.out.println("tab " + i + ": " + ((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.tabsText)).getText());
		System.out.println("screenshot: " + AppHost.screenshot(activity.getWindow().getDecorView(), "start"));
	}
}
