/*
 * Handles the reply to HttpService.postData. On success it drops the first 8 bytes, decodes the
 * escapes, logs a slice through logParseError, stores the text with processData and logs the
 * text's start. A failure is logged and passed to the caller's onError.
 */
package com.quaberix.flexcoder2.data;

import android.util.Log;

import com.quaberix.flexcoder.net.ResponseHandler;
import com.quaberix.flexcoder2.callback.ResultCallback;

final class PostCallback extends ResponseHandler {
	final HttpService owner;
	private final ResultCallback callback;

	PostCallback(HttpService owner, final ResultCallback handler) {
		super();
		this.owner = owner;
		this.callback = handler;
	}

	@Override
	public final void onStart() {
		Log.e("UTL:", "post data started..");
	}

	@Override
	public final void onFailure(Throwable error) {

		Log.e("samcallservice", "error on post method : "
				+ error);

		HttpService.reportError(new Exception(error), this.callback);
	}

	@Override
	public final void onSuccess(byte[] response) {

		Log.i("finalhttp " + getClass().getName(),
				"byte array length : " + response.length);

		// Skips the first 8 bytes of the reply, as GetCallback does.
		String result = new String(response, 8,
				response.length - 8);

		result = HttpService.decodeText(result);

		this.owner.logParseError(result);
		HttpService.processData(result, this.callback);

		// Logs the whole text when it is shorter than 2024 characters, and otherwise its first
		// 1024.
		Log.d("samcallservice",
				"post result :"
						+ result.substring(0,
								result.length() < 2024 ? result
										.length() : 1024));

	}
}
