package com.quaberix.flexcoder2.map;

import android.util.Log;

final class MapInitRunnable implements Runnable {

	final MapObjectJS.JSCommunicator owner;
	MapInitRunnable(MapObjectJS.JSCommunicator jsCommunicator) {
		owner = jsCommunicator;
	}

	@Override
	public void run() {
		Log.i("javascript " + this.getClass().getName(), "onMapInitilized");
		// Opens the info window once the JavaScript map reports it is initialized.
		this.owner.mapObject.showInfoWindow();
	}

}
