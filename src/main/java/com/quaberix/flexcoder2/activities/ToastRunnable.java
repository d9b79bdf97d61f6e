/*
 * Holds the activity as the toast's context and the message text; each call to run builds and
 * shows a new short toast.
 */
package com.quaberix.flexcoder2.activities;

import android.widget.Toast;

/**
 * Shows the message as a short toast.
 */
final class ToastRunnable implements Runnable {
	final DynamicActivity activity;
	private final String message;

	ToastRunnable(final DynamicActivity activity, final String message) {
		this.activity = activity;
		this.message = message;
	}

	@Override
	public final void run() {
		Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
	}
}
