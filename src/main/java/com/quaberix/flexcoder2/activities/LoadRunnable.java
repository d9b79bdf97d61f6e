package com.quaberix.flexcoder2.activities;

import android.os.Bundle;

import com.quaberix.flexcoder2.loader.XmlLoader;

/**
 * Creates the managers and loads the application definition on the UI thread: a saved newer
 * update, or else the bundled text (not an update, so it is not saved). Then the start intent's
 * extras are handed on as a background bundle.
 */
final class LoadRunnable implements Runnable {
	final DynamicActivity activity;
	private final String bundled;

	LoadRunnable(final DynamicActivity activity, final String bundled) {
		this.activity = activity;
		this.bundled = bundled;
	}

	@Override
	public final void run() {
		activity.initManagers();
		new XmlLoader();
		if (!XmlLoader.instance.loadUpdate() && bundled != null) {
			XmlLoader.instance.loadXml(bundled, false);
		}
		Bundle extras = activity.getIntent().getExtras();
		if (extras != null) {
			DynamicActivity.notifyBundleReceived(extras, false);
		}
	}
}
