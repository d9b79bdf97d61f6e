/*
 * A page item that shows a map view, turns each record of its data source into a selectable pin
 * with its own marker icon, and keeps a separate container of child items that show the selected
 * pin's record. rebuild drives the display: it detaches the old view, makes a fresh overlay
 * manager, loads pins, redraws overlays and adds the follow and map-type buttons. The map view,
 * its controller, the location tracker and the default marker are static, so all instances share
 * them. Settings are read from and written to PROPERTY elements of the page XML, and the get and
 * set property calls expose selection, record fields, coordinates and map type.
 */
package com.quaberix.flexcoder2.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.OverlayItem;
import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.activities.ResourceIds;
import com.quaberix.flexcoder2.gcm.AppConfig;
import com.quaberix.flexcoder2.data.Clock;
import com.quaberix.flexcoder2.data.DataRecord;
import com.quaberix.flexcoder2.data.DataSet;
import com.quaberix.flexcoder2.items.BaseItem;
import com.quaberix.flexcoder2.items.ContainerItem;
import com.quaberix.flexcoder2.items.EventType;
import com.quaberix.flexcoder2.items.ImageResource;
import com.quaberix.flexcoder2.items.Page;
import com.quaberix.flexcoder2.loader.HttpManager;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class MapObject extends BaseItem {

	/**
	 * The constructor picks between these two by AppConfig.usePrimaryKey when it creates the map
	 * view.
	 */
	public static String mapsKeyPrimary = "YOUR_PRIMARY_MAPS_API_KEY";
	public static String mapsKeyFallback = "YOUR_FALLBACK_MAPS_API_KEY";
	private static LocationTracker locationHelper;
	/**
	 * Shared by all instances; the constructor replaces it only when it is missing or belongs to a
	 * different context.
	 */
	public static GoogleMapView mapView;
	private static MapController mapController;
	public static String latitudeAttr = "ItemLatitude";
	public static String longitudeAttr = "ItemLongitude";
	public static String zoomLevelAttr = "ZoomLevel";
	public static String markerResourceAttr = "MarkerResource";
	public static String markerWidthAttr = "MarkerWidth";
	public static String markerHeightAttr = "MarkerHeight";
	public static String windowCloseAttr = "WindowCloseResource";
	public static String windowWidthAttr = "WindowWidth";
	public static String windowHeightAttr = "WindowHeight";
	public static String windowAlignmentAttr = "WindowAlignment";
	public static String closeIconWidthAttr = "CloseIconWidth";
	public static String zoomPointAttr = "ZoomPoint";
	public static String zoomLatitudeAttr = "ZoomLatitude";
	public static String zoomLongitudeAttr = "ZoomLongitude";
	public static String boxTypeAttr = "Box Type";

	public static String satelliteType = "SATELLITE";
	public static String roadmapType = "ROADMAP";

	public static String currentLocationName = "Current Location";
	public static String centerValue = "Center";
	public static String customValue = "Custom";
	public static String annotationMode = "Annotation";

	/**
	 * Default marker, loaded on first use and then reused by all instances.
	 */
	private static Drawable markerDrawable;

	public String mapType = satelliteType;
	public String latitudeKey = "";
	public String longitudeKey = "";
	public String markerWidthValue = "";
	public String markerHeightValue = "";
	private int zoomLevel = 16;
	public String zoomPoint = currentLocationName;
	/**
	 * Built by loadPins in data-set order; a pin's index is its record position, which differs
	 * from its place here when null records were skipped.
	 */
	private Vector pins;
	public MapPoint selectedPin;
	ImageView followButton;
	ImageView mapTypeButton;
	public boolean showFollowButton = true;
	/**
	 * While true, each location update recentres the map.
	 */
	public boolean followLocation = true;

	public ImageResource markerStyle;
	public ContainerItem container;

	private Drawable getMarkerDrawable() {
		if (markerDrawable == null) {
			markerDrawable = getResources().getDrawable(ResourceIds.DEFAULT_MARKER);
		}

		return markerDrawable;
	}

	OverlayManager overlayManager;

	/**
	 * Replaces the pin list with one MapPoint per non-null record, reading latitude and longitude
	 * through the configured keys. A pin gets a bitmap icon only if its marker image is already
	 * loaded at this moment; otherwise its icon stays null.
	 */
	private void loadPins(DataSet dataSet) {
		if (dataSet != null) {
			int s = dataSet.size();

			DataRecord n;
			String lat;
			String lon;

			pins = new Vector();

			for (int i = 0; i < s; i++) {
				n = dataSet.getRecord(i);
				if (n != null) {
					lat = resolveValue(n, latitudeKey);
					lon = resolveValue(n, longitudeKey);

					MapPoint mp = new MapPoint(this, i, lat, lon);
					if (this.pins == null) {
						this.pins = new Vector();
					}

					pins.add(mp);

					if (n != null) {
						mp.sourceNode = n;

						// Generate Image
						ImageResource r = mp.owner.markerStyle;
						ImageResource r2 = mp.resource;
						Bitmap img;

						if (r != null && n != null) {
							r2.setResourceId(r.resourceId);

							// The marker source template is resolved against the record; a value
							// starting with "http" is set as a URL, anything else as a local
							// source.
							String file = resolveValue(n, r.getSourceTemplate());
							if (file != null) {
								if (file.startsWith("http")) {
									r2.setUrl(file);
								} else {
									r2.setSource(file);
								}
							}

							if (r2.getState() == ImageResource.STATE_LOADED) {
								img = r2.getBitmap();
							} else {
								img = null;
							}

						} else {
							img = null;
						}

						mp.icon = img;
					}
				}
			}
		}
	}

	/**
	 * Only an exact match with satelliteType selects satellite; any other non-null name switches
	 * to street view with the road-map icon. It uses the static map view, so that view must exist.
	 */
	private void setMapType(String value) {
		if (value != null) {
			this.mapType = value;
			if (this.mapType.compareTo(satelliteType) == 0) {
				mapView.setSatellite(true);
				mapView.setStreetView(false);
				if (this.mapTypeButton != null) {
					this.mapTypeButton
							.setImageResource(ResourceIds.MAP_TYPE_SATELLITE);
				}
			} else {
				mapView.setSatellite(false);
				mapView.setStreetView(true);
				if (this.mapTypeButton != null) {
					this.mapTypeButton
							.setImageResource(ResourceIds.MAP_TYPE_ROADMAP);
				}
			}
		}
	}

	/**
	 * Detaches the shared map view and both buttons, then releases the overlay manager. The
	 * buttons are removed and nulled only when the map view still has a parent, and an exception
	 * thrown here is caught rather than passed to the caller.
	 */
	private void clearMap() {
		try {
			if (mapView.getParent() != null) {
				try {
					RelativeLayout r = (RelativeLayout) mapView.getParent();

					if (r != null) {
						r.removeView(mapView);
					}
					if (followButton != null) {
						removeView(followButton);
						followButton = null;
					}
					if (mapTypeButton != null) {
						removeView(mapTypeButton);
						mapTypeButton = null;
					}
				} catch (Exception ex) {
				}
			}

			if (this.overlayManager != null) {
				this.overlayManager.release();
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Clears every overlay and re-adds the overlay manager first, then adds one scaled marker per
	 * pin, the default marker while a pin's icon is not loaded.
	 */
	private void refreshOverlays() {
		MapPoint mp;

		OverlayItem overlayItem;
		int s = this.pins != null ? this.pins.size() : 0;

		ArrayList points = new ArrayList();

		List overlays = mapView.getOverlays();
		overlays.clear();

		// The manager must be put back after the clear, since each pin's overlay item is added to
		// it below.
		overlays.add(overlayManager);

		Bitmap iconBmp;

		for (int i = 0; i < s; i++) {
			mp = (MapPoint) this.pins.elementAt(i);
			overlayItem = mp.getOverlayItem();

			iconBmp = mp.icon;

			MapObject owner = mp.owner;

			// Marker size is the parsed dimension times the density; e.g. a width parsing to 32 at
			// density 2 gives 64 pixels.
			int width = DynamicActivity.instance.parseDimension(owner.markerWidthValue) * DynamicActivity.instance.getDensity();
			int height = mp.owner.getMarkerHeight() * DynamicActivity.instance.getDensity();

			if (iconBmp != null)
				iconBmp = Bitmap.createScaledBitmap(iconBmp, width, height, true);

			Drawable bmd = iconBmp != null ? new BitmapDrawable(iconBmp) : null;

			overlayItem.setMarker(bmd);
			if (this.overlayManager != null) {
				overlayManager.addItem(overlayItem);
				// Positions are gathered only for pins added to the manager; they feed the centre
				// zoom below.
				points.add(mp.getGeoPoint());
			}
		}

		// Only the Center mode fits the view to the pins; Current Location leaves centring to
		// location updates, and other values leave the camera where it is.
		if (this.zoomPoint != null
				&& this.zoomPoint.compareTo(currentLocationName) != 0) {
			if (this.zoomPoint.compareTo(centerValue) == 0) {
				zoomToPoints(points);
			}
		}

	}

	@Override
	public void rebuild() {
		try {
			// Detaching first nulls the buttons when the view was attached, so they are created
			// again further down.
			clearMap();

			mapView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));

			// A new manager is made on each rebuild because refreshOverlays puts it back into the
			// overlay list; an old one is released first.
			if (overlayManager == null) {
				overlayManager = new OverlayManager(getMarkerDrawable(), this);
			} else {
				overlayManager.release();
				overlayManager = new OverlayManager(getMarkerDrawable(), this);
			}

			mapController.setZoom(zoomLevel);

			addView(mapView);
			if (locationHelper != null) {
				locationHelper.startTracking(this);
			}

			// Pins must load before refreshOverlays, which reads them to build the markers.
			if (getDataSource() != null) {
				this.loadPins(getDataSource().buildResult());
			}

			this.refreshOverlays();

			if (this.showFollowButton == true) {
				if (followButton == null) {
					followButton = new ImageView(context);

					int size = DynamicActivity.instance.scaleTo1280(64);
					RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(size, size);

					// Follow mode starts on only when the zoom point is Current Location; this
					// call must come after followButton is assigned, since it sets the button's
					// icon.
					this.setFollowLocation(this.zoomPoint
							.compareTo(currentLocationName) == 0);

					p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					p.setMargins(10, 0, 0, 10);

					followButton.bringToFront();
					addView(followButton, p);
					followButton
							.setOnClickListener(new FollowToggleListener(this));
				}
			}

			if (mapTypeButton == null) {
				mapTypeButton = new ImageView(context);

				int size = DynamicActivity.instance.scaleTo1280(128);
				RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(size, size);

				// Called after the button exists so the matching icon is set on it.
				setMapType(mapType);

				p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

				addView(mapTypeButton, p);
				mapTypeButton
						.setOnClickListener(new MapTypeToggleListener(this));

			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Fits the shared map to the bounding box of the given points in microdegrees, centring on the
	 * box midpoint and zooming to spans 10% larger. E.g. latitudes 10000000 and 20000000 give a
	 * centre of 15000000 and a span of 11000000. With an empty list the bounds keep their starting
	 * values, giving centre (0,0) and spans of 198000000 by 396000000.
	 */
	public static void zoomToPoints(List points) {

		// Bounds start inverted at the extreme E6 values so the first point sets each one.
		int minLat = 90000000;
		int maxLat = -90000000;
		int minLong = 180000000;
		int maxLong = -180000000;

		Iterator<GeoPoint> iterator = points.iterator();

		while (iterator.hasNext()) {
			GeoPoint point = iterator.next();

			maxLat = Math.max(maxLat, point.getLatitudeE6());
			minLong = Math.min(minLong, point.getLongitudeE6());
			minLat = Math.min(minLat, point.getLatitudeE6());
			maxLong = Math.max(maxLong, point.getLongitudeE6());
		}

		GeoPoint center = new GeoPoint((minLat + maxLat) / 2, (minLong + maxLong) / 2);
		int latSpan = (int) (Math.abs(maxLat - minLat) * 1.1);
		int lonSpan = (int) (Math.abs(maxLong - minLong) * 1.1);

		// Animate to the new location
		mapView.getController().animateTo(center);

		// Zoom to a desired span
		mapView.getController().zoomToSpan(latSpan, lonSpan);

	}

	/**
	 * Stores each non-null location with the shared LocationProvider and recentres only while
	 * following. Degrees become E6 integers by truncation, e.g. 12.5 gives 12500000.
	 */
	public void onLocationChanged(Location location) {

		if (location != null) {

			Log.e("gpsobject", "location finded on map...");
			LocationProvider.instance.setLocation(location);

			if (this.followLocation == true) {
				GeoPoint geoPoint = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));

				mapController.animateTo(geoPoint);
			}
		}

	}

	/**
	 * Forwards to the overlay manager; before the first rebuild there is none, so the call does
	 * nothing.
	 */
	public void setData(DataSet ds, String title, String icon) {
		if (this.overlayManager != null) {
			this.overlayManager.loadData(ds, title, icon);
		}
	}

	/**
	 * The index is a position in the pin list; out of range, or before pins are loaded, the result
	 * is null.
	 */
	public MapPoint getPin(int index) {
		MapPoint returnValue = null;
		if (this.pins != null && index >= 0 && index < this.pins.size()) {
			returnValue = (MapPoint) this.pins.elementAt(index);
		}

		return returnValue;
	}

	/**
	 * Creates the shared tracker and map view only when needed, a blank marker style, and a detail
	 * container registered as a page with the navigation manager. A click on the item closes the
	 * info window.
	 */
	public MapObject(Context c, Page pg, int refId) {
		super(c, pg, refId);
		itemType = MAP_TYPE;

		this.layoutMode = DEFAULT_LAYOUT_MODE;
		setSize(80, -2);
		setGravity(Gravity.CENTER);

		if (locationHelper == null) {
			locationHelper = new LocationTracker(c);
		}		

		// Built again when absent or tied to a different context; if creation throws, the error is
		// printed and the previous view and controller stay.
		if (mapView == null || mapView.getContext().equals(c) == false) {
			try {
				if (AppConfig.usePrimaryKey) {
					mapView = new GoogleMapView(c, this,
							MapObject.mapsKeyPrimary);
				} else {
					mapView = new GoogleMapView(c, this,
							MapObject.mapsKeyFallback);
				}

				mapController = mapView.getController();

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		this.markerStyle = new ImageResource(-1);

		ContainerItem element = new ContainerItem(this.context, 0);
		DynamicActivity.instance.navigationManager.addPage(element);
		element.setSize(100, 100);

		ContainerItem.setCurrent(null);
		container = element;

		this.setOnClickListener(new WindowCloseListener(this));

	}

	@Override
	public final void onDetach() {
		clearMap();
	}
	
	public final void showInfoWindow(){
		if (this.overlayManager != null) {
			this.overlayManager.showInfoWindow();
		}
	}

	/**
	 * Reads the current mode from the view itself rather than from mapType, then flips the view,
	 * the stored name and the button icon together.
	 */
	public final void toggleMapType() {
		if (mapView != null) {
			boolean isStreetView = mapView.isStreetView();

			if (isStreetView) {
				mapType = satelliteType;
				mapView.setSatellite(true);
				mapView.setStreetView(false);
				this.mapTypeButton.setImageResource(ResourceIds.MAP_TYPE_SATELLITE);
			} else {
				mapType = roadmapType;
				mapView.setSatellite(false);
				mapView.setStreetView(true);
				this.mapTypeButton.setImageResource(ResourceIds.MAP_TYPE_ROADMAP);

			}
		}
	}

	/**
	 * Deselects the previous pin and fires ITEM_RESELECTED if it equals the new one,
	 * ITEM_DESELECTED otherwise; a non-null pin is then selected with ITEM_SELECTED. So choosing
	 * the same pin again fires both RESELECTED and SELECTED, and passing null clears the
	 * selection.
	 */
	public final void setSelectedPin(MapPoint pin) {
		MapPoint lastSelected = this.selectedPin;
		if (lastSelected != null) {
			this.selectedPin.setSelected(false);

			if (this.selectedPin.equals(pin)) {
				this.fireEvent(EventType.ITEM_RESELECTED);
			} else {
				this.fireEvent(EventType.ITEM_DESELECTED);
			}

		}

		if (pin != null) {
			pin.setSelected(true);
			this.selectedPin = pin;

			this.fireEvent(EventType.ITEM_SELECTED);
		}

		this.selectedPin = pin;
	}

	@Override
	public final String getProperty(String key) {
		String returnValue = super.getProperty(key);

		if (returnValue == null) {
			MapPoint pin;

			if (key.compareTo(BaseItem.PROP_SELECTED_INDEX) == 0) {
				pin = this.selectedPin;

				if (pin != null) {
					returnValue = Integer.toString(this.selectedPin.index);
				}
			} else if (key.startsWith(BaseItem.PROP_DATA_PREFIX)) {
				pin = this.selectedPin;

				if (pin == null && this.pins != null && this.pins.size() > 0) {
					pin = (MapPoint) this.pins.elementAt(0);
				}

				if (pin != null && pin.sourceNode != null) {
					DataRecord sourceNode;

					// The key is split on '|' and must give exactly two parts; the second names
					// the record field, e.g. prefix|City reads City from the selected pin's
					// record, or from the first pin's when none is selected.
					String[] values = Clock.split(key, '|');

					if (values.length == 2) {
						sourceNode = pin.sourceNode;

						returnValue = sourceNode.getValue(values[1]);
					}
				}
			}

			else if (key.compareTo(BaseItem.PROP_COORDINATES) == 0) {
				pin = this.selectedPin;
				if (pin != null) {
					returnValue = pin.coordinatesString();
				}
			}

			else if (key.compareTo(BaseItem.PROP_MAP_TYPE) == 0) {
				returnValue = this.mapType;
			}
		}
		return returnValue;
	}
	
	@Override
	public final Element toXml(Document document, Element parentNode) {
		Element node = super.toXml(document, parentNode);

		Element pn = document.createElement("PROPERTY");
		pn.setAttribute("Name", PROP_MAP_TYPE);
		pn.setAttribute("Value", mapType);
		node.appendChild(pn);
		
		pn = document.createElement("PROPERTY");
		pn.setAttribute("Name", latitudeAttr);
		pn.setAttribute("Value", this.latitudeKey);
		node.appendChild(pn);

		pn = document.createElement("PROPERTY");
		pn.setAttribute("Name", longitudeAttr);
		pn.setAttribute("Value", this.longitudeKey);
		node.appendChild(pn);

		pn = document.createElement("PROPERTY");
		pn.setAttribute("Name", markerResourceAttr);
		int resId = this.markerStyle != null ? this.markerStyle.resourceId
				: -1;
		pn.setAttribute("Value", Integer
				.toString(resId));

		this.markerStyle.writeProperties(pn);

		node.appendChild(pn);
		
		return node;
	}
	
	/**
	 * Always updates the button icon, and turning follow on recentres at once on the last known
	 * location; followButton must be non-null when this is called.
	 */
	public final void setFollowLocation(boolean value) {
		if (followLocation != value) {
			followLocation = value;
		}
		if (followLocation == true) {
			this.followButton
					.setImageResource(ResourceIds.FOLLOW_ON);
			this.onLocationChanged(LocationProvider.instance.getLocation());
		} else {
			this.followButton
					.setImageResource(ResourceIds.FOLLOW_OFF);
		}
	}

	/**
	 * Marker height in parsed units, before refreshOverlays scales it by density.
	 */
	public final int getMarkerHeight() {
		return DynamicActivity.instance.parseDimension(markerHeightValue);
	}
	
	/**
	 * Refreshes each direct child of the detail container with the pin's record; if the pin,
	 * container, record or child list is missing, nothing happens.
	 */
	public final void notifyPinSelected(int index){
		MapPoint pin = this.getPin(index);
		if(pin != null) {
			ContainerItem c = this.container;
			if(c != null) {
				DataRecord dataRecord = pin.sourceNode;
				if(dataRecord != null) {
					Vector children = c.children;
					if(children != null) {
						BaseItem child;
						Enumeration enumeration = children.elements();
						
						while(enumeration.hasMoreElements()) {
							child = (BaseItem) enumeration.nextElement();
							if(child != null) {
								child.refresh(dataRecord);								
							}
						}
					}
				}
			
			}
		}
	}

	@Override
	public final void readProperties(Node pageNode) {
		String param;
		String value;
		Node pn;
		int i;

		NodeList itemNodes = pageNode.getChildNodes();
		for (i = 0; i < itemNodes.getLength(); i++) {
			pn = itemNodes.item(i);

			if (pn.getNodeName().compareTo("PROPERTY") == 0) {
				param = pn.getAttributes()
						.getNamedItem("Name").getNodeValue();
				value = pn.getAttributes()
						.getNamedItem("Value")
						.getNodeValue();

				if (param.compareTo(PROP_MAP_TYPE) == 0) {
					setMapType(value);
				} else if (param.compareTo(MapObject.latitudeAttr) == 0) {
					this.latitudeKey = value;
				} else if (param.compareTo(MapObject.longitudeAttr) == 0) {
					this.longitudeKey = value;
				} 
				else if (param.compareTo(MapObject.zoomLevelAttr) == 0) {
					// A non-numeric value throws NumberFormatException out of this method.
					this.zoomLevel = Integer.parseInt(value);
				} else if (param.compareTo(MapObject.zoomPointAttr) == 0) {
					this.zoomPoint = value;
				} 
				else if (param.compareTo(markerResourceAttr) == 0) {
					// Retrieving saved mediaId
					ImageResource r = this.markerStyle;

					int resourceId = Integer.parseInt(value);
					if (r != null) {
						// A value of -1 keeps the style's current resource id.
						if (resourceId != -1) {
							r.setResourceId(resourceId);
						}
					}
					
					this.markerStyle.readProperties(pn);
				}
				else if (param.compareTo(MapObject.markerWidthAttr) == 0) {
					this.markerWidthValue = value;
				} else if (param.compareTo(MapObject.markerHeightAttr) == 0) {
					this.markerHeightValue = value;
				}
				else {
					 super.readProperties(pn);
				}
			}

		}

	}
	
	@Override
	public final boolean setProperty(String param, String value) {
		boolean returnValue = super.setProperty(param, value);

		if (returnValue == false) {
			MapPoint pin;
			int index;
			if (param.compareTo(PROP_SELECTED_INDEX) == 0) {
				// Matches on the pin's record index, not its list position; with no match the
				// selection is cleared.
				index = Integer.parseInt(value);
				pin = null;		

				MapPoint p;

				if (this.pins != null) {
					for (int i = 0; i < this.pins.size(); i++) {
						p = (MapPoint) this.pins.elementAt(i);

						if (p != null && p.index == index) {
							pin = p;
							break;
						}
					}
				}

				this.setSelectedPin(pin);

				returnValue = true;
			} else if (param.compareTo(PROP_PIN_INDEX) == 0) {
				// Pin index, pin number and data index are accepted without any change.
				returnValue = true;
			} else if (param.compareTo(PROP_PIN_NUMBER) == 0) {
				returnValue = true;
			} else if (param.compareTo(PROP_DATA_INDEX) == 0) {
				returnValue = true;
			} else if (param.compareTo(PROP_COORDINATES) == 0) {
				pin = this.selectedPin;
				
				if (pin != null) {
					pin.setCoordinates(value);
				}

				returnValue = true;
			}
			
			else if (param.compareTo(PROP_MAP_TYPE) == 0) {
				// Only the stored name changes; the map view is not switched here.
				this.mapType = value;

				returnValue = true;
			}
			
		}

		return returnValue;
	}
	
	public final void setInfoText(String title, String desc) {
		if (overlayManager != null) {
			overlayManager.setInfoText(title, desc);
		}
	}

	@Override
	public final void loadChildren(Node pageNode) {
		Node in;
		int a;
		BaseItem it;

		NodeList itemNodes = pageNode.getChildNodes();
		for (a = 0; a < itemNodes.getLength(); a++) {
			in = itemNodes.item(a);
			int elementID = Integer.parseInt(in.getAttributes()
					.getNamedItem("Id")
					.getNodeValue());

			int systemId = HttpManager.instance.getSystemId(HttpManager.idMap, elementID);

			it = this.container.findItemById(systemId);

			if (it == null && this.container.getId() == systemId) {
				it = this.container;
			}

			if (it != null) {
				it.readProperties(in);
				try {
					it.refresh(this.getDataSource().current);
				} catch (Exception ex) {

				}
			}

		}
		
		this.container.refreshItems();
	}

	@Override
	public final void loadSubObjects(Node pageNode){
		Node in;

		int a;

		BaseItem it;

		int elementId;
		int refId;

		String type;

		String subObjectMode;
		NodeList itemNodes = pageNode.getChildNodes();
		for (a = 0; a < itemNodes.getLength(); a++) {
			in = itemNodes.item(a);

			elementId = Integer.parseInt(in.getAttributes()
					.getNamedItem("Id")
					.getNodeValue());

			refId = HttpManager.instance.getSystemId(HttpManager.idMap, elementId);

			in.getAttributes().getNamedItem("Name")
					.getNodeValue();

			int containerId = Integer.parseInt(in.getAttributes()
					.getNamedItem("RelativeLayoutId").getNodeValue());

			int rowId = HttpManager.instance.getSystemId(HttpManager.idMap, containerId);

			type = in.getAttributes().getNamedItem("Type")
					.getNodeValue();

			subObjectMode = in.getAttributes()
					.getNamedItem("SubObjectMode")
					.getNodeValue();

			it = null;
			if (subObjectMode.compareTo(MapObject.annotationMode) == 0) {
				it = this.container.createItem(refId, type, in);
			} else if (subObjectMode
					.compareTo(MapObject.annotationMode + "Page") == 0) {
				ContainerItem element = this.container;

				element.refId = refId;

				element.loadXml(in);

				ContainerItem container = element;

				container.initPage();

				container.styleProperties.resize(container.width, container.height);
				container.styleProperties.setDefault(BaseItem.PROP_OFFSET, "0",
						"");
				container.styleProperties.setValue(BaseItem.PROP_OFFSET, "0", "");
			}

			// The item is added and given its row before it loads its own XML.
			if (it != null) {
				this.container.addItem(it);
				it.setRowId(rowId);

				it.loadXml(in);
			}

		}


	}	
}
