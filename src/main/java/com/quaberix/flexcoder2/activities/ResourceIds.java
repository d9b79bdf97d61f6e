package com.quaberix.flexcoder2.activities;

import com.quaberix.flexcoder.habervakti.activities.R;

/**
 * The app's drawable ids for the map item: pin marker, map-type and follow buttons.
 */
public final class ResourceIds {
	public static int DEFAULT_MARKER = R.drawable.map_marker;
	public static int MAP_TYPE_SATELLITE = R.drawable.map_satellite;
	public static int MAP_TYPE_ROADMAP = R.drawable.map_roadmap;
	public static int FOLLOW_ON = R.drawable.follow_on;
	public static int FOLLOW_OFF = R.drawable.follow_off;
}
