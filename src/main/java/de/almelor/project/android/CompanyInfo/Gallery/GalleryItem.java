/*
 * Mutable holder for one gallery image: full and thumbnail URLs, an optional title, the asset ID
 * used in view tags, and load state. That state is the downloaded bitmap plus a flag that
 * ImageAdapter sets when it queues a download, so one item is not queued twice.
 */
package de.almelor.project.android.CompanyInfo.Gallery;

import android.graphics.Bitmap;

public class GalleryItem {

	private String imageURL;

	private String imageThumbnailURL;

	private String title;
	
	/**
	 * Set to true by ImageAdapter.getView before it queues a download, so later getView calls for
	 * the same item skip queuing.
	 */
	private boolean mIsImageProcessing;
	
	private Bitmap mBitmap;
	
	/**
	 * Assigned by GalleryFragment from its static counter; the pager formats it into tags to find
	 * this item's views.
	 */
	private int assetID;

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public String getImageThumbnailURL() {
		return imageThumbnailURL;
	}

	public void setImageThumbnailURL(String imageThumbnailURL) {
		this.imageThumbnailURL = imageThumbnailURL;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean ismIsImageProcessing() {
		return mIsImageProcessing;
	}

	public void setmIsImageProcessing(boolean mIsImageProcessing) {
		this.mIsImageProcessing = mIsImageProcessing;
	}

	public Bitmap getmBitmap() {
		return mBitmap;
	}

	public void setmBitmap(Bitmap mBitmap) {
		this.mBitmap = mBitmap;
	}

	public int getAssetID() {
		return assetID;
	}

	public void setAssetID(int assetID) {
		this.assetID = assetID;
	}

	
}
