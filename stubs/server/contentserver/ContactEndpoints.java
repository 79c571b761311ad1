/*
 * The content server's endpoints for contact forms and reports (part of the replacement in ContentServer.java).
 *   POST /contact/send?form=<file>   contacturl: the multipart form ContactDialogFragment sends; checks its hash
 *                                    against the form's configuration (data/<file>), keeps the submission and
 *                                    its files, marks a report that comes with it as sent; 423 for a repeat
 *   POST /reports/save               saveurl: keeps a report (or marks it deleted with Deleted=1), gives it an
 *                                    id and a timestamp
 *   GET  /reports/list?UserID=&Timestamp=   listurl: <reportlist> with the user's reports newer than Timestamp
 *   GET  /reports/part/<id>/<attributes|photos|businesscard>   a report's stored parts
 *   POST /ocr/businesscard           ocrurl: reads the uploaded card with tesseract (Debian's tesseract-ocr) and
 *                                    answers document/businesscard/field entries
 * Reports start from the seeds in data/reports/<id>/. Submissions, reports and an access log (method, path,
 * Basic user) are kept below target/contentserver-<port>/, which is emptied when the server starts.
 */

package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ContactEndpoints {

	/** Where a server on this port keeps what it received (relative to the working directory). */
	public static File stateDir(int port) {
		return new File("target", "contentserver-" + port);
	}

	/** One part of a multipart/form-data body. */
	static final class Part {
		final String name;
		final String filename;
		final byte[] data;

		Part(String name, String filename, byte[] data) {
			this.name = name;
			this.filename = filename;
			this.data = data;
		}

		String text() {
			return new String(data, StandardCharsets.UTF_8);
		}
	}

	/** A report as the server keeps it. */
	static final class Report {
		int id;
		int userId;
		int assignedFromUserId;
		String title = "";
		long timestamp;
		long sendTimestamp = -1;
		boolean deleted;
		String attributes;
		byte[] photos;
		byte[] businesscard;
	}

	/** What the server knows of one field of a form: its type, hash flag and select values. */
	static final class Field {
		String type = "Text";
		boolean useForHash;
		final Map<String, String> selectValues = new HashMap<>();
	}

	private static final Set<String> FORM_META = Set.of("App_ShortName", "DBID", "contacttype", "event", "hash",
			"ReportID", "UserID", "AssignedFromUserID", "title");

	private final File dataDir;
	private final Properties settings;
	private final String base;
	private final File state;
	private final Map<Integer, Report> reports = new TreeMap<>();
	private final Set<String> receivedSubmissions = new HashSet<>();
	private int nextReportId = 100;
	private int submissionCount;
	private int ocrCount;
	private long lastTimestamp;

	public ContactEndpoints(HttpServer server, File dataDir, Properties settings, String base) throws IOException {
		this.dataDir = dataDir;
		this.settings = settings;
		this.base = base;
		this.state = stateDir(server.getAddress().getPort());
		deleteTree(state);
		new File(state, "contact").mkdirs();
		new File(state, "reports").mkdirs();
		new File(state, "ocr").mkdirs();
		loadSeedReports(new File(dataDir, "reports"));
		server.createContext("/contact/send", ex -> handle(ex, this::contact));
		server.createContext("/reports/save", ex -> handle(ex, this::save));
		server.createContext("/reports/list", ex -> handle(ex, this::list));
		server.createContext("/reports/part/", ex -> handle(ex, this::part));
		server.createContext("/ocr/businesscard", ex -> handle(ex, this::ocr));
	}

	private interface Handler {
		void run(HttpExchange ex) throws Exception;
	}

	private void handle(HttpExchange ex, Handler handler) throws IOException {
		try {
			log(ex);
			handler.run(ex);
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	// --- contacturl ---

	private synchronized void contact(HttpExchange ex) throws Exception {
		if (!"POST".equals(ex.getRequestMethod())) {
			send(ex, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String form = ContentServer.parseQuery(ex.getRequestURI().getRawQuery()).get("form");
		File formFile = form == null ? null : new File(dataDir, form).getCanonicalFile();
		if (formFile == null || !formFile.getPath().startsWith(dataDir.getCanonicalPath()) || !formFile.isFile()) {
			send(ex, 404, "text/plain", "unknown form".getBytes(StandardCharsets.UTF_8));
			return;
		}
		List<Part> parts = parseMultipart(ex);
		Map<String, Field> fields = formFields(formFile);

		// the app hashes the values of the fields marked useforhash in the order it sends them (a select
		// with its shown value, not its key), then the size of all files, between the hash phrase
		String phrase = settings.getProperty("hashphrase");
		StringBuilder hash = new StringBuilder(phrase + "|");
		for (Part part : parts) {
			Field field = fields.get(part.name);
			if (part.filename == null && field != null && field.useForHash && !FORM_META.contains(part.name)) {
				String value = part.text();
				if (field.type.equalsIgnoreCase("Select"))
					value = field.selectValues.getOrDefault(value, value);
				hash.append(value).append('|');
			}
		}
		hash.append(fileSizeSum(parts)).append('|').append(phrase);
		if (!ContentServer.md5(hash.toString()).equals(text(parts, "hash"))) {
			send(ex, 403, "text/plain", "hash mismatch".getBytes(StandardCharsets.UTF_8));
			return;
		}
		// the same submission a second time is refused with a message the app shows
		String digest = digest(parts);
		if (!receivedSubmissions.add(digest)) {
			send(ex, 423, "text/plain; charset=utf-8",
					"This request has already been received.".getBytes(StandardCharsets.UTF_8));
			return;
		}

		File dir = new File(state, "contact/" + (++submissionCount));
		File files = new File(dir, "files");
		files.mkdirs();
		StringBuilder received = new StringBuilder("form: " + form + "\nuser: " + basicUser(ex) + "\n");
		for (Part part : parts) {
			if (part.filename != null) {
				Files.write(new File(files, safeName(part.filename)).toPath(), part.data);
				received.append(part.name).append(": file ").append(part.filename).append(' ').append(part.data.length).append('\n');
			} else if (!part.name.equals("hash")) {
				received.append(part.name).append(": ").append(part.text().replace("\n", "\\n")).append('\n');
			}
		}
		Files.write(new File(dir, "fields.txt").toPath(), received.toString().getBytes(StandardCharsets.UTF_8));

		// a report sent with the form is kept as sent
		if (text(parts, "UserID") != null) {
			Report report = storeReport(parts);
			report.sendTimestamp = report.timestamp;
			writeReport(report);
		}
		System.out.println("contact submission " + submissionCount + " for " + form);
		send(ex, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
	}

	/** Names (nested ones as "<option key> <name>") and hash flags of a form's fields. */
	private static Map<String, Field> formFields(File formFile) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(formFile);
		Map<String, Field> fields = new HashMap<>();
		NodeList contents = doc.getElementsByTagName("contactcontent");
		for (int i = 0; i < contents.getLength(); i++) {
			Element content = (Element) contents.item(i);
			Field field = new Field();
			field.type = child(content, "type", "Text");
			field.useForHash = "1".equals(child(content, "useforhash", "0"));
			Element items = childElement(content, "items");
			if (items != null) {
				for (Node n = items.getFirstChild(); n != null; n = n.getNextSibling()) {
					if (n instanceof Element && ((Element) n).getTagName().equals("item"))
						field.selectValues.put(child((Element) n, "key", ""), child((Element) n, "value", ""));
				}
			}
			String name = child(content, "name", null);
			// a field nested in a check option is sent with the option's key before its name
			Node parent = content.getParentNode().getParentNode();
			if (parent instanceof Element && ((Element) parent).getTagName().equals("item"))
				name = child((Element) parent, "key", "") + " " + name;
			if (name != null)
				fields.put(name, field);
		}
		return fields;
	}

	// --- saveurl ---

	private synchronized void save(HttpExchange ex) throws Exception {
		if (!"POST".equals(ex.getRequestMethod())) {
			send(ex, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8));
			return;
		}
		List<Part> parts = parseMultipart(ex);
		if ("1".equals(text(parts, "Deleted"))) {
			Report report = reports.get(parseInt(text(parts, "ReportID"), -1));
			if (report == null || report.deleted || report.userId != parseInt(text(parts, "UserID"), -2)) {
				send(ex, 404, "text/plain", "no such report".getBytes(StandardCharsets.UTF_8));
				return;
			}
			report.deleted = true;
			report.timestamp = nextTimestamp();
			writeReport(report);
			send(ex, 200, "text/xml; charset=utf-8", reportAnswer(report));
			return;
		}
		// the app hashes only the size of the parts it sends
		String phrase = settings.getProperty("hashphrase");
		if (!ContentServer.md5(phrase + "|" + fileSizeSum(parts) + "|" + phrase).equals(text(parts, "hash"))) {
			send(ex, 403, "text/plain", "hash mismatch".getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (text(parts, "UserID") == null) {
			send(ex, 400, "text/plain", "UserID missing".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String reportId = text(parts, "ReportID");
		if (reportId != null && (!reports.containsKey(parseInt(reportId, -1)) || reports.get(parseInt(reportId, -1)).deleted)) {
			send(ex, 404, "text/plain", "no such report".getBytes(StandardCharsets.UTF_8));
			return;
		}
		Report report = storeReport(parts);
		writeReport(report);
		System.out.println("report " + report.id + " saved for user " + report.userId);
		send(ex, 200, "text/xml; charset=utf-8", reportAnswer(report));
	}

	/** Creates or updates the report the parts describe; parts not sent stay as they were. */
	private Report storeReport(List<Part> parts) {
		Report report = reports.get(parseInt(text(parts, "ReportID"), -1));
		if (report == null) {
			report = new Report();
			report.id = nextReportId++;
			reports.put(report.id, report);
		}
		report.userId = parseInt(text(parts, "UserID"), 0);
		report.assignedFromUserId = parseInt(text(parts, "AssignedFromUserID"), 0);
		if (text(parts, "title") != null)
			report.title = text(parts, "title");
		ByteArrayOutputStream photos = new ByteArrayOutputStream();
		for (Part part : parts) {
			if (part.name.equals("serializedAttributes[]"))
				report.attributes = part.text();
			else if (part.name.equals("serializedBusinesscard[]"))
				report.businesscard = part.data;
			else if (part.name.equals("serializedPhotos[]"))
				photos.writeBytes(part.data);
		}
		// the photos are kept one after the other, as the attributes' PhotoMetaInfo describes them
		if (photos.size() > 0)
			report.photos = photos.toByteArray();
		report.timestamp = nextTimestamp();
		return report;
	}

	private static byte[] reportAnswer(Report report) {
		return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<report><id>" + report.id + "</id><timestamp>" + report.timestamp
				+ "</timestamp></report>\n").getBytes(StandardCharsets.UTF_8);
	}

	// --- listurl ---

	private synchronized void list(HttpExchange ex) throws Exception {
		Map<String, String> query = ContentServer.parseQuery(ex.getRequestURI().getRawQuery());
		int userId = parseInt(query.get("UserID"), -1);
		long since = parseInt(query.get("Timestamp"), -1);
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<reportlist>\n");
		List<Report> newer = new ArrayList<>();
		for (Report report : reports.values())
			if (userId != -1 && report.userId == userId && report.timestamp > since)
				newer.add(report);
		newer.sort(Comparator.comparingLong(r -> r.timestamp));
		for (Report report : newer) {
			xml.append("  <report>").append(element("id", report.id)).append(element("title", report.title))
					.append(element("timestamp", report.timestamp)).append(element("sendtimestamp", report.sendTimestamp))
					.append(element("userid", report.userId)).append(element("assignedfromuserid", report.assignedFromUserId))
					.append(element("deleted", report.deleted ? 1 : 0));
			if (!report.deleted) {
				String parts = base + "/reports/part/" + report.id + "/";
				if (report.attributes != null)
					xml.append(element("serializedattributesurl", parts + "attributes"));
				if (report.photos != null)
					xml.append(element("serializedphotosurl", parts + "photos"));
				if (report.businesscard != null)
					xml.append(element("serializedbusinesscardurl", parts + "businesscard"));
			}
			xml.append("</report>\n");
		}
		xml.append("</reportlist>\n");
		send(ex, 200, "text/xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
	}

	private synchronized void part(HttpExchange ex) throws Exception {
		String[] path = ex.getRequestURI().getPath().substring("/reports/part/".length()).split("/");
		Report report = path.length == 2 ? reports.get(parseInt(path[0], -1)) : null;
		byte[] data = null;
		String type = "application/octet-stream";
		if (report != null && !report.deleted) {
			if (path[1].equals("attributes") && report.attributes != null) {
				data = report.attributes.getBytes(StandardCharsets.UTF_8);
				type = "application/json; charset=utf-8";
			} else if (path[1].equals("photos")) {
				data = report.photos;
			} else if (path[1].equals("businesscard")) {
				data = report.businesscard;
			}
		}
		if (data == null)
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		else
			send(ex, 200, type, data);
	}

	// --- ocrurl ---

	private void ocr(HttpExchange ex) throws Exception {
		if (!"POST".equals(ex.getRequestMethod())) {
			send(ex, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8));
			return;
		}
		Part card = null;
		for (Part part : parseMultipart(ex))
			if (part.name.equals("Businesscard") && part.filename != null && part.data.length > 0)
				card = part;
		if (card == null) {
			send(ex, 400, "text/plain", "no business card".getBytes(StandardCharsets.UTF_8));
			return;
		}
		File image;
		synchronized (this) {
			image = new File(state, "ocr/" + (++ocrCount) + "_" + safeName(card.filename));
		}
		Files.write(image.toPath(), card.data);
		String text = tesseract(image);
		Files.write(new File(image.getPath() + ".txt").toPath(), text.getBytes(StandardCharsets.UTF_8));

		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<document><businesscard>\n");
		for (Map.Entry<String, String> field : readCard(text).entrySet())
			xml.append("  <field type=\"").append(field.getKey()).append("\">").append(element("value", field.getValue())).append("</field>\n");
		xml.append("</businesscard></document>\n");
		send(ex, 200, "text/xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static String tesseract(File image) throws Exception {
		ProcessBuilder builder = new ProcessBuilder("tesseract", image.getPath(), "stdout", "-l", "eng")
				.redirectError(ProcessBuilder.Redirect.DISCARD);
		// one thread: on a busy machine tesseract's own threads slow it past the app's timeout
		builder.environment().put("OMP_THREAD_LIMIT", "1");
		Process process = builder.start();
		byte[] out = process.getInputStream().readAllBytes();
		if (!process.waitFor(60, TimeUnit.SECONDS) || process.exitValue() != 0)
			throw new IOException("tesseract failed on " + image);
		return new String(out, StandardCharsets.UTF_8);
	}

	private static final Pattern EMAIL = Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	private static final Pattern FAX = Pattern.compile("(?i)^fax\\b[\\s:.]*(.*)$");
	private static final Pattern PHONE = Pattern.compile("(?i)^(phone|tel|telephone|fon|mobile|mob)\\b[\\s:.]*(.*)$");
	private static final Pattern NUMBER = Pattern.compile("^\\+?[\\d()/ -]{6,}$");
	private static final Pattern COMPANY = Pattern.compile("(?i)\\b(ltd|limited|gmbh|inc|llc|ag|kg|plc|corp|co)\\b\\.?");
	private static final Pattern JOB = Pattern.compile("(?i)\\b(manager|director|engineer|consultant|officer|head|assistant|"
			+ "developer|technician|representative|sales|owner|founder|accountant|designer|advisor|specialist)\\b");
	private static final Pattern ADDRESS = Pattern.compile("(?i)(\\d.*\\b(road|street|str|st|way|avenue|ave|lane|square|place)\\b)"
			+ "|(\\b(road|street|str|st|way|avenue|ave|lane|square|place)\\b\\.?\\s*\\d)|(\\b\\d{4,5}\\s+\\p{L}+)");
	private static final Pattern NAME = Pattern.compile("^\\p{Lu}[\\p{L}'-]+( \\p{Lu}\\.?[\\p{L}'-]*){1,2}$");

	/** Finds the card's fields in the text by plain patterns, one line per field. */
	static Map<String, String> readCard(String text) {
		Map<String, String> fields = new LinkedHashMap<>();
		for (String raw : text.split("\\R")) {
			String line = raw.trim().replaceAll("\\s+", " ");
			if (line.isEmpty())
				continue;
			Matcher m;
			if (line.contains("@")) {
				m = EMAIL.matcher(line.replaceAll("\\s+", ""));
				if (m.find())
					fields.putIfAbsent("email", m.group());
			} else if ((m = FAX.matcher(line)).matches()) {
				fields.putIfAbsent("fax", m.group(1).trim());
			} else if ((m = PHONE.matcher(line)).matches()) {
				fields.putIfAbsent("phone", m.group(2).trim());
			} else if (NUMBER.matcher(line).matches()) {
				fields.putIfAbsent("phone", line);
			} else if (COMPANY.matcher(line).find() && !fields.containsKey("company")) {
				fields.put("company", line);
			} else if (ADDRESS.matcher(line).find() && !fields.containsKey("address")) {
				fields.put("address", line);
			} else if (JOB.matcher(line).find() && !fields.containsKey("job")) {
				fields.put("job", line);
			} else if (NAME.matcher(line).matches() && !fields.containsKey("name")) {
				fields.put("name", line);
			}
		}
		return fields;
	}

	// --- reports kept on disk ---

	private void loadSeedReports(File seeds) throws IOException {
		File[] dirs = seeds.listFiles(File::isDirectory);
		if (dirs == null)
			return;
		java.util.Arrays.sort(dirs);
		for (File dir : dirs) {
			Properties p = new Properties();
			try (InputStream in = new FileInputStream(new File(dir, "report.properties"))) {
				p.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
			}
			Report report = new Report();
			report.id = Integer.parseInt(p.getProperty("id"));
			report.title = p.getProperty("title", "");
			report.userId = Integer.parseInt(p.getProperty("userid"));
			report.assignedFromUserId = Integer.parseInt(p.getProperty("assignedfromuserid", "0"));
			report.timestamp = Long.parseLong(p.getProperty("timestamp"));
			report.sendTimestamp = Long.parseLong(p.getProperty("sendtimestamp", "-1"));
			// the stored attributes describe where each picture lies in the stored parts
			String attributes = new String(Files.readAllBytes(new File(dir, "attributes.json").toPath()), StandardCharsets.UTF_8).trim();
			StringBuilder meta = new StringBuilder();
			ByteArrayOutputStream photos = new ByteArrayOutputStream();
			for (int slot = 1; slot <= 4; slot++) {
				File photo = new File(dir, "photo" + slot + ".jpg");
				if (photo.isFile()) {
					byte[] data = Files.readAllBytes(photo.toPath());
					meta.append(meta.length() == 0 ? "" : ",").append(pictureMeta(photo.getName(), photos.size(), data.length));
					photos.writeBytes(data);
				}
			}
			if (photos.size() > 0) {
				report.photos = photos.toByteArray();
				attributes = attributes.substring(0, attributes.lastIndexOf('}')) + ",\"PhotoMetaInfo\":[" + meta + "]}";
			}
			File card = new File(dir, "businesscard.jpg");
			if (card.isFile()) {
				report.businesscard = Files.readAllBytes(card.toPath());
				attributes = attributes.substring(0, attributes.lastIndexOf('}')) + ",\"BusinesscardMetaInfo\":["
						+ pictureMeta(card.getName(), 0, report.businesscard.length) + "]}";
			}
			report.attributes = attributes;
			reports.put(report.id, report);
			lastTimestamp = Math.max(lastTimestamp, report.timestamp);
			nextReportId = Math.max(nextReportId, report.id + 1);
			writeReport(report);
		}
	}

	private static String pictureMeta(String filename, long offset, long length) {
		return "{\"filename\":\"" + filename + "\",\"mimetype\":\"image/jpeg\",\"offset\":" + offset + ",\"length\":" + length + "}";
	}

	private void writeReport(Report report) throws IOException {
		File dir = new File(state, "reports/" + report.id);
		dir.mkdirs();
		String props = "id=" + report.id + "\nuserid=" + report.userId + "\nassignedfromuserid=" + report.assignedFromUserId
				+ "\ntimestamp=" + report.timestamp + "\nsendtimestamp=" + report.sendTimestamp + "\ndeleted=" + (report.deleted ? 1 : 0)
				+ "\ntitle=" + report.title + "\n";
		Files.write(new File(dir, "report.txt").toPath(), props.getBytes(StandardCharsets.UTF_8));
		if (report.attributes != null)
			Files.write(new File(dir, "attributes.json").toPath(), report.attributes.getBytes(StandardCharsets.UTF_8));
		if (report.photos != null)
			Files.write(new File(dir, "photos.dat").toPath(), report.photos);
		if (report.businesscard != null)
			Files.write(new File(dir, "businesscard.dat").toPath(), report.businesscard);
	}

	/** Timestamps in seconds that always grow, so a client asking for newer ones sees every change. */
	private long nextTimestamp() {
		lastTimestamp = Math.max(System.currentTimeMillis() / 1000, lastTimestamp + 1);
		return lastTimestamp;
	}

	// --- helpers ---

	private synchronized void log(HttpExchange ex) throws IOException {
		String line = ex.getRequestMethod() + " " + ex.getRequestURI() + " " + basicUser(ex) + "\n";
		Files.write(new File(state, "access.log").toPath(), line.getBytes(StandardCharsets.UTF_8),
				java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
	}

	/** The user of the request's Basic credentials (the device encodes them URL-safe), or "-". */
	private static String basicUser(HttpExchange ex) {
		String header = ex.getRequestHeaders().getFirst("Authorization");
		if (header == null || !header.startsWith("Basic "))
			return "-";
		try {
			String credentials = new String(Base64.getUrlDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
			String user = credentials.substring(0, Math.max(credentials.indexOf(':'), 0));
			return user.isEmpty() ? "-" : user;
		} catch (IllegalArgumentException e) {
			return "-";
		}
	}

	private static List<Part> parseMultipart(HttpExchange ex) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type == null ? "" : type);
		if (!type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data") || !m.find())
			throw new IOException("not multipart/form-data: " + type);
		byte[] body = ex.getRequestBody().readAllBytes();
		byte[] delimiter = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		List<Part> parts = new ArrayList<>();
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break;
			start += 2; // CRLF after the delimiter
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, delimiter, headersEnd);
			if (headersEnd < 0 || next < 0)
				break;
			String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
			byte[] data = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
			Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(headers);
			Matcher filename = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
			if (name.find())
				parts.add(new Part(name.group(1), filename.find() ? filename.group(1) : null, data));
			pos = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++)
				if (data[i + j] != pattern[j])
					continue outer;
			return i;
		}
		return -1;
	}

	private static String text(List<Part> parts, String name) {
		for (Part part : parts)
			if (part.name.equals(name) && part.filename == null)
				return part.text();
		return null;
	}

	private static long fileSizeSum(List<Part> parts) {
		long sum = 0;
		for (Part part : parts)
			if (part.filename != null)
				sum += part.data.length;
		return sum;
	}

	private static String digest(List<Part> parts) throws Exception {
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		for (Part part : parts) {
			if (part.name.equals("hash"))
				continue;
			md.update(part.name.getBytes(StandardCharsets.UTF_8));
			md.update((byte) 0);
			md.update(part.data);
			md.update((byte) 0);
		}
		return Base64.getEncoder().encodeToString(md.digest());
	}

	private static int parseInt(String value, int fallback) {
		try {
			return value == null ? fallback : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private static String child(Element parent, String tag, String fallback) {
		Element e = childElement(parent, tag);
		return e == null ? fallback : e.getTextContent().trim();
	}

	private static Element childElement(Element parent, String tag) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && ((Element) n).getTagName().equals(tag))
				return (Element) n;
		return null;
	}

	private static String element(String name, Object value) {
		return "<" + name + ">" + String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;") + "</" + name + ">";
	}

	private static String safeName(String name) {
		return new File(name).getName().replaceAll("[^\\w.-]", "_");
	}

	private static void deleteTree(File file) {
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				deleteTree(child);
		file.delete();
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
