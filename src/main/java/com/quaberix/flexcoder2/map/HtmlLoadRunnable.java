package com.quaberix.flexcoder2.map;

import android.util.Log;

final class HtmlLoadRunnable implements Runnable {

	final MapObjectJS.JSCommunicator owner;
	HtmlLoadRunnable(MapObjectJS.JSCommunicator jsCommunicator) {
		owner = jsCommunicator;
	}

	@Override
	public void run() {
		Log.i("javascript " + this.getClass().getName(), "onHtmlLoad");
		// Forwards the page's HTML-loaded callback to the map object.
		this.owner.mapObject.onHtmlLoaded();
	}

}
