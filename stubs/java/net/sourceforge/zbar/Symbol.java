// Stand-in for the ZBar bar code library (net.sourceforge.zbar), which no registry serves as a
// Java build that runs here: only the members the app calls, decoding through ZXing (see
// ImageScanner).
package net.sourceforge.zbar;

/**
 * One decoded bar code: its type (ZBar's numbering) and its text.
 */
public class Symbol {
	/** No symbol decoded. */
	public static final int NONE = 0;
	/** QR code. */
	public static final int QRCODE = 64;

	private final int type;
	private final String data;

	Symbol(int type, String data) {
		this.type = type;
		this.data = data;
	}

	public int getType() {
		return type;
	}

	public String getData() {
		return data;
	}
}
