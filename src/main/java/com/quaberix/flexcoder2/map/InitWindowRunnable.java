package com.quaberix.flexcoder2.map;

import android.util.Log;

import com.quaberix.flexcoder2.activities.DynamicActivity;

final class InitWindowRunnable implements Runnable {

	final MapObjectJS owner;
	InitWindowRunnable(MapObjectJS obj){
		owner = obj;
	}
	@Override
	public void run() {
		// Width and height are halved: 300 is passed as 150.
		int windowW = DynamicActivity.instance.parseDimension(owner.windowWidth) / 2;
		int windowH = DynamicActivity.instance.parseDimension(owner.windowHeight) / 2;

		int iconSize = DynamicActivity.instance.parseDimension(owner.closeIconWidth);

		Log.i("javascript", "windowW :" + windowW + " windowH : " + windowH
				+ "zoomingPoint : " + owner.getZoomCenterParams());
		// initialize runs before initInfoWindow. Title and URL go between single quotes exactly as
		// they are.
		owner.webView.loadUrl("javascript:initialize( " + owner.getZoomCenterParams() + ",'"
				+ owner.title + "' ,'" + owner.lastLoadedUrl + "')");
		owner.webView.loadUrl("javascript:initInfoWindow( '"
				+ MapObjectJS.normalizeBoxType(owner.boxType) + "',"
				+ windowW + "," + windowH + ",'"
				+ owner.closeIconResource.getSource() + "',"
				+ MapObjectJS.parseAlignment(owner.windowAlignment) + ","
				+ iconSize + ")");

	}

}
