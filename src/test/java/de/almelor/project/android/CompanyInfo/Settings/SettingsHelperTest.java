package de.almelor.project.android.CompanyInfo.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.almelor.lib.android.AlmeLor.Helper.PAURLHelper;

@RunWith(RobolectricTestRunner.class)
public class SettingsHelperTest {

	@Test
	public void cryptedPasswordComesBackAndReachesTheBasicHeader() {
		Context context = RuntimeEnvironment.getApplication();
		String stored = SettingsHelper.setCryptedValue("AuthPassword", "pa?ss:w>rd", context);
		SettingsHelper.setValue("AuthUsername", "user", context);

		assertNotEquals("pa?ss:w>rd", stored);
		assertEquals(stored, SettingsHelper.getValue("AuthPassword", context));
		assertEquals("pa?ss:w>rd", SettingsHelper.getCryptedValue("AuthPassword", context));
		assertEquals("Basic " + Base64.getUrlEncoder().encodeToString("user:pa?ss:w>rd".getBytes()),
				PAURLHelper.getB64Auth(context));
	}
}
