/*
 * Drives ProductPortalActivity the way a person would, through the AppHost and ProductPortalHost
 * helpers, and checks what it shows, what it stores in CompanyInfoApplication.companyInfoDatabase
 * and which intents it starts. Every test first calls openPortal, directly or through
 * tapGardenPump or openAquaGarden300. That call fills the app and portal fields, which every other
 * helper reads. Loading is asynchronous, so results are awaited with AppHost.runUntil and a
 * timeout instead of being read at once. Server files are changed only inside try-with-resources
 * blocks, and each edit is closed with its block.
 */
package de.almelor.project.android.CompanyInfo.ProductPortal;

import static de.almelor.project.android.CompanyInfo.host.AppHost.all;
import static de.almelor.project.android.CompanyInfo.host.AppHost.editServerFile;
import static de.almelor.project.android.CompanyInfo.host.AppHost.pullDown;
import static de.almelor.project.android.CompanyInfo.host.AppHost.withText;
import static de.almelor.project.android.CompanyInfo.host.ProductPortalHost.back;
import static de.almelor.project.android.CompanyInfo.host.ProductPortalHost.row;
import static de.almelor.project.android.CompanyInfo.host.ProductPortalHost.rows;
import static de.almelor.project.android.CompanyInfo.host.AppHost.startAtTabWithCamera;
import static de.almelor.project.android.CompanyInfo.host.ProductPortalHost.tap;
import static de.almelor.project.android.CompanyInfo.host.ProductPortalHost.tapRow;
import static de.almelor.project.android.CompanyInfo.host.ProductPortalHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import de.almelor.lib.android.AlmeLor.BaseListView.PABaseListView;
import de.almelor.lib.android.AlmeLor.PAViewPager.PAViewPager;
import de.almelor.lib.android.AlmeLor.ZoomImageView.PAZoomImageView;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;
import de.almelor.project.android.CompanyInfo.CompanyInfoStartActivity;
import de.almelor.project.android.CompanyInfo.Files.FilesSharedMethods;
import de.almelor.project.android.CompanyInfo.R;
import de.almelor.project.android.CompanyInfo.host.AppHost;
import de.almelor.project.android.CompanyInfo.host.ProductPortalHost;

/**
 * The product portal tab (16) against the product data of the content server's replacement
 * (stubs/server/data/productportal): hub, catalog, search, watch list, and a product's detail with
 * its sliding menu and assets.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { ProductPortalHost.ShadowDeviceCamera.class })
public class ProductPortalActivityTest {

	// Set by openPortal; until then hub(), fragment() and the other helpers would fail on a null
	// portal.
	private CompanyInfoStartActivity app;
	private ProductPortalActivity portal;

	@Test
	public void hubShowsHeaderEnabledEntriesAndTheThreeLastViewedProducts() throws Exception {
		openPortal();
		View hub = hub().getView();
		// texts collects the hub's visible strings in layout order, so the expected list checks
		// both the content and its order.
		List<String> shown = texts(hub);
		assertEquals(Arrays.asList("Calmero products", "Pumps, filters and accessories for house and garden.", "Last products",
				"Catalog", "Search products", "Watch list", "Scanner", "Saved live views"), shown);
		// the disabled configurator entry has no button
		assertEquals(5, all(hub.findViewById(R.id.productPortalLayout), Button.class).size());
		ImageView headerImage = (ImageView) hub.findViewById(R.id.header_image);
		// The header image loads in the background, so the test waits up to ten seconds for a
		// drawable to appear.
		assertTrue(AppHost.runUntil(() -> headerImage.getDrawable() != null, 10000));

		// four products looked at through the search: the hub shows the last three, newest first
		openEntry("Search products");
		ListView list = list("FragmentID_162");
		// At least seven rows means the whole product list has arrived before any row is tapped.
		assertTrue(AppHost.runUntil(() -> rows(list, R.id.productSearch_Name).size() >= 7, 20000));
		for (String product : new String[] { "Deep Well 40", "Hose Set 25 m", "Booster Mini", "Filter Cartridge C5" }) {
			tapRow(list, product);
			assertTrue(AppHost.runUntil(() -> product.equals(detailName()), 20000));
			// Each product is opened and left again so that it counts as viewed; the short pause
			// lets the list settle before the next tap.
			back(portal);
			// A condition that never holds makes runUntil simply let the app run for the given 300
			// ms.
			AppHost.runUntil(() -> false, 300);
		}
		back(portal);
		assertTrue(AppHost.runUntil(() -> hub.isShown(), 5000));
		ViewGroup last = (ViewGroup) hub.findViewById(R.id.productPortalLastViewedLayout);
		// Four products were viewed, Deep Well 40 first, so it drops out and the rest show newest
		// first: C5, Booster Mini, Hose Set.
		assertEquals(Arrays.asList("Filter Cartridge C5", "Booster Mini", "Hose Set 25 m"), texts(last));
		AppHost.screenshot(app.getWindow().getDecorView(), "productportal_hub");

		// a tap on one of them opens its detail
		tap(last.getChildAt(1));
		assertTrue(AppHost.runUntil(() -> "Booster Mini".equals(detailName()), 20000));
	}

	@Test
	public void catalogShowsCategoriesWithThumbnailDrillsDownToProductsStepsBackAndRefreshes() throws Exception {
		openPortal();
		openEntry("Catalog");
		ListView list = list("FragmentID_161");
		// "Spare parts" has no thumbnail and is left out
		assertTrue(AppHost.runUntil(() -> rows(list, R.id.productCategory_Name).equals(Arrays.asList("Accessories", "Filters", "Pumps")), 20000));
		// pull-to-refresh loads the category tree again and shows what changed
		try (AutoCloseable edit = editServerFile("productportal/categories.xml", xml -> xml.replace("<name>Accessories</name>", "<name>Garden accessories</name>")
				.replace("<timestamp>1700000105</timestamp>", "<timestamp>1700000205</timestamp>"))) {
			// pullDown acts on the list's pull-to-refresh container, not on the ListView inside
			// it.
			pullDown((PABaseListView) fragment("FragmentID_161").getView().findViewById(R.id.productSearch_pullToRefreshContainer));
			assertTrue(AppHost.runUntil(() -> rows(list, R.id.productCategory_Name).equals(Arrays.asList("Filters", "Garden accessories", "Pumps")), 20000));
		}

		tapRow(list, "Pumps");
		// Tapping a category with subcategories replaces the list in place with them; no new
		// fragment is opened.
		assertTrue(AppHost.runUntil(() -> rows(list, R.id.productCategory_Name).equals(Arrays.asList("Garden pumps", "Well pumps")), 5000));
		tapRow(list, "Garden pumps");
		// With two ids, rows yields name and article number alternately per product row, so each
		// product contributes two entries.
		assertTrue(AppHost.runUntil(() -> rows(list, R.id.productSearch_Name, R.id.productSearch_ArticleNumber).equals(Arrays.asList(
				"Aqua Garden 300", "Art. no.: 4210 3004", "Aqua Garden 500", "Art. no.: 4210 5008", "Booster Mini", "Art. no.: 4210 1208")), 20000));
		ImageView logo = (ImageView) list.getChildAt(0).findViewById(R.id.productSearch_Image);
		assertTrue(AppHost.runUntil(() -> logo.getDrawable() != null, 10000));

		// the row's button puts the product on the watch list
		Button watch = (Button) list.getChildAt(1).findViewById(R.id.productSearch_BtnAddToWatchList);
		tap(watch);
		// Only the tapped product is stored, so group_concat yields the single ID 102.
		assertEquals("102", DatabaseUtils.stringForQuery(CompanyInfoApplication.companyInfoDatabase, "SELECT group_concat(productID) FROM ProductWatchListItem", null));
		// The backgrounds are compared by the resource they were created from, since drawable
		// objects differ per load.
		assertEquals(shadowOf(portal.getResources().getDrawable(R.drawable.default_checkfavorite)).getCreatedFromResId(),
				shadowOf(watch.getBackground()).getCreatedFromResId());
		AppHost.screenshot(app.getWindow().getDecorView(), "productportal_catalog");

		// back: one level up at a time, then the hub
		back(portal);
		assertTrue(AppHost.runUntil(() -> rows(list, R.id.productCategory_Name).equals(Arrays.asList("Garden pumps", "Well pumps")), 5000));
		back(portal);
		assertTrue(AppHost.runUntil(() -> rows(list, R.id.productCategory_Name).equals(Arrays.asList("Filters", "Garden accessories", "Pumps")), 5000));
		// back at the root, pull-to-refresh loads the category tree again, not the category opened last
		try (AutoCloseable edit = editServerFile("productportal/categories.xml", xml -> xml.replace("<name>Filters</name>", "<name>Water filters</name>")
				.replace("<timestamp>1700000103</timestamp>", "<timestamp>1700000203</timestamp>"))) {
			pullDown((PABaseListView) fragment("FragmentID_161").getView().findViewById(R.id.productSearch_pullToRefreshContainer));
			assertTrue(AppHost.runUntil(() -> rows(list, R.id.productCategory_Name).contains("Water filters"), 20000));
		}
		back(portal);
		assertTrue(AppHost.runUntil(() -> hub().getView().isShown(), 5000));
	}

	@Test
	public void aProductWhosePageFailsToLoadCanBeLeftWithBack() throws Exception {
		// Pointing the product's link at a file that does not exist makes the detail page fail to
		// load.
		try (AutoCloseable edit = editServerFile("productportal/categorydetails_11.xml", xml -> xml.replace("product_103.xml", "product_missing.xml"))) {
			ListView list = tapGardenPump("Booster Mini");
			// Gives the failed load time to happen before back is pressed.
			AppHost.runUntil(() -> false, 2000);
			back(portal);
			// Back must lead to the same Garden pumps product list, not to the hub or a blank
			// view.
			assertTrue(AppHost.runUntil(() -> list.isShown() && rows(list, R.id.productSearch_Name).contains("Booster Mini"), 5000));
		}
	}

	@Test
	public void searchFiltersOnEachKeystrokeAndShowsNothingWithoutMatch() throws Exception {
		openPortal();
		openEntry("Search products");
		ListView list = list("FragmentID_162");
		// Exactly seven rows here means the full unfiltered list; the check waits for it before
		// typing.
		assertTrue(AppHost.runUntil(() -> rows(list, R.id.productSearch_Name).size() == 7, 20000));
		// all products of the device's language with A-Z sections
		assertEquals(Arrays.asList("A", "Aqua Garden 300", "Aqua Garden 500", "B", "Booster Mini", "D", "Deep Well 40", "F",
				"Filter Cartridge C5", "Filter Housing F1", "H", "Hose Set 25 m"), rows(list, R.id.row_product_header, R.id.productSearch_Name));

		SearchView search = all(fragment("FragmentID_162").getView(), SearchView.class).get(0);
		// by name, key by key
		type(search, "filter h");
		assertEquals(Arrays.asList("F", "Filter Housing F1"), rows(list, R.id.row_product_header, R.id.productSearch_Name));
		// by keyword
		type(search, "irrigation");
		assertEquals(Arrays.asList("A", "Aqua Garden 300", "Aqua Garden 500"), rows(list, R.id.row_product_header, R.id.productSearch_Name));
		// by the start of the article number (without its blank)
		type(search, "42400");
		assertEquals(Arrays.asList("H", "Hose Set 25 m"), rows(list, R.id.row_product_header, R.id.productSearch_Name));
		// no match: an empty list
		type(search, "xyz");
		// With no match, the list has neither adapter items nor child views left; a header alone
		// would fail this.
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, list.getChildCount());
		AppHost.screenshot(app.getWindow().getDecorView(), "productportal_search_nomatch");

		// a tap on a row opens the product
		type(search, "");
		tapRow(list, "Deep Well 40");
		assertTrue(AppHost.runUntil(() -> "Deep Well 40".equals(detailName()), 20000));
	}

	@Test
	public void watchListKeepsProductsAddedInTheSearchFiltersAndDropsThemWithTheRowButton() throws Exception {
		openPortal();
		openEntry("Search products");
		ListView list = list("FragmentID_162");
		assertTrue(AppHost.runUntil(() -> rows(list, R.id.productSearch_Name).size() == 7, 20000));
		// Products are added from the search list's row buttons; back then returns to the hub.
		for (String product : new String[] { "Booster Mini", "Hose Set 25 m", "Filter Housing F1" })
			tap(row(list, product).findViewById(R.id.productSearch_BtnAddToWatchList));
		back(portal);

		openEntry("Watch list");
		ListView favourites = list("FragmentID_163");
		// The watch list is sorted by name, not by the order the products were added.
		assertTrue(AppHost.runUntil(() -> rows(favourites, R.id.productSearch_Name).equals(Arrays.asList("Booster Mini", "Filter Housing F1", "Hose Set 25 m")), 5000));
		AppHost.screenshot(app.getWindow().getDecorView(), "productportal_favourites");
		SearchView search = all(fragment("FragmentID_163").getView(), SearchView.class).get(0);
		type(search, "hos");
		assertEquals(Arrays.asList("H", "Hose Set 25 m"), rows(favourites, R.id.row_product_header, R.id.productSearch_Name));
		type(search, "");
		// In the watch list, the same row button removes the product again.
		tap(row(favourites, "Filter Housing F1").findViewById(R.id.productSearch_BtnAddToWatchList));
		assertTrue(AppHost.runUntil(() -> rows(favourites, R.id.productSearch_Name).equals(Arrays.asList("Booster Mini", "Hose Set 25 m")), 5000));
		// the search filters what is left
		search = all(fragment("FragmentID_163").getView(), SearchView.class).get(0);
		type(search, "fil");
		assertEquals(0, favourites.getAdapter().getCount());
		type(search, "");
		// group_concat has no set order, so the IDs are sorted in a subquery first to make the
		// string fixed: 103 and 401 remain.
		assertEquals("103,401", DatabaseUtils.stringForQuery(CompanyInfoApplication.companyInfoDatabase,
				"SELECT group_concat(productID) FROM (SELECT productID FROM ProductWatchListItem ORDER BY productID)", null));
		// a tap on a row opens the product
		tapRow(favourites, "Hose Set 25 m");
		assertTrue(AppHost.runUntil(() -> "Hose Set 25 m".equals(detailName()), 20000));
	}

	@Test
	public void productDetailShowsNameArticleNumberTextLogoAndAttributes() throws Exception {
		openAquaGarden300();
		// kProductTag is the tag under which the activity adds the product detail fragment.
		View detail = fragment(ProductPortalActivity.kProductTag).getView();
		assertEquals("Art. no.: 4210 3004", ((TextView) detail.findViewById(R.id.productDetail_ArticleNumber)).getText().toString());
		// The description is read from the WebView shadow's last loadDataWithBaseURL call, since
		// Robolectric renders no HTML.
		assertTrue(shadowOf((WebView) detail.findViewById(R.id.productDetail_WebView)).getLastLoadDataWithBaseURL().data.contains("<b>Aqua Garden 300</b> waters beds"));
		// Attributes come as label and value pairs, in the order the container lists them.
		assertEquals(Arrays.asList("Flow rate", "3000 l/h", "Power", "600 W", "Max. head", "35 m", "Weight", "7.5 kg", "Connection", "1 inch"),
				texts(detail.findViewById(R.id.productDetail_AttributeContainer)));
		ImageView logo = (ImageView) detail.findViewById(R.id.productDetail_Image);
		assertTrue(AppHost.runUntil(() -> logo.getDrawable() != null, 10000));
		// it is now the first of the last products
		assertEquals("101", DatabaseUtils.stringForQuery(CompanyInfoApplication.companyInfoDatabase,
				"SELECT _id FROM ProductItem ORDER BY lastViewedTimestamp DESC LIMIT 1", null));
		AppHost.screenshot(app.getWindow().getDecorView(), "productportal_detail");
	}

	@Test
	public void slidingMenuListsAssetTypesLiveViewAndRelatedProductsAndBackClosesItFirst() throws Exception {
		openAquaGarden300();
		View detail = fragment(ProductPortalActivity.kProductTag).getView();
		openMenu();
		// The list mixes section headings (Product, Accessories, Similar products) with their
		// entries; the asset types appear only for types the product has.
		assertEquals(Arrays.asList("Product", "Details", "Product information", "Pictures", "Documents", "Videos", "Live view",
				"Accessories", "Filter Cartridge C5", "Filter Housing F1", "Hose Set 25 m", "Similar products", "Aqua Garden 500", "Booster Mini"),
				rows(menuList(), R.id.productSlide_Name));
		AppHost.screenshot(app.getWindow().getDecorView(), "productportal_menu");
		// back closes the menu first
		back(portal);
		// The menu must close while the detail stays shown with the same product, so back did not
		// leave the detail.
		assertTrue(AppHost.runUntil(() -> !portal.getSlidingMenu().isRightBehindShowing(), 5000));
		assertTrue(detail.isShown());
		assertEquals("Aqua Garden 300", detailName());

		// a related product opens its own detail, with its own menu
		openMenu();
		pick("Filter Cartridge C5");
		assertTrue(AppHost.runUntil(() -> "Filter Cartridge C5".equals(detailName()), 20000));
		assertEquals("Art. no.: 4230 0052", ((TextView) fragment(ProductPortalActivity.kProductTag).getView()
				.findViewById(R.id.productDetail_ArticleNumber)).getText().toString());
		openMenu();
		// Filter Cartridge C5 has no assets or related products, so its menu only holds the
		// Product heading and Details.
		assertEquals(Arrays.asList("Product", "Details"), rows(menuList(), R.id.productSlide_Name));
	}

	@Test
	public void assetsShowPicturesInAZoomablePagerTheDataSheetAndTheVideo() throws Exception {
		openAquaGarden300();

		// pictures: the grid, a tap opens the zoomable pager, back closes it
		openMenu();
		pick("Pictures");
		// The asset views live in the fragment tagged FRAGMENT_SLIDE, which each of the three
		// asset picks below reuses.
		View assets = fragment("FRAGMENT_SLIDE").getView();
		GridView grid = (GridView) assets.findViewById(R.id.product_PictureGridView);
		assertTrue(AppHost.runUntil(() -> grid.isShown() && grid.getChildCount() > 0, 10000));
		// performItemClick on the first cell triggers the grid's item listener, as a tap on it
		// would.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		PAViewPager pager = (PAViewPager) assets.findViewById(R.id.product_PicturePagerView);
		// The pager counts as ready once its first zoom view has a loaded drawable.
		assertTrue(AppHost.runUntil(() -> pager.isShown() && all(pager, PAZoomImageView.class).size() > 0
				&& all(pager, PAZoomImageView.class).get(0).getDrawable() != null, 10000));
		AppHost.screenshot(app.getWindow().getDecorView(), "productportal_pictures");
		back(portal);
		// Back hides the pager and shows the grid again, but keeps the product's assets open.
		assertTrue(AppHost.runUntil(() -> grid.isShown() && !pager.isShown(), 5000));

		// documents: a tap on the data sheet downloads it, the next opens it
		openMenu();
		pick("Documents");
		// The documents list sits inside a PABaseListView, whose inner ListView holds the rows.
		ListView files = ((PABaseListView) assets.findViewById(R.id.productAsset_files_listView)).getListView();
		assertTrue(AppHost.runUntil(() -> files.isShown() && texts(files).contains("Data sheet"), 10000));
		tapRow(files, "Data sheet");
		// Downloads go to the app's files directory under the document's file name.
		File sheet = new File(FilesSharedMethods.getFilesDirectoryPath(portal), "aqua_garden_300_datasheet.pdf");
		// Waits until the file has its full 714 bytes, so the second tap finds the finished
		// download.
		assertTrue(AppHost.runUntil(() -> sheet.length() == 714, 10000));
		tapRow(files, "Data sheet");
		// getNextStartedActivity returns the intent the second tap started, or null if none; only
		// the second tap opens the PDF.
		Intent pdf = shadowOf(portal).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, pdf.getAction());
		assertEquals("application/pdf", pdf.getType());
		assertEquals(sheet.getAbsolutePath(), pdf.getData().getPath());

		// videos: the video opens outside the app
		openMenu();
		pick("Videos");
		ListView videos = ((PABaseListView) assets.findViewById(R.id.productAsset_videos_listView)).getListView();
		assertTrue(AppHost.runUntil(() -> videos.isShown() && texts(videos).contains("Setting up"), 10000));
		tapRow(videos, "Setting up");
		Intent video = shadowOf(portal).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		// The video opens as an ACTION_VIEW intent on a URL, so only the end of its path is
		// checked.
		assertTrue(video.getDataString().endsWith("/files/productportal/files/aqua_garden_300_setup.html"));

		// the menu's "Details" leads back to the product
		openMenu();
		pick("Details");
		assertTrue(AppHost.runUntil(() -> "Aqua Garden 300".equals(detailName()), 5000));
	}

	// --- the app as a person uses it ---

	private void openPortal() throws Exception {
		// Starts the app at tab 16 with the camera shadow, then takes the portal activity
		// registered under ID_16 in the local activity manager.
		app = startAtTabWithCamera(16);
		portal = (ProductPortalActivity) app.getLocalActivityManager().getActivity("ID_16");
		// The hub is ready once a view with the text "Catalog" exists; only then may tests tap its
		// entries.
		assertTrue(AppHost.runUntil(() -> withText(hub().getView(), "Catalog") != null, 10000));
	}

	/** Catalog, Pumps, Garden pumps, and a tap on the product; returns the catalog's list. */
	private ListView tapGardenPump(String product) throws Exception {
		openPortal();
		openEntry("Catalog");
		ListView list = list("FragmentID_161");
		// The category tree loads asynchronously; Pumps must be there before the first tap.
		assertTrue(AppHost.runUntil(() -> rows(list, R.id.productCategory_Name).contains("Pumps"), 20000));
		tapRow(list, "Pumps");
		tapRow(list, "Garden pumps");
		assertTrue(AppHost.runUntil(() -> rows(list, R.id.productSearch_Name).contains(product), 20000));
		// Only taps the product; the caller waits for the detail, since a failing page must be
		// testable too.
		tapRow(list, product);
		return list;
	}

	private void openAquaGarden300() throws Exception {
		tapGardenPump("Aqua Garden 300");
		assertTrue(AppHost.runUntil(() -> "Aqua Garden 300".equals(detailName()), 20000));
	}

	private void openEntry(String title) {
		// Finds the hub view with the given text and taps it; an unknown title gives the tap
		// nothing to act on.
		tap(withText(hub().getView(), title));
	}

	private Fragment hub() {
		// Reads the activity's private field by reflection, so renaming myProductPortalFragment
		// breaks every test that uses the hub.
		return ReflectionHelpers.getField(portal, "myProductPortalFragment");
	}

	private Fragment fragment(String tag) {
		// Returns null while no fragment with that tag has been added.
		return portal.getSupportFragmentManager().findFragmentByTag(tag);
	}

	private ListView list(String tag) {
		// Catalog, search and watch list all put their ListView inside the same pull-to-refresh
		// container id, so one lookup serves every tag.
		return ((PABaseListView) fragment(tag).getView().findViewById(R.id.productSearch_pullToRefreshContainer)).getListView();
	}

	private String detailName() {
		Fragment detail = fragment(ProductPortalActivity.kProductTag);
		// Null while the detail is missing or hidden, so polling treats it as not yet open.
		if (detail == null || detail.getView() == null || !detail.getView().isShown())
			return null;
		View container = detail.getView().findViewById(R.id.productDetail_Container);
		// The container stays hidden while a page has not loaded, so a name is returned only for a
		// shown product.
		return container.isShown() ? ((TextView) container.findViewById(R.id.productDetail_Name)).getText().toString() : null;
	}

	private void openMenu() {
		// The menu button lives in the shared custom title bar, not in the activity's own layout,
		// and is found by its tag.
		ViewGroup buttons = (ViewGroup) CompanyInfoApplication.customTitleBar.findViewById(R.id.customtitle_buttoncontainer);
		ImageButton menuButton = (ImageButton) buttons.findViewWithTag(ProductPortalActivity.kSLIDE_RIGHT_BUTTON);
		assertNotNull(menuButton);
		tap(menuButton);
		// the menu slides in until it lies fully beside the content's left edge
		assertTrue(AppHost.runUntil(() -> portal.getSlidingMenu().isRightBehindShowing() && menuList().isShown() && menu().getTranslationX() == 0, 5000));
	}

	/** A tap on the menu's item; the menu slides out. */
	private void pick(String item) {
		tapRow(menuList(), item);
		// Waits until both the sliding menu reports closed and its view is hidden, so the next
		// step sees the picked content.
		assertTrue(AppHost.runUntil(() -> !portal.getSlidingMenu().isRightBehindShowing() && !menu().isShown(), 5000));
	}

	/** The sliding menu's part behind the content. */
	private View menu() {
		// The parent of product_frame_right is the menu view whose translation openMenu checks.
		return (View) portal.findViewById(R.id.product_frame_right).getParent();
	}

	private ListView menuList() {
		// The menu holds a single ListView; the first found is used.
		return all(portal.findViewById(R.id.product_frame_right), ListView.class).get(0);
	}

	/** Typing into the search field (opened with a tap on its magnifier) key by key, or clearing it. */
	private static void type(SearchView search, String text) {
		// setIconified(false) opens the field as a tap on the magnifier would; otherwise the query
		// has nowhere to go.
		search.setIconified(false);
		if (text.isEmpty())
			search.setQuery("", false);
		// For "hos", the loop sets "h", "ho" and "hos", each without submitting, so only the
		// text-change filter runs.
		for (int i = 1; i <= text.length(); i++)
			search.setQuery(text.substring(0, i), false);
		layOut();
	}

	private static void layOut() {
		// A condition that never holds lets the app run 300 ms so the filtered list can lay out
		// its rows.
		AppHost.runUntil(() -> false, 300);
	}
}
