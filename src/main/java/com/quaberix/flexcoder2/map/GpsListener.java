/*
 * Receives location fixes from the platform LocationManager, where LocationTracker registers it,
 * and hands each non-null fix back to that tracker's onLocationFound. Provider status callbacks do
 * nothing.
 */
package com.quaberix.flexcoder2.map;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

public final class GpsListener implements LocationListener {
	private LocationTracker tracker;
	private boolean listening = false;

	public GpsListener(LocationTracker tracker) {
		this.tracker = tracker;
	}

	public void stopListening() {
		// Only clears the flag; it does not unregister from the LocationManager.
		listening = false;
	}

	@Override
	public void onLocationChanged(Location location) {
		if (location != null && tracker != null) {
			tracker.onLocationFound(location);
		}

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}
}
