/*
 * Static helpers shared by the screens: colours and pixels, input checks, alert dialogs, device
 * and install ids, salted hashing, stored preferences and navigation. Navigation opens screens by
 * intent action, the package name plus "." plus the screen name, passing extras as Serializable
 * values. The session itself lives in SearchProvider; isAppKilled and clearAllData read and reset
 * it, and APP_CONFIG mirrors its config.
 */
package com.lorranix.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.lorranix.android.data.DataProvider;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.xml.AppConfig;
import com.lorranix.android.xml.Response;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

public class ProjectUtil {
	/**
	 * Name of the private preferences file that holds the guid and the other stored values.
	 */
	private static final String PREFS = "lorranix";

	/** The session's app config; empty until a session. */
	public static AppConfig APP_CONFIG = new AppConfig();
	/**
	 * Read once when the class loads, from the system display metrics.
	 */
	public static int DEVICE_WIDTH = Resources.getSystem().getDisplayMetrics().widthPixels;
	/**
	 * Cached by getSignatureAppId for calls made without a context.
	 */
	private static int signatureAppId = 0;

	/** The colour with its alpha replaced, alpha from 0 to 255. */
	public static int adjustAlpha(int color, float alpha) {
		// Alpha is rounded: adjustAlpha(0xFF336699, 127.6f) gives 0x80336699.
		return Color.argb(Math.round(alpha), Color.red(color), Color.green(color), Color.blue(color));
	}

	public static boolean isDarkColor(int color) {
		// Weighted brightness below 128 counts as dark: pure red scores about 76 (dark), pure
		// green about 150 (light).
		return 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color) < 128;
	}

	public static int getPixels(int dp) {
		// Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	public static String textFromEntry(TextView entry) {
		CharSequence text = entry.getText();
		// A null text becomes an empty string.
		return text != null ? text.toString() : "";
	}

	public static boolean isValidEmail(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public static boolean isValidPhone(String phone) {
		return phone != null && Patterns.PHONE.matcher(phone).matches();
	}

	/** A first and a last name: two words or more. */
	public static boolean isValidName(String name) {
		// "Ann Lee" passes; "  Ann " trims to one word and fails; a null name throws
		// NullPointerException.
		return name.trim().split("\\s+").length >= 2;
	}

	public static boolean isValidData(String data, String regex) {
		// The regex must match the whole string, not just part of it.
		return Pattern.matches(regex, data);
	}

	public static void doAlertDialog(String message, final Activity activity, final boolean finishOnOk) {
		doAlertDialog(message, activity, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (finishOnOk)
					activity.finish();
			}
		});
	}

	public static void doAlertDialog(String message, Activity activity, DialogInterface.OnClickListener okListener) {
		// Not cancelable, so only the OK button closes the dialog.
		new AlertDialog.Builder(activity).setMessage(message).setCancelable(false)
				.setPositiveButton(android.R.string.ok, okListener).show();
	}

	/** The app's install id, made once and kept in the preferences. */
	public static String getGuid(Context context) {
		// Stays the same until clearAllData wipes the preferences; the next call then makes a new
		// one.
		String guid = readPrefStringParam(context, "guid");
		if (guid == null) {
			guid = UUID.randomUUID().toString();
			updatePrefStringParam(context, "guid", guid);
		}
		return guid;
	}

	public static String getDeviceID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getDevicePhoneNumber(Context context) {
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
	}

	/** Read from the resources when a context is given, and kept for the calls without one. */
	public static int getSignatureAppId(Context context) {
		if (context != null)
			signatureAppId = context.getResources().getInteger(R.integer.signature_app_id);
		return signatureAppId;
	}

	public static String getSalt() {
		// 16 random bytes give a 32-character hex salt.
		byte[] salt = new byte[16];
		new SecureRandom().nextBytes(salt);
		return hex(salt);
	}

	/** Hex SHA-256 of the salt followed by the password. */
	public static String getHash(String password, String salt) throws NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		// The salt comes before the password, and the text is encoded as UTF-8; the result is 64
		// hex characters.
		return hex(digest.digest((salt + password).getBytes(StandardCharsets.UTF_8)));
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes)
			sb.append(String.format("%02x", b));
		return sb.toString();
	}

	public static void hideKeyboard(Activity activity, View view) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static int readPrefIntParam(Context context, String name) {
		// -1 means the value was never stored.
		return prefs(context).getInt(name, -1);
	}

	public static String readPrefStringParam(Context context, String name) {
		return prefs(context).getString(name, null);
	}

	public static void updatePrefStringParam(Context context, String name, String value) {
		// commit writes synchronously, so the value is on disk when this returns.
		prefs(context).edit().putString(name, value).commit();
	}

	/** Forgets the stored preferences and the session. */
	public static void clearAllData(Activity activity) {
		// This also removes the guid, so getGuid makes a new one afterwards.
		prefs(activity).edit().clear().commit();
		SearchProvider server = SearchProvider.getInstance();
		if (server != null)
			server.setServerResp(null);
		DataProvider._jsessionid = null;
		DataProvider.SECURE_LOGIN_SESSION_ID = null;
	}

	/**
	 * True when the app holds no session (its process was restarted): the app starts over at
	 * LoginShim and the activity closes.
	 */
	public static boolean isAppKilled(Activity activity) {
		SearchProvider server = SearchProvider.getInstance();
		// A session means a stored login response; a restarted process has none.
		if (server != null && server.getLoginServerResp() != null)
			return false;
		// restart is true, so any activities above LoginShim in the task are cleared.
		sendIntentWithFilters(activity, "LoginShim", null, true);
		activity.finish();
		return true;
	}

	public static void sendIntentWithFilters(Activity activity, String screen, Map<String, Object> extras, boolean restart) {
		sendIntentWithFiltersAndCategory(activity, screen, extras, null, null, restart);
	}

	/** Opens the screen whose intent filter has the action package name + "." + screen. */
	public static void sendIntentWithFiltersAndCategory(Activity activity, String screen, Map<String, Object> extras,
			Uri data, List<String> categories, boolean restart) {
		// For app package p and screen "SearchResults" the action is "p.SearchResults"; the
		// target's intent filter must declare it.
		Intent intent = new Intent(activity.getPackageName() + "." + screen);
		if (extras != null) {
			for (Map.Entry<String, Object> extra : extras.entrySet())
				intent.putExtra(extra.getKey(), (Serializable) extra.getValue());
		}
		if (data != null)
			intent.setData(data);
		if (categories != null) {
			for (String category : categories)
				intent.addCategory(category);
		}
		if (restart)
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}

	public static void goHome(Activity activity) {
		sendIntentWithFilters(activity, "HomeScreen10", null, true);
	}

	/** A response with a main menu becomes the session; then home opens afresh. */
	public static void refreshHomeScreen(Response res, Activity activity) {
		// A response without a main menu leaves the session as it is, but home still reopens.
		if (res != null && res.getMainMenu() != null)
			SearchProvider.getInstance().setServerResp(res);
		goHome(activity);
	}

	public static void callSearchResults(Activity activity, int mode, int view) {
		Map<String, Object> extras = new HashMap<String, Object>();
		// mode and view are boxed into Integer, which is Serializable as the intent extras
		// require.
		extras.put("mode", mode);
		extras.put("view", view);
		sendIntentWithFilters(activity, "SearchResults", extras, false);
	}
}
