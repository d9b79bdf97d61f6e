package com.quaberix.flexcoder2.map;

import com.quaberix.flexcoder2.items.EventType;

final class DeselectRunnable implements Runnable {

	final MapObjectJS.JSCommunicator owner;

	DeselectRunnable(MapObjectJS.JSCommunicator jsCommunicator) {
		owner = jsCommunicator;
	}

	@Override
	public void run() {
		// Fires DESELECT only; no pin state changes here.
		owner.mapObject.fireEvent(EventType.DESELECT);
	}

}
