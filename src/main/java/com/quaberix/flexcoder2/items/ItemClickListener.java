/*
 * Forwards clicks on the photo capture view to its onClick, which starts camera or gallery
 * selection.
 */
package com.quaberix.flexcoder2.items;

import android.view.View;

final class ItemClickListener implements View.OnClickListener {
	
	final PhotoCaptureItem item;

	ItemClickListener(PhotoCaptureItem photoCaptureItem) {
		item = photoCaptureItem;
	}

	@Override
	public final void onClick(View view) {
		item.onClick();
	}
}
