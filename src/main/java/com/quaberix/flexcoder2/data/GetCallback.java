/*
 * Handles the reply to a GET from HttpService.fetchUrl. It strips the length prefix, decodes the
 * caret and entity escapes, and passes the text to HttpService.processData; a failure goes to the
 * caller's onError instead.
 */
package com.quaberix.flexcoder2.data;

import com.quaberix.flexcoder.net.ResponseHandler;
import com.quaberix.flexcoder2.callback.ResultCallback;

final class GetCallback extends ResponseHandler {
	final HttpService owner;
	private final ResultCallback callback;

	GetCallback(HttpService owner, final ResultCallback handler) {
		super();
		this.owner = owner;
		this.callback = handler;
	}

	@Override
	public final void onStart() {
	}

	@Override
	public final void onFailure(Throwable error) {
		// Wraps the Throwable so the callback always receives an Exception.
		HttpService.reportError(new Exception(error), callback);
	}

	@Override
	public final void onSuccess(byte[] response) {

		// the first 8 bytes hold the length prefix
		String xml = new String(response, 8, response.length - 8);

		xml = HttpService.decodeText(xml);

		HttpService.processData(xml, callback);
	}
}
