package com.quaberix.flexcoder2.items;

/**
 * Raises LOAD_END on the download's item, on the UI thread.
 */
final class DownloadFinishedRunnable implements Runnable {
	final FileDownloadTask task;

	DownloadFinishedRunnable(final FileDownloadTask task) {
		this.task = task;
	}

	public final void run() {
		task.owner.fireEvent(EventType.LOAD_END);
	}
}
