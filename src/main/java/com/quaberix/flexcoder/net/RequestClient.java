package com.quaberix.flexcoder.net;

import android.content.Context;

import java.util.Vector;

/**
 * HTTP requests on their own threads with HttpURLConnection. The handler's callbacks run on the
 * main looper.
 */
public final class RequestClient {
	private static final Vector requests = new Vector();

	public static void get(Context context, String url, ResponseHandler handler) {
		start(new RequestThread(context, url, null, handler));
	}

	public static void post(Context context, String url, StreamEntity entity,
			ResponseHandler handler) {
		start(new RequestThread(context, url, entity, handler));
	}

	/**
	 * Stops the running requests started with this context; their handlers get no callback.
	 */
	public static void cancel(Context context) {
		synchronized (requests) {
			for (int i = 0; i < requests.size(); i++) {
				RequestThread request = (RequestThread) requests.elementAt(i);
				if (request.context == context) {
					request.cancel();
				}
			}
		}
	}

	static void finished(RequestThread request) {
		requests.removeElement(request);
	}

	private static void start(RequestThread request) {
		requests.addElement(request);
		request.start();
	}
}
