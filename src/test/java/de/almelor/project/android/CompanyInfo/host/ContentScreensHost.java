/*
 * Keeps the content server's replacement busy by holding a half-sent request open on its port
 * until the caller closes the result.
 */
package de.almelor.project.android.CompanyInfo.host;

import static org.junit.Assert.assertTrue;

import android.net.Uri;

import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;


import de.calmero.project.android.smingo.calmero.R;

/** The app as a person opens it for the content screens (events, files, gallery, portal): started, the ad closed, one tab chosen. */
public final class ContentScreensHost {

	private ContentScreensHost() {
	}

	/**
	 * A slow client keeps the content server's replacement busy: it has sent half a request, and the
	 * server (which answers one request after the other) waits for the rest. Closing the result lets
	 * the server go on with the requests that queued up meanwhile.
	 */
	public static AutoCloseable holdServer() throws Exception {
		int port = Uri.parse(AppHost.context().getString(R.string.firstCallURL)).getPort();
		Socket slow = new Socket(InetAddress.getLoopbackAddress(), port);
		// Only the request line goes out, without the headers or the blank line that ends them, so
		// the server keeps waiting for the rest.
		slow.getOutputStream().write("GET /files/files.xml HTTP/1.1\r\n".getBytes(StandardCharsets.US_ASCII));
		slow.getOutputStream().flush();
		// The 200 ms pause gives the server time to take this connection before the caller's own
		// requests arrive.
		Thread.sleep(200);
		return slow::close;
	}
}
