/*
 * Sends the map's starting state to a web view page as two JavaScript calls: one with the zoom
 * centre, title and last URL, then one setting the info window's box type, half-size dimensions,
 * close icon, alignment and icon size.
 */
package com.quaberix.flexcoder2.map;

import android.util.Log;

import com.quaberix.flexcoder2.activities.DynamicActivity;

import org.json.JSONObject;

final class InitWindowRunnable implements Runnable {

	final MapObjectJS owner;
	InitWindowRunnable(MapObjectJS owner){
		this.owner = owner;
	}
	@Override
	public void run() {
		// Half of each parsed window dimension is sent; e.g. a width parsing to 400 becomes 200.
		int windowW = DynamicActivity.instance.parseDimension(owner.windowWidth) / 2;
		int windowH = DynamicActivity.instance.parseDimension(owner.windowHeight) / 2;

		int iconSize = DynamicActivity.instance.parseDimension(owner.closeIconWidth);

		Log.i("javascript", "windowW :" + windowW + " windowH : " + windowH
				+ "zoomingPoint : " + owner.getZoomCenterParams());
		// initialize runs before initInfoWindow. Title and URL go as JavaScript string literals
		// ("null" when unset).
		owner.webView.loadUrl("javascript:initialize( " + owner.getZoomCenterParams() + ","
				+ JSONObject.quote("" + owner.title) + " ," + JSONObject.quote("" + owner.lastLoadedUrl) + ")");
		owner.webView.loadUrl("javascript:initInfoWindow( '"
				+ MapObjectJS.normalizeBoxType(owner.boxType) + "',"
				+ windowW + "," + windowH + ","
				+ JSONObject.quote(owner.closeIconResource.getSource()) + ","
				+ MapObjectJS.parseAlignment(owner.windowAlignment) + ","
				+ iconSize + ")");

	}

}
