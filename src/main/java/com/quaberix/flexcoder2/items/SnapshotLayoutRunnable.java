/*
 * Applies the photo item's current snapshot on the UI thread. It replaces the item's children with
 * its layout, sized to scalePercent of the bitmap and centred, then sets the bitmap as the
 * layout's background.
 */
package com.quaberix.flexcoder2.items;

import android.graphics.drawable.BitmapDrawable;
import android.widget.RelativeLayout;

final class SnapshotLayoutRunnable implements Runnable {
	
	final PhotoCaptureItem item;

	SnapshotLayoutRunnable(PhotoCaptureItem photoCaptureItem) {
		item = photoCaptureItem;
	}

	@Override
	public final void run() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(item.scalePercent * item.snapshot.getWidth() / 100, item.scalePercent * item.snapshot.getHeight() / 100);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		item.removeAllViews();
		item.addView(item.layout, params);

		BitmapDrawable drawable = new BitmapDrawable(item.snapshot);
		item.layout.setBackgroundDrawable(drawable);
	}
}
