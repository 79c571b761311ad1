/*
 * Holds one master/details entry: title texts, an image reference or bitmap, a target URL or
 * inline content, and flags for external opening, image loading and YouTube. The XML handler fills
 * it through the setters. getBitmap prefers a bundled drawable named after the image string and
 * falls back to the stored bitmap.
 */
package de.almelor.project.android.CompanyInfo.MasterDetails;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;

public class MasterDetailItem {

	private String mTitle;
	private String mSubtitle;
	private String mText;
	private String mImageString;
	private Bitmap mBitmap;
	private String mURL;
	private String mContent;
	private boolean mOpenExternal;
	private boolean mIsImageProcessing;
	private String filesURL;
    /**
     * Starts false, so entries without an isyoutube element are treated as non-YouTube.
     */
    private boolean isYouTube = false;
	
	public String getTitle() {
		return mTitle;
	}
	public void setTitle(String title) {
		// The check compares references, not string contents; in both cases the field ends up
		// holding the argument.
		if(mTitle != title) {
			mTitle = title;
		}
	}
	
	public String getSubtitle() {
		return mSubtitle;
	}
	public void setSubtitle(String subtitle) {
		if(mSubtitle != subtitle) {
			mSubtitle = subtitle;
		}
	}

	public String getText() {
		return mText;
	}
	public void setText(String text) {
		if(mText != text) {
			mText = text;
		}
	}

	public String getImageString() {
		return mImageString;
	}
	public void setImageString(String imageString) {
		if(mImageString != imageString) {
			mImageString = imageString;
		}
	}
	
	/**
	 * Returns the bundled drawable "ic_&lt;ImageString&gt;" if the image string is not an
	 * http/https URL and such a drawable exists, otherwise the stored bitmap.
	 * @return Bitmap
	 */
	public Bitmap getBitmap() {
	    Bitmap bitmap = mBitmap;
	    if(mImageString != null && !mImageString.startsWith("http://") && !mImageString.startsWith("https://")) {
            int resID = CompanyInfoApplication.appContext.getResources().getIdentifier(String.format("ic_%s", mImageString), "drawable", CompanyInfoApplication.appContext.getPackageName());
            // getIdentifier returns 0 when no drawable has that name, so the stored bitmap is
            // returned unchanged.
            if(resID > 0) {
                Drawable d = CompanyInfoApplication.appContext.getResources().getDrawable(resID);
                bitmap = ((BitmapDrawable)d).getBitmap();
            }
	    }
		// Returns null when no drawable matched and no bitmap was ever set.
		return bitmap;
	}
	public void setBitmap(Bitmap bitmap) {
		if(mBitmap != bitmap) {
			mBitmap = bitmap;
		}
	}
	
	public String getURL() {
		return mURL;
	}
	public void setURL(String URL) {
		if(mURL != URL) {
			mURL = URL;
		}
	}

	public String getContent() {
		return mContent;
	}
	public void setContent(String content) {
		if(mContent != content) {
			mContent = content;
		}
	}

    public boolean getOpenExternal() {
        return mOpenExternal;
    }
    public void setOpenExternal(boolean openExternal) {
        // Assigns only when the value differs; for a boolean the resulting state is the same
        // either way.
        if(mOpenExternal != openExternal) {
            mOpenExternal = openExternal;
        }
    }

	public boolean getIsImageProcessing() {
		return mIsImageProcessing;
	}
	public void setIsImageProcessing(boolean isImageProcessing) {
		if(mIsImageProcessing != isImageProcessing) {
			mIsImageProcessing = isImageProcessing;
		}
	}

    public String getFilesURL() {
        return filesURL;
    }

    public void setFilesURL(String filesURL) {
        // Unlike the other setters, this one and setYouTube assign without comparing first.
        this.filesURL = filesURL;
    }

    public boolean isYouTube() {
        return isYouTube;
    }

    public void setYouTube(boolean isYouTube) {
        this.isYouTube = isYouTube;
    }
}
