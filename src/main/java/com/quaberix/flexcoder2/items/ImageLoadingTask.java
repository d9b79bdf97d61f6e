package com.quaberix.flexcoder2.items;

/**
 * Runs on the UI thread while the resource downloads: no image, the progress bar, and the item
 * told when the download ends. A download that ended before this ran is shown now.
 */
final class ImageLoadingTask implements Runnable {
	final ImageItem item;

	ImageLoadingTask(ImageItem item) {
		this.item = item;
	}

	@Override
	public final void run() {
		item.imageView.clear();
		item.resource.loadBitmap(item);
		if (item.resource.getState() != ImageResource.STATE_LOADING)
			item.updateBitmap();
	}
}
