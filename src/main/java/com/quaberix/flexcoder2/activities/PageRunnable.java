package com.quaberix.flexcoder2.activities;

import com.quaberix.flexcoder2.items.Page;

/**
 * Shows the page in the activity's root layout.
 */
final class PageRunnable implements Runnable {
	final DynamicActivity activity;
	private final Page page;

	PageRunnable(final DynamicActivity activity, final Page page) {
		this.activity = activity;
		this.page = page;
	}

	@Override
	public final void run() {
		activity.displayPage(page);
	}
}
