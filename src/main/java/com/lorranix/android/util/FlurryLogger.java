/*
 * Logs a Flurry analytics event with one parameter name and value.
 */
package com.lorranix.android.util;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class FlurryLogger {

	public static void logFlurryEvent(String event, String param, String value) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(param, value);
		FlurryAgent.logEvent(event, params);
	}
}
