package com.ads.banner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends GET requests on its own thread. With a list of URLs it only pings each one; with one URL
 * and a ResultCallback it hands the answer's body to onDataLoaded, or null when the request
 * failed. The SIM's country goes with every request as a header.
 */
final class UrlPinger implements Runnable {
	private static final String COUNTRY_HEADER = "X-Country";

	private final String country;
	private final String[] urls;
	private final ResultCallback callback;

	UrlPinger(String country, String[] urls) {
		this.country = country;
		this.urls = urls;
		this.callback = null;
	}

	UrlPinger(String country, String url, ResultCallback callback) {
		this.country = country;
		this.urls = new String[] { url };
		this.callback = callback;
	}

	@Override
	public void run() {
		// Only IOException is caught, and onDataLoaded gets null for any such failure, including a
		// non-2xx status.
		if (callback != null) {
			String body = null;
			try {
				body = get(urls[0]);
			} catch (IOException e) {
				Logger.warnWithCause("Request failed: " + urls[0], e);
			}
			callback.onDataLoaded(body);
			return;
		}
		// A failed ping is logged and the loop goes on to the next URL.
		for (String url : urls) {
			try {
				get(url);
			} catch (IOException e) {
				Logger.warnWithCause("Ping failed: " + url, e);
			}
		}
	}

	private String get(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Ten seconds each to connect and to read, so a stalled server ends the request with
			// an IOException.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			// A null country is sent as an empty header value.
			connection.setRequestProperty(COUNTRY_HEADER, country == null ? "" : country);
			int status = connection.getResponseCode();
			if (status < 200 || status >= 300) {
				throw new IOException("HTTP " + status);
			}
			try (InputStream in = connection.getInputStream()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				// The body is decoded as UTF-8 whatever charset the server names.
				return out.toString("UTF-8");
			}
		} finally {
			// Runs on success and on failure alike, freeing the connection.
			connection.disconnect();
		}
	}
}
