// Stand-in for the GCM push client library's GCMRegistrar (com.google.android.gcm).
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

/**
 * Keeps the registration id in the "com.google.android.gcm" preferences. There is no push
 * service: register hands a made-up id to the app's GCM service as a registration intent.
 */
public final class GCMRegistrar {
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	// every device can take the stand-in's registrations
	public static void checkDevice(Context context) {
	}

	// "" when not registered
	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(PROPERTY_REG_ID, "");
	}

	static void setRegistrationId(Context context, String id) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(PROPERTY_REG_ID, id).commit();
	}

	// the app's service takes the intent by the action in its manifest filter
	public static void register(Context context, String senderId) {
		Intent intent = new Intent(ACTION_REGISTRATION);
		intent.setPackage(context.getPackageName());
		intent.putExtra("registration_id", senderId + ":" + UUID.randomUUID());
		context.startService(intent);
	}

	// no retry receiver is kept, so there is nothing to let go
	public static void onDestroy(Context context) {
	}
}
