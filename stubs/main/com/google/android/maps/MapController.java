// Stand-in for the Google Maps API v1 add-on's MapController (com.google.android.maps).
package com.google.android.maps;

/**
 * Moves its MapView: centre, zoom level and the span to show.
 */
public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	// no animation here: the centre moves at once
	public void animateTo(GeoPoint point) {
		mapView.center = point;
	}

	// the level is kept within 1..21, as the real map does
	public int setZoom(int zoomLevel) {
		mapView.zoomLevel = Math.max(1, Math.min(21, zoomLevel));
		return mapView.zoomLevel;
	}

	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		mapView.latitudeSpan = latSpanE6;
		mapView.longitudeSpan = lonSpanE6;
	}
}
