/*
 * Opens the Settings entry of the More tab and checks the rows loaded from settings.xml, the
 * preference values that other parts of the app read, the restart after a changed login, a reload
 * triggered by a push, and the screen shown without a connection. The setup starts the app at tab
 * 1 and waits for the Chooser activity "ID_1" to show the Settings entry. openSettings then clicks
 * that entry and returns the fragment tagged "FragmentID_101". Each setting's control is reached
 * through its title by control, so values are typed exactly where a user would type them.
 */
package de.almelor.project.android.CompanyInfo.Settings;

import static de.almelor.project.android.CompanyInfo.host.AppHost.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.IOException;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;
import de.almelor.project.android.CompanyInfo.CompanyInfoStartActivity;
import de.almelor.project.android.CompanyInfo.Chooser.ChooserActivity;
import de.almelor.project.android.CompanyInfo.host.AppHost;
import de.almelor.project.android.CompanyInfo.host.ContactHost;
import de.calmero.project.android.smingo.calmero.R;

/** The Settings entry of the More tab: sections from settings.xml, stored as the app reads them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

	private CompanyInfoStartActivity app;
	private ChooserActivity more;

	@Before
	public void openMoreTab() throws Exception {
		Locale.setDefault(Locale.ENGLISH);
		// The Chooser activity of tab 1 is looked up by its id, and its window is searched for the
		// entry text.
		app = AppHost.startAtTabWithCamera(1);
		more = (ChooserActivity) app.getLocalActivityManager().getActivity("ID_1");
		assertTrue(AppHost.runUntil(() -> withText(more.getWindow().getDecorView(), "Settings") != null, 10000));
	}

	private SettingFragment openSettings() {
		withText(more.getWindow().getDecorView(), "Settings").performClick();
		return (SettingFragment) more.getSupportFragmentManager().findFragmentByTag("FragmentID_101");
	}

	/** The control of a setting's row: the view beside the column with its title. */
	@SuppressWarnings("unchecked")
	private static <T extends View> T control(View root, String title) {
		// The title TextView sits in a column whose parent is the row. The control is the row's
		// second child, so the helper depends on this layout.
		ViewGroup row = (ViewGroup) withText(root, title).getParent().getParent();
		return (T) row.getChildAt(1);
	}

	@Test
	public void switchAndLoginAreStoredAndTheNextRequestCarriesTheLogin() throws Exception {
		SettingFragment settings = openSettings();
		// The progress bar is visible while settings.xml loads and hidden once its rows are shown.
		assertEquals(View.VISIBLE, settings.getView().findViewById(R.id.setting_listProgress).getVisibility());
		assertTrue(AppHost.runUntil(() -> withText(settings.getView(), "Push messages") != null, 10000));
		assertEquals(View.GONE, settings.getView().findViewById(R.id.setting_listProgress).getVisibility());

		ToggleButton push = control(settings.getView(), "Push messages");
		assertTrue(push.isChecked());
		// Push starts checked, so one click turns it off.
		push.performClick();
		ContactHost.type(more, control(settings.getView(), "User name"), "demo");
		ContactHost.type(more, control(settings.getView(), "Password"), "secret");
		System.out.println("screenshot: " + AppHost.screenshot(app.getWindow().getDecorView(), "settings"));

		// stored as the push receiver and the Basic header read them, the password encrypted
		Context context = AppHost.context();
		// The read defaults to true, so this passes only if false was actually written under
		// PushActive.
		assertFalse(context.getSharedPreferences(CompanyInfoApplication.kPREF_FILE, 0).getBoolean("PushActive", true));
		assertEquals("demo", SettingsHelper.getValue("AuthUsername", context));
		// getValue returns the stored form and getCryptedValue returns the decrypted password, so
		// the two must differ.
		assertNotEquals("secret", SettingsHelper.getValue("AuthPassword", context));
		assertEquals("secret", SettingsHelper.getCryptedValue("AuthPassword", context));
		String stored = SettingsHelper.getValue("AuthPassword", context);
		// Typing the same password again stores a different encrypted value that still decrypts to
		// the same text.
		ContactHost.type(more, control(settings.getView(), "Password"), "secret");
		assertNotEquals(stored, SettingsHelper.getValue("AuthPassword", context));
		assertEquals("secret", SettingsHelper.getCryptedValue("AuthPassword", context));

		// leaving the screen restarts the app with the new login ...
		app.getTabHost().setCurrentTabByTag("ID_13");
		Intent restart = shadowOf((Application) context).getNextStartedActivity();
		// Earlier started activities are skipped until the one that carries a DatabaseVersion
		// extra, which marks the restart.
		while (restart != null && !restart.hasExtra("DatabaseVersion"))
			restart = shadowOf((Application) context).getNextStartedActivity();
		assertEquals(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent(), restart.getComponent());
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertEquals(0, restart.getIntExtra("DatabaseVersion", -1));
		// ... and the next request (the report list) carries it in its Basic header
		assertTrue(AppHost.runUntil(() -> {
			try {
				// (?s) lets .* span lines, so the check looks for any line with a GET to a path
				// starting with /reports/list followed by the user name demo.
				return ContactHost.serverFile("access.log").matches("(?s).*GET /reports/list\\S* demo\n.*");
			} catch (IOException e) {
				return false;
			}
		}, 20000));
	}

	@Test
	public void aReloadShowsEachSectionAndSettingOnce() throws Exception {
		SettingFragment settings = openSettings();
		assertTrue(AppHost.runUntil(() -> withText(settings.getView(), "Push messages") != null, 10000));
		// the editor renames the switch, and a push for the Settings entry (id 101) is opened: the app passes it on
		try (AutoCloseable edited = AppHost.editServerFile("settings.xml",
				xml -> xml.replace("<title>STR_Settings_Push</title>", "<title>Push alerts</title>"))) {
			// The broadcast carries the configuration id 101 of the Settings entry, which makes
			// the open fragment load settings.xml again.
			app.sendBroadcast(new Intent(CompanyInfoStartActivity.kBroadcastUpdateFromPush).putExtra("AppConfigurationID", 101));
			assertTrue(AppHost.runUntil(() -> withText(settings.getView(), "Push alerts") != null, 10000));
		}
		// the new load replaces the rows of the first: no old row, each header once
		assertNull("row of the first load still shown", withText(settings.getView(), "Push messages"));
		// The "Login" section header must appear exactly once, so the second load replaced the
		// rows of the first instead of adding to them.
		assertEquals(1, AppHost.all(settings.getView(), TextView.class).stream().filter(t -> t.getText().toString().equals("Login")).count());
	}

	@Test
	public void editingAnotherTextAfterTheUserNameStillRestartsTheApp() throws Exception {
		SettingFragment settings;
		// the editor adds a second text setting after the login
		try (AutoCloseable edited = AppHost.editServerFile("settings.xml", xml -> xml.replace("<key>AuthPassword</key>\n      </setting>",
				"<key>AuthPassword</key>\n      </setting>\n      <setting><title>Department</title><type>Text</type><key>Department</key></setting>"))) {
			settings = openSettings();
			assertTrue(AppHost.runUntil(() -> withText(settings.getView(), "Department") != null, 10000));
		}
		ContactHost.type(more, control(settings.getView(), "User name"), "demo");
		ContactHost.type(more, control(settings.getView(), "Department"), "Sales");

		// leaving the screen still restarts the app with the new login
		app.getTabHost().setCurrentTabByTag("ID_13");
		Intent restart = shadowOf((Application) AppHost.context()).getNextStartedActivity();
		while (restart != null && !restart.hasExtra("DatabaseVersion"))
			restart = shadowOf((Application) AppHost.context()).getNextStartedActivity();
		assertNotNull("no restart", restart);
	}

	@Test
	public void withoutConnectionTheScreenSaysSo() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) AppHost.context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both the network info and the server are taken away, so the request fails.
		shadowOf(cm).setActiveNetworkInfo(null);
		AppHost.stopServer();

		SettingFragment settings = openSettings();

		// the request fails: no settings come and the text stays
		assertFalse(AppHost.runUntil(() -> withText(settings.getView(), "Push messages") != null, 3000));
		assertEquals(View.VISIBLE, settings.getView().findViewById(R.id.setting_listNoConnectionText).getVisibility());
		assertEquals(View.GONE, settings.getView().findViewById(R.id.setting_listProgress).getVisibility());
	}
}
