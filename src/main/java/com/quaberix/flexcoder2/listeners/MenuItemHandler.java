package com.quaberix.flexcoder2.listeners;

import android.view.MenuItem;

/**
 * Handles a context menu item chosen in the activity.
 */
public interface MenuItemHandler {
	void handleMenuItem(MenuItem item);
}
