package de.almelor.lib.android.AlmeLor.ZoomImageView;

import android.graphics.Bitmap;

/**
 * Interface that gets a Bitmap.
 */
public interface PAIBitmapDrawable {

	/**
	 * Return the Bitmap associated with this drawable.
	 * 
	 * @return bitmap to associate with drawable.
	 */
	public Bitmap getBitmap();
}
