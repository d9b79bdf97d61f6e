/*
 * Runs one request on this thread: sends START, opens the connection, writes the entity body for a
 * POST, reads the whole reply into memory, then sends SUCCESS with the bytes or FAILURE with the
 * exception.
 */
package com.quaberix.flexcoder.net;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One GET (no entity) or POST request. After cancel no callback is sent.
 */
final class RequestThread extends Thread {
	final Context context;
	private final String url;
	private final StreamEntity entity;
	private final ResponseHandler handler;
	/**
	 * Volatile so that a cancel from another thread sees it; it stays null until openConnection
	 * returns, so an earlier cancel only sets the flag.
	 */
	private volatile HttpURLConnection connection;
	private volatile boolean cancelled = false;

	RequestThread(Context context, String url, StreamEntity entity, ResponseHandler handler) {
		this.context = context;
		this.url = url;
		this.entity = entity;
		this.handler = handler;
	}

	@Override
	public final void run() {
		send(ResponseHandler.START, null);
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			if (entity != null) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				OutputStream out = connection.getOutputStream();
				entity.writeTo(out);
				out.close();
			}
			// error statuses throw here
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				body.write(buffer, 0, count);
			}
			in.close();
			send(ResponseHandler.SUCCESS, body.toByteArray());
		} catch (Exception e) {
			// Every exception becomes FAILURE, whether it came from parsing the URL, writing the
			// body or reading the reply.
			send(ResponseHandler.FAILURE, e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
			// Runs on every path, so the thread always leaves RequestClient's list, also after a
			// failure or a cancel.
			RequestClient.finished(this);
		}
	}

	final void cancel() {
		cancelled = true;
		if (connection != null) {
			connection.disconnect();
		}
	}

	private void send(int what, Object obj) {
		if (!cancelled) {
			handler.send(what, obj);
		}
	}
}
