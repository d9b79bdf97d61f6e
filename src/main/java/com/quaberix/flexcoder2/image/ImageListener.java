package com.quaberix.flexcoder2.image;

import android.graphics.Bitmap;

/**
 * Told each bitmap an item's image view shows (null when it is cleared).
 */
public interface ImageListener {
	void onImageChanged(Bitmap bitmap);
}
