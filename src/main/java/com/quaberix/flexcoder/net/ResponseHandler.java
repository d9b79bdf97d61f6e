package com.quaberix.flexcoder.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * Receives the outcome of a RequestClient request. The callbacks run on the main looper; override
 * the ones needed. A failure that is not overridden is logged.
 */
public class ResponseHandler implements Handler.Callback {
	static final int START = 0, SUCCESS = 1, FAILURE = 2;
	private final Handler handler = new Handler(Looper.getMainLooper(), this);

	public ResponseHandler() {
	}

	public void onStart() {
	}

	public void onSuccess(byte[] response) {
	}

	public void onFailure(Throwable error) {
		Log.e("RequestClient", "request failed: " + error);
	}

	// called from the request thread
	final void send(int what, Object obj) {
		handler.obtainMessage(what, obj).sendToTarget();
	}

	@Override
	public final boolean handleMessage(Message msg) {
		if (msg.what == START) {
			onStart();
		} else if (msg.what == SUCCESS) {
			onSuccess((byte[]) msg.obj);
		} else {
			onFailure((Throwable) msg.obj);
		}
		return true;
	}
}
