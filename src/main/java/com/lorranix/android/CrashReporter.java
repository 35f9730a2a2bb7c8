/*
 * Writes crash-related messages to the Android log under the CrashReporter tag, at info or warning
 * level.
 */
package com.lorranix.android;

public class CrashReporter {
	private static final String TAG = "CrashReporter";

	public static void logCrashLyticsLog(String message) {
		android.util.Log.i(TAG, message);
	}

	public static void Log(String message) {
		android.util.Log.w(TAG, message);
	}
}
