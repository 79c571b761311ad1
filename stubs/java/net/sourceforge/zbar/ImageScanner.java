// Stand-in for the ZBar bar code library (net.sourceforge.zbar), which no registry serves as a
// Java build that runs here: only the members the app calls. The decoding is handed to ZXing
// (com.google.zxing:core), limited to the bar code types ZBar reads and reporting them with
// ZBar's type numbers.
package net.sourceforge.zbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Scans Y800 images for bar codes and QR codes.
 */
public class ImageScanner {
	/** ZBar's type number for each format it reads. */
	private static final Map<BarcodeFormat, Integer> TYPES = new EnumMap<BarcodeFormat, Integer>(BarcodeFormat.class);

	static {
		TYPES.put(BarcodeFormat.EAN_8, 8);
		TYPES.put(BarcodeFormat.UPC_E, 9);
		TYPES.put(BarcodeFormat.UPC_A, 12);
		TYPES.put(BarcodeFormat.EAN_13, 13);
		TYPES.put(BarcodeFormat.ITF, 25);
		TYPES.put(BarcodeFormat.RSS_14, 34);
		TYPES.put(BarcodeFormat.RSS_EXPANDED, 35);
		TYPES.put(BarcodeFormat.CODABAR, 38);
		TYPES.put(BarcodeFormat.CODE_39, 39);
		TYPES.put(BarcodeFormat.PDF_417, 57);
		TYPES.put(BarcodeFormat.QR_CODE, Symbol.QRCODE);
		TYPES.put(BarcodeFormat.CODE_93, 93);
		TYPES.put(BarcodeFormat.CODE_128, 128);
	}

	private final MultiFormatReader reader = new MultiFormatReader();
	private int xDensity = 1;
	private int yDensity = 1;
	private SymbolSet results = new SymbolSet(new ArrayList<Symbol>());

	public ImageScanner() {
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, new ArrayList<BarcodeFormat>(TYPES.keySet()));
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		reader.setHints(hints);
	}

	/**
	 * Only X_DENSITY and Y_DENSITY are kept, for all symbologies: a density of 0 switches scanning
	 * in that direction off (ZXing reads the rows; the columns are read from the transposed
	 * image).
	 */
	public void setConfig(int symbology, int config, int value) {
		if (config == Config.X_DENSITY) {
			xDensity = value;
		} else if (config == Config.Y_DENSITY) {
			yDensity = value;
		}
	}

	/**
	 * Scans the image and returns the number of symbols found (0 or 1); they are then read with
	 * getResults.
	 */
	public int scanImage(Image image) {
		int width = image.getWidth();
		int height = image.getHeight();
		byte[] data = image.getData();
		Result result = null;
		if (xDensity > 0) {
			result = decode(data, width, height);
		}
		if (result == null && yDensity > 0) {
			byte[] transposed = new byte[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					transposed[x * height + y] = data[y * width + x];
				}
			}
			result = decode(transposed, height, width);
		}
		List<Symbol> symbols = new ArrayList<Symbol>();
		if (result != null) {
			symbols.add(new Symbol(TYPES.get(result.getBarcodeFormat()), result.getText()));
		}
		results = new SymbolSet(symbols);
		return symbols.size();
	}

	public SymbolSet getResults() {
		return results;
	}

	private Result decode(byte[] luminance, int width, int height) {
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false);
		try {
			return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			return null;
		} finally {
			reader.reset();
		}
	}
}
