package com.quaberix.flexcoder2.map;

import android.content.Context;

import com.google.android.maps.MapView;

/**
 * The map view of the map items. It covers its item, so a click on the map, off the pins,
 * closes the item's info window.
 */
public final class GoogleMapView extends MapView {

	public GoogleMapView(Context context, MapObject owner, String key) {
		super(context, key);
		setClickable(true);
		setOnClickListener(new WindowCloseListener(owner));
	}
}
