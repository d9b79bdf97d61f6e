package com.quaberix.flexcoder2.map;

/**
 * Starts a tracker with no map: its fixes go to LocationProvider.
 */
final class TrackingStartTask implements Runnable {
	private final LocationTracker tracker;

	TrackingStartTask(LocationTracker tracker) {
		this.tracker = tracker;
	}

	@Override
	public void run() {
		tracker.startTracking(null);
	}
}
