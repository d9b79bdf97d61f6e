package com.quaberix.flexcoder2.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.quaberix.flexcoder2.activities.DynamicActivity;

import java.io.FileInputStream;

/**
 * An image resource of MediaManager: Base64 data, or a path (absolute: a file; relative: an asset
 * beside the bundled definition), or a bitmap made at run time (generated, not saved).
 */
public final class ResourceEntry {

	public boolean generated;
	public String path;
	public String data;

	private final int id;
	private Bitmap bitmap;

	public ResourceEntry(int id, String path, String data, Bitmap bitmap) {
		this.id = id;
		this.path = path;
		this.data = data;
		this.bitmap = bitmap;
	}

	public final int getId() {
		return id;
	}

	/**
	 * Decoded on first use and kept. Null when the image cannot be read.
	 */
	public final Bitmap getBitmap() {
		if (bitmap == null) {
			try {
				if (data != null) {
					byte[] bytes = Base64.decode(data, Base64.DEFAULT);
					bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				} else if (path.startsWith("/")) {
					FileInputStream in = new FileInputStream(path);
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
				} else {
					bitmap = BitmapFactory.decodeStream(DynamicActivity.instance.getAssets().open(
							DynamicActivity.layoutFolder + "resources" + DynamicActivity.deviceType + "/" + path));
				}
			} catch (Exception e) {
				return null;
			}
		}
		return bitmap;
	}
}
