package com.lt.version.util;

import java.io.IOException;
import java.net.ProxySelector;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;

public class HttpClientUtil {

	/**
	 * Posts the params form-encoded (UTF-8). Routes follow the JVM's proxy settings, as
	 * HttpURLConnection does. The caller reads the response's entity.
	 */
	public static HttpResponse post(String url, List<NameValuePair> params) throws IOException {
		// A new client is made on each call, so requests share no connections. The caller must
		// consume the returned entity to release its connection.
		DefaultHttpClient client = new DefaultHttpClient();
		// Without this planner the client ignores the JVM proxy properties, such as the
		// http.proxyHost that the tests set.
		client.setRoutePlanner(new ProxySelectorRoutePlanner(client.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
		HttpPost post = new HttpPost(url);
		post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		return client.execute(post);
	}
}
