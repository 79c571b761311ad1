/*
 * Holds a feed channel's image: its URL, title and link, the downloaded Bitmap, and a flag marking
 * a pending download.
 */
package de.almelor.lib.android.AlmeLor.RSS;

import android.graphics.Bitmap;

public class PARSSImage {
	
	private String mImageURL = null;
	public String getImageURL() {
		return mImageURL;
	}
	public void setImageURL(String imageURL) {
		if (mImageURL != imageURL) {
			mImageURL = imageURL;
		}
	}

	private String mImageTitle = null;
	public String getImageTitle() {
		return mImageTitle;
	}
	public void setImageTitle(String imageTitle) {
		if (mImageTitle != imageTitle) {
			mImageTitle = imageTitle;
		}
	}

	private String mImageLink = null;
	public String getImageLink() {
		return mImageLink;
	}
	public void setImageLink(String imageLink) {
		if (mImageLink != imageLink) {
			mImageLink = imageLink;
		}
	}

	private Bitmap mImage;
	public Bitmap getImage() {
		return mImage;
	}	
	public void setImage(Bitmap image) {
		if (mImage != image) {
			mImage = image;
		}
	}
	
	/**
	 * Set to true when the adapter queues this image and back to false by the loader listener once
	 * the bitmap arrives, so the image is queued only once while it is pending.
	 */
	private boolean mIsImageProcessing = false;
	public boolean getIsImageProcessing() {
		return mIsImageProcessing;
	}	
	public void setIsImageProcessing(boolean processing) {
		if (mIsImageProcessing != processing) {
			mIsImageProcessing = processing;
		}
	}
	
}
