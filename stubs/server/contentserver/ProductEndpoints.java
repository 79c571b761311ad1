/*
 * The product portal's part of the content server's replacement: the address a product's QR code
 * or bar code leads to, which the app's scanner checks with a HEAD request before it opens the
 * product (ProductScannerFragment.checkForSmingo).
 *   GET|HEAD /products/detail?productid=<id>    the product with this object_id
 *   GET|HEAD /products/barcode?barcode=<code>   the product whose article number (without blanks) is the code
 * A product is one of the productdetails files in productportal/ of the data folder. For a product the
 * answer carries X-Smingo-AppShortName (the app this server knows) and a Content-Type marked smingo=1;
 * GET gives the product's productdetails XML, which the app then shows. A code that names no product
 * gets 204 No Content.
 */

package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ProductEndpoints implements HttpHandler {

	private final File productDir;
	private final String appShortName;
	private final String base;

	public ProductEndpoints(File dataDir, String appShortName, String base) {
		this.productDir = new File(dataDir, "productportal");
		this.appShortName = appShortName;
		this.base = base;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> query = ContentServer.parseQuery(ex.getRequestURI().getRawQuery());
		File product = null;
		if (path.equals("/products/detail"))
			product = findProduct("object_id", query.get("productid"));
		else if (path.equals("/products/barcode"))
			product = findProduct("articleno", query.get("barcode"));
		else {
			reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		System.out.println("product check " + ex.getRequestMethod() + " " + ex.getRequestURI() + ": "
				+ (product != null ? product.getName() : "no product"));
		if (product == null) {
			ex.sendResponseHeaders(204, -1);
			ex.close();
			return;
		}
		ex.getResponseHeaders().set("X-Smingo-AppShortName", appShortName);
		String type = "text/xml; charset=utf-8; smingo=1";
		byte[] xml = new String(Files.readAllBytes(product.toPath()), StandardCharsets.UTF_8).replace("{base}", base)
				.getBytes(StandardCharsets.UTF_8);
		reply(ex, 200, type, xml);
	}

	/**
	 * The productdetails file whose product has this value in the given field; article numbers are
	 * compared without blanks, as the app cleans them. Null when no product matches.
	 */
	private File findProduct(String field, String value) {
		if (value == null || value.isEmpty())
			return null;
		File[] files = productDir.listFiles((dir, name) -> name.startsWith("product_") && name.endsWith(".xml"));
		if (files == null)
			return null;
		for (File file : files) {
			try {
				Element detail = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
						.getDocumentElement().getElementsByTagName("productdetail").item(0);
				String own = childText(detail, field).replaceAll("\\s", "");
				if (own.equals(value.replaceAll("\\s", "")))
					return file;
			} catch (Exception e) {
				System.out.println("unreadable product file " + file + ": " + e);
			}
		}
		return null;
	}

	// the text of a direct child, so that related products inside the detail don't answer for it
	private static String childText(Element parent, String tag) {
		if (parent == null)
			return "";
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && n.getNodeName().equals(tag))
				return n.getTextContent().trim();
		return "";
	}

	private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if (ex.getRequestMethod().equalsIgnoreCase("HEAD")) {
			ex.sendResponseHeaders(status, -1);
			ex.close();
			return;
		}
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
