package com.quaberix.flexcoder2.loader;

import android.graphics.Typeface;

import com.quaberix.flexcoder2.activities.DynamicActivity;

import java.util.Hashtable;

/**
 * Typefaces by font id: 0 or less the default, 1 the default bold, any other id the asset
 * "fonts/&lt;id&gt;.ttf" (the default when there is none). Each is made once.
 */
public final class FontCache {

	public static FontCache instance;

	private final Hashtable fonts = new Hashtable();

	public FontCache() {
		instance = this;
	}

	public final Typeface getTypeface(int fontId) {
		Typeface tf = (Typeface) fonts.get(Integer.valueOf(fontId));
		if (tf == null) {
			if (fontId <= 0) {
				tf = Typeface.DEFAULT;
			} else if (fontId == 1) {
				tf = Typeface.DEFAULT_BOLD;
			} else {
				try {
					tf = Typeface.createFromAsset(DynamicActivity.instance.getAssets(), "fonts/" + fontId + ".ttf");
				} catch (RuntimeException e) {
					tf = Typeface.DEFAULT;
				}
			}
			fonts.put(Integer.valueOf(fontId), tf);
		}
		return tf;
	}
}
