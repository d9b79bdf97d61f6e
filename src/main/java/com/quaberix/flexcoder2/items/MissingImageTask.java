package com.quaberix.flexcoder2.items;

/**
 * Runs on the UI thread when the resource has no bitmap: the error resource fills the box, fitted
 * by the view; without one the view is left empty.
 */
final class MissingImageTask implements Runnable {
	final ImageItem item;

	MissingImageTask(ImageItem item) {
		this.item = item;
	}

	@Override
	public final void run() {
		item.imageView.reload();
		item.imageView.setImageBitmap(item.errorResource.getBitmap());
	}
}
