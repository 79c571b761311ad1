/*
 * Holds one image request: the URL to load, an optional file name for the cached copy, and two
 * fields owned by the caller, an opaque container object and a position that starts at -1. The
 * loader passes the item back unchanged in its success callback.
 */
package de.almelor.lib.android.AlmeLor.ImageLoader;

public class PAImageQueueItem {
    // ############################################################
    // # Variables
    // ############################################################
	
	// private
	private Object mImageContainer;
	private String mImageURL;
	/**
	 * When non-empty, names the cached file under the loader's image directory in place of the
	 * last URL segment.
	 */
	private String mAlternativeFileName;
	private int mPosition;

    // ############################################################
    // # constructor
    // ############################################################
	public PAImageQueueItem() {
		this(null, null, null);
	}
	
	public PAImageQueueItem(Object imageContainer, String imageURL, String alternativeFileName) {
		super();
		mImageContainer = imageContainer;
		mImageURL = imageURL;
		// -1 means no position has been set; the loader never changes it.
		mPosition = -1;
		mAlternativeFileName = alternativeFileName;
	}

    // ############################################################
    // # getter / setter
    // ############################################################
	public Object getImageContainer() {
		return mImageContainer;
	}

	public void setImageContainer(Object imageContainer) {
		if (mImageContainer != imageContainer) {
			mImageContainer = imageContainer;
		}
	}

	public String getImageURL() {
		return mImageURL;
	}

	public void setImageURL(String imageURL) {
		if (mImageURL != imageURL) {
			mImageURL = imageURL;
		}
	}

	public String getAlternativeFileName() {
		return mAlternativeFileName;
	}

	public void setAlternativeFileName(String alternativeFileName) {
		if (mAlternativeFileName != alternativeFileName) {
			mAlternativeFileName = alternativeFileName;
		}
	}

	public int getPosition() {
		return mPosition;
	}

	public void setPosition(int position) {
		if (mPosition != position) {
			mPosition = position;
		}
	}
}
