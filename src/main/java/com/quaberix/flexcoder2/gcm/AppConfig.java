package com.quaberix.flexcoder2.gcm;

import android.content.Context;
import android.content.Intent;

/**
 * App settings. The launcher activities set them before the base activity starts.
 */
public final class AppConfig {
	public static String senderId;
	public static String displayMessageAction;
	// "Universal" follows the screen size, "Tablet" and "Phone" are fixed
	public static String deviceType = "Universal";
	public static String environment;
	public static boolean debugEnabled = false;
	public static boolean useScriptCallback = false;
	public static boolean usePrimaryKey = false;

	/**
	 * Hands a push message to the running app: the activity's receiver gets "message" and
	 * "param" as extras.
	 */
	public static void handleMessage(Context context, String message, String param) {
		Intent intent = new Intent(displayMessageAction);
		intent.putExtra("message", message);
		intent.putExtra("param", param);
		context.sendBroadcast(intent);
	}
}
