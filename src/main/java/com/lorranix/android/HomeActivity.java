/*
 * Base activity for the home screens. On creation it checks that a session exists, takes the
 * shared SearchProvider and a GPSManager, then lets the subclass build its UI. Location updates
 * run only between onResume and onPause, and each fix is stored in curentLocation. Menu items open
 * their screens through ProjectUtil's intent-action naming.
 */
package com.lorranix.android;

import android.location.Location;
import android.os.Bundle;

import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.util.GPSManager;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.xml.MenuItem;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the home screens: the session's server, the brand, and the device location, which is
 * followed while the screen is resumed.
 */
public abstract class HomeActivity extends AppActivity {
	protected SearchProvider _server;
	protected BrandingInformation _brandConfig;
	protected Location curentLocation;
	protected GPSManager gpsManager;
	protected int resultsPerPage = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// isAppKilled has already sent the user to LoginShim and finished this activity, so
		// _server and gpsManager stay null here.
		if (!ProjectUtil.isAppKilled(this)) {
			_server = SearchProvider.getInstance();
			gpsManager = new GPSManager(this);
			// Runs only with a session, after _server and gpsManager are set, so subclasses may
			// rely on both.
			continueBuildingUI();
		}
	}

	protected abstract void continueBuildingUI();

	@Override
	protected void onResume() {
		super.onResume();
		// gpsManager is null when onCreate skipped setup for a missing session.
		if (gpsManager != null)
			gpsManager.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (gpsManager != null)
			gpsManager.stop();
	}

	public void onGPSUpdate(Location location) {
		// GPSManager.onLocationChanged calls this on each new fix.
		curentLocation = location;
	}

	protected void addHeaderBar() {
	}

	/** Opens the screen that the item's action names, with the item as "data". */
	public void onClickActionWithoutLog(MenuItem item, String label) {
		Map<String, Object> extras = new HashMap<String, Object>();
		extras.put("data", item);
		ProjectUtil.sendIntentWithFilters(this, item.getAction(), extras, false);
	}
}
