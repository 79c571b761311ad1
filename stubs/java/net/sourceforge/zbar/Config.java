// Stand-in for the ZBar bar code library (net.sourceforge.zbar), which no registry serves as a
// Java build that runs here: only the members the app calls, decoding through ZXing (see
// ImageScanner).
package net.sourceforge.zbar;

/**
 * Scanner settings for ImageScanner.setConfig.
 */
public class Config {
	/** Scan density in X (every n-th row is scanned); 0 switches row scanning off. */
	public static final int X_DENSITY = 0x100;
	/** Scan density in Y (every n-th column is scanned); 0 switches column scanning off. */
	public static final int Y_DENSITY = 0x101;
}
