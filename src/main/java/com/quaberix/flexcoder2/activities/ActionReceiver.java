package com.quaberix.flexcoder2.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the push messages that AppConfig.handleMessage broadcasts while the app is in front.
 */
final class ActionReceiver extends BroadcastReceiver {
	final DynamicActivity activity;

	ActionReceiver(final DynamicActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		DynamicActivity.notifyBundleReceived(intent.getExtras(), true);
	}
}
