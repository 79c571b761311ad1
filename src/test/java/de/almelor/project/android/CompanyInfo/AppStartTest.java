/*
 * Drives the whole app start under Robolectric against AppHost's server: the first call, the
 * downloaded configuration and strings, the tab bar they build, the ad screen, database upgrades,
 * language fallback, the offline start, push registration and messages, the back key, and a phone
 * without an id. Every test uses startUntilTabBar as its ready signal. Locale.setDefault is
 * process-wide, so restoreLocale puts the device locale back after each test.
 */
package de.almelor.project.android.CompanyInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.TabWidget;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import de.almelor.project.android.CompanyInfo.Database.LocationItemDBHelper;
import de.almelor.project.android.CompanyInfo.host.AppHost;
import de.calmero.project.android.smingo.calmero.R;
import de.calmero.project.android.smingo.calmero.c2dm.C2DMReceiver;

/** The app's start; firstCallConfigurationAndStringsBuildTheTabBar is the README's start command (tab titles printed, target/start.png). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

	/**
	 * Captured when JUnit creates the test instance, which it does before each test, so it holds
	 * the locale in force before the test changed it.
	 */
	private final Locale deviceLocale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(deviceLocale);
	}

	private static CompanyInfoStartActivity startUntilTabBar() throws Exception {
		CompanyInfoStartActivity activity = AppHost.startApp().get();
		// Allows up to 20 seconds, since the tabs appear only after the start has fetched what it
		// needs.
		assertTrue(AppHost.runUntil(() -> activity.getTabWidget().getTabCount() > 0, 20000));
		return activity;
	}

	private static List<String> tabTitles(CompanyInfoStartActivity activity) {
		List<String> titles = new ArrayList<>();
		TabWidget tabs = activity.getTabWidget();
		for (int i = 0; i < tabs.getTabCount(); i++)
			titles.add(((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.tabsText)).getText().toString());
		return titles;
	}

	@Test
	public void firstCallConfigurationAndStringsBuildTheTabBar() throws Exception {
		Locale.setDefault(Locale.ENGLISH);
		CompanyInfoStartActivity activity = startUntilTabBar();
		// the start screen's progress reaches its end and it fades out
		assertTrue(AppHost.runUntil(() -> activity.mStartScreen == null, 10000));

		List<String> titles = tabTitles(activity);
		for (int i = 0; i < titles.size(); i++)
			System.out.println("tab " + i + ": " + titles.get(i));
		System.out.println("screenshot: " + AppHost.screenshot(activity.getWindow().getDecorView(), "start"));
		// the configuration lists the tabs backwards; the tab bar follows sortid, titles from the string table
		assertEquals(21, titles.size());
		assertEquals("More", titles.get(0));
		assertEquals("News", titles.get(2));
		assertEquals("About", titles.get(20));
		// the server keeps the device that called
		assertNotNull(AppHost.server().pushAddress(AppHost.DEVICE_ID));

		// switching tabs starts each tab's activity
		for (int i = 0; i < titles.size(); i++) {
			activity.getTabHost().setCurrentTab(i);
			// The condition is never true, so this only lets the app run for 200 ms while the
			// tab's activity starts; the result is ignored.
			AppHost.runUntil(() -> false, 200);
			assertNotNull(titles.get(i), activity.getLocalActivityManager().getCurrentActivity());
			// the start activity's custom title is the only title bar
			assertNull(titles.get(i), activity.getLocalActivityManager().getCurrentActivity().findViewById(android.R.id.title));
			// The tab's tag and the local activity manager's id must agree, so each tab runs under
			// its own id.
			assertEquals(activity.getTabHost().getCurrentTabTag(), activity.getLocalActivityManager().getCurrentId());
		}
	}

	@Test
	public void adShowsAtFirstStartOpensItsUrlAndPausesAfterwards() throws Exception {
		CompanyInfoStartActivity activity = startUntilTabBar();
		assertNotNull(activity.mAdScreen);
		// Waits for the click listener, not just for the view, before it clicks.
		assertTrue(AppHost.runUntil(() -> activity.mAdScreen.hasOnClickListeners(), 10000));

		activity.mAdScreen.performClick();
		Intent opened = shadowOf((Application) AppHost.context()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertTrue(opened.getDataString().endsWith("/files/web.html"));
		// Clicking opens the ad's page outside the app and removes the ad screen at once.
		assertNull(activity.mAdScreen);

		// the ad's timestamp is stored: the next start within pausehours shows none
		CompanyInfoStartActivity second = startUntilTabBar();
		assertNull(second.mAdScreen);
	}

	@Test
	public void newerDatabaseVersionUpgradesTablesAndBroadcasts() throws Exception {
		Application app = (Application) AppHost.context();
		// Resetting the stored version to 0 makes the app treat its database as older than it
		// expects; the inserted row then shows whether the upgrade cleared the table.
		app.getSharedPreferences(CompanyInfoApplication.kPREF_FILE, 0).edit().putInt(CompanyInfoStartActivity.kDatabaseVersion, 0).commit();
		CompanyInfoApplication.companyInfoDatabase.execSQL("INSERT INTO " + LocationItemDBHelper.kTABLE_LocationItem + " DEFAULT VALUES");

		startUntilTabBar();

		assertEquals(0, DatabaseUtils.queryNumEntries(CompanyInfoApplication.companyInfoDatabase, LocationItemDBHelper.kTABLE_LocationItem));
		// The version written back is 1.
		assertEquals(1, app.getSharedPreferences(CompanyInfoApplication.kPREF_FILE, 0).getInt(CompanyInfoStartActivity.kDatabaseVersion, 0));
		long changed = shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> CompanyInfoApplication.kBroadcastDatabaseChanged.equals(i.getAction())).count();
		// Counts every database-changed broadcast sent since the app started, not only those sent
		// during the upgrade.
		assertEquals(21, changed);
	}

	@Test
	public void deviceLanguageOutsideSupportedLanguagesFallsBackToDefault() throws Exception {
		Locale.setDefault(Locale.FRENCH);
		CompanyInfoStartActivity french = startUntilTabBar();
		// French is not a supported language, so the app resets the default locale to English and
		// the tab titles come out in English.
		assertEquals("en", Locale.getDefault().getLanguage());
		assertEquals("More", tabTitles(french).get(0));
	}

	@Test
	public void startWithoutNetworkUsesTheSavedConfiguration() throws Exception {
		ActivityController<CompanyInfoStartActivity> online = AppHost.startApp();
		assertTrue(AppHost.runUntil(() -> online.get().getTabWidget().getTabCount() > 0, 20000));
		// The first, online start stores the configuration, and its activity is fully torn down
		// before the network is cut.
		online.pause().stop().destroy();

		ConnectivityManager cm = (ConnectivityManager) AppHost.context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the second start has to build all 21 tabs from what the first
		// start stored.
		shadowOf(cm).setActiveNetworkInfo(null);
		CompanyInfoStartActivity offline = startUntilTabBar();
		assertEquals(21, tabTitles(offline).size());
	}

	@Test
	public void pushRegistrationResendsFirstCallAndMessageOpensItsItem() throws Exception {
		Application app = (Application) AppHost.context();
		ActivityController<CompanyInfoStartActivity> controller = AppHost.startApp();
		assertTrue(AppHost.runUntil(() -> controller.get().getTabWidget().getTabCount() > 0, 20000));
		// The first service the app starts is the push registration request, which carries the
		// sender account as an extra.
		Intent register = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		assertEquals("sender@mail.example", register.getStringExtra("sender"));

		// the push service answers with a registration id: the app hands it to the server
		deliverPush(app, new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "push-4711"));
		// Success means the server now holds the delivered registration id for this device.
		assertTrue(AppHost.runUntil(() -> "push-4711".equals(AppHost.server().pushAddress(AppHost.DEVICE_ID)), 10000));

		// a pushed message becomes a notification that opens its item
		deliverPush(app, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", "Trade fair")
				.putExtra("message", "Visit us at hall 4").putExtra("appconfigid", "3"));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(AppHost.runUntil(() -> shadowOf(nm).getAllNotifications().size() == 1, 10000));
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Trade fair", shadowOf(notification).getContentTitle().toString());

		// Hands the notification's own pending intent to the running activity, as a tap would. The
		// activity answers with an update broadcast, and its AppConfigurationID 3 comes from the
		// string extra appconfigid "3".
		controller.newIntent(shadowOf(notification.contentIntent).getSavedIntent());
		Intent update = shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> CompanyInfoStartActivity.kBroadcastUpdateFromPush.equals(i.getAction())).findFirst().get();
		assertEquals(3, update.getIntExtra("AppConfigurationID", 0));
	}

	/** What the push service does: a broadcast to the app's receiver, which starts the app's push service. */
	private static void deliverPush(Application app, Intent push) {
		app.sendBroadcast(push);
		// Lets the receiver run for 100 ms so it can start its service.
		AppHost.runUntil(() -> false, 100);
		Intent service = shadowOf(app).getNextStartedService();
		// Started services pile up over the test, so those with other actions are skipped until
		// the one matching this push; the loop relies on the receiver having started such a
		// service.
		while (!push.getAction().equals(service.getAction()))
			service = shadowOf(app).getNextStartedService();
		// Runs the intent service by hand with the intent found above, because Robolectric only
		// records started services and doesn't run them.
		Robolectric.buildIntentService(C2DMReceiver.class, service).create().startCommand(0, 1);
	}

	@Test
	public void backClosesTheAdThenAsksThenExits() throws Exception {
		CompanyInfoStartActivity activity = startUntilTabBar();
		// Waits until the ad is showing and clickable, so the first back press has an ad to close.
		assertTrue(AppHost.runUntil(() -> activity.mAdScreen != null && activity.mAdScreen.hasOnClickListeners(), 10000));

		activity.onBackPressed();
		assertTrue(AppHost.runUntil(() -> activity.mAdScreen == null, 10000));
		activity.onBackPressed();
		// The second press only warns with a toast, and the activity keeps running until a third
		// press.
		assertEquals(AppHost.context().getString(R.string.STR_AskExit), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void phoneWithoutAndroidIdStillSendsItsFirstCall() throws Exception {
		// AppHost.startApp gives the phone an id; this phone (as some do) has none
		AppHost.startServer();
		// Clearing ANDROID_ID after the server starts but before the app starts gives the phone no
		// id.
		Settings.Secure.putString(AppHost.context().getContentResolver(), Settings.Secure.ANDROID_ID, null);
		// Counting the requests first lets the check below look only at requests from this start.
		int before = AppHost.server().received().size();
		Intent launcher = AppHost.context().getPackageManager().getLaunchIntentForPackage(AppHost.context().getPackageName());
		// Launched through Robolectric with the package's launcher intent, so the cleared id stays
		// cleared.
		CompanyInfoStartActivity activity = Robolectric.buildActivity(CompanyInfoStartActivity.class, launcher).setup().get();

		assertTrue(AppHost.runUntil(() -> AppHost.server().received().stream().skip(before)
				.anyMatch(r -> r.startsWith("POST /firstcall")), 10000));
		// The activity not finishing shows that the missing id did not make the app close itself.
		assertFalse(activity.isFinishing());
	}
}
