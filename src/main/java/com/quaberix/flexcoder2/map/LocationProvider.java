package com.quaberix.flexcoder2.map;

import android.content.Context;
import android.location.Location;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.items.BaseItem;
import com.quaberix.flexcoder2.items.Page;

/**
 * The built-in item that holds the device's last location. Its LocationTracker starts on the UI
 * thread with the best last fix of the GPS and network providers and then follows their updates.
 * Id 6 is fixed.
 */
public final class LocationProvider extends BaseItem {
	public static LocationProvider instance;

	private Location location;

	public LocationProvider(Context context, Page parent) {
		super(context, parent, 6);
		instance = this;
		DynamicActivity.instance.runOnUiThread(new TrackingStartTask(new LocationTracker(context)));
	}

	// 0 until a fix is known
	public double getLatitude() {
		return location != null ? location.getLatitude() : 0;
	}

	public double getLongitude() {
		return location != null ? location.getLongitude() : 0;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public Location getLocation() {
		return location;
	}
}
