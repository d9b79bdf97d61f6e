package com.quaberix.flexcoder2.map;

import com.quaberix.flexcoder2.items.EventType;

final class ReselectRunnable implements Runnable {

	final MapObjectJS.JSCommunicator owner;

	ReselectRunnable(MapObjectJS.JSCommunicator jsCommunicator) {
		owner = jsCommunicator;
	}

	@Override
	public void run() {
		// Fires RESELECT only; no pin state changes here.
		owner.mapObject.fireEvent(EventType.RESELECT);
	}

}
