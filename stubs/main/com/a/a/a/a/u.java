// Stand-in for the image cache library's image fetcher (com.a.a.a.a).
package com.a.a.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.LruCache;

/**
 * Holds the memory cache of loaded images. The real one keeps its cache in a
 * retained fragment of the FragmentManager; this one makes a new cache each time.
 */
public class u {
	LruCache<String, Bitmap> memoryCache;
	// set while the activity is paused: pending loads give up
	boolean paused;

	// the stand-in loads no images, so their size is not kept
	public u(Context context, int imageSize) {
	}

	public void a(FragmentManager fragmentManager, s params) {
		memoryCache = new BitmapCache(params.a);
	}

	public void a(boolean paused) {
		this.paused = paused;
	}

	// nothing is kept on disk, so there is nothing to write out
	public void e() {
	}

	public void f() {
		if (memoryCache != null) {
			memoryCache.evictAll();
			memoryCache = null;
		}
	}
}
