package com.norvofen.union.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtil {

	/**
	 * Sends the params form-encoded and returns the reply's body.
	 */
	public static String request(String url, Map<String, String> params, String method) throws IOException {
		StringBuilder sb = new StringBuilder();
		// The fields follow the map's iteration order, so a HashMap gives no fixed field order.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			// A null value is still sent, as "key=", not dropped.
			String value = entry.getValue() == null ? "" : entry.getValue();
			sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
		}
		return request(url, sb.toString(), method);
	}

	/**
	 * params is an already encoded query string such as "a=1&b=2". "post" sends it in the body,
	 * any other method appends it to the url. The connection follows the JVM's proxy settings.
	 */
	public static String request(String url, String params, String method) throws IOException {
		HttpURLConnection conn;
		// The method is matched ignoring case. Any other value, null included, becomes a GET with
		// a query string.
		if ("post".equalsIgnoreCase(method)) {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream os = conn.getOutputStream();
			os.write(params.getBytes("UTF-8"));
			os.close();
		} else {
			// "a?x=1" plus "b=2" gives "a?x=1&b=2". "a" plus "b=2" gives "a?b=2".
			String sep = url.indexOf('?') < 0 ? "?" : "&";
			conn = (HttpURLConnection) new URL(url + sep + params).openConnection();
		}
		try {
			// A 4xx or 5xx status makes this throw IOException, so an error body is never
			// returned.
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = is.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			is.close();
			return bos.toString("UTF-8");
		} finally {
			// Runs even when reading fails, so the connection is released in every case.
			conn.disconnect();
		}
	}
}
