package com.quaberix.flexcoder2.map;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;
import com.quaberix.flexcoder2.data.DataRecord;
import com.quaberix.flexcoder2.data.DataSet;
import com.quaberix.flexcoder2.items.BaseItem;
import com.quaberix.flexcoder2.items.ContainerItem;

import java.util.Vector;

/**
 * The pins of a map item as one overlay, in the order of the item's pins. A tap on a pin selects
 * it, fills the info-window container from its record and shows the window.
 */
public final class OverlayManager extends ItemizedOverlay<OverlayItem> {

	private final MapObject owner;
	private final Vector items = new Vector();

	public OverlayManager(Drawable defaultMarker, MapObject owner) {
		super(boundCenterBottom(defaultMarker));
		this.owner = owner;
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return (OverlayItem) items.elementAt(i);
	}

	@Override
	public int size() {
		return items.size();
	}

	public void addItem(OverlayItem item) {
		items.addElement(item);
		populate();
	}

	/**
	 * Drops every pin and closes the info window.
	 */
	public void release() {
		closeInfoWindow();
		items.removeAllElements();
		populate();
	}

	@Override
	protected boolean onTap(int index) {
		owner.setSelectedPin(owner.getPin(index));
		owner.notifyPinSelected(index);
		showInfoWindow();
		return true;
	}

	/**
	 * The window is the map item's container, laid out with its items and centred on the map.
	 */
	public void showInfoWindow() {
		ContainerItem window = owner.container;
		closeInfoWindow();
		window.applyToLayout(window);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(window.width, window.height);
		p.addRule(RelativeLayout.CENTER_IN_PARENT);
		owner.addView(window, p);
	}

	public void closeInfoWindow() {
		ContainerItem window = owner.container;
		if (window.getParent() != null)
			((ViewGroup) window.getParent()).removeView(window);
	}

	/**
	 * One pin per record, placed by the map's latitude and longitude keys; title and icon are
	 * templates of the record ("[Field]"), the icon a file path (the default marker when it does
	 * not load).
	 */
	public void loadData(DataSet data, String title, String icon) {
		items.removeAllElements();
		for (int i = 0; i < data.size(); i++) {
			DataRecord record = data.getRecord(i);
			MapPoint point = new MapPoint(owner, i, BaseItem.resolveValue(record, owner.latitudeKey),
					BaseItem.resolveValue(record, owner.longitudeKey));
			OverlayItem item = new OverlayItem(point.getGeoPoint(), BaseItem.resolveValue(record, title), "");
			item.setMarker(Drawable.createFromPath(BaseItem.resolveValue(record, icon)));
			items.addElement(item);
		}
		populate();
	}

	/**
	 * Gives the selected pin's item this title and text.
	 */
	public void setInfoText(String title, String text) {
		OverlayItem old = owner.selectedPin.getOverlayItem();
		OverlayItem item = new OverlayItem(old.getPoint(), title, text);
		item.setMarker(old.getMarker(0));
		items.setElementAt(item, items.indexOf(old));
		populate();
	}
}
