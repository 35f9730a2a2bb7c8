/*
 * A single process-wide map that screens use to hand objects to one another under agreed keys; as
 * a plain HashMap it has no synchronization.
 */
package com.lorranix.android.util;

import java.util.HashMap;

/**
 * Data handed from one screen to the next, under the key that the intent names.
 */
public class DataDictionary extends HashMap<String, Object> {
	private static final long serialVersionUID = 1L;
	private static final DataDictionary instance = new DataDictionary();

	public static DataDictionary getInstance() {
		return instance;
	}

	public void putData(String key, Object value) {
		put(key, value);
	}
}
