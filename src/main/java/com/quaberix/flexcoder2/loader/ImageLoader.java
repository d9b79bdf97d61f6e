package com.quaberix.flexcoder2.loader;

import android.graphics.Bitmap;

import com.quaberix.flexcoder2.activities.DynamicActivity;

public final class ImageLoader {

	public static ImageLoader instance;

	public ImageLoader() {
		instance = this;
	}

	/**
	 * The bitmap of a MediaManager resource; null for an unknown id or an unreadable image.
	 */
	public final Bitmap loadBitmap(int resourceId) {
		return DynamicActivity.instance.mediaManager.getBitmap(resourceId);
	}
}
