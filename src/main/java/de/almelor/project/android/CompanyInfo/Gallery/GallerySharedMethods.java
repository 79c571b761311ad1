/*
 * Adapters shared by the gallery views. ImageAdapter fills the grid with square thumbnails: it
 * queues each item's download once, stores the bitmap in the item, and refreshes the grid.
 * ImagePagerAdapter builds one zoomable page per item, with hidden "not found" text and an
 * optional title. Each adapter gets a PAImageLoader from a private factory that attaches
 * listeners: the grid listener writes into the item, while the pager listeners find page views
 * through asset-ID tags.
 */
package de.almelor.project.android.CompanyInfo.Gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import de.almelor.lib.android.AlmeLor.Helper.PAHelper;
import de.almelor.lib.android.AlmeLor.ImageLoader.PAImageLoader;
import de.almelor.lib.android.AlmeLor.ImageLoader.PAImageQueueItem;
import de.almelor.lib.android.AlmeLor.PAViewPager.PAViewPager;
import de.almelor.lib.android.AlmeLor.ZoomImageView.PAZoomImageView;
import de.almelor.project.android.CompanyInfo.StringResources.StringResource;

import java.util.List;

public class GallerySharedMethods {

	public static class ImageAdapter extends BaseAdapter {
		private Context mContext;
		private List<GalleryItem> myImageList;
		protected PAImageLoader mImageLoader;
		/**
		 * Fallback size in dp, used when the given size is 0 or negative, as when the XML has no
		 * size element.
		 */
		private int imageSize = 100;
		
		public ImageAdapter(Context c, List<GalleryItem> imageList, int imageSize) {
			mContext = c;
			myImageList = imageList;
			if (imageSize > 0) {
				this.imageSize = imageSize;
			}
		}

		@Override
		public int getCount() {
			return myImageList.size();
		}

		@Override
		public GalleryItem getItem(int position) {
			return (myImageList == null ? null : myImageList.get(position));
		}

		@Override
		public long getItemId(int position) {
			// Every position reports ID 0, so click handlers must work from the position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			GalleryItem myImageItem = myImageList.get(position);

			if (myImageItem != null) {
				// A download is queued only when the item has a URL, no bitmap yet and no pending
				// request; the thumbnail URL is preferred, e.g. an item with both URLs loads only
				// its thumbnail.
				if ((myImageItem.getImageThumbnailURL() != null 
						|| myImageItem.getImageURL() != null) 
						&& myImageItem.getmBitmap() == null 
						&& myImageItem.ismIsImageProcessing() == false) {
					myImageItem.setmIsImageProcessing(true);
					PAImageQueueItem queueItem = new PAImageQueueItem();
					queueItem.setImageURL(myImageItem.getImageThumbnailURL() != null ? myImageItem.getImageThumbnailURL() : myImageItem.getImageURL());
					queueItem.setImageContainer(myImageItem);
					queueItem.setPosition(position);
					// The factory builds a loader whenever the passed loader is null, sizing
					// downloads to imageSize converted to pixels; its listener notifies this
					// adapter so the grid redraws.
					PAImageLoader myImageLoader = GallerySharedMethods.getImageLoader(mContext, this, mImageLoader, PAHelper.dpToPx(imageSize, mContext), PAHelper.dpToPx(imageSize, mContext));
					myImageLoader.addImageQueueItemToQueue(queueItem);
				}
			}
			
			// Recycled views already have size, scale type and padding, so only new views are set
			// up.
			if (convertView == null) {
				imageView = new ImageView(mContext);
				imageView.setLayoutParams(new AbsListView.LayoutParams(PAHelper.dpToPx(imageSize, mContext), PAHelper.dpToPx(imageSize,
						mContext)));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setPadding(8, 8, 8, 8);
			} else {
				imageView = (ImageView) convertView;
			}
			// A null bitmap while loading also clears any image left on a recycled view.
			imageView.setImageBitmap(myImageItem.getmBitmap());
			return imageView;
		}
	}
	
	public static class ImagePagerAdapter extends PagerAdapter {
		
		protected List<GalleryItem> myImageList;
		private Context myContext;
		protected PAImageLoader mImageLoader;
		/**
		 * Once any page's item lacks a thumbnail URL, this stays true for the adapter, so that
		 * page's loader and every loader created later force a reload.
		 */
		private boolean needsReload = false;
		private int lastViewedItem = 0; 
		public ImagePagerAdapter(List<GalleryItem> myImageList, Context context) {
			this.myImageList = myImageList;
			this.myContext = context;
		}
		
		@Override
		public int getCount() {
			return myImageList.size();
		}

		@Override
		public Object instantiateItem(View collection, int position) {
			final GalleryItem myImageItem = myImageList.get(position);
			
			RelativeLayout myRelativeLayout = new RelativeLayout(myContext);
			
			LayoutParams myImageParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			myImageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			
			if (myImageItem.getImageThumbnailURL() == null || myImageItem.getImageThumbnailURL().equalsIgnoreCase("")) {
					needsReload = true;
			}
			
			// Hidden until the loader's fail listener finds it through its asset-ID tag and makes
			// it visible.
			TextView myImageNotFoundText = (TextView) new TextView(myContext);
			myImageNotFoundText.setText(StringResource.getStringValue("STR_ImageNotFound", myContext));
			myImageNotFoundText.setGravity(Gravity.CENTER);
			myImageNotFoundText.setTag(String.format(GalleryFragment.kImageNotFoundTag, myImageItem.getAssetID()));
			myImageNotFoundText.setVisibility(View.GONE);
			
			LayoutParams myImageNotFoundParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			myImageNotFoundParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			myRelativeLayout.addView(myImageNotFoundText, myImageNotFoundParams);
			
			// Added second, after the text, so it sits at child index 1 of the page; startUpdate
			// relies on that index to find the zoom view.
			PAZoomImageView myImageView = new PAZoomImageView(myContext, null);
			myImageView.setFitToScreen(true);
			myImageView.setMinZoom(1);
			myImageView.setTag(String.format(GalleryFragment.kImageTag, myImageItem.getAssetID()));
			PAImageQueueItem queueItem = new PAImageQueueItem();
			queueItem.setImageURL(myImageItem.getImageURL());
			// The loader finds this page's image view by tag inside the pager, so tags must be
			// unique across pages, which the asset IDs provide.
			PAImageLoader myImageLoader = GallerySharedMethods.getImageLoaderPager(myContext, mImageLoader, (ViewPager) collection, String.format(GalleryFragment.kImageTag, myImageItem.getAssetID()), needsReload, String.format(GalleryFragment.kImageNotFoundTag, myImageItem.getAssetID()));
			myImageLoader.addImageQueueItemToQueue(queueItem);
			myRelativeLayout.addView(myImageView, myImageParams);
			
			if (myImageItem.getTitle() != null) {
				TextView myTitle = new TextView(myContext);
				myTitle.setText(myImageItem.getTitle());
				myTitle.setGravity(Gravity.CENTER_HORIZONTAL);
				myTitle.setBackgroundColor(Color.parseColor("#88BFBFBF"));
				myTitle.setTextColor(Color.WHITE);
				
				LayoutParams myTitleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				myTitleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				
				myRelativeLayout.addView(myTitle, myTitleParams);
			}
			((ViewPager) collection).addView(myRelativeLayout, 0);
			return myRelativeLayout;
		}

		@Override
		public void destroyItem(View collection, int position,
				Object view) {
			((ViewPager) collection).removeView((View) view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The object returned by instantiateItem is the page layout itself, so identity
			// comparison is enough.
			return view == (View) object;
		}

		@Override
		public void finishUpdate(View v) {
			
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View v) {
			// Resets the zoom of the images when moving to another page
			for (int i = 0; i < ((PAViewPager) v).getChildCount(); i++) {
				if (((RelativeLayout)((PAViewPager) v).getChildAt(i)).getChildAt(1) != null) {
					if (((RelativeLayout)((PAViewPager) v).getChildAt(i)).getChildAt(1) instanceof PAZoomImageView) {
						((PAZoomImageView)((RelativeLayout)((PAViewPager) v).getChildAt(i)).getChildAt(1)).resetDoubleTapDirection();
					}
				}
			}
			// On the first or last page, re-layout the zoom views after the page has changed
			if (((PAViewPager) v).getChildCount() < 3) {
				for (int i = 0; i < ((PAViewPager) v).getChildCount(); i++) {
					if (((RelativeLayout)((PAViewPager) v).getChildAt(i)).getChildAt(1) != null) {
						if (((RelativeLayout)((PAViewPager) v).getChildAt(i)).getChildAt(1) instanceof PAZoomImageView) {
							// Re-layout happens only when the current page has changed since the
							// previous call.
							if (((PAViewPager) v).getCurrentItem() != lastViewedItem) {
								((PAZoomImageView)((RelativeLayout)((PAViewPager) v).getChildAt(i)).getChildAt(1)).requestLayout();
							}
						}
					}
				}
			}
			// Recorded after the checks so the next call compares against this page.
			lastViewedItem = ((PAViewPager) v).getCurrentItem();
		}
		
		
	}
	
	/**
	 * Returns a non-null given loader unchanged, with no listener added. Otherwise it builds one
	 * that saves images to the filesystem and resizes them to the requested pixel size. Its
	 * listener ignores null bitmaps, stores a result in the GalleryItem held by the queue item,
	 * and notifies the adapter so getView shows it.
	 */
	private static PAImageLoader getImageLoader(Context context, ImageAdapter myAdapter, PAImageLoader myImageLoader, final int reqWidth, final int reqHeight) {
		if (myImageLoader == null) {
			myImageLoader = new PAImageLoader(context);
			myImageLoader.setSaveImagesToFilesystem(true);
			myImageLoader.setNeedsResize(reqWidth, reqHeight);
			final ImageAdapter myPAAdapter = myAdapter;
			myImageLoader.setOnImageLoaderListener(new PAImageLoader.OnImageLoaderListener() {
				
				@Override
				public void didFinishLoadingFromQueue(Bitmap bitmap, PAImageQueueItem queueItem) {
					if (bitmap != null) {
						if (queueItem.getImageContainer() != null) {
							final GalleryItem item = (GalleryItem) queueItem.getImageContainer();
							
							if (item != null) {
								item.setmBitmap(bitmap);
								if (myPAAdapter != null) {
									myPAAdapter.notifyDataSetChanged();
								}
							}
						}
					}
				}
			});
		}
			
		return myImageLoader;
	}
	
	private static PAImageLoader getImageLoaderPager(Context context, PAImageLoader myImageLoader, final ViewPager myPager, final String myTag, boolean needsReload, final String myImageNotFoundTag) {
		if (myImageLoader == null) {
			myImageLoader = new PAImageLoader(context);
			myImageLoader.setSaveImagesToFilesystem(true);
			myImageLoader.setNeedsResize(0, 0);
			// Forced reload follows the adapter's needsReload flag at the time this loader is
			// built.
			if (needsReload) {
				myImageLoader.setForceReload(true);
			}
			myImageLoader.setOnImageLoaderListener(new PAImageLoader.OnImageLoaderListener() {
				
				@Override
				public void didFinishLoadingFromQueue(Bitmap bitmap, PAImageQueueItem queueItem) {
					if (bitmap != null) {
						try {
							// If the page was removed before the download finished, the lookup
							// yields null and the resulting exception is caught, dropping the
							// bitmap.
							ImageView myImageView = (ImageView) myPager.findViewWithTag(myTag);
							
							myImageView.setImageBitmap(bitmap);
						} catch (Exception ex) {
							
						}
					}
				}
			});
			myImageLoader.setOnImageLoaderFailListener(new PAImageLoader.OnImageLoaderFailListener() {
				
				@Override
				public void didFailLoadingFromQueue() {
					// Shows this page's "not found" text only if the page still exists in the
					// pager.
					TextView myImageNotFound = (TextView) myPager.findViewWithTag(myImageNotFoundTag);
					if (myImageNotFound != null) {
						myImageNotFound.setVisibility(View.VISIBLE);
					}
				}
			});
		}
			
		return myImageLoader;
	}
	
}
