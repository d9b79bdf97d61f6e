package com.quaberix.flexcoder2.map;

import com.quaberix.flexcoder2.items.EventType;

final class SelectRunnable implements Runnable {

	final MapObjectJS.JSCommunicator owner;

	SelectRunnable(MapObjectJS.JSCommunicator jsCommunicator) {
		owner = jsCommunicator;
	}

	@Override
	public void run() {
		// Fires SELECT only; no pin state changes here.
		owner.mapObject.fireEvent(EventType.SELECT);
	}

}
