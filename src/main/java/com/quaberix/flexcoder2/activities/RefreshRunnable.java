package com.quaberix.flexcoder2.activities;

import com.quaberix.flexcoder2.items.Page;

/**
 * Lays the current page out again and shows it. Does nothing while no page is open.
 */
final class RefreshRunnable implements Runnable {
	final DynamicActivity activity;

	RefreshRunnable(final DynamicActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		Page page = activity.navigationManager.getCurrentPage();
		if (page != null) {
			page.refreshItems();
			activity.displayPage(page);
		}
	}
}
