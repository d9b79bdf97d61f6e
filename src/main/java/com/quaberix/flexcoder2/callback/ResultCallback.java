package com.quaberix.flexcoder2.callback;

/**
 * Receives the outcome of a web request.
 */
public interface ResultCallback {
	void onError(Exception e, boolean cancelled);

	void onResult(byte[] result);
}
