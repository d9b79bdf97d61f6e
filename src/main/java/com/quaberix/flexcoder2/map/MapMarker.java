/*
 * Holds one map pin built from a data record. It keeps coordinates parsed from text, an index
 * registered with HttpManager, and caption, tooltip and description strings that MapObjectJS reads
 * and writes for its selected marker. bindSourceNode must run after construction, because the
 * sizes and the templates used by getDescription and getImageData are resolved against the bound
 * record through the owner's settings.
 */
package com.quaberix.flexcoder2.map;

import android.util.Log;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.data.Clock;
import com.quaberix.flexcoder2.data.DataRecord;
import com.quaberix.flexcoder2.items.BaseItem;
import com.quaberix.flexcoder2.items.ImageResource;
import com.quaberix.flexcoder2.loader.HttpManager;

public final class MapMarker {
	private DataRecord sourceNode;

	private boolean selected = false;
	public int index;
	private double latitude;
	private double longitude;
	public String caption;
	public String tooltip;
	public String descriptionSource;
	public String description;

	private int width = 0;
	private int height = 0;

	public MapObjectJS owner;

	public MapMarker(MapObjectJS map, int ind, String lat, String lon,
			String desc) {
		selected = false;
		// -1 asks HttpManager for a fresh index; whatever index results is then registered through
		// put.
		if (ind == -1)
			ind = HttpManager.instance.nextIndex(HttpManager.itemCounter);
		owner = map;
		index = ind;
		HttpManager.instance.put(HttpManager.itemCounter, index);
		// Commas become dots, so "52,37" parses as 52.37; a null or unparsable string throws out
		// of the constructor.
		latitude = Double.parseDouble(lat.replace(",", "."));
		longitude = Double.parseDouble(lon.replace(",", "."));
		descriptionSource = desc;
		description = desc;
		Log.i("map item", lat + " : " + lon);
	}

	public String coordinatesString() {
		return (new StringBuilder()).append(latitude).append(";")
				.append(longitude).toString();
	}

	public void setCoordinates(String value) {
		try {
			String sliced[] = Clock.split(value, ';');
			// Only an exact "lat;lon" pair is applied; other shapes and parse errors leave the
			// coordinates unchanged.
			if (sliced.length == 2) {
				latitude = Double.parseDouble(sliced[0].replace(",", "."));
				longitude = Double.parseDouble(sliced[1].replace(",", "."));
			}
		} catch (Exception exception) {
		}
	}

	public void setSelected(boolean sel) {
		selected = sel;
	}

	public void bindSourceNode(DataRecord record) {
		sourceNode = record;
		width = DynamicActivity.instance.parseDimension(BaseItem.resolveValue(sourceNode,
				owner.markerWidth));
		height = DynamicActivity.instance
				.parseDimension(BaseItem.resolveValue(sourceNode, owner.markerHeight));

	}

	public double getLatitude() {

		return latitude;
	}

	public double getLongitude() {

		return longitude;
	}

	public String getDescription() {

		return BaseItem.resolveValue(sourceNode, descriptionSource);
	}

	public String getImageData() {
		String imageSource = null;
		try {
			// The owner's single marker resource is shared, so each call repoints its source for
			// this marker before encoding. A non-empty template overrides the stored source, and a
			// path starting with "http" is set as a url.
			ImageResource curResource = owner.markerImage;
			String sourceTemplate = curResource.getSourceTemplate();
			String imgPath = curResource.getSource();
			if (sourceTemplate != null && sourceTemplate.compareTo("") != 0)
			{
				imgPath = BaseItem.resolveValue(sourceNode, curResource.getSourceTemplate());
			}
			if(imgPath!=null)
			{
				if(imgPath.startsWith("http"))
				{
					curResource.setUrl(imgPath);
				}else
				{
					curResource.setSource(imgPath);
				}				
			}
			imageSource = curResource.getBase64();
		} catch (Exception e) {
			Log.e("javascript", "cannot get base 64 marker resource ..");
		}
		return imageSource;
	}
	
	public int getWidth() {
		return width;

	}

	public int getHeight() {
		return height;
	}

}
