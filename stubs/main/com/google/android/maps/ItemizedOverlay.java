// Stand-in for the Google Maps API v1 add-on's ItemizedOverlay (com.google.android.maps).
package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * An overlay of pins that the subclass makes in createItem; populate() reads them in.
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final ArrayList<Item> items = new ArrayList<Item>();

	// the stand-in draws no markers, so the default one is not kept
	public ItemizedOverlay(Drawable defaultMarker) {
	}

	// the marker's bottom centre sits on the point
	protected static Drawable boundCenterBottom(Drawable marker) {
		marker.setBounds(-marker.getIntrinsicWidth() / 2, -marker.getIntrinsicHeight(),
				marker.getIntrinsicWidth() - marker.getIntrinsicWidth() / 2, 0);
		return marker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
	}

	// a tap on the pin at index; true when handled
	protected boolean onTap(int index) {
		return false;
	}
}
