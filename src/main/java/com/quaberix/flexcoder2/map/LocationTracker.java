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

			final Location lastLocation1 = readLastKnown(LocationManager.GPS_PROVIDER);
			final Location lastLocation2 = readLastKnown(LocationManager.NETWORK_PROVIDER);

			Location bestLocation;
			// Determine a measure of time difference between cached locations
			// based on their time stamps
			long timeDifference = lastLocation1 == null || lastLocation2 == null ? 0
					: lastLocation1.getTime() - lastLocation2.getTime();

			{
				// prefer location obtained from gps provider if it is at least
				// few minutes newer even if its accuracy is not as high
				final boolean isOneLocationMuchNewer = timeDifference > 1000 * 60 * 2;
				final boolean isTwoLocationMuchNewer = timeDifference < -1000 * 60 * 2;

				final boolean isOneLocationNewer = timeDifference > 0;

				if (lastLocation1 == null || lastLocation2 == null) {
					bestLocation = null;
					if (lastLocation1 != null) {
						usingCachedFix = true;
						Log.i("gpsobject", "gps loc cached find : " + lastLocation1.getLatitude());
						bestLocation = lastLocation1;
					} else if (lastLocation2 != null) {
						usingCachedFix = true;
						Log.i("gpsobject", "networkLocFind cached find : " + lastLocation2.getLatitude());
						bestLocation = lastLocation2;
					}
				} else {
					if (isOneLocationMuchNewer) {
						bestLocation = lastLocation1; // gps is much newer
					} else {
						// use gps if it is at least a bit newer and only a bit
						// less accurate
						if (isTwoLocationMuchNewer) {
							bestLocation = lastLocation2; // gps is much older
						} else {
							final int accuracyDifference = (int) (lastLocation1
									.getAccuracy() - lastLocation2.getAccuracy());
							final boolean isLocation1LessAccurate = accuracyDifference > 0;
							final boolean isLocation1MoreAccurate = accuracyDifference < 0;
							final boolean isLocation1MuchLessAccurate = accuracyDifference > 200;

							final String provider1 = lastLocation1
									.getProvider();
							final String provider2 = lastLocation2
									.getProvider();
							// whether both fixes come from the same provider
							final boolean isSameProvider = provider1 == null ? provider2 == null
									: provider1.equals(provider2);

							if (isLocation1MoreAccurate) {
								bestLocation = lastLocation1;
							} else if (isOneLocationNewer
									&& !isLocation1LessAccurate) {
								bestLocation = lastLocation1;
							} else if (isOneLocationNewer
									&& !isLocation1MuchLessAccurate
									&& isSameProvider) {
								bestLocation = lastLocation1;
							} else {
								bestLocation = lastLocation2;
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
				if (((now - cachedTime) > 1000 * 60 * 24)) {
					fixedValid = false;
				} else {
					fixedValid = true;
				}

			}
			if (fixedValid)
				onLocationFound(bestLocation);
			locationManager.requestLocationUpdates(provider, 1000, 5, listener);
		}
	}

	private Location readLastKnown(String provider) {
		return locationManager.getLastKnownLocation(provider);
	}

	public void onLocationFound(Location location) {
		if (location != null && callback != null)
			this.callback.onLocationChanged(location);
		else if (location != null)
			LocationProvider.instance.setLocation(location);
	}

	public void startTracking(MapObject mapObject) {
		callback = mapObject;
		Log.i("gpsobject", "networkLocaciton started");
		try {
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
