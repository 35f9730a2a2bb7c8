/*
 * Keeps server URLs under string keys in one static map that the whole process shares; both
 * methods lock on the class, so callers on any thread see each other's writes.
 */
package com.lorranix.android.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Server URLs kept for later, such as the last action that needed a login.
 */
public class ServerCache {
	private static final Map<String, String> urls = new HashMap<String, String>();

	public static synchronized void cacheServerURL(String key, String url) {
		// A null url removes the key, so getCachedURL then returns null, just as for a key that
		// was never cached.
		if (url == null)
			urls.remove(key);
		else
			urls.put(key, url);
	}

	public static synchronized String getCachedURL(String key) {
		return urls.get(key);
	}
}
