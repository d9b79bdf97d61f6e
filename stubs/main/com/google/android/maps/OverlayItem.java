// Stand-in for the Google Maps API v1 add-on's OverlayItem (com.google.android.maps).
package com.google.android.maps;

import android.graphics.drawable.Drawable;

/**
 * A pin: point, title, snippet and its own marker (null: the overlay's default marker).
 */
public class OverlayItem {
	private final GeoPoint point;
	private final String title;
	private final String snippet;
	private Drawable marker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public void setMarker(Drawable marker) {
		this.marker = marker;
	}

	public Drawable getMarker(int stateBitset) {
		return marker;
	}
}
