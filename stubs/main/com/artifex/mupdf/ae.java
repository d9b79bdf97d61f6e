// Stand-in for the MuPDF reader's page view (com.artifex.mupdf).
package com.artifex.mupdf;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * A plain white page. It has no full-resolution layer to add when the pager settles on it (c),
 * drop when the pager leaves it (d) or release when it is no longer used (b).
 */
public class ae extends View {

	public ae(Context context) {
		super(context);
		setBackgroundColor(Color.WHITE);
	}

	public void b() {
	}

	public void c() {
	}

	public void d() {
	}
}
