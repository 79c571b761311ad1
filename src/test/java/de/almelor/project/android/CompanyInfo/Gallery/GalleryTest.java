/*
 * Opens the Gallery entry of the Chooser tab and checks how its pictures are shown: a grid of four
 * thumbnails, a zoomable pager opened by a tap and closed by back, a thumbnail re-fetched when its
 * cached file is empty, and reloading after the view is rebuilt or the entry reports a change.
 * openGallery is the shared entry point. It taps the entry and waits until thumbnailsShown holds,
 * so every test starts from a fully loaded grid. The static helpers read the grid's cells directly
 * rather than through the adapter.
 */
package de.almelor.project.android.CompanyInfo.Gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import de.almelor.lib.android.AlmeLor.PAViewPager.PAViewPager;
import de.almelor.lib.android.AlmeLor.ZoomImageView.PAZoomImageView;
import de.almelor.project.android.CompanyInfo.Chooser.ChooserActivity;
import de.almelor.project.android.CompanyInfo.CompanyInfoStartActivity;
import de.almelor.project.android.CompanyInfo.Configuration.AppConfigurationItem;
import de.almelor.project.android.CompanyInfo.host.AppHost;
import de.calmero.project.android.smingo.calmero.R;

/** The Gallery entry (id 103) of the Chooser tab (id 1) against gallery.xml of the content server's replacement. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

	/**
	 * Serves as a wait condition. It is true only when exactly four cells exist and each one
	 * already holds a decoded bitmap. Any cell still empty keeps the caller polling.
	 */
	private static boolean thumbnailsShown(GridView grid) {
		if (grid.getChildCount() != 4)
			return false;
		for (int i = 0; i < grid.getChildCount(); i++)
			if (bitmap(grid, i) == null)
				return false;
		return true;
	}

	/**
	 * Returns null while a cell's image view has no drawable yet.
	 */
	private static Bitmap bitmap(GridView grid, int cell) {
		BitmapDrawable picture = (BitmapDrawable) ((ImageView) grid.getChildAt(cell)).getDrawable();
		return picture == null ? null : picture.getBitmap();
	}

	/**
	 * The fragment's tag is "FragmentID_" plus the entry id 103. The grid is ready only once all
	 * four pictures have loaded, which the assert waits up to 10 seconds for.
	 */
	private static GalleryFragment openGallery(CompanyInfoStartActivity app) {
		ChooserActivity chooser = AppHost.tab(app, 1);
		AppHost.withText(chooser.getWindow().getDecorView(), "Gallery").performClick();
		GalleryFragment gallery = (GalleryFragment) chooser.getSupportFragmentManager().findFragmentByTag("FragmentID_103");
		assertTrue(AppHost.runUntil(() -> thumbnailsShown(grid(gallery)), 10000));
		return gallery;
	}

	private static GridView grid(GalleryFragment gallery) {
		return (GridView) gallery.getView().findViewById(R.id.gallery_PictureGridView);
	}

	@Test
	public void picturesShowAsAGridOfThumbnailsInCellsOfPhonesize() throws Exception {
		CompanyInfoStartActivity app = AppHost.startAtTab(1);
		GridView grid = grid(openGallery(app));
		// 100 dp cells; the thumbnail, or the picture where there is none
		assertEquals(100 * AppHost.context().getResources().getDisplayMetrics().density, grid.getChildAt(0).getLayoutParams().width, 0.5);
		// The first cell has a thumbnail, which is 120 pixels wide.
		assertEquals(120, bitmap(grid, 0).getWidth());
		// The fourth picture has no thumbnail, so its cell shows the full picture, which is wider
		// than 120 pixels.
		assertTrue(bitmap(grid, 3).getWidth() > 120);
		System.out.println("screenshot: " + AppHost.screenshot(app.getWindow().getDecorView(), "gallery"));
	}

	@Test
	public void aTapOpensTheZoomablePagerOfPicturesWithTitlesAndBackClosesIt() throws Exception {
		CompanyInfoStartActivity app = AppHost.startAtTab(1);
		GalleryFragment gallery = openGallery(app);
		GridView grid = grid(gallery);
		PAViewPager pager = (PAViewPager) gallery.getView().findViewById(R.id.gallery_PicturePagerView);

		// Clicks the third cell (position 2) as a tap would. The pager must then replace the grid
		// and open at that same index.
		grid.performItemClick(grid.getChildAt(2), 2, 0);
		assertEquals(View.VISIBLE, pager.getVisibility());
		assertEquals(View.GONE, grid.getVisibility());
		assertEquals(2, pager.getCurrentItem());
		// Runs the loop for 200 ms so the pager can lay out its pages before one is searched for
		// by its title.
		AppHost.runUntil(() -> false, 200);
		ViewGroup page = (ViewGroup) AppHost.withText(pager, "Our delivery van").getParent();
		// Within a page, the zoom view is the child at index 1. The page is found as the parent of
		// the title text.
		PAZoomImageView picture = (PAZoomImageView) page.getChildAt(1);
		assertTrue(AppHost.runUntil(() -> picture.getDrawable() != null, 10000));
		// The pager shows the full picture, 640 pixels wide, not the 120-pixel thumbnail.
		assertEquals(640, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
		System.out.println("screenshot: " + AppHost.screenshot(app.getWindow().getDecorView(), "gallery_pager"));

		// back closes the pager; the grid shows again and the Chooser stays on the gallery
		ChooserActivity chooser = AppHost.tab(app, 1);
		// Back goes to the chooser activity. The gallery handles it by closing its pager, and the
		// gallery fragment itself stays visible.
		chooser.onBackPressed();
		assertEquals(View.GONE, pager.getVisibility());
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertTrue(gallery.isVisible());
	}

	@Test
	public void aCachedThumbnailThatDoesNotDecodeIsDownloadedAgain() throws Exception {
		CompanyInfoStartActivity app = AppHost.startAtTab(1);
		// an earlier save that was cut short left an empty file in the image cache
		File cached = new File(Environment.getExternalStorageDirectory(), "Calmero/images/gallery_hall_thumb.png");
		// Creates the cache directory first, so that creating the empty file cannot fail on a
		// missing parent.
		cached.getParentFile().mkdirs();
		// createNewFile returns false if the file already existed, so this also proves the empty
		// file is the test's own.
		assertTrue(cached.createNewFile());
		// A 120-pixel thumbnail in the first cell shows the empty cached file was not used and the
		// picture was fetched again.
		assertEquals(120, bitmap(grid(openGallery(app)), 0).getWidth());
	}

	@Test
	public void aRecreatedViewAndAChangedEntryShowThePicturesAgainEachWithItsOwnAssetID() throws Exception {
		CompanyInfoStartActivity app = AppHost.startAtTab(1);
		GalleryFragment gallery = openGallery(app);
		// the view is built anew, as on the way back from the back stack
		ChooserActivity chooser = AppHost.tab(app, 1);
		// Detaching and attaching with commitNow runs both steps at once, destroying the
		// fragment's view and creating it again, while the fragment instance stays the same.
		chooser.getSupportFragmentManager().beginTransaction().detach(gallery).commitNow();
		chooser.getSupportFragmentManager().beginTransaction().attach(gallery).commitNow();
		assertTrue(AppHost.runUntil(() -> thumbnailsShown(grid(gallery)), 10000));

		// the chooser reports the entry as changed: the gallery loads its pictures anew
		GridView grid = grid(gallery);
		// Keeps the current adapter so the wait below can tell when the refresh has installed a
		// new one.
		ListAdapter before = grid.getAdapter();
		// An empty configuration item is enough to start a reload here.
		gallery.onNeedsRefresh(new AppConfigurationItem());
		assertTrue(AppHost.runUntil(() -> grid.getAdapter() != before && thumbnailsShown(grid), 10000));
		Set<Integer> assetIDs = new HashSet<Integer>();
		for (int i = 0; i < 4; i++)
			assetIDs.add(((GalleryItem) grid.getAdapter().getItem(i)).getAssetID());
		// Four distinct ids, none of them 0, show that each reloaded item carries its own asset id
		// rather than a shared or default one.
		assertEquals(4, assetIDs.size());
		assertFalse(assetIDs.contains(0));
	}
}
