/*
 * Builds Apache HttpClient instances that use one timeout for connecting, reading and waiting for
 * a pooled connection. Every call makes a new client with its own pooling connection manager. Its
 * registry sends http to the plain socket factory and https to PlatformSSLSocketFactory. That
 * factory opens and connects a plain socket, layers the platform's default TLS socket over it and
 * checks the host name against the certificate before the client gets the socket.
 */
package de.almelor.lib.android.AlmeLor.Helper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

/**
 * Makes a new HTTP client (http and https) for each call, so that each background task has its
 * own.
 */
public class PAHttpHelper {
	/**
	 * The value is in milliseconds and is used for all three timeouts when the caller gives no
	 * other value.
	 */
	private static final int kDefaultTimeout = 30000;

	public static HttpClient getNewHttpClient() {
		return getNewHttpClient(kDefaultTimeout);
	}

	public static HttpClient getNewHttpClient(int timeoutMs) {
		return newHttpClientBuilder(timeoutMs).build();
	}

	/**
	 * https goes through the platform's TLS sockets and host name check: the platform's own
	 * org.apache.http.conn.ssl classes stand in the way of the client library's SSL factory.
	 */
	public static HttpClientBuilder newHttpClientBuilder(int timeoutMs) {
		// One value limits the TCP connect, each wait for data on the socket and the wait for a
		// free connection from the pool.
		RequestConfig config = RequestConfig.custom().setConnectTimeout(timeoutMs).setSocketTimeout(timeoutMs)
				.setConnectionRequestTimeout(timeoutMs).build();
		PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager(
				RegistryBuilder.<ConnectionSocketFactory>create().register("http", PlainConnectionSocketFactory.getSocketFactory())
						.register("https", new PlatformSSLSocketFactory()).build());
		// Callers may add settings to the returned builder before calling build(), as
		// PAWebDAVUtils does with credentials.
		return HttpClients.custom().setDefaultRequestConfig(config).setConnectionManager(connectionManager);
	}

	private static class PlatformSSLSocketFactory implements LayeredConnectionSocketFactory {

		@Override
		public Socket createSocket(HttpContext context) throws IOException {
			// Returns an unconnected plain socket; createLayeredSocket puts TLS on it only after
			// the TCP connection is up.
			return new Socket();
		}

		@Override
		public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
				InetSocketAddress localAddress, HttpContext context) throws IOException {
			// The connection manager may pass in a socket it made earlier with createSocket; if it
			// does not, one is made here.
			Socket sock = socket != null ? socket : createSocket(context);
			if (localAddress != null)
				sock.bind(localAddress);
			sock.connect(remoteAddress, connectTimeout);
			// The TLS layer gets the host name, not the resolved address, so the certificate is
			// checked against the name the caller asked for.
			return createLayeredSocket(sock, host.getHostName(), remoteAddress.getPort(), context);
		}

		@Override
		public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
			// With autoClose set to true, closing the TLS socket also closes the plain socket
			// under it.
			SSLSocket sslSocket = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, target, port, true);
			// The handshake starts at once so that the session and the peer's certificates exist
			// for the host name check; a failed handshake throws here.
			sslSocket.startHandshake();
			// On a mismatch the socket is closed before the exception is thrown, so no connection
			// stays open.
			if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(target, sslSocket.getSession())) {
				sslSocket.close();
				throw new SSLPeerUnverifiedException("Host name does not match the certificate: " + target);
			}
			return sslSocket;
		}
	}
}
