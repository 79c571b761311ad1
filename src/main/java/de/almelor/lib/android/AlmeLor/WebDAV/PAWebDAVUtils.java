/*
 * Helpers for WebDAV requests. It builds a client that answers authentication challenges and sends
 * Basic credentials ahead of time. It also frees a response entity so its connection can go back
 * to the pool, and turns a server's last-modified date into the form shown in the list.
 */
package de.almelor.lib.android.AlmeLor.WebDAV;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.util.EntityUtils;

import android.util.Base64;
import android.util.Log;

import de.almelor.lib.android.AlmeLor.Helper.PAHttpHelper;
import de.almelor.lib.android.AlmeLor.Helper.PALogger;

public class PAWebDAVUtils {
	/** getlastmodified values are RFC 1123 dates, e.g. "Sat, 14 Dec 2024 10:05:00 GMT". */
	private static final String kWebDAVDateFormat = "EEE, dd MMM yyyy HH:mm:ss zzz";
	private static final String kDisplayDateFormat = "dd.MM.yyyy HH:mm";

	/**
	 * One client for all requests of a WebDAV view; it answers authentication challenges with the
	 * given user and password.
	 */
	public static HttpClient createClient(String user, String password) {
		// AuthScope.ANY makes the credentials apply to every host, port and realm the client
		// meets.
		CredentialsProvider credentials = new BasicCredentialsProvider();
		credentials.setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(user, password));
		// Uses the same 30-second timeouts and https handling as the other clients from
		// PAHttpHelper.
		return PAHttpHelper.newHttpClientBuilder(30000).setDefaultCredentialsProvider(credentials).build();
	}

	/**
	 * Sends the credentials with the request itself ("Authorization: Basic base64(user:password)"),
	 * so no challenge round trip is needed.
	 */
	public static void setHeaderCredentials(HttpRequest request, String user, String password) {
		String source = user + ":" + password;
		try {
			// NO_WRAP keeps the encoded value on one line, as a header value requires.
			request.setHeader("Authorization", "Basic " + Base64.encodeToString(source.getBytes("UTF-8"), Base64.NO_WRAP));
		} catch (UnsupportedEncodingException e) {
			PALogger.LogException(Log.ERROR, "PAWebDAVUtils", "UTF-8 not supported", e);
		}
	}

	/**
	 * Reads the rest of the entity so its stream is closed and the connection can be reused.
	 */
	public static void closeEntityStream(HttpEntity entity) {
		if (entity != null) {
			try {
				EntityUtils.consume(entity);
			} catch (IOException e) {
				PALogger.LogException(Log.ERROR, "PAWebDAVUtils", "Unable to close the entity stream", e);
			}
		}
	}

	/**
	 * Turns a getlastmodified date into the form shown in the list, in the device's time zone,
	 * e.g. "14.12.2024 11:05". A date in another form is returned unchanged.
	 */
	public static String parseDate(String date) {
		try {
			// Parsing uses Locale.US so English day and month names are read on every device, and
			// the display uses the device's locale and time zone. New formats are made on each
			// call because SimpleDateFormat keeps state while it works.
			return new SimpleDateFormat(kDisplayDateFormat, Locale.getDefault()).format(new SimpleDateFormat(kWebDAVDateFormat, Locale.US).parse(date.trim()));
		} catch (ParseException e) {
			return date;
		}
	}
}
