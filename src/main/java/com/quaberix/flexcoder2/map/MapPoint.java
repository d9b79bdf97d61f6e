/*
 * Represents one point for a MapObject on the Maps overlay API. It keeps the coordinates both as
 * doubles and as a GeoPoint in microdegrees, and builds an OverlayItem from that GeoPoint only
 * when first asked. setCoordinates rebuilds the GeoPoint and drops the cached item, so the next
 * getOverlayItem reflects the new position.
 */
package com.quaberix.flexcoder2.map;

import android.graphics.Bitmap;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;
import com.quaberix.flexcoder2.data.Clock;
import com.quaberix.flexcoder2.data.DataRecord;
import com.quaberix.flexcoder2.items.ImageResource;
import com.quaberix.flexcoder2.loader.HttpManager;

public final class MapPoint
{
    public Bitmap icon;
    public ImageResource resource;
    private GeoPoint geoPoint;
    private OverlayItem overlayItem;
    private double latitude;
    private double longitude;
    private boolean selected;
    public DataRecord sourceNode;
    public int index;
	public MapObject owner;
	
	public MapPoint(MapObject map, int ind, String lat, String lon)
	{
		selected = false;
		if(ind == -1)
			ind = HttpManager.instance.nextIndex(HttpManager.itemCounter);
		owner = map;
		index = ind;
		HttpManager.instance.put(HttpManager.itemCounter, index);
		latitude = Double.parseDouble(lat.replace(",", "."));
		longitude = Double.parseDouble(lon.replace(",", "."));
		// Multiplying by one million and casting truncates toward zero, so 4.8951678 becomes
		// 4895167.
		geoPoint = new GeoPoint((int)(latitude * 1000000D), (int)(longitude * 1000000D));
		resource = new ImageResource(-1);
	}

	public String coordinatesString()
	{
		return (new StringBuilder()).append(latitude).append(";").append(longitude).toString();
	}

	public void setCoordinates(String value)
	{
		try
		{
			String sliced[] = Clock.split(value, ';');
			// Only an exact "lat;lon" pair is applied; parse errors are swallowed and leave the
			// old point in place.
			if(sliced.length == 2)
			{
				latitude = Double.parseDouble(sliced[0].replace(",", "."));
				longitude = Double.parseDouble(sliced[1].replace(",", "."));
				geoPoint = new GeoPoint((int)(latitude * 1000000D), (int)(longitude * 1000000D));
				overlayItem = null;
			}
		}
		catch(Exception exception) { }
	}

	public void setSelected(boolean sel)
	{
		selected = sel;
	}
	
	public GeoPoint getGeoPoint()
    {
        return geoPoint;
    }

    public OverlayItem getOverlayItem()
    {
    	// Created on first request and cached until setCoordinates clears it; title and snippet
    	// are empty.
    	if(overlayItem == null)
    		overlayItem = new OverlayItem(geoPoint, "", "");
        return overlayItem;
    }
}
