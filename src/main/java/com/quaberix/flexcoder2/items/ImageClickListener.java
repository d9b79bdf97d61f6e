package com.quaberix.flexcoder2.items;

import android.view.View;

/**
 * Forwards clicks on the image item to its onClick, which runs ON_CLICK.
 */
final class ImageClickListener implements View.OnClickListener {
	final ImageItem item;

	ImageClickListener(ImageItem item) {
		this.item = item;
	}

	@Override
	public final void onClick(View v) {
		item.onClick();
	}
}
