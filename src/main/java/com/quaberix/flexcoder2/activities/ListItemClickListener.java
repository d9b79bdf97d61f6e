/*
 * Click listener for the dialog from DynamicActivity.showListDialog; it maps the tapped index back
 * to the items array the dialog was built from and passes that string to the ItemSelectListener.
 */
package com.quaberix.flexcoder2.activities;

import android.content.DialogInterface;

import com.quaberix.flexcoder2.listeners.ItemSelectListener;

final class ListItemClickListener implements DialogInterface.OnClickListener {
	final DynamicActivity activity;
	private final ItemSelectListener listener;

	private final String[] items;

	ListItemClickListener(final DynamicActivity activity,
			final ItemSelectListener listener, final String[] items) {
		this.activity = activity;
		this.listener = listener;
		this.items = items;
	}

	@Override
	public final void onClick(final DialogInterface dialogInterface,
			final int i) {
		listener.onItemSelected(items[i]);
	}

}
