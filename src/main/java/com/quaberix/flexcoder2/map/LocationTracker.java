/*
 * Finds the device position for a map. startTracking stores the MapObject callback, then tries the
 * GPS and network providers in turn. For each enabled provider it picks the better of the two
 * cached last-known fixes, delivers that fix when it is recent, and registers the shared
 * GpsListener for live updates. Every fix, cached or live, goes through onLocationFound, which
 * sends it to the callback or, when there is no callback, to LocationProvider.instance.
 * usingCachedFix and trackingActive are package-visible flags that are reset at each start.
 */
package com.quaberix.flexcoder2.map;

import android.content.Context;
import android.content.ContextWrapper;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

public final class LocationTracker extends ContextWrapper {
	private MapObject callback;
	private GpsListener listener;
	private LocationManager locationManager;

	boolean usingCachedFix = false;
	boolean trackingActive = false;

	public LocationTracker(Context ctx) {
		super(ctx);
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		listener = new GpsListener(this);
	}

	private void startProviderUpdates(String provider) {
		if (locationManager.isProviderEnabled(provider)) {
			trackingActive = true;

			// Both cached fixes are read whatever provider was passed, so with both providers
			// enabled the same cached choice is delivered twice.
			final Location gpsLocation = readLastKnown(LocationManager.GPS_PROVIDER);
			final Location networkLocation = readLastKnown(LocationManager.NETWORK_PROVIDER);

			Location bestLocation;
			// Determine a measure of time difference between cached locations
			// based on their time stamps
			long timeDifference = gpsLocation == null || networkLocation == null ? 0
					: gpsLocation.getTime() - networkLocation.getTime();

			{
				// prefer location obtained from gps provider if it is at least
				// few minutes newer even if its accuracy is not as high
				final boolean isGpsMuchNewer = timeDifference > 1000 * 60 * 2;
				// Two minutes is 120000 ms. A network fix newer by more than that wins outright,
				// as does a GPS fix newer by more than that.
				final boolean isNetworkMuchNewer = timeDifference < -1000 * 60 * 2;

				final boolean isGpsNewer = timeDifference > 0;

				if (gpsLocation == null || networkLocation == null) {
					bestLocation = null;
					if (gpsLocation != null) {
						usingCachedFix = true;
						Log.i("gpsobject", "gps loc cached find : " + gpsLocation.getLatitude());
						bestLocation = gpsLocation;
					} else if (networkLocation != null) {
						usingCachedFix = true;
						Log.i("gpsobject", "networkLocFind cached find : " + networkLocation.getLatitude());
						bestLocation = networkLocation;
					}
				} else {
					if (isGpsMuchNewer) {
						bestLocation = gpsLocation; // gps is much newer
					} else {
						// use gps if it is at least a bit newer and only a bit
						// less accurate
						if (isNetworkMuchNewer) {
							bestLocation = networkLocation; // gps is much older
						} else {
							// The accuracy gap is truncated to int, so gaps under one metre count
							// as equal. Example: GPS is 60 s newer with accuracy 30 against
							// network 20, so the difference is 10; GPS is less accurate but within
							// 200, and with differing provider names the network fix is chosen.
							final int accuracyDifference = (int) (gpsLocation
									.getAccuracy() - networkLocation.getAccuracy());
							final boolean isGpsLessAccurate = accuracyDifference > 0;
							final boolean isGpsMoreAccurate = accuracyDifference < 0;
							final boolean isGpsMuchLessAccurate = accuracyDifference > 200;

							final String gpsProvider = gpsLocation
									.getProvider();
							final String networkProvider = networkLocation
									.getProvider();
							// whether both fixes come from the same provider
							final boolean isSameProvider = gpsProvider == null ? networkProvider == null
									: gpsProvider.equals(networkProvider);

							if (isGpsMoreAccurate) {
								bestLocation = gpsLocation;
							} else if (isGpsNewer
									&& !isGpsLessAccurate) {
								bestLocation = gpsLocation;
							} else if (isGpsNewer
									&& !isGpsMuchLessAccurate
									&& isSameProvider) {
								bestLocation = gpsLocation;
							} else {
								bestLocation = networkLocation;
							}
						}
					}
				}
			}
			boolean fixedValid = false;
			if (bestLocation != null) {
				final long cachedTime = bestLocation.getTime();
				final long now = System.currentTimeMillis();
				Log.d("gpsobject", "cached time/ now : " + cachedTime + " / " + now);
				// 1000 * 60 * 24 ms is 24 minutes. An older cached fix is not delivered, but live
				// updates are still requested below.
				if (((now - cachedTime) > 1000 * 60 * 24)) {
					fixedValid = false;
				} else {
					fixedValid = true;
				}

			}
			if (fixedValid)
				onLocationFound(bestLocation);
			// Asks for at most one update per 1000 ms and 5 m of movement; the same listener
			// serves both providers.
			locationManager.requestLocationUpdates(provider, 1000, 5, listener);
		}
	}

	private Location readLastKnown(String provider) {
		return locationManager.getLastKnownLocation(provider);
	}

	public void onLocationFound(Location location) {
		// A null fix is dropped, and the callback takes precedence over the global provider.
		if (location != null && callback != null)
			this.callback.onLocationChanged(location);
		else if (location != null)
			LocationProvider.instance.setLocation(location);
	}

	public void startTracking(MapObject mapObject) {
		callback = mapObject;
		Log.i("gpsobject", "networkLocaciton started");
		try {
			// Flags are reset before the providers are started again; a null locationManager is
			// fetched again just below.
			listener.stopListening();
			usingCachedFix = false;
			trackingActive = false;
		} catch (Exception e) {
		}

		try {
			if (locationManager == null)
				locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

			startProviderUpdates(LocationManager.GPS_PROVIDER);
			startProviderUpdates(LocationManager.NETWORK_PROVIDER);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
