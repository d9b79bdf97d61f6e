// Stand-in for the Google Maps API v1 add-on's MapView (com.google.android.maps).
package com.google.android.maps;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws no map: keeps the centre, zoom level, span, overlays and the satellite and street-view
 * flags that its controller and callers set.
 */
public class MapView extends FrameLayout {
	GeoPoint center = new GeoPoint(0, 0);
	int zoomLevel = 1;
	int latitudeSpan;
	int longitudeSpan;
	private boolean satellite;
	private boolean streetView;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);

	public MapView(Context context, String apiKey) {
		super(context);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void setSatellite(boolean on) {
		satellite = on;
	}

	public boolean isSatellite() {
		return satellite;
	}

	public void setStreetView(boolean on) {
		streetView = on;
	}

	public boolean isStreetView() {
		return streetView;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public int getLatitudeSpan() {
		return latitudeSpan;
	}
}
