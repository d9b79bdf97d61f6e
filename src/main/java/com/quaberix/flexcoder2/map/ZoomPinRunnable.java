package com.quaberix.flexcoder2.map;

final class ZoomPinRunnable implements Runnable {

	
	private final int index;
	
	final MapObjectJS.JSCommunicator owner;
	ZoomPinRunnable(MapObjectJS.JSCommunicator jsCommunicator, int i) {
		owner = jsCommunicator;
		index = i;
	}
	@Override
	public void run() {
		// JavaScript indexes pins from 1; notifyPinSelected expects positions from 0.
		owner.mapObject.notifyPinSelected(index - 1);
	}

}
