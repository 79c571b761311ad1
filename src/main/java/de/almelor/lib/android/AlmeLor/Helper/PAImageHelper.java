/*
 * Picks an integer downscale factor for decoding an image so it roughly fits a requested size. A
 * requested size of zero by zero means the image's own size.
 */
package de.almelor.lib.android.AlmeLor.Helper;

public class PAImageHelper {
	/*
	 * Calculates the sample size to decode a picture for the requested size
	 */
	public static int checkSize(int imageWidth, int imageHeight, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int myImageHeight = imageHeight;
		final int myImageWidth = imageWidth;
		int myReqWidth = reqWidth;
		int myReqHeight = reqHeight;
		int inSampleSize = 1;

		if (myReqHeight == 0 && myReqWidth == 0) {
			myReqHeight = imageHeight;
			myReqWidth = imageWidth;
		}

		// The ratio comes from the shorter side: for a 4000x3000 image and a 1000x1000 request,
		// width is larger, so the factor is round(3000/1000) = 3.
		if (myImageHeight > myReqHeight || myImageWidth > myReqWidth) {
			if (myImageWidth > myImageHeight) {
				inSampleSize = Math.round((float) myImageHeight / (float) myReqHeight);
			} else {
				inSampleSize = Math.round((float) myImageWidth / (float) myReqWidth);
			}
		}
		if (inSampleSize == 1) {
			if (myImageHeight > 2048) {
				inSampleSize = Math.round((float) myImageHeight / (float) myReqHeight);
			} else if (myImageWidth > 2048) {
				inSampleSize = Math.round((float) myImageWidth / (float) myReqWidth);
			}
		}
		return inSampleSize;
	}
}
