package com.quaberix.flexcoder2.items;

import android.view.Gravity;
import android.widget.RelativeLayout;

/**
 * Runs on the UI thread: sizes the view to the bitmap at scalePercent (or the whole box with
 * fillParent), places it by the item's alignment and shows the bitmap.
 */
final class ImageReadyTask implements Runnable {
	final ImageItem item;

	ImageReadyTask(ImageItem item) {
		this.item = item;
	}

	@Override
	public final void run() {
		RelativeLayout.LayoutParams params;
		if (item.imageView.fillParent)
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		else
			params = new RelativeLayout.LayoutParams(item.bitmap.getWidth() * item.scalePercent / 100, item.bitmap.getHeight() * item.scalePercent / 100);
		if (item.verticalAlignment == Gravity.CENTER_VERTICAL)
			params.addRule(RelativeLayout.CENTER_VERTICAL);
		else if (item.verticalAlignment == Gravity.TOP)
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		else if (item.verticalAlignment == Gravity.BOTTOM)
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		if (item.horizontalAlignment == Gravity.CENTER_HORIZONTAL)
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		else if (item.horizontalAlignment == Gravity.LEFT)
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		else if (item.horizontalAlignment == Gravity.RIGHT)
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		item.imageView.setLayoutParams(params);
		item.imageView.setImageBitmap(item.bitmap);
	}
}
