package com.quaberix.flexcoder2.activities;

import android.app.AlertDialog;

/**
 * Shows the message in an alert dialog whose OK button closes it.
 */
final class AlertRunnable implements Runnable {
	final DynamicActivity activity;
	private final String message;

	AlertRunnable(final DynamicActivity activity, final String message) {
		this.activity = activity;
		this.message = message;
	}

	@Override
	public final void run() {
		new AlertDialog.Builder(activity).setMessage(message)
				.setPositiveButton("TAMAM", null).show();
	}
}
