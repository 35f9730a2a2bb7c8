/*
 * Base for the server calls. get turns a path into a full URL, adds the session id, downloads the
 * answer and maps its XML onto the requested class with the Simple XML Persister. The session id
 * and client variables are static, so every instance and caller shares them, and each Response
 * that carries a session id replaces the stored one.
 */
package com.lorranix.android.data;

import android.content.Context;
import android.util.Log;

import com.lorranix.android.lib.R;
import com.lorranix.android.xml.Response;

import org.simpleframework.xml.core.Persister;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Talks to the server: GETs a URL and reads the XML answer into the given class.
 */
public class DataProvider {
	/**
	 * Set from any Response with a session id and cleared by ProjectUtil.clearAllData.
	 */
	public static String _jsessionid = null;
	public static String SECURE_LOGIN_SESSION_ID = null;
	public static Map<String, String> clientVariables = new HashMap<String, String>();

	private final String serverUrl;

	protected DataProvider(Context context) {
		serverUrl = context.getString(R.string.server_url);
	}

	/**
	 * A relative url is taken from the server URL; the session goes along as jsessionid. Returns
	 * null when the server can't be reached or the answer can't be read.
	 */
	protected <T> T get(String url, Class<T> type) {
		// Any url not starting with "http" (https included) counts as relative.
		if (!url.startsWith("http"))
			url = serverUrl + url;
		// Example: with id abc, "search?type=1" becomes "search?type=1&jsessionid=abc"; a url
		// already holding jsessionid= is left alone.
		if (_jsessionid != null && !url.contains("jsessionid="))
			url += (url.contains("?") ? "&" : "?") + "jsessionid=" + _jsessionid;
		// Only spaces are escaped here; other characters must already be encoded by the caller.
		url = url.replace(" ", "%20");
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(30000);
			try (InputStream in = connection.getInputStream()) {
				// The false argument reads non-strictly, so XML elements the class doesn't map are
				// skipped.
				T result = new Persister().read(type, in, false);
				if (result instanceof Response && ((Response) result).getSessionId() != null)
					_jsessionid = ((Response) result).getSessionId();
				return result;
			}
		} catch (Exception e) {
			Log.w("DataProvider", "request failed: " + e);
			return null;
		}
	}
}
