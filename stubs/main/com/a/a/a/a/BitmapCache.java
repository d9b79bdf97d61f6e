// Part of the stand-in for the image cache library (com.a.a.a.a): its memory cache.
package com.a.a.a.a;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * Bitmaps by key, sized by their bytes.
 */
final class BitmapCache extends LruCache<String, Bitmap> {

	BitmapCache(int maxBytes) {
		super(maxBytes);
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		return value.getRowBytes() * value.getHeight();
	}
}
