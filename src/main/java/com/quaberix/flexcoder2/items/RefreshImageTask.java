package com.quaberix.flexcoder2.items;

/**
 * Runs on the UI thread after a download ended: fits and shows the new bitmap, or the error image.
 */
final class RefreshImageTask implements Runnable {
	final ImageItem item;

	RefreshImageTask(ImageItem item) {
		this.item = item;
	}

	@Override
	public final void run() {
		item.updateBitmap();
	}
}
