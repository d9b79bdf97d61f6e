package com.quaberix.flexcoder2.items;

import com.quaberix.flexcoder2.events.ItemListener;

/**
 * Fires the picked image's outcome (IMAGE_SELECTED or SELECTION_CANCELLED) on the item.
 */
final class PickImageListener implements ItemListener {
	final BaseItem item;

	PickImageListener(BaseItem item) {
		this.item = item;
	}

	public final void onEvent(String eventType) {
		item.fireEvent(eventType);
	}
}
