/*
 * Checks connectivity and runs blocking HTTP GET and POST requests over HttpURLConnection,
 * returning the whole response body as UTF-8 text. Both requests go through open, which sets the
 * 20 s connect and 30 s read timeouts and turns off caches. They then go through readBody, which
 * picks the normal or error stream by status. The connection is disconnected in a finally block
 * either way.
 */
package com.lorvolia.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Network state and plain HTTP requests that return the response body as text.
 */
public class NetworkUtils {
	private static final String TAG = NetworkUtils.class.getSimpleName();
	private static final int CONNECT_TIMEOUT = 20000;
	private static final int READ_TIMEOUT = 30000;
	private static final String CHARSET = "UTF-8";

	public static boolean isNetworkConnected(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		// This is null when there is no default network, which counts as not connected.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * GETs base + "?" + query (just base when query is empty) and returns the body.
	 */
	public static String sendGet(String base, String query) throws IOException {
		// The query is appended as given and must already be encoded; for example, base B and
		// "q=1" give B?q=1.
		String url = (query == null || query.length() == 0) ? base : base + "?" + query;
		HttpURLConnection conn = open(url);
		try {
			conn.setRequestMethod("GET");
			return readBody(conn);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * POSTs the pairs as an application/x-www-form-urlencoded UTF-8 form and returns the body.
	 */
	public static String sendPost(String url, List<NameValuePair> params) throws IOException {
		// The form is encoded before the connection opens so its byte length is known for the
		// fixed-length mode below; for example, pairs (a, 1) and (b, "x y") give a=1&b=x+y.
		byte[] form = URLEncodedUtils.format(params, CHARSET).getBytes(CHARSET);
		HttpURLConnection conn = open(url);
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=" + CHARSET);
			// Sends exactly form.length bytes with a Content-Length header instead of buffering
			// the body; writing a different number of bytes fails.
			conn.setFixedLengthStreamingMode(form.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(form);
				out.flush();
			} finally {
				out.close();
			}
			return readBody(conn);
		} finally {
			conn.disconnect();
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		LOG.dev(TAG, "url:" + url);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setUseCaches(false);
		return conn;
	}

	/**
	 * The body of a successful answer. An error answer's body is returned when it has one, since
	 * the servers report errors as JSON; without one, the status becomes an IOException.
	 */
	private static String readBody(HttpURLConnection conn) throws IOException {
		// Sends the request if it has not gone yet; network failures surface here as an
		// IOException.
		int code = conn.getResponseCode();
		// Statuses of 400 and above come through the error stream, which is null when the answer
		// has no body.
		InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
		if (in == null) {
			throw new IOException("HTTP " + code + " from " + conn.getURL());
		}
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int len;
			while ((len = in.read(b)) != -1) {
				buffer.write(b, 0, len);
			}
			// The body is decoded as UTF-8 whatever charset the server declares.
			return new String(buffer.toByteArray(), CHARSET);
		} finally {
			in.close();
		}
	}
}
