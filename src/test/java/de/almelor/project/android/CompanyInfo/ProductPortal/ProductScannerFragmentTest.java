/*
 * Opens the product scanner, either in the product portal (tab 16) or in the Chooser (tab 1), and
 * shows it codes through the simulated device camera. Each scan then ends either on the product's
 * detail page or on the scanner's own result with an action. The app and portal fields are set by
 * the open helpers and shared with detailName and the later steps, so a test must open a scanner
 * before using them. editServerFile changes a served file only within a try block. The offline
 * test switches the active network on and off around opening and scanning.
 */
package de.almelor.project.android.CompanyInfo.ProductPortal;

import static de.almelor.project.android.CompanyInfo.host.AppHost.all;
import static de.almelor.project.android.CompanyInfo.host.AppHost.editServerFile;
import static de.almelor.project.android.CompanyInfo.host.AppHost.withText;
import static de.almelor.project.android.CompanyInfo.host.ProductPortalHost.back;
import static de.almelor.project.android.CompanyInfo.host.ProductPortalHost.barcode;
import static de.almelor.project.android.CompanyInfo.host.ProductPortalHost.qrCode;
import static de.almelor.project.android.CompanyInfo.host.ProductPortalHost.serverBase;
import static de.almelor.project.android.CompanyInfo.host.ProductPortalHost.showToCamera;
import static de.almelor.project.android.CompanyInfo.host.AppHost.startAtTabWithCamera;
import static de.almelor.project.android.CompanyInfo.host.ProductPortalHost.tap;
import static de.almelor.project.android.CompanyInfo.host.ProductPortalHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.oned.EAN13Writer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import de.almelor.lib.android.AlmeLor.PACodeReader.PACodeReaderPreview;
import de.almelor.project.android.CompanyInfo.Chooser.ChooserActivity;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;
import de.almelor.project.android.CompanyInfo.CompanyInfoStartActivity;
import de.almelor.project.android.CompanyInfo.R;
import de.almelor.project.android.CompanyInfo.host.AppHost;
import de.almelor.project.android.CompanyInfo.host.ProductPortalHost;

/**
 * The product scanner with scanner.xml of the content server's replacement (idparameter
 * "productid", bar codes checked at /products/barcode, offline 0). The camera's frames come from
 * the device (ProductPortalHost.showToCamera); codes are read by the ZBar replacement. The
 * replacement answers the scanner's HEAD check from its product data (ProductEndpoints).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { ProductPortalHost.ShadowDeviceCamera.class, ProductPortalHost.ShadowCameraSurfaceView.class })
public class ProductScannerFragmentTest {

	// Set by openScanner or directly by a test. openChoosersScanner expects app to be set already.
	private CompanyInfoStartActivity app;
	private ProductPortalActivity portal;

	@Test
	public void aProductsQrCodeAndBarCodeAreCheckedAndOpenTheProduct() throws Exception {
		// Returns only once the camera preview is showing, so codes can be shown right away.
		Fragment scanner = openScanner();
		AppHost.screenshot(app.getWindow().getDecorView(), "scanner");

		// a QR code whose URL carries the product's id: checked with the server, then the product opens
		showToCamera(scanner, qrCode(serverBase() + "/products/detail?productid=101"));
		// The detail page is reached only after the server has confirmed the product. The test
		// waits up to 20 seconds for its name.
		assertTrue(AppHost.runUntil(() -> "Aqua Garden 300".equals(detailName()), 20000));

		// back to the scanner; a bar code with an article number
		back(portal);
		// detailName returns null once the detail page is gone or hidden, which shows the back
		// step left the product.
		assertTrue(AppHost.runUntil(() -> scanner.getView().isShown() && detailName() == null, 5000));
		// An eight-digit article number, encoded as a bar code.
		showToCamera(scanner, barcode("42105008"));
		assertTrue(AppHost.runUntil(() -> "Aqua Garden 500".equals(detailName()), 20000));

		// a retail bar code of 13 digits, the article number of another product
		back(portal);
		assertTrue(AppHost.runUntil(() -> scanner.getView().isShown() && detailName() == null, 5000));
		// Changes the article number in product 103's file to a 13-digit retail code for the
		// length of the try block only. The scan below must match the changed file.
		try (AutoCloseable edit = editServerFile("productportal/product_103.xml", xml -> xml.replace("4210 1208", "4006381333931"))) {
			// Encodes the 13-digit code into a 400×160 EAN-13 bit matrix, which is then shown to
			// the camera.
			showToCamera(scanner, new EAN13Writer().encode("4006381333931", BarcodeFormat.EAN_13, 400, 160));
			assertTrue(AppHost.runUntil(() -> "Booster Mini".equals(detailName()), 20000));
		}
	}

	@Test
	public void aCodeThatIsNoProductShowsItsResultWithItsActionInTheChoosersScanner() throws Exception {
		// The Chooser's scanner is reached from tab 1, so the app starts there instead of going
		// through openScanner.
		app = startAtTabWithCamera(1);
		Fragment scanner = openChoosersScanner();
		ChooserActivity chooser = (ChooserActivity) app.getLocalActivityManager().getActivity("ID_1");

		// the server knows no product 999: the code's URL is shown with its action
		String url = serverBase() + "/products/detail?productid=999";
		// Product 999 does not exist on the server, so the scan falls back to showing the code.
		showToCamera(scanner, qrCode(url));
		View result = scanner.getView();
		// The result appears inside the same preview frame that showed the camera, so the URL is
		// searched for in that frame's texts.
		assertTrue(AppHost.runUntil(() -> texts(result.findViewById(R.id.codeReaderPreview)).contains(url), 10000));
		Button action = (Button) result.findViewById(R.id.codeReaderExecuteActionButton);
		assertTrue(action.isShown());
		assertEquals("Open web page", action.getText().toString());
		// the title bar's button now leads back to scanning
		ViewGroup buttons = (ViewGroup) CompanyInfoApplication.customTitleBar.findViewById(R.id.customtitle_buttoncontainer);
		// The title bar's control button is found by its tag, not by its position.
		View control = buttons.findViewWithTag(ProductScannerFragment.kCONTROLE_BUTTON);
		assertTrue(control.isShown());
		AppHost.screenshot(app.getWindow().getDecorView(), "scanner_result");

		tap(action);
		// Robolectric records the started activity instead of launching it, so the intent can be
		// checked.
		Intent open = shadowOf(chooser).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(url, open.getDataString());

		tap(control);
		// Tapping the control button brings the camera preview back and hides the result's action.
		assertTrue(AppHost.runUntil(() -> cameraShown(scanner) && !action.isShown(), 5000));
	}

	@Test
	public void offlineAProductCodeFollowsTheConfigurationsOfflineFlag() throws Exception {
		ConnectivityManager network = (ConnectivityManager) AppHost.context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the network can be restored later in this test.
		NetworkInfo online = network.getActiveNetworkInfo();
		String product = serverBase() + "/products/detail?productid=104";

		// offline 1: without network the product is opened unchecked, no check reaches the server;
		// the product's page then loads its details
		Fragment scanner;
		// The offline flag is changed only while the scanner opens. Opening is when its
		// configuration is loaded.
		try (AutoCloseable edit = editServerFile("scanner.xml", xml -> xml.replace("<offline>0</offline>", "<offline>1</offline>"))) {
			scanner = openScanner();
		}
		// A null active network makes the device look offline.
		shadowOf(network).setActiveNetworkInfo(null);
		// Clears the record of server requests so that only requests from this scan are inspected.
		AppHost.server().received().clear();
		showToCamera(scanner, qrCode(product));
		assertTrue(AppHost.runUntil(() -> "Deep Well 40".equals(detailName()), 20000));
		// No HEAD request means the product was opened without the server check.
		assertTrue(AppHost.server().received().toString(), AppHost.server().received().stream().noneMatch(r -> r.startsWith("HEAD ")));

		// offline 0 (as served, in the Chooser's scanner): the same code is only a web address
		shadowOf(network).setActiveNetworkInfo(online);
		// The network is back on while the Chooser's scanner opens and loads its configuration,
		// then cut again just before the scan.
		Fragment chooserScanner = openChoosersScanner();
		shadowOf(network).setActiveNetworkInfo(null);
		showToCamera(chooserScanner, qrCode(product));
		assertTrue(AppHost.runUntil(() -> texts(chooserScanner.getView().findViewById(R.id.codeReaderPreview)).contains(product), 10000));
		// With offline 0 and no network, the product code is treated as a plain web address.
		assertEquals("Open web page", ((Button) chooserScanner.getView().findViewById(R.id.codeReaderExecuteActionButton)).getText().toString());
	}

	// --- the app as a person uses it ---

	private Fragment openScanner() throws Exception {
		// The portal's hub shows its entries only after loading, so the test waits for the Scanner
		// entry before tapping it.
		app = startAtTabWithCamera(16);
		portal = (ProductPortalActivity) app.getLocalActivityManager().getActivity("ID_16");
		assertTrue(AppHost.runUntil(() -> withText(hub().getView(), "Scanner") != null, 10000));
		tap(withText(hub().getView(), "Scanner"));
		// The scanner's tag is "FragmentID_" plus entry id 164.
		Fragment scanner = portal.getSupportFragmentManager().findFragmentByTag("FragmentID_164");
		assertTrue(AppHost.runUntil(() -> cameraShown(scanner), 20000));
		return scanner;
	}

	private Fragment openChoosersScanner() {
		app.getTabHost().setCurrentTabByTag("ID_1");
		ChooserActivity chooser = (ChooserActivity) app.getLocalActivityManager().getActivity("ID_1");
		// The Chooser's entries also load first. The Scanner entry is searched for only inside the
		// Chooser's outer layout.
		assertTrue(AppHost.runUntil(() -> withText(chooser.findViewById(R.id.chooserOuterLayout), "Scanner") != null, 10000));
		tap(withText(chooser.findViewById(R.id.chooserOuterLayout), "Scanner"));
		// The Chooser's scanner has entry id 105, so it is a separate fragment from the portal's
		// scanner.
		Fragment scanner = chooser.getSupportFragmentManager().findFragmentByTag("FragmentID_105");
		assertTrue(AppHost.runUntil(() -> cameraShown(scanner), 20000));
		return scanner;
	}

	private Fragment hub() {
		// Read through reflection from a private field of the portal activity.
		return ReflectionHelpers.getField(portal, "myProductPortalFragment");
	}

	/** The camera's preview in the scanner (it comes once the scanner's configuration has loaded). */
	private static boolean cameraShown(Fragment scanner) {
		// Safe to poll before the fragment exists or has built its view.
		if (scanner == null || scanner.getView() == null)
			return false;
		FrameLayout preview = (FrameLayout) scanner.getView().findViewById(R.id.codeReaderPreview);
		// The camera counts as shown only when the frame is visible, has exactly one child, and
		// holds exactly one code reader preview. A result view in the same frame fails this check.
		return preview.isShown() && preview.getChildCount() == 1 && all(preview, PACodeReaderPreview.class).size() == 1;
	}

	private String detailName() {
		Fragment detail = portal.getSupportFragmentManager().findFragmentByTag(ProductPortalActivity.kProductTag);
		// Null covers three cases: no detail fragment, no view yet, or the view hidden behind the
		// scanner.
		if (detail == null || detail.getView() == null || !detail.getView().isShown())
			return null;
		View container = detail.getView().findViewById(R.id.productDetail_Container);
		// The product name counts only while its container is shown. Otherwise the result is null.
		return container.isShown() ? ((TextView) container.findViewById(R.id.productDetail_Name)).getText().toString() : null;
	}
}
