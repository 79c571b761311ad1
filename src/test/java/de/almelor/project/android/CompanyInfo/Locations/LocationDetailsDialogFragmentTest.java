/*
 * Checks the location details screen, reached both as tab 9 and as the Chooser's "Head office"
 * entry. The phone is set up with the telephony feature, one account and a recording contacts
 * provider. The tests read the shown texts, icons and button states and the map marker. They check
 * the intents started by the buttons, and the confirm dialog that writes a raw contact with its
 * data rows. One test pauses and resumes the activity to check that the title-bar add-contact
 * button comes back. Another runs without account or telephony to check a local contact.
 * nextStarted and addToContactsAndCheck are shared by all tests.
 */
package de.almelor.project.android.CompanyInfo.Locations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import de.almelor.project.android.CompanyInfo.Chooser.ChooserActivity;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;
import de.almelor.project.android.CompanyInfo.CompanyInfoStartActivity;
import de.almelor.project.android.CompanyInfo.R;
import de.almelor.project.android.CompanyInfo.host.AppHost;
import de.almelor.project.android.CompanyInfo.host.PlacesHost.DeviceContacts;

/**
 * The details of the head office (the first own location of locations.xml) as the OwnLocation tab
 * (9) and the Chooser's entry "Head office" (113) show them, on a phone with telephony and one
 * account whose contacts are the device's.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocationDetailsDialogFragmentTest {

	/**
	 * The raw contact written for this phone must carry this account's name and type.
	 */
	private static final Account kAccount = new Account("office@calmero.example", "example.mail");

	/**
	 * The app is started first and the phone configured afterwards, and the controller is returned
	 * so a test can pause and resume the activity.
	 */
	private static ActivityController<CompanyInfoStartActivity> startPhone() throws Exception {
		ActivityController<CompanyInfoStartActivity> controller = AppHost.startPastAd();
		shadowOf(AppHost.context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		shadowOf(AccountManager.get(AppHost.context())).addAccount(kAccount);
		DeviceContacts.install();
		return controller;
	}

	private static Button button(View root, String text) {
		return (Button) AppHost.withText(root, text);
	}

	/** The intent a chooser started by the app offers, or the started intent itself. */
	private static Intent nextStarted() {
		// Fails at once if nothing was started; otherwise it unwraps the intent inside a chooser,
		// so callers check the real action either way.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(started);
		return Intent.ACTION_CHOOSER.equals(started.getAction()) ? (Intent) started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
	}

	/** Answers the add-contact question with "Add to contacts" and checks what the device's contacts received. */
	private static void addToContactsAndCheck() {
		// Expects the add-contact question as the latest dialog; the button must close it and show
		// the confirmation toast.
		Dialog question = ShadowDialog.getLatestDialog();
		assertTrue(question.isShowing());
		question.findViewById(R.id.dialog_addContact).performClick();
		assertFalse(question.isShowing());
		assertEquals("The contact was added.", ShadowToast.getTextOfLatestToast());

		// Exactly one raw contact with one group membership, so a second add in the same test
		// would fail here.
		assertEquals(1, DeviceContacts.rawContacts.size());
		assertEquals(kAccount.name, DeviceContacts.rawContacts.get(0).getAsString(RawContacts.ACCOUNT_NAME));
		assertEquals(kAccount.type, DeviceContacts.rawContacts.get(0).getAsString(RawContacts.ACCOUNT_TYPE));
		assertEquals(1, DeviceContacts.data(GroupMembership.CONTENT_ITEM_TYPE).size());
		assertEquals("Calmero GmbH", DeviceContacts.data(StructuredName.CONTENT_ITEM_TYPE).get(0).getAsString(StructuredName.DISPLAY_NAME));
		assertEquals("Calmero GmbH", DeviceContacts.data(Organization.CONTENT_ITEM_TYPE).get(0).getAsString(Organization.COMPANY));
		ContentValues postal = DeviceContacts.data(StructuredPostal.CONTENT_ITEM_TYPE).get(0);
		assertEquals("Landsberger Straße 210", postal.getAsString(StructuredPostal.STREET));
		assertEquals("80687", postal.getAsString(StructuredPostal.POSTCODE));
		// The phone rows are expected in order: the main number first, typed company main, then
		// the fax, typed work fax.
		List<ContentValues> phones = DeviceContacts.data(Phone.CONTENT_ITEM_TYPE);
		assertEquals("+49 89 4400 1000", phones.get(0).getAsString(Phone.NUMBER));
		assertEquals(Phone.TYPE_COMPANY_MAIN, (int) phones.get(0).getAsInteger(Phone.TYPE));
		assertEquals("+49 89 4400 1099", phones.get(1).getAsString(Phone.NUMBER));
		assertEquals(Phone.TYPE_FAX_WORK, (int) phones.get(1).getAsInteger(Phone.TYPE));
		assertEquals("info@calmero.example", DeviceContacts.data(Email.CONTENT_ITEM_TYPE).get(0).getAsString(Email.DATA));
		assertEquals("https://www.calmero.example", DeviceContacts.data(Website.CONTENT_ITEM_TYPE).get(0).getAsString(Website.URL));
	}

	@Test
	public void ownLocationTabShowsTheHeadOfficeWithItsActionsAndMap() throws Exception {
		CompanyInfoStartActivity app = startPhone().get();
		app.getTabHost().setCurrentTabByTag("ID_9");
		LocationsDetailsActivity tab = AppHost.tab(app, 9);
		View screen = tab.getWindow().getDecorView();
		// Waits up to 20 seconds, because the details appear only after the locations are loaded.
		assertTrue(AppHost.runUntil(() -> AppHost.withText(screen, "Calmero GmbH") != null, 20000));

		for (String line : new String[] { "Head office", "Landsberger Straße 210", "80687 München",
				"Head office with sales, customer service and the training centre. Visitor parking in the courtyard." })
			assertNotNull(line, AppHost.withText(screen, line));
		// bitmask 7: the parking, access and charging icons below the address
		LinearLayout address = (LinearLayout) tab.findViewById(R.id.locationdetails_addressLayout);
		assertEquals(3, AppHost.all(address, ImageView.class).size());
		// With telephony on, the phone number button is enabled while the fax button is not.
		assertTrue(button(screen, "+49 89 4400 1000").isEnabled());
		assertFalse(button(screen, "+49 89 4400 1099").isEnabled());

		// the map shows the location's pin
		LocationDetailsDialogFragment details = tab.mLocationDetailsFragment;
		// The map is reached through reflection with "getMarkers", and the wait ends once it
		// exists and holds exactly one marker.
		assertTrue(AppHost.runUntil(() -> details.mMapFragment.getMap() != null
				&& ((List<?>) ReflectionHelpers.callInstanceMethod(details.mMapFragment.getMap(), "getMarkers")).size() == 1, 5000));
		Marker pin = ReflectionHelpers.<List<Marker>>callInstanceMethod(details.mMapFragment.getMap(), "getMarkers").get(0);
		assertEquals(new LatLng(48.1419, 11.5194), pin.getPosition());
		AppHost.runUntil(() -> false, 300);
		System.out.println("screenshot: " + AppHost.screenshot(app.getWindow().getDecorView(), "location_details"));

		// the buttons start the device's apps
		button(screen, "+49 89 4400 1000").performClick();
		Intent dial = nextStarted();
		// The phone button starts ACTION_VIEW with a tel: URI, not ACTION_DIAL.
		assertEquals(Intent.ACTION_VIEW, dial.getAction());
		assertEquals("tel:+49 89 4400 1000", dial.getData().toString());
		button(screen, "info@calmero.example").performClick();
		Intent mail = nextStarted();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("info@calmero.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		button(screen, "www.calmero.example").performClick();
		// The button shows the host without a scheme, but the started intent's URI carries https.
		assertEquals("https://www.calmero.example", nextStarted().getData().toString());
		tab.findViewById(R.id.locationdetails_routeBtn).performClick();
		// Navigation gets street, postcode and city joined into one query.
		assertEquals("google.navigation:q=Landsberger Straße 210,80687 München", nextStarted().getData().toString());

		// "add to contacts" in the screen's title asks, then stores the contact for the first account
		tab.findViewById(R.id.locationdetails_addcontact).performClick();
		addToContactsAndCheck();
	}

	@Test
	public void addContactButtonShownAgainInTheChoosersTitleAsksAndAdds() throws Exception {
		ActivityController<CompanyInfoStartActivity> controller = startPhone();
		CompanyInfoStartActivity app = controller.get();
		app.getTabHost().setCurrentTabByTag("ID_1");
		ChooserActivity chooser = AppHost.tab(app, 1);
		assertTrue(AppHost.runUntil(() -> AppHost.withText(chooser.getWindow().getDecorView(), "Head office") != null, 10000));
		AppHost.withText(chooser.getWindow().getDecorView(), "Head office").performClick();
		assertTrue(AppHost.runUntil(() -> AppHost.withText(chooser.getWindow().getDecorView(), "Landsberger Straße 210") != null, 20000));

		// the person leaves the app and comes back: the details are shown again with a new button in the title
		controller.pause();
		ViewGroup titleButtons = (ViewGroup) CompanyInfoApplication.customTitleBar.findViewById(R.id.customtitle_buttoncontainer);
		assertEquals(0, titleButtons.getChildCount());
		controller.resume();
		assertEquals(1, titleButtons.getChildCount());

		// That single child is the add-contact button, so its click must raise the same question.
		titleButtons.getChildAt(0).performClick();
		addToContactsAndCheck();
	}

	@Test
	public void addToContactsOnAPhoneWithoutAccountStoresALocalContact() throws Exception {
		// Started without startPhone, so there is no account and no telephony; only the contacts
		// recorder is installed.
		CompanyInfoStartActivity app = AppHost.startPastAd().get();
		DeviceContacts.install();
		app.getTabHost().setCurrentTabByTag("ID_9");
		LocationsDetailsActivity tab = AppHost.tab(app, 9);
		assertTrue(AppHost.runUntil(() -> AppHost.withText(tab.getWindow().getDecorView(), "Calmero GmbH") != null, 20000));

		// no account is set up on this phone: the contact is stored as the device's own
		tab.findViewById(R.id.locationdetails_addcontact).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_addContact).performClick();
		assertEquals("The contact was added.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, DeviceContacts.rawContacts.size());
		// With no account, the raw contact's account name stays null.
		assertNull(DeviceContacts.rawContacts.get(0).getAsString(RawContacts.ACCOUNT_NAME));
		assertEquals("Calmero GmbH", DeviceContacts.data(StructuredName.CONTENT_ITEM_TYPE).get(0).getAsString(StructuredName.DISPLAY_NAME));
	}
}
