/*
 * Replacement of the app's content server, for running and testing the app on this machine.
 * It is not the real server: a small JDK-only HTTP server on 127.0.0.1 that does that server's
 * work on the data folder beside it (stubs/server/data):
 *   POST /firstcall      checks the device's hash, keeps a device id per UID, answers <data><firstcall>
 *   GET  /strings        the string table: only strings newer than ?timestamp=, only the language ?l=
 *   GET  /files/<path>   files of the data folder; "{base}" in XML files becomes this server's address;
 *                        files below protected/ need the Basic credentials of server.properties
 * ContactEndpoints and ProductEndpoints beside it add the form, report, OCR and product-check endpoints.
 * Start: javac -d target/contentserver-classes stubs/server/contentserver/*.java
 *        java -cp target/contentserver-classes contentserver.ContentServer [port] [data folder]   (port 18080 by default)
 */

package contentserver;

import com.sun.net.httpserver.Filter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ContentServer {

	private final File dataDir;
	private final Properties settings = new Properties();
	private final String base;
	private final Map<String, Integer> deviceIds = new ConcurrentHashMap<>();
	private final Map<String, String> pushAddresses = new ConcurrentHashMap<>();
	private final AtomicInteger nextDeviceId = new AtomicInteger(1000);
	private final List<String> received = new CopyOnWriteArrayList<>();
	private final HttpServer server;

	public ContentServer(int port, File dataDir) throws IOException {
		this.dataDir = dataDir;
		try (InputStream in = new FileInputStream(new File(dataDir, "server.properties"))) {
			settings.load(in);
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		Filter record = Filter.beforeHandler("received", ex -> received.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " "
				+ nullText(ex.getRequestHeaders().getFirst("Authorization"))));
		server.createContext("/firstcall", this::firstCall).getFilters().add(record);
		server.createContext("/strings", this::strings).getFilters().add(record);
		server.createContext("/files/", this::files).getFilters().add(record);
		new ContactEndpoints(server, dataDir, settings, base);
		server.createContext("/products/", new ProductEndpoints(dataDir, settings.getProperty("app.shortname"), base)).getFilters().add(record);
	}

	/** The push address a device gave in its last first call. */
	public String pushAddress(String uid) {
		return pushAddresses.get(uid);
	}

	/** The requests to the first call, strings, files and products, as "method path?query Authorization". */
	public List<String> received() {
		return received;
	}

	public void stop() {
		server.stop(0);
	}

	public void start() {
		server.start();
		System.out.println("content server on " + base + " serving " + dataDir);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		File data = new File(args.length > 1 ? args[1] : "stubs/server/data");
		new ContentServer(port, data).start();
	}

	// --- first call ---

	private void firstCall(HttpExchange ex) throws IOException {
		Map<String, String> form = parseQuery(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
		String phrase = settings.getProperty("hashphrase");
		String uid = form.get("UID");
		// the device builds its hash from these fields; a field it sent without value was null there
		String expected = md5(phrase + "_" + uid + "_" + form.get("TypeID") + "_" + form.get("App_ShortName") + "_"
				+ nullText(form.get("PushAddress")) + "_" + phrase);
		if (uid == null || !expected.equals(form.get("Hash"))) {
			send(ex, 403, "text/plain", "hash mismatch".getBytes(StandardCharsets.UTF_8));
			return;
		}
		int deviceId = deviceIds.computeIfAbsent(uid, k -> nextDeviceId.incrementAndGet());
		// the address the server pushes messages to
		pushAddresses.put(uid, nullText(form.get("PushAddress")));
		System.out.println("first call of device " + deviceId + " (" + uid + "), push address " + form.get("PushAddress"));

		String shortName = nullText(form.get("App_ShortName"));
		boolean known = shortName.equals(settings.getProperty("app.shortname"));
		String forceClose = String.valueOf(!known);
		String configUrl = known ? base + "/files/" + settings.getProperty("app.configuration") : "";
		String message = known ? settings.getProperty("app.message", "") : settings.getProperty("app.unknown", "");

		// the reply's hash covers the fields in the order the device reads them
		StringBuilder hash = new StringBuilder(phrase + "_");
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<data><firstcall>");
		xml.append(element("App_ShortName", shortName)).append(element("App_ForceClose", forceClose))
				.append(element("App_ConfigurationURL", configUrl));
		hash.append(shortName).append('_').append(forceClose).append('_').append(configUrl).append('_');
		if (message.length() > 0) {
			xml.append(element("App_Message", message));
			hash.append(message).append('_');
		}
		hash.append(phrase);
		xml.append(element("App_DeviceDBID", String.valueOf(deviceId)))
				.append(element("App_StoreLink", settings.getProperty("app.storelink", "")))
				.append(element("hash", md5(hash.toString()))).append("</firstcall></data>\n");
		send(ex, 200, "text/xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
	}

	// --- string table ---

	private void strings(HttpExchange ex) throws IOException {
		Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
		String lang = query.getOrDefault("l", "");
		int since = Integer.parseInt(query.getOrDefault("timestamp", "0"));
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(dataDir, "strings.xml"));
			NodeList strings = doc.getDocumentElement().getElementsByTagName("string");
			for (int i = strings.getLength() - 1; i >= 0; i--) {
				Element string = (Element) strings.item(i);
				if (Integer.parseInt(text(string, "timestamp")) <= since) {
					string.getParentNode().removeChild(string);
					continue;
				}
				NodeList contents = string.getElementsByTagName("stringcontent");
				for (int j = contents.getLength() - 1; j >= 0; j--) {
					Node content = contents.item(j);
					if (!text((Element) content, "language").equalsIgnoreCase(lang))
						content.getParentNode().removeChild(content);
				}
			}
			StringWriter out = new StringWriter();
			javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			t.transform(new DOMSource(doc), new StreamResult(out));
			send(ex, 200, "text/xml; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	// --- files ---

	private void files(HttpExchange ex) throws IOException {
		String path = URLDecoder.decode(ex.getRequestURI().getRawPath().substring("/files/".length()), StandardCharsets.UTF_8);
		File file = new File(dataDir, path).getCanonicalFile();
		if (!file.getPath().startsWith(dataDir.getCanonicalPath()) || !file.isFile()) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (path.startsWith("protected/") && !authorized(ex)) {
			ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"content\"");
			send(ex, 401, "text/plain", "unauthorized".getBytes(StandardCharsets.UTF_8));
			return;
		}
		byte[] data = Files.readAllBytes(file.toPath());
		String type = Files.probeContentType(file.toPath());
		if (path.endsWith(".xml")) {
			data = new String(data, StandardCharsets.UTF_8).replace("{base}", base).getBytes(StandardCharsets.UTF_8);
			type = "text/xml; charset=utf-8";
		}
		send(ex, 200, type != null ? type : "application/octet-stream", data);
	}

	// the device encodes its Basic credentials URL-safe
	private boolean authorized(HttpExchange ex) {
		String header = ex.getRequestHeaders().getFirst("Authorization");
		if (header == null || !header.startsWith("Basic "))
			return false;
		String credentials = new String(Base64.getUrlDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
		return credentials.equals(settings.getProperty("auth.user") + ":" + settings.getProperty("auth.password"));
	}

	// --- helpers ---

	static Map<String, String> parseQuery(String query) {
		Map<String, String> map = new LinkedHashMap<>();
		if (query == null || query.isEmpty())
			return map;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			map.put(key, eq < 0 ? null : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return map;
	}

	private static String nullText(String value) {
		return value == null ? "null" : value;
	}

	private static String text(Element parent, String tag) {
		NodeList list = parent.getElementsByTagName(tag);
		return list.getLength() > 0 ? list.item(0).getTextContent().trim() : "";
	}

	private static String element(String name, String value) {
		return "<" + name + ">" + value.replace("&", "&amp;").replace("<", "&lt;") + "</" + name + ">";
	}

	static String md5(String in) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(in.getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
