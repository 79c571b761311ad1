// Stand-in for the ZBar bar code library (net.sourceforge.zbar), which no registry serves as a
// Java build that runs here: only the members the app calls, decoding through ZXing (see
// ImageScanner).
package net.sourceforge.zbar;

import java.util.Iterator;
import java.util.List;

/**
 * The symbols found by the last ImageScanner.scanImage.
 */
public class SymbolSet implements Iterable<Symbol> {
	private final List<Symbol> symbols;

	SymbolSet(List<Symbol> symbols) {
		this.symbols = symbols;
	}

	@Override
	public Iterator<Symbol> iterator() {
		return symbols.iterator();
	}
}
