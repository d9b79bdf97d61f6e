package com.quaberix.flexcoder2.gcm;

import android.content.Context;
import android.net.Uri;

import com.quaberix.flexcoder.net.RequestClient;
import com.quaberix.flexcoder.net.ResponseHandler;
import com.quaberix.flexcoder.net.StreamEntity;
import com.quaberix.flexcoder2.activities.DynamicActivity;

import java.io.ByteArrayOutputStream;

/**
 * Sends the push registration id to the content server.
 */
public final class ServerRegistrar {
	// registration address, set from the definition's SYSTEM values
	public static String serverUrl;

	/**
	 * Posts regId, deviceId, deviceName and platform as form fields. The post runs off the calling
	 * thread and a failure is only logged.
	 */
	public static void register(Context context, String regId) {
		String body = new Uri.Builder().appendQueryParameter("regId", regId)
				.appendQueryParameter("deviceId", DynamicActivity.getAndroidId())
				.appendQueryParameter("deviceName", DynamicActivity.getDeviceName())
				.appendQueryParameter("platform", "Android").build().getEncodedQuery();
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] bytes = body.getBytes();
		data.write(bytes, 0, bytes.length);
		RequestClient.post(context, serverUrl, new StreamEntity(data), new ResponseHandler());
	}
}
