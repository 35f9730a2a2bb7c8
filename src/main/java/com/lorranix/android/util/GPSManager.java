/*
 * Reads the device location for a HomeActivity. It can find the newest last-known fix across
 * enabled providers, and between start and stop it forwards each update to
 * HomeActivity.onGPSUpdate. The owning activity calls start in onResume and stop in onPause.
 */
package com.lorranix.android.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.lorranix.android.HomeActivity;

/**
 * The device's location: the newest last known fix of the enabled providers, and updates to the
 * home screen while it runs.
 */
public class GPSManager implements LocationListener {
	private final HomeActivity activity;
	private final LocationManager manager;

	public GPSManager(HomeActivity activity) {
		this.activity = activity;
		manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Uses the given context's location service, not the manager field; returns null when no
	 * enabled provider has a fix.
	 */
	public Location getBestLastKnownLocation(Context context) {
		LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : locations.getProviders(true)) {
			Location location = locations.getLastKnownLocation(provider);
			// A later getTime wins, so the newest fix is returned whatever its accuracy.
			if (location != null && (best == null || location.getTime() > best.getTime()))
				best = location;
		}
		return best;
	}

	public void start() {
		for (String provider : manager.getProviders(true))
			manager.requestLocationUpdates(provider, 60000, 50, this);
	}

	public void stop() {
		// Removes this listener from every provider at once.
		manager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		activity.onGPSUpdate(location);
	}
}
