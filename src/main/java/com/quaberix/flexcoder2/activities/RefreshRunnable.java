package com.quaberix.flexcoder2.activities;

import com.quaberix.flexcoder2.items.Page;

/**
 * Shows the current page with its items' data read again. Does nothing while no page is open.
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
			page.resume();
			activity.displayPage(page);
		}
	}
}
