/*
 * Base class for Robolectric tests that drive the app's real activities against a running server.
 * Before each test it gives the emulated device a fresh ANDROID_ID and waits until the server_url
 * host accepts TCP connections. After each test it clears the proxy settings that serverDown may
 * have set. The helpers launch activities, follow the intents they start with open and next, pump
 * the main looper until the SearchRunnable threads end, and tap and read views and dialogs.
 * session is the usual entry point: LoginShim, the terms if they show, then the home intent.
 */
package com.lorranix.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.login.LoginShim;
import com.lorranix.android.xml.MenuItem;
import com.lorranix.android.xml.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.simpleframework.xml.core.Persister;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * The device's part, for the tests and AppRun: a new device each test, the start at LoginShim, and
 * the screens the app opens, run as the app opens them, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
	/**
	 * Set anew in newDevice for each test. It is used to read resources, get system services and
	 * read preferences.
	 */
	protected Application app;
	protected String deviceId;

	@Before
	public void newDevice() throws Exception {
		app = RuntimeEnvironment.getApplication();
		deviceId = "device-" + UUID.randomUUID();
		// Written into the secure settings, so any code that reads ANDROID_ID sees this test's
		// random value.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
		// The server address comes from the app's own server_url resource, so the tests reach the
		// same host the app calls.
		URL server = new URL(app.getString(R.string.server_url));
		// Tries a plain TCP connect every 100 ms, up to 300 times (about 30 s plus connect time).
		// On the last try the IOException is rethrown, so setup fails with the real cause.
		for (int tries = 1; ; tries++) {
			try (Socket socket = new Socket(server.getHost(), server.getPort())) {
				// The connect succeeded; try-with-resources closes the socket at once, and setup
				// ends.
				return;
			} catch (IOException e) {
				if (tries == 300)
					throw e;
				Thread.sleep(100);
			}
		}
	}

	/** Sends the app's requests to a closed port, as when the server does not answer. */
	protected static void serverDown() throws IOException {
		// Binding to port 0 picks a free port. Closing the socket straight away leaves nothing
		// listening there, so connections through this proxy are refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
		}
		System.setProperty("http.proxyHost", "localhost");
		// An empty list removes the default exemption for localhost, so every HTTP request goes to
		// the closed proxy.
		System.setProperty("http.nonProxyHosts", "");
	}

	@After
	public void serverUp() {
		// This runs after every test, so a serverDown in one test never carries into the next.
		// Clearing a property that was never set does nothing.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		System.clearProperty("http.nonProxyHosts");
	}

	/**
	 * Turns GPS on and stores a last known fix, so location lookups answer at once.
	 * searchWaitsForALocation leaves the fix out to see the app wait for one.
	 */
	protected void giveLocation() {
		LocationManager manager = (LocationManager) app.getSystemService(LocationManager.class);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here());
	}

	/**
	 * Builds a new fix on each call, stamped with the current time.
	 */
	protected static Location here() {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(39.80);
		location.setLongitude(-89.64);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	/** Runs the UI thread until no SearchRunnable is left working. */
	protected static void settle() {
		// First idles the looper until no SearchRunnable thread is alive, then drains it once
		// more. Work handed back to the UI thread runs only when the looper is idled, and that
		// work may start another search, hence the recursive call.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return !searching();
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		if (searching())
			settle();
	}

	/**
	 * Checks the name of every live thread for an exact match with SearchRunnable.
	 */
	private static boolean searching() {
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getName().equals("SearchRunnable"))
				return true;
		return false;
	}

	/** Runs the UI thread until the condition holds, for at most 30 s. */
	protected static void await(Callable<Boolean> condition) {
		// Each pass idles the main looper before it tests the condition, so queued UI work runs
		// first. It polls every 20 ms and fails after 30000 ms.
		long deadline = System.currentTimeMillis() + 30000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call())
					return;
				if (System.currentTimeMillis() > deadline)
					throw new AssertionError("timed out waiting for the app");
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	protected static <T extends Activity> T launch(Class<T> screen, Intent intent) {
		// setup runs create, start, post-create, resume and visible; settle then waits out any
		// search the screen started.
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		settle();
		return activity;
	}

	/** Opens the activity that the intent resolves to, as the system would. */
	@SuppressWarnings("unchecked")
	protected Activity open(Intent intent) {
		try {
			// The package manager maps the intent's action and categories to an activity class
			// name, which is then loaded by reflection. An intent that matches nothing makes
			// resolveActivity return null and ends in a NullPointerException.
			String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
			return launch((Class<Activity>) Class.forName(name), intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	protected static Intent next(Activity activity) {
		// Takes the oldest intent the activity started that has not been read yet. It returns null
		// when none is left, which is what ends AppRun's loop.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Starts the app and accepts the terms if they show; returns the intent for the home screen. */
	protected Intent session() {
		// LoginShim starts with no intent. When the intent it starts carries TOS, the terms screen
		// is opened, its neutral button accepts, and the intent that screen starts next replaces
		// it.
		Intent intent = next(launch(LoginShim.class, null));
		if (intent.hasExtra("TOS")) {
			Activity terms = open(intent);
			press(AlertDialog.BUTTON_NEUTRAL);
			intent = next(terms);
		}
		return intent;
	}

	/** A session whose response holds no brand, only the server's AUTHENTICATE action. */
	protected void sessionWithoutBrand() throws Exception {
		session();
		// Replaces the provider's stored response after a normal start. Later screens then see no
		// brinfo and only an AUTHENTICATE action with url authenticate and parameters source=app.
		SearchProvider.getInstance().setServerResp(new Persister().read(Response.class, "<response><authenticate><authenticationAction>"
				+ "<action type=\"AUTHENTICATE\" url=\"authenticate\" parameters=\"source=app\"/></authenticationAction></authenticate></response>"));
	}

	protected HomeScreen10 home() {
		// A session that leads anywhere but HomeScreen10 fails here with a ClassCastException.
		return (HomeScreen10) open(session());
	}

	/** Taps the home grid's or the fly-out's item of that name; returns the intent it sends. */
	protected Intent menuIntent(String name) {
		HomeScreen10 home = home();
		// The grid's child views must match the segment 1 items one for one and in order, because
		// the item's index in the parsed menu picks the view to tap. The fly-out rows are matched
		// by their shown text instead.
		List<MenuItem> grid = SearchProvider.getInstance().getLoginServerResp().getMainMenu().getMenu().getMenuItemsBySegment("1");
		for (int i = 0; i < grid.size(); i++)
			if (grid.get(i).getName().equals(name))
				((ViewGroup) home.findViewById(R.id.menuItems)).getChildAt(i).performClick();
		ViewGroup flyOut = (ViewGroup) home.findViewById(R.id.flyOutItems);
		// Both loops always run, so a name found in both would start two activities; next returns
		// only the first.
		for (int i = 0; i < flyOut.getChildCount(); i++)
			if (((TextView) flyOut.getChildAt(i)).getText().toString().equals(name))
				flyOut.getChildAt(i).performClick();
		// Returns null when no item has that name.
		return next(home);
	}

	protected Activity fromMenu(String name) {
		return open(menuIntent(name));
	}

	protected static AlertDialog dialog() {
		// The latest dialog Robolectric has seen, showing or not; null if there has been none.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static String dialogMessage() {
		// String.valueOf turns a null message into the text null instead of throwing.
		return String.valueOf(shadowOf(dialog()).getMessage());
	}

	protected static void press(int button) {
		// Throws if there is no dialog; settle lets whatever the button started run to its end.
		dialog().getButton(button).performClick();
		settle();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Sets the text directly, with no key events and no settle.
	 */
	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected void assertError(Activity activity, int field, int message) {
		// Compares getError as text, so a field with no error reads as null and fails the match.
		assertEquals(app.getString(message), String.valueOf(((TextView) activity.findViewById(field)).getError()));
	}

	/** Runs each step: sets the field to the text, taps the button, expects the message on the field. */
	protected void assertRules(Activity activity, int button, Object[][] steps) {
		// Each step is {field id, text, error field id, message string id}. Text typed in earlier
		// steps stays in the fields, so each step builds on the ones before it.
		for (Object[] step : steps) {
			type(activity, (Integer) step[0], (String) step[1]);
			click(activity, button);
			assertError(activity, (Integer) step[2], (Integer) step[3]);
		}
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		// performClick runs the listeners as a real tap would, and settle waits for any search the
		// tap starts.
		view.performClick();
		settle();
	}
}
