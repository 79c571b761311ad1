/*
 * Shows preview items as zoomable pager pages and resolves the folder where saved previews live.
 * For each page, instantiateItem builds a layout with a hidden not-found label, a zoom view and an
 * optional title, then queues the item's image URL on a loader from getImageLoaderPager. That
 * loader's listeners either put the bitmap into the page's zoom view or reveal the label. onZoom
 * copies a zoom to the other page layouts held by the pager, and the last zoom level seeds each
 * page built afterwards. checkFile and getTempFile resolve the same path, so they agree on whether
 * a name is taken.
 */
package de.almelor.project.android.CompanyInfo.Preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.almelor.lib.android.AlmeLor.ImageLoader.PAImageLoader;
import de.almelor.lib.android.AlmeLor.ImageLoader.PAImageQueueItem;
import de.almelor.lib.android.AlmeLor.PAViewPager.PAInfiniteViewPager;
import de.almelor.lib.android.AlmeLor.ZoomImageView.PAZoomImageView;
import de.almelor.lib.android.AlmeLor.ZoomImageView.PAZoomImageViewBase;
import de.almelor.project.android.CompanyInfo.StringResources.StringResource;

import java.io.File;
import java.util.List;

/**
 * Some shared helper methods for preview functionalities.
 */
public class PreviewSharedMethods {

	/**
	 * The folder to store saved preview images in.
	 */
	public static final String kPreviewFolder = "SavedLiveViews";

	public static class ImagePagerAdapter extends PagerAdapter implements
			PAZoomImageViewBase.OnZoomListener {

		/**
		 * Nothing in this class assigns this field, so while it is null each page gets its own new
		 * loader bound to that page's layout; a non-null loader would be reused with no listeners
		 * added here.
		 */
		protected PAImageLoader mImageLoader;

		private ImageButton myActionButton;
		
		/**
		 * Pager position recorded at the previous startUpdate; a relayout is requested only when
		 * the position has changed.
		 */
		private int lastViewedItem = 0;
		
		protected List<PreviewItem> myImageList;
		private Context myContext;
		/**
		 * Zoom view of the most recently built page, replaced on each instantiateItem; onZoom
		 * reaches the pager through its parent's parent.
		 */
		private PAZoomImageView myZoomImageView;
		/**
		 * Last zoom level reported through onZoom; each newly built page starts at this level.
		 */
		private float myZoomLevel = 1.0f;
		private boolean needsReload = false;

		public ImagePagerAdapter(List<PreviewItem> aImageList, Context aContext) {
			this(aImageList, aContext, null);
		}

		public ImagePagerAdapter(List<PreviewItem> aImageList, Context aContext, ImageButton aActionButton) {
			myImageList = aImageList;
			myContext = aContext;
			myActionButton = aActionButton;
		}

		@Override
		public int getCount() {
			return myImageList.size();
		}

		@Override
		public Object instantiateItem(View collection, final int position) {

			PreviewItem myImageItem = myImageList.get(position);

			RelativeLayout myRelativeLayout = new RelativeLayout(myContext);
			RelativeLayout.LayoutParams myImageParams = new RelativeLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT);

			myImageParams.addRule(RelativeLayout.CENTER_IN_PARENT);

			TextView myImageNotFoundText = new TextView(myContext);
			myImageNotFoundText.setText(StringResource.getStringValue(
					"STR_ImageNotFound", myContext));

			myImageNotFoundText.setGravity(Gravity.CENTER);
			// Tags are built from the asset id and looked up only within this page's layout, so
			// pages sharing an asset id (such as -1) do not clash.
			myImageNotFoundText.setTag(String.format("ImageNotFoundID_%s",
					myImageItem.getAssetID()));
			myImageNotFoundText.setVisibility(View.GONE);

			RelativeLayout.LayoutParams myImageNotFoundParams = new RelativeLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

			myImageNotFoundParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			// Child order matters: the label is index 0 and the zoom view index 1, which is where
			// startUpdate and onZoom look for it.
			myRelativeLayout.addView(myImageNotFoundText, myImageNotFoundParams);

			myZoomImageView = new PAZoomImageView(myContext, null, myZoomLevel);

			myZoomImageView.setMinZoom(0.1f);

			myZoomImageView.setTag(String.format("ImageID_%s",
					myImageItem.getAssetID()));
			myZoomImageView.setMyOnZoomListener(this);

			PAImageQueueItem myQueueItem = new PAImageQueueItem();
			myQueueItem.setImageURL(myImageItem.getmImageURL());

			
			// The page layout is passed as the search root, so tag lookups stay inside this page.
			PAImageLoader myImageloader = getImageLoaderPager(myContext,
					mImageLoader, myRelativeLayout, String.format(
							"ImageID_%s", myImageItem.getAssetID()),
					needsReload, String.format("ImageNotFoundID_%s",
							myImageItem.getAssetID()), myActionButton);
			myImageloader.addImageQueueItemToQueue(myQueueItem);

			myRelativeLayout.addView(myZoomImageView, myImageParams);

			// A null product name means no title; otherwise the title becomes child index 2,
			// pinned to the top over the image.
			if (myImageItem.getProductName() != null) {
				TextView myTitle = new TextView(myContext);

				myTitle.setText(myImageItem.getProductName());
				myTitle.setGravity(Gravity.CENTER_HORIZONTAL);

				myTitle.setBackgroundColor(Color.parseColor("#88BFBFBF"));
				myTitle.setTextColor(Color.WHITE);

				RelativeLayout.LayoutParams myTitleParams = new RelativeLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

				myTitleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

				myRelativeLayout.addView(myTitle, myTitleParams);
			}
			((ViewPager) collection).addView(myRelativeLayout, 0);

			return myRelativeLayout;
		}

		@Override
		public void destroyItem(View collection, final int position, Object view) {
			((ViewPager) collection).removeView((View) view);

		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page layout itself as its key, so an identity check is
			// enough.
			return view == ((View) object);

		}

		@Override
		public void finishUpdate(View view) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View view) {
			
			// Reset the double-tap direction of every page
			for (int i = 0; i < ((PAInfiniteViewPager) view).getChildCount(); i++) {			
				// Each pager child is cast to RelativeLayout, which assumes that only pages built
				// by instantiateItem are attached.
				if (((RelativeLayout)((PAInfiniteViewPager) view).getChildAt(i)).getChildAt(0) != null) {
					if (((RelativeLayout)((PAInfiniteViewPager) view).getChildAt(i)).getChildAt(1) instanceof PAZoomImageView) {
						((PAZoomImageView) ((RelativeLayout)((PAInfiniteViewPager) view).getChildAt(i)).getChildAt(1)).resetDoubleTapDirection();
					}				
				}
			}			
			
			
			// With fewer than three pages attached, each zoom view relayouts when the position
			// changed; for example, moving from 0 to 1 in a two-item list triggers it, but a
			// repeated update at 1 does not.
			if (((PAInfiniteViewPager) view).getChildCount() < 3) {
				for (int i = 0; i < ((PAInfiniteViewPager) view).getChildCount(); i++) {
					
					if (((RelativeLayout)((PAInfiniteViewPager) view).getChildAt(i)).getChildAt(1) != null) {
						if (((RelativeLayout)((PAInfiniteViewPager) view).getChildAt(i)).getChildAt(1) instanceof PAZoomImageView) {
							if (((PAInfiniteViewPager) view).getCurrentItem() != lastViewedItem) {
								((PAZoomImageView) ((RelativeLayout)((PAInfiniteViewPager) view).getChildAt(i)).getChildAt(1)).requestLayout();
							}
						}
					}
					
					
				}
			}
			
			
			// Recorded after the checks so the next update compares against this position.
			lastViewedItem = ((PAInfiniteViewPager) view).getCurrentItem();
		}

		@Override
		public void onZoom(float aCurrentZoom) {
			// Pager children 0 and 2 are zoomed to the new level, and all three receive it as
			// their initial zoom; child 1 is not zoomed here. This needs at least three attached
			// page layouts, each with its zoom view at index 1.
			myZoomLevel = aCurrentZoom;
			
			((PAZoomImageView) ((RelativeLayout)((PAInfiniteViewPager)myZoomImageView.getParent().getParent()).getChildAt(2)).getChildAt(1)).zoomTo(myZoomLevel, 1.0f);
			((PAZoomImageView) ((RelativeLayout)((PAInfiniteViewPager)myZoomImageView.getParent().getParent()).getChildAt(2)).getChildAt(1)).setmInitialZoom(myZoomLevel);
			
			((PAZoomImageView) ((RelativeLayout)((PAInfiniteViewPager)myZoomImageView.getParent().getParent()).getChildAt(0)).getChildAt(1)).zoomTo(myZoomLevel, 1.0f);
			((PAZoomImageView) ((RelativeLayout)((PAInfiniteViewPager)myZoomImageView.getParent().getParent()).getChildAt(0)).getChildAt(1)).setmInitialZoom(myZoomLevel);
			
			((PAZoomImageView) ((RelativeLayout)((PAInfiniteViewPager)myZoomImageView.getParent().getParent()).getChildAt(1)).getChildAt(1)).setmInitialZoom(myZoomLevel);

		}
	}

	/**
	 * Returns a non-null loader unchanged. Otherwise it creates a loader that saves images to the
	 * file system, force-reloads when needsReload is set, and has listeners bound to myPager and
	 * the two tags.
	 */
	private static PAImageLoader getImageLoaderPager(final Context myContext,
			PAImageLoader myImageLoader, final View myPager,
			final String myTag, boolean needsReload,
			final String myImageNotFoundTag, final ImageButton myActionButton) {
		if (myImageLoader == null) {
			myImageLoader = new PAImageLoader(myContext);

			myImageLoader.setSaveImagesToFilesystem(true);

			myImageLoader.setNeedsResize(0, 0);

			if (needsReload) {
				myImageLoader.setForceReload(true);
			}

			myImageLoader
			.setOnImageLoaderListener(new PAImageLoader.OnImageLoaderListener() {

				@Override
				public void didFinishLoadingFromQueue(
						Bitmap aCachedImage,
						PAImageQueueItem aPAImageQueueItem) {
					// A null bitmap is ignored. Otherwise the tagged zoom view gets the bitmap and
					// a hidden action button is shown, and any exception from the lookup, cast or
					// setter is dropped.
					if (aCachedImage != null) {
						try {
							((PAZoomImageView) myPager
									.findViewWithTag(myTag))
							.setImageBitmap(aCachedImage);

							if (myActionButton != null) {
								if (myActionButton.getVisibility() != View.VISIBLE) {
									myActionButton
									.setVisibility(View.VISIBLE);
								}
							}

						} catch (Exception e) {

						}

					}
				}
			});

			myImageLoader
			.setOnImageLoaderFailListener(new PAImageLoader.OnImageLoaderFailListener() {

				@Override
				public void didFailLoadingFromQueue() {
					((TextView) myPager
							.findViewWithTag(myImageNotFoundTag))
					.setVisibility(View.VISIBLE);
				}
			});
		}

		return myImageLoader;
	}

	/**
	 * Checks whether a given image file does not exist yet.
	 * 
	 * @param name the name of the image to check
	 * @param context the context to get the image in
	 * @return true if no such file exists yet
	 */
	public static boolean checkFile(String name, Context context) {
		// Resolves external storage, then the app_name string folder, then SavedLiveViews,
		// creating each folder if missing without checking the mkdir result. For the name "shelf"
		// it tests SavedLiveViews/shelf.jpg and returns false only if that file exists.
		boolean isOK = true;
		File imagesFolder = new File(
				Environment.getExternalStorageDirectory(),
				StringResource.getStringValue("app_name", context));

		if (!imagesFolder.exists()) {
			imagesFolder.mkdir();
		}

		imagesFolder = new File(imagesFolder, kPreviewFolder);

		if (!imagesFolder.exists()) {
			imagesFolder.mkdir();
		}

		name = name + ".jpg";		
		File myCheckFile = new File(imagesFolder, name);

		if (myCheckFile.exists()) {
			isOK = false;
		}


		return isOK;
	}

	/**
	 * Gets a file for capturing preview images.
	 * 
	 * @param name the name for the file
	 * @param context the context to get the file in
	 * @return the file
	 */
	public static File getTempFile(String name, Context context) {
		// Builds the same path as checkFile, creating missing folders, but creates no file at it;
		// checkFile with the same name tells whether a write would overwrite an existing file.
		File imagesFolder = new File(
				Environment.getExternalStorageDirectory(),
				StringResource.getStringValue("app_name", context));

		if (!imagesFolder.exists()) {
			imagesFolder.mkdir();
		}

		imagesFolder = new File(imagesFolder, kPreviewFolder);

		if (!imagesFolder.exists()) {
			imagesFolder.mkdir();
		}

		name = name + ".jpg";
		File output = new File(imagesFolder, name);


		return output;
	}

}
