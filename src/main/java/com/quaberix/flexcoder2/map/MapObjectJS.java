/*
 * Shows data records as pins on a map page running inside a WebView. readProperties fills the
 * configuration from PROPERTY nodes, and initMap turns each data-source record into a MapMarker
 * and loads the page. The page's script then calls back through JSCommunicator, and each callback
 * posts a small Runnable through DynamicActivity.instance.runOnUiThread. onMapInitilized leads to
 * addMarkersToMap, which injects one addMarker script call per marker and selects the first.
 * selectedMarker is the state shared by the selection runnables, getProperty and setProperty, and
 * selectMarker fires the selection events.
 */
package com.quaberix.flexcoder2.map;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.data.DataRecord;
import com.quaberix.flexcoder2.data.DataSet;
import com.quaberix.flexcoder2.items.BaseItem;
import com.quaberix.flexcoder2.items.EventType;
import com.quaberix.flexcoder2.items.ImageResource;
import com.quaberix.flexcoder2.items.Page;
import com.quaberix.flexcoder2.items.RootItem;

import java.util.Vector;

import org.json.JSONObject;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class MapObjectJS extends BaseItem
{
	/**
	 * Loaded by initMap; HtmlLoadRunnable compares it with lastLoadedUrl.
	 */
	public static String mapPageUrl = "http://maps.example/mapscript/Map.html";
	public static String boxTypes[] = { "default", "box" };
	public static String mapTypes[] = { "TERRAIN", "SATELLITE", "ROADMAP", "HYBRID" };

	/**
	 * Matched case-sensitively against each PROPERTY Name in readProperties.
	 */
	public static String itemLatitudeAttr = "ItemLatitude";
	public static String itemLongitudeAttr = "ItemLongitude";
	public static String zoomLevelAttr = "ZoomLevel";
	public static String markerResourceAttr = "MarkerResource";
	public static String markerWidthAttr = "MarkerWidth";
	public static String markerHeightAttr = "MarkerHeight";
	public static String windowCloseResourceAttr = "WindowCloseResource";
	public static String windowWidthAttr = "WindowWidth";
	public static String windowHeightAttr = "WindowHeight";
	public static String windowAlignmentAttr = "WindowAlignment";
	public static String closeIconWidthAttr = "CloseIconWidth";

	public static String zoomPointAttr = "ZoomPoint";
	public static String zoomLatitudeAttr = "ZoomLatitude";
	public static String zoomLongitudeAttr = "ZoomLongitude";
	public static String boxTypeAttr = "Box Type";
	public static String captionAttr = "Caption";
	public static String descriptionAttr = "Description";
	public static String tooltipAttr = "Tooltip";
	public static String titleAttr = "Title";
	public static String descriptionSourceAttr = "DescriptionSource";

	public String title;

	/**
	 * Templates that initMap resolves against each record to give a marker's latitude, longitude
	 * and description text.
	 */
	public String latitudeSource;
	public String longitudeSource;
	public String descriptionSource;

	private int zoomLevel;

	/**
	 * Templates that MapMarker.bindSourceNode resolves per record and turns into int sizes with
	 * parseDimension.
	 */
	public String markerWidth;
	public String markerHeight;

	public String windowWidth; 
	public String windowHeight;
	public String windowAlignment;
	public String closeIconWidth;

	/**
	 * Read from ZoomPoint. getZoomCenterParams knows "Current Location", "Custom" and "Center",
	 * and addMarkersToMap zooms to fit when the value is null or "Center".
	 */
	private String centerMode;
	private String customLatitude;
	private String customLongitude;
	String boxType;

	/**
	 * MapMarker objects in record order, rebuilt each time initMap finds a data set.
	 */
	private Vector markers;

	/**
	 * Set only by selectMarker; null means no selection.
	 */
	public MapMarker selectedMarker;

	/**
	 * One resource shared by all markers; MapMarker.getImageData repoints it for each marker
	 * before encoding.
	 */
	ImageResource markerImage;
	
	ImageResource closeIconResource;
	
	WebView webView;
	String lastLoadedUrl;
	
	
	protected MapObjectJS()
	{
		super(null);
	}

	/**
	 * The map page runs in a WebView; its JavaScript reaches this item through the JSCommunicator,
	 * named "Android" on the page.
	 */
	public MapObjectJS(Context c, Page pg, int id)
	{
		// Both resources start with id -1 until readProperties supplies one. The Android bridge is
		// registered before any page is loaded, which initMap does later, so the page's scripts
		// can reach it.
		super(c, pg, id);
		itemType = JS_MAP_TYPE;
		markerImage = new ImageResource(-1);
		closeIconResource = new ImageResource(-1);
		webView = new WebView(c);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new JSCommunicator(this), "Android");
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	private static void applyResourceIndex(ImageResource resource, int resourceId) {
		// -1 marks no resource and leaves the current id untouched.
		if (resource != null && resourceId != -1)
			resource.setResourceId(resourceId);
	}

	// falls back to the first box type when the value is not a known one
	static String normalizeBoxType(String boxType) {
		// Matching ignores case but returns the value as given: "BOX" returns "BOX", while null or
		// "round" returns "default".
		for (int i = 0; i < boxTypes.length; i++) {
			if (boxType != null && boxType.toLowerCase().contentEquals(boxTypes[i]))
				return boxType;
		}
		return boxTypes[0];
	}

	static int parseAlignment(String alignment) {
		// The checks run in this order, so "top left" gives 3 and "center right" gives 4; null or
		// unmatched text gives 1.
		if (alignment != null) {
			String lowerAlignment = alignment.toLowerCase();
			if (lowerAlignment.contains("left"))
				return 3;
			if (lowerAlignment.contains("right"))
				return 4;
			if (lowerAlignment.contains("top"))
				return 2;
			if (lowerAlignment.contains("center"))
				return 5;
		}
		return 1;
	}
	
	private MapMarker getMarker(int index) {
		// A negative or out-of-range index makes elementAt throw, which yields null;
		// selectMarker(-1) relies on this to clear the selection.
		if (markers != null)
			try {
				return (MapMarker) markers.elementAt(index);
			} catch (Exception e) {
			}
		return null;
	}
	
	// keeps the tags and encodes the text around them for the addMarker call
	private static String buildInfoHtml(String source)
	{
		// Tags are copied unchanged and the text between them is HTML-encoded. Trace for
		// "a<b>c&d</b>": the text before the first tag, "a", is encoded, and "<b>" is kept. The
		// text up to the next "<" becomes "c&amp;d", and "</b>" is kept, giving "a<b>c&amp;d</b>".
		// Text with no tag is encoded whole.
		int htmlStartTagStartIdx = -1;
		int htmlStartTagEndIdx = -1;
		int currentTextStartIndex = 0;
		String htmlTag = null;
		String htmlText = null;
		String parsed = "";
		// Line breaks become a "</br>" tag first so that they survive the encoding; carriage
		// returns are dropped.
		String sourceText =  source.replaceAll("\n", "</br>");
		sourceText = sourceText.replaceAll("\r", "");

		do {
			htmlStartTagStartIdx = sourceText.indexOf("<",
					currentTextStartIndex);
			htmlStartTagEndIdx = sourceText.indexOf(">",
					currentTextStartIndex + 1);
			currentTextStartIndex = -1;

			if (htmlStartTagStartIdx >= 0 && htmlStartTagEndIdx >= 0) {
				if (parsed.compareTo("") == 0 && htmlStartTagStartIdx >= 0) {
					parsed += TextUtils.htmlEncode(sourceText.substring(0, htmlStartTagStartIdx));
				}
				htmlTag = sourceText.substring(htmlStartTagStartIdx,
						htmlStartTagEndIdx + 1);
				parsed += htmlTag;
				if (htmlStartTagEndIdx < sourceText.length() - 1) {
					currentTextStartIndex = sourceText.indexOf("<",
							htmlStartTagEndIdx);
					if (currentTextStartIndex != -1) {
						htmlText = sourceText.substring(
								htmlStartTagEndIdx + 1, currentTextStartIndex);
						htmlText = TextUtils.htmlEncode(htmlText);
						
						parsed += htmlText;
					} else {
						parsed += TextUtils.htmlEncode(sourceText
								.substring(htmlStartTagEndIdx + 1));
					}
				}
			}
		} while (currentTextStartIndex != -1);
		return parsed.compareTo("") == 0 ? TextUtils.htmlEncode(sourceText) : parsed;

	}

	@Override
	public String getProperty(String propertyName)
	{	
		// The base class answers first, so the marker fields are reached only for names it returns
		// null for. These fields give null when nothing is selected, and Description returns the
		// stored template, not the resolved text.
		String result = super.getProperty(propertyName);
		if (result != null)
			return result;
		
		if(propertyName.compareTo(PROP_SELECTED_INDEX) == 0) {
			result = (selectedMarker != null ? "" + selectedMarker.index : null);
		}else if (propertyName.compareTo(captionAttr) == 0) {
			if (selectedMarker != null)
				result = selectedMarker.caption;
		}else if (propertyName.compareTo(descriptionAttr) == 0) {
			if (selectedMarker != null)
				result = selectedMarker.descriptionSource;
		}else if (propertyName.compareTo(tooltipAttr) == 0) {
			if (selectedMarker != null)
				result = selectedMarker.tooltip;
		}else if (propertyName.compareTo(PROP_COORDINATES) == 0) {
			if (selectedMarker != null)
				result = selectedMarker.coordinatesString();
		}else if (propertyName.compareTo(titleAttr) == 0) {
			result = title;
		}
		return result;
	}

	@Override
	public void initMap() 
	{
		super.initMap();
		try {

			// Without a data source or a data set, the previous markers stay as they were. A null
			// record is skipped, while each marker still takes its record position i as its index.
			if (getDataSource() != null)
			{
				DataSet dataFlow = getDataSource().buildResult();
				if (dataFlow != null) {
					int recordCount = dataFlow.size();
					markers = new Vector();
					for (int i = 0; i < recordCount; i++) {
						DataRecord record = dataFlow.getRecord(i);
						if (record != null) {
							String lat = resolveValue(record, latitudeSource);
							String lon = resolveValue(record, longitudeSource);
							String des = resolveValue(record, descriptionSource);

							MapMarker marker = new MapMarker(this, i, lat, lon,
									des);
							if (markers == null)
								markers = new Vector();
							markers.add(marker);
							marker.bindSourceNode(record);
						}
					}
				}
			}
			// The page is loaded whether or not markers were built; its onMapInitilized callback
			// adds them later.
			webView.loadUrl(mapPageUrl);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void readProperties(Node node)
	{
		// Every PROPERTY child must carry Name and Value attributes, and numeric values go through
		// Integer.parseInt, which throws on other text. For the two image resources the id is
		// applied before the resource reads the rest of the same node. Unmatched names are passed
		// to the base class one node at a time.
		NodeList props = node.getChildNodes();

		for (int i = 0; i < props.getLength(); i++) {
			Node prop = props.item(i);
			if (prop.getNodeName().compareTo("PROPERTY") == 0) {
				String name = prop.getAttributes().getNamedItem("Name")
						.getNodeValue();
				String value = prop.getAttributes().getNamedItem("Value")
						.getNodeValue();

				
				if (name.compareTo(titleAttr) == 0)
					title = value;
				else if (name.compareTo(descriptionSourceAttr) == 0)
					descriptionSource = value;
				else if (name.compareTo(itemLatitudeAttr) == 0)
					latitudeSource = value;
				else if (name.compareTo(itemLongitudeAttr) == 0)
					longitudeSource = value;
				else if (name.compareTo(zoomLevelAttr) == 0)
					zoomLevel = Integer.parseInt(value);
				else if (name.compareTo(markerResourceAttr) == 0) {
					applyResourceIndex(markerImage, Integer.parseInt(value));
					markerImage.readProperties(prop);
				} else if (name.compareTo(markerWidthAttr) == 0)
					markerWidth = value;
				else if (name.compareTo(markerHeightAttr) == 0)
					markerHeight = value;
				else if (name.compareTo(windowCloseResourceAttr) == 0) {
					applyResourceIndex(closeIconResource, Integer.parseInt(value));
					closeIconResource.readProperties(prop);
				} else if (name.compareTo(windowWidthAttr) == 0)
					windowWidth = value;
				else if (name.compareTo(windowHeightAttr) == 0)
					windowHeight = value;
				else if (name.compareTo(windowAlignmentAttr) == 0)
					windowAlignment = value;
				else if (name.compareTo(closeIconWidthAttr) == 0)
					closeIconWidth = value;
				else if (name.compareTo(zoomPointAttr) == 0)
					centerMode = value;
				else if (name.compareTo(zoomLatitudeAttr) == 0)
					customLatitude = value;
				else if (name.compareTo(zoomLongitudeAttr) == 0)
					customLongitude = value;
				else if (name.compareTo(boxTypeAttr) == 0)
					boxType = value;
				else
					super.readProperties(prop);
			}
		}
		
	}

	@Override
	public boolean setProperty(String propertyName, String value)
	{
		// Names the base class handles take precedence. The marker names report true even when
		// nothing is selected, and the selected index must be numeric or parseInt throws.
		// Description stores a template that getDescription resolves against the marker's record.
		if (!super.setProperty(propertyName, value))
		{
			if (propertyName.compareTo(PROP_SELECTED_INDEX) == 0) {
				selectMarker(Integer.parseInt(value));
				return true;
			}else if (propertyName.compareTo(captionAttr) == 0) {
				if (selectedMarker != null)
					selectedMarker.caption = value;
				return true;
			} else if (propertyName.compareTo(descriptionAttr) == 0) {
				if (selectedMarker != null)
					selectedMarker.descriptionSource = value;
				return true;
			} else if (propertyName.compareTo(tooltipAttr) == 0) {
				if (selectedMarker != null)
					selectedMarker.tooltip = value;
				return true;
			} else if (propertyName.compareTo(PROP_COORDINATES) == 0) {
				if (selectedMarker != null)
					selectedMarker.setCoordinates(value);
				return true;
			} else if (propertyName.compareTo(titleAttr) == 0) {
				title = value;
				return true;
			}
		}
		return false;
	}

	public void selectMarker(int index)
	{
		MapMarker marker = this.getMarker(index);
		if (selectedMarker != null){
			selectedMarker.setSelected(false);
			if (selectedMarker.equals(marker))
				fireEvent(EventType.ITEM_RESELECTED);
			else
				fireEvent(EventType.ITEM_DESELECTED);
		}
		if (marker != null){
			marker.setSelected(true);
			selectedMarker = marker;
			fireEvent(EventType.ITEM_SELECTED);
		}
		// Also covers the not-found case, which clears the selection.
		selectedMarker = marker;
	}

	public void addMarkersToMap()
	{
		// Needs the markers built by initMap. Each script call passes the latitude, the longitude,
		// the base64 image, the info HTML quoted as a JavaScript string by JSONObject.quote, and
		// half the width and height, so a 40 by 60 marker sends 20 and 30.
		for(int i= 0;i<markers.size();i++)
		{
			MapMarker marker = (MapMarker) markers.get(i);
			Log.i("javascript addItemsToOverlays", "marker lat :" + marker.getLatitude() + " lon :"+ marker.getLongitude() + " imglen :" + marker.getImageData().length() + "desscLen " + marker.getDescription().length()+ " width :"+ marker.getWidth() + " height : " + marker.getHeight());
			String info;
			try{
				// If building the HTML throws, the raw description is sent instead.
				info = buildInfoHtml(marker.getDescription());
			}catch (Exception e) {
				info = marker.getDescription();
			}
			webView.loadUrl("javascript:addMarker('"
					+ marker.getLatitude() + "','"
					+ marker.getLongitude() + "','"
					+ marker.getImageData() + "',"
					+ JSONObject.quote(info) + ","+(marker.getWidth()/2)+","+(marker.getHeight()/2)+")");
		}
		
		boolean zoomToFit = centerMode == null || centerMode.contentEquals("Center");
		if(zoomToFit)
			webView.loadUrl("javascript:zoomToFitAllMarkers()");
		// Selecting the first marker fires the selection events once all pins are added.
		if(markers.size()>0)
			selectMarker(0);
	}
	
	public void reloadMap()
	{
		// Posted to the UI thread through the activity singleton.
		DynamicActivity.instance.runOnUiThread(new InitWindowRunnable(this));
	}
	
	/**
	 * Returns "zoom,latitude,longitude": for example, zoom 12 with a custom point of 52.1 and 4.3
	 * gives "12,52.1,4.3". A null or unknown mode gives an empty string.
	 */
	public String getZoomCenterParams()
	{
		StringBuilder retParams = new StringBuilder(); 
		
		if (centerMode != null) {
			if (centerMode.compareTo("Current Location") == 0)
				retParams.append(zoomLevel)
						.append(",").append(RootItem.instance.getLatitude())
						.append(",").append(RootItem.instance.getLongitude());
			else if (centerMode.compareTo("Custom") == 0)
				retParams.append(zoomLevel)
						.append(",").append(customLatitude)
						.append(",").append(customLongitude);
			else if (centerMode.compareTo("Center") == 0) {
				// Center uses the custom point only when both parts are non-empty; otherwise it
				// uses the device position from RootItem.
				if (customLatitude == null || customLatitude.compareTo("") == 0
						|| customLongitude == null || customLongitude.compareTo("") == 0)
					retParams.append(zoomLevel)
					.append(",")
							.append(RootItem.instance.getLatitude())
							.append(",")
							.append(RootItem.instance.getLongitude());
				else
					retParams.append(zoomLevel)
					.append(",").append(customLatitude)
					.append(",").append(customLongitude);
			}			
		}
		return retParams.toString();		
	}
	
	/**
	 * This runnable and the ones below carry a JSCommunicator callback onto the UI thread, where
	 * the WebView and the selection are touched.
	 */
	class MapInitRunnable implements Runnable {

		final JSCommunicator communicator;

		MapInitRunnable(JSCommunicator communicator) {
			this.communicator = communicator;
		}

		public void run() {
			communicator.owner.addMarkersToMap();
		}

	}
	
	class HtmlLoadRunnable implements Runnable {

		final JSCommunicator communicator;

		HtmlLoadRunnable(JSCommunicator communicator) {
			this.communicator = communicator;
		}

		public void run() {
			// Only logs on a match; reloadMap runs in either case.
			if(mapPageUrl.equalsIgnoreCase(communicator.owner.lastLoadedUrl))
			{
				Log.i("javascript","onHtmlLoad  : last loaded not requested url");
			}
			communicator.owner.reloadMap();
			
		}

	}
	
	class SelectRunnable implements Runnable {

		final JSCommunicator communicator;

		SelectRunnable(JSCommunicator communicator) {
			this.communicator = communicator;
		}

		public void run() {
			try {
				// Looks the marker up by using the current selection's index as a position in
				// markers; with no selection the resulting exception is caught and printed.
				// ITEM_SELECTED fires again without changing the selection.
				MapMarker marker = ((MapMarker) markers.get(communicator.owner.selectedMarker.index));
				if (marker != null) {
					communicator.owner.webView.loadUrl("javascript:openInfo('"
							+ marker.getLatitude()
							+ "','" + marker.getLongitude() + "')");
					communicator.owner.fireEvent(EventType.ITEM_SELECTED);
				}
				} catch (Exception e) {
					e.printStackTrace();
				}
		}

	}
	
	class ReselectRunnable implements Runnable {

		final JSCommunicator communicator;

		ReselectRunnable(
				JSCommunicator communicator) {
			this.communicator = communicator;
		}

		public void run() {
			// Selecting the current index again fires ITEM_RESELECTED then ITEM_SELECTED.
			communicator.owner.selectMarker(communicator.owner.selectedMarker.index);
		}

	}

	class ZoomPinRunnable implements Runnable {

		final JSCommunicator communicator;
		int markerIndex;
		ZoomPinRunnable(
				JSCommunicator communicator,int index) {
			this.communicator = communicator;
			markerIndex = index;
		}

		public void run() {
			communicator.owner.selectMarker(markerIndex);
		}

	}

	class DeselectRunnable implements Runnable {

		final JSCommunicator communicator;

		DeselectRunnable(
				JSCommunicator communicator) {
			this.communicator = communicator;
		}

		public void run() {
			// -1 finds no marker, so this clears the selection.
			communicator.owner.selectMarker(-1);
		}

	}

	
	/**
	 * JavascriptInterface methods are invoked on a WebView background thread, so each method only
	 * posts a runnable. The info-window methods ignore their index argument and act on the current
	 * selection, while onMarkerClicked passes its index on.
	 */
	public class JSCommunicator 
	{
		final MapObjectJS owner;

		JSCommunicator(MapObjectJS owner) {
			this.owner = owner;
		}

		@android.webkit.JavascriptInterface
		public void onMapInitilized() {
			DynamicActivity.instance.runOnUiThread(new MapInitRunnable(this));
		}

		@android.webkit.JavascriptInterface
		public void onRouteDrawError() {}

		@android.webkit.JavascriptInterface
		public void onRouteDrawSuccess() {}

		@android.webkit.JavascriptInterface
		public void onHtmlLoad() {
			DynamicActivity.instance.runOnUiThread(new HtmlLoadRunnable(this));			
		}

		@android.webkit.JavascriptInterface
		public void onInfoWindowClosed(int closed_index) {
			DynamicActivity.instance.runOnUiThread(new DeselectRunnable(this));
		}

		@android.webkit.JavascriptInterface
		public void onInfoWindowClicked(int clicked_index) {
			DynamicActivity.instance.runOnUiThread(new ReselectRunnable(this));
		}

		@android.webkit.JavascriptInterface
		public void onInfoWindowOpen(int onInfoWindowOpen) {
			DynamicActivity.instance.runOnUiThread(new SelectRunnable(this));
		}

		@android.webkit.JavascriptInterface
		public void onMarkerClicked(int clicked_index) {
			DynamicActivity.instance.runOnUiThread(new ZoomPinRunnable(this,clicked_index));
		}

	}
	

	@Override
	protected void onVisibilityChanged (View changedView, int visibility)
	{
		Log.d("mydrawroute " + getClass().getName(),"mapvisibility changed : " + visibility);
		super.onVisibilityChanged(changedView, visibility);
	}

}
