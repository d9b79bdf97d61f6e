/*
 * Drives the native map item (MapObject) and the web-page map item (MapObjectJS) through page
 * definitions built as XML strings. openMap starts the app, loads a three-row Places table bound
 * to a map item, and opens that page. The item's ItemSelected, ItemDeselected and ItemReselected
 * events write into three label buttons, and the tests read those labels to see which events
 * fired. MapObject.mapView is static, so its centre and span belong to whichever map was built
 * last. The JSMap tests record each URL the WebView is given, play the page's JavaScript callbacks
 * by hand, and idle the main looper so posted work runs before they check.
 */
package com.quaberix.flexcoder2.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;

import com.quaberix.flexcoder.habervakti.activities.AppStarter;
import com.quaberix.flexcoder2.items.ImageButtonItem;
import com.quaberix.flexcoder2.items.Page;
import com.quaberix.flexcoder2.loader.PageManager;
import com.quaberix.flexcoder2.loader.XmlLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class MapObjectTest {

	/**
	 * Values go in unescaped, so callers pass text that is already escaped, such as &gt; for the
	 * description in the apostrophe test.
	 */
	static String prop(String name, String value) {
		return "<PROPERTY Name=\"" + name + "\" Value=\"" + value + "\"/>";
	}

	/**
	 * A 50 by 50 ImageButton with no text; the SetProperty actions write its Text, which the tests
	 * read back through labelText.
	 */
	static String label(int id) {
		return "<ITEM Id=\"" + id + "\" Type=\"ImageButton\">" + prop("Width", "50") + prop("Height", "50") + "</ITEM>";
	}

	/**
	 * The action either writes a fixed Value attribute or, through SourceItemId and SourceName,
	 * copies a property of another item, here the map's SelectedIndex.
	 */
	static String event(String type, int target, String value) {
		return "<EVENT Type=\"" + type + "\"><ACTION Type=\"SetProperty\" ItemId=\"" + target + "\" Name=\"Text\" " + value + "/></EVENT>";
	}

	/** a page with a map item of the given type bound to three places, and labels its events write to */
	static Page openMap(String type, String mapProps) {
		AppStarter.start(new Intent());
		String rows = "";
		for (int i = 0; i < 3; i++)
			rows += "<ROW><DATA Value=\"P" + i + "\"/><DATA Value=\"41.0" + i + "\"/><DATA Value=\"29.0" + (2 * i) + "\"/></ROW>";
		// false loads the definition into the running app; the home-page test passes true instead
		// so the definition is saved for the next start.
		XmlLoader.instance.loadXml("<FLEXCODER><TABLES><LOCALTABLES><TABLE Id=\"81\" Name=\"Places\"><COLUMN Name=\"Title\" Type=\"String\"><DATA Value=\"\"/></COLUMN>"
				+ "<COLUMN Name=\"Lat\" Type=\"String\"><DATA Value=\"\"/></COLUMN><COLUMN Name=\"Lon\" Type=\"String\"><DATA Value=\"\"/></COLUMN>" + rows
				+ "</TABLE></LOCALTABLES></TABLES><DATASOURCES><DATASOURCE Id=\"81\"><TABLE Id=\"81\"/></DATASOURCE></DATASOURCES>"
				+ "<PAGES><PAGE Id=\"400001\" Type=\"Container\"><LAYOUTS><ITEM Id=\"8001\" Type=\"" + type + "\">" + prop("Width", "300") + prop("Height", "300")
				+ prop("DataSource", "81") + prop("ItemLatitude", "[Lat]") + prop("ItemLongitude", "[Lon]") + prop("MarkerResource", "1")
				+ prop("MarkerWidth", "20") + prop("MarkerHeight", "20") + prop("ZoomPoint", "Center") + mapProps
				+ event("ItemSelected", 8011, "SourceItemId=\"8001\" SourceName=\"SelectedIndex\"") + event("ItemDeselected", 8012, "Value=\"d\"")
				+ event("ItemReselected", 8013, "Value=\"r\"") + "</ITEM>" + label(8011) + label(8012) + label(8013)
				+ "</LAYOUTS><DATA/></PAGE></PAGES></FLEXCODER>", false);
		PageManager.instance.openPage(null, 400001, true);
		return PageManager.instance.getCurrentPage();
	}

	/**
	 * A cast failure here means the id is not an ImageButton.
	 */
	static String text(Page page, int id) {
		return ((ImageButtonItem) page.findItemById(id)).labelText;
	}

	@Test
	public void mapShowsPinsSelectsThemAndSwitchesButtons() {
		// The subobjects form the annotation window: container 8100 holds button 8101, whose Text
		// is bound to the Title of the selected record.
		Page page = openMap("Map", "<SUBOBJECTS><SUBOBJECT Id=\"8100\" Name=\"\" RelativeLayoutId=\"0\" Type=\"Container\" SubObjectMode=\"AnnotationPage\">"
				+ prop("Width", "100") + prop("Height", "60") + "</SUBOBJECT><SUBOBJECT Id=\"8101\" Name=\"\" RelativeLayoutId=\"8100\" Type=\"ImageButton\" SubObjectMode=\"Annotation\">"
				+ prop("Width", "100") + prop("Height", "30") + prop("Text", "[Title]") + "</SUBOBJECT></SUBOBJECTS>");
		MapObject map = (MapObject) page.findItemById(8001);
		// three pins, zoomed to fit: centre of the points, span padded by 10%
		assertEquals(3, map.overlayManager.size());
		// Trace: latitudes 41.00 to 41.02 centre on 41.01, which is 41010000 in microdegrees;
		// their 0.02 degree span is 20000, and 10% more gives 22000.
		assertEquals(41010000, MapObject.mapView.getMapCenter().getLatitudeE6());
		assertEquals(22000, MapObject.mapView.getLatitudeSpan());

		// tapping pins: select, deselect + select, reselect; the window shows the pin's record
		map.overlayManager.onTap(2);
		// Pin 2 fires ItemSelected, and the label copies SelectedIndex "2".
		assertEquals("2", text(page, 8011));
		assertEquals("P2", ((ImageButtonItem) map.container.findItemById(8101)).labelText);
		// The annotation window shows record P2's title and is added as a child of the map item
		// itself.
		assertTrue(map.container.getParent() == map);
		map.overlayManager.onTap(0);
		// Tapping a different pin fires ItemDeselected for the old pin, giving "d", and then
		// ItemSelected with index 0.
		assertEquals("d", text(page, 8012));
		assertEquals("0", text(page, 8011));
		map.overlayManager.onTap(0);
		// Tapping the selected pin again fires ItemReselected; Data|Title reads a field of the
		// selected record.
		assertEquals("r", text(page, 8013));
		assertEquals("P0", map.getProperty("Data|Title"));
		// SelectedIndex selects by the record's position; Coordinates reads the pin's
		map.setProperty("SelectedIndex", "1");
		// Setting SelectedIndex fires ItemSelected just as a tap does; Coordinates then reads
		// record 1 as "41.01;29.02", latitude first and a semicolon between.
		assertEquals("1", text(page, 8011));
		assertEquals("41.01;29.02", map.getProperty("Coordinates"));
		// new coordinates move the pin's point too
		map.setProperty("Coordinates", "40.5;30.5");
		// 40.5 degrees is 40500000 microdegrees on the selected pin's overlay point.
		assertEquals(40500000, map.selectedPin.getOverlayItem().getPoint().getLatitudeE6());

		// the map-type button switches the map between satellite and road view
		assertTrue(MapObject.mapView.isSatellite());
		map.mapTypeButton.performClick();
		assertFalse(MapObject.mapView.isSatellite());
		assertEquals("ROADMAP", map.getProperty("MapType"));
		// the follow button turns following on and centres on the known location
		android.location.Location here = new android.location.Location("gps");
		here.setLatitude(40.5);
		here.setLongitude(30.5);
		// The location is set straight on LocationProvider, so no location manager update is
		// needed for the follow button to centre the static map view on 40.5.
		LocationProvider.instance.setLocation(here);
		assertFalse(map.followLocation);
		map.followButton.performClick();
		assertTrue(map.followLocation);
		assertEquals(40500000, MapObject.mapView.getMapCenter().getLatitudeE6());
	}

	@Test
	public void pinsWhoseMarkerImageIsStillLoadingTakeTheDefaultMarker() {
		// The marker image comes from a local port where nothing listens, so it cannot finish
		// loading; the pins are still made for all three rows and the map-type button is still
		// built.
		MapObject map = (MapObject) openMap("Map", "<PROPERTY Name=\"MarkerResource\" Value=\"-1\" Source=\"http://127.0.0.1:1/pin.png\"/>").findItemById(8001);
		assertEquals(3, map.overlayManager.size());
		assertTrue(map.mapTypeButton != null);
	}

	@Test
	public void mapsOnTheHomePageOfADefinitionLoadedAtStart() {
		// The first start gives a running app to save the definition into; the second start must
		// load it and open its home page 100001.
		AppStarter.start(new Intent());
		// saved as an update, so the next start loads it
		XmlLoader.instance.loadXml("<FLEXCODER ProjectVersion=\"2.0\"><APPLICATION><PAGES><PAGE Id=\"100001\" Type=\"Container\"><LAYOUTS>"
				+ "<ITEM Id=\"8201\" Type=\"Map\">" + prop("Width", "300") + prop("Height", "300") + "</ITEM>"
				+ "<ITEM Id=\"8202\" Type=\"JSMap\">" + prop("Width", "300") + prop("Height", "300") + prop("Box Type", "box") + "</ITEM>"
				+ "</LAYOUTS><DATA/></PAGE></PAGES></APPLICATION></FLEXCODER>", true);
		AppStarter.start(new Intent());
		assertEquals(100001, PageManager.instance.currentPageId);
		assertTrue(PageManager.instance.getCurrentPage().findItemById(8202) instanceof MapObjectJS);
		// the home page's map follows the location updates
		Location there = new Location("gps");
		there.setLatitude(38.25);
		there.setLongitude(27.5);
		there.setTime(System.currentTimeMillis());
		// The update from the location manager shadow reaches the map only once the main looper
		// idles; 38.25 degrees shows as 38250000 at the map centre.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(there);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(38250000, MapObject.mapView.getMapCenter().getLatitudeE6());
	}

	/** keeps every URL the map page is given, in order */
	@Implements(WebView.class)
	public static class RecordingWebView extends ShadowWebView {
		/**
		 * Static, so it outlives a test; each test that installs the shadow clears it first.
		 */
		static Vector urls = new Vector();

		@Implementation
		protected void loadUrl(String url) {
			urls.add(url);
			super.loadUrl(url);
		}
	}

	/**
	 * Lets a test check how many times the page got a call of one JavaScript function.
	 */
	static int count(String prefix) {
		int n = 0;
		for (int i = 0; i < RecordingWebView.urls.size(); i++)
			if (((String) RecordingWebView.urls.elementAt(i)).startsWith(prefix))
				n++;
		return n;
	}

	@Test
	@Config(shadows = RecordingWebView.class)
	public void jsMapSendsMarkersAndTurnsCallbacksIntoSelection() {
		RecordingWebView.urls.clear();
		Page page = openMap("JSMap", prop("ZoomLatitude", "41.0") + prop("ZoomLongitude", "29.0") + prop("DescriptionSource", "[Title]")
				+ prop("Box Type", "box") + prop("WindowWidth", "200") + prop("WindowHeight", "100") + prop("CloseIconWidth", "20"));
		MapObjectJS map = (MapObjectJS) page.findItemById(8001);
		// The item's first step is to load its map page.
		assertEquals(MapObjectJS.mapPageUrl, RecordingWebView.urls.lastElement());
		// the page plays its part: loaded, then map initialised
		MapObjectJS.JSCommunicator js = (MapObjectJS.JSCommunicator) shadowOf(map.webView).getJavascriptInterface("Android");
		// onHtmlLoad makes the item send a single initialize call, carrying the zoom coordinates
		// 41.0 and 29.0 from the properties.
		js.onHtmlLoad();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, count("javascript:initialize( 0,41.0,29.0,"));
		js.onMapInitilized();
		shadowOf(Looper.getMainLooper()).idle();
		// One addMarker per record, each latitude starting with 41.0, then zoomToFitAllMarkers as
		// the last call; the map page itself was loaded only once. Label 8011 already holds 0, so
		// ItemSelected fired for the first record before any click.
		assertEquals(3, count("javascript:addMarker('41.0"));
		assertEquals("javascript:zoomToFitAllMarkers()", RecordingWebView.urls.lastElement());
		assertEquals(1, count(MapObjectJS.mapPageUrl));
		assertEquals("0", text(page, 8011));
		// a marker click selects it, closing its window deselects
		js.onMarkerClicked(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2", text(page, 8011));
		assertEquals("d", text(page, 8012));
		assertEquals("P2", map.getProperty("Description"));
		// Blanking the label first shows that closing the info window fires ItemDeselected again;
		// SelectedIndex then reads null.
		page.findItemById(8012).setProperty("Text", "");
		js.onInfoWindowClosed(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("d", text(page, 8012));
		assertNull(map.getProperty("SelectedIndex"));
		assertTrue(map.setProperty("SelectedIndex", "1") && map.setProperty("Caption", "C"));
		assertEquals("C", map.getProperty("Caption"));
	}

	// the arguments of the last call of function fn the map page got, as its JavaScript reads them
	static JSONArray args(String fn) throws JSONException {
		// Scans from the newest URL back. The offset 12 skips "javascript:" and the opening
		// parenthesis, the end drops the closing one, and JSONArray parses the bracketed rest so
		// quoted values come back unescaped.
		for (int i = RecordingWebView.urls.size() - 1; ; i--) {
			String url = (String) RecordingWebView.urls.elementAt(i);
			if (url.startsWith("javascript:" + fn + "("))
				return new JSONArray("[" + url.substring(fn.length() + 12, url.length() - 1) + "]");
		}
	}

	@Test
	@Config(shadows = RecordingWebView.class)
	public void jsMapPassesTitleAndDescriptionWithApostrophes() throws JSONException {
		RecordingWebView.urls.clear();
		// no box type and no zoom coordinates: the first box type and the known location
		Page page = openMap("JSMap", prop("Title", "Ali's map") + prop("DescriptionSource", "It's &gt; 4 and &lt; 9"));
		MapObjectJS.JSCommunicator js = (MapObjectJS.JSCommunicator) shadowOf(((MapObjectJS) page.findItemById(8001)).webView).getJavascriptInterface("Android");
		js.onHtmlLoad();
		shadowOf(Looper.getMainLooper()).idle();
		// The apostrophe in the title reaches initialize intact as its fourth argument.
		assertEquals("Ali's map", args("initialize").getString(3));
		assertEquals(MapObjectJS.boxTypes[0], args("initInfoWindow").getString(0));
		js.onMapInitilized();
		shadowOf(Looper.getMainLooper()).idle();
		// The escaped &gt; and &lt; of the definition arrive as > and < in the marker's fourth
		// argument, with the apostrophe kept.
		assertEquals("It's > 4 and < 9", args("addMarker").getString(3));
	}
}
