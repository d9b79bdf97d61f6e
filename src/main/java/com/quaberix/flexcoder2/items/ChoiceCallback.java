/*
 * Routes a choice from the photo item's list dialog: a title equal to the item's camera string
 * starts image capture, and any other title starts gallery picking.
 */
package com.quaberix.flexcoder2.items;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.listeners.ItemSelectListener;

final class ChoiceCallback implements ItemSelectListener {
	
	final PhotoCaptureItem item;

	ChoiceCallback(PhotoCaptureItem photoCaptureItem) {
		item = photoCaptureItem;
	}

	@Override
	public final void onItemSelected(String title)
	{
		if(title.compareTo(item.cameraString) == 0) {
			DynamicActivity.instance.captureImage(item.self);
		} else {
			DynamicActivity.instance.pickImage(item.self);
		}
	}
}
