// Stand-in for the ZBar bar code library (net.sourceforge.zbar), which no registry serves as a
// Java build that runs here: only the members the app calls, decoding through ZXing (see
// ImageScanner).
package net.sourceforge.zbar;

/**
 * An image to scan. The data is read as "Y800": one byte of luminance per pixel, row by row, in
 * the first width*height bytes (a camera preview buffer begins with that plane).
 */
public class Image {
	private final int width;
	private final int height;
	private byte[] data;

	public Image(int width, int height, String format) {
		this.width = width;
		this.height = height;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	int getWidth() {
		return width;
	}

	int getHeight() {
		return height;
	}

	byte[] getData() {
		return data;
	}
}
