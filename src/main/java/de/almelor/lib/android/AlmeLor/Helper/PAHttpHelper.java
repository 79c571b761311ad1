package de.almelor.lib.android.AlmeLor.Helper;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClients;

/**
 * Makes a new HTTP client (http and https) for each call, so that each background task has its
 * own.
 */
public class PAHttpHelper {
	private static final int kDefaultTimeout = 30000;

	public static HttpClient getNewHttpClient() {
		return getNewHttpClient(kDefaultTimeout);
	}

	public static HttpClient getNewHttpClient(int timeoutMs) {
		RequestConfig config = RequestConfig.custom().setConnectTimeout(timeoutMs).setSocketTimeout(timeoutMs)
				.setConnectionRequestTimeout(timeoutMs).build();
		return HttpClients.custom().setDefaultRequestConfig(config).useSystemProperties().build();
	}
}
