/*
 * Builds the top-level page that owns the location provider and the device, hardware, network and
 * bundle info items, adding each as a child and keeping the latest instance in a static field. Its
 * childrenToXml writes no children and returns the parent node unchanged.
 */
package com.quaberix.flexcoder2.items;

import android.content.Context;

import com.google.android.maps.GeoPoint;
import com.quaberix.flexcoder2.map.LocationProvider;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class RootItem extends Page {
	public static RootItem instance;

	private LocationProvider locationProvider;
	private DeviceInfoItem deviceInfoItem;
	private HardwareInfoItem hardwareItem;
	private NetworkInfoItem networkItem;
	private BundleItem bundleItem;

	public RootItem(Context context) {
		super(context, 1);

		instance = this;

		locationProvider = new LocationProvider(context, this);
		deviceInfoItem = new DeviceInfoItem(context, this);
		hardwareItem = new HardwareInfoItem(context, this);
		networkItem = new NetworkInfoItem(context, this);
		bundleItem = new BundleItem(context, this);

		addItem(locationProvider);
		addItem(deviceInfoItem);
		addItem(hardwareItem);
		addItem(networkItem);
		addItem(bundleItem);
	}

	@Override
	public final Element childrenToXml(Document ownerDoc, Element parentNode) {
		return parentNode;
	}

	public final double getLatitude() {
		return this.locationProvider.getLatitude();
	}

	public final double getLongitude() {
		return this.locationProvider.getLongitude();
	}

	/**
	 * GeoPoint takes microdegrees, so degrees are multiplied by one million and truncated; for
	 * example 48.1234567 becomes 48123456.
	 */
	public final GeoPoint getGeoPoint() {
		return new GeoPoint(
				(int) (this.locationProvider.getLatitude() * 1000000),
				(int) (this.locationProvider.getLongitude() * 1000000));
	}
}
