package com.quaberix.flexcoder2.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.quaberix.flexcoder.habervakti.activities.AppStarter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationTrackerTest {

	final long now = System.currentTimeMillis();
	final LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);

	static Location fix(String provider, long time, float accuracy) {
		Location l = new Location(provider);
		l.setTime(time);
		l.setAccuracy(accuracy);
		l.setLatitude(accuracy);
		return l;
	}

	void lastFixes(Location gps, Location network) {
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
		shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, network);
	}

	// the provider of the fix a new tracker picks, or null
	String best(Location gps, Location network) {
		LocationProvider.instance.setLocation(null);
		lastFixes(gps, network);
		new LocationTracker(RuntimeEnvironment.getApplication()).startTracking(null);
		Location l = LocationProvider.instance.getLocation();
		return l != null ? l.getProvider() : null;
	}

	@Test
	public void startPicksTheBestLastFixAndFollowsUpdates() {
		// a GPS fix three minutes newer wins over a more accurate network fix
		lastFixes(fix("gps", now, 50), fix("network", now - 180000, 10));
		AppStarter.start(new Intent());
		assertEquals("gps", LocationProvider.instance.getLocation().getProvider());
		shadowOf(manager).simulateLocation(fix("gps", now + 2000, 7));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(7, LocationProvider.instance.getLatitude(), 0);
	}

	@Test
	public void trackerRules() {
		AppStarter.start(new Intent());
		// of fixes of the same age the more accurate wins
		assertEquals("network", best(fix("gps", now, 50), fix("network", now, 10)));
		assertEquals("gps", best(fix("gps", now, 10), fix("network", now, 50)));
		// a network fix three minutes newer wins; a lone fix is taken
		assertEquals("network", best(fix("gps", now - 180000, 5), fix("network", now, 50)));
		assertEquals("network", best(null, fix("network", now, 50)));
		// a fix older than the limit (24 minutes) is ignored
		assertNull(best(fix("gps", now - 25 * 60000, 5), null));
	}
}
