/*
 * Carries a title and text from Clock.showAlert; run builds the dialog on
 * DynamicActivity.instance, whose OK button has a null listener and so only dismisses it.
 */
package com.quaberix.flexcoder2.data;

import android.app.AlertDialog;

import com.quaberix.flexcoder2.activities.DynamicActivity;

/**
 * Shows Clock.showAlert's dialog on the UI thread.
 */
final class AlertDialogTask implements Runnable {
	private final String title;
	private final String text;

	AlertDialogTask(String title, String text) {
		this.title = title;
		this.text = text;
	}

	public final void run() {
		new AlertDialog.Builder(DynamicActivity.instance).setTitle(title).setMessage(text)
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
