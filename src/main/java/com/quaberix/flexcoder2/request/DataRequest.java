package com.quaberix.flexcoder2.request;

import android.content.Context;

import com.quaberix.flexcoder2.callback.ResultCallback;
import com.quaberix.flexcoder2.data.HttpService;
import com.quaberix.flexcoder2.items.DataBlock;
import com.quaberix.flexcoder2.items.WebService;
import com.quaberix.flexcoder2.loader.WebServiceLoader;
import com.quaberix.flexcoder2.loader.XmlLoader;

import java.util.Vector;

/**
 * Calls the web service that serves an action: posts the query params of the actors (the items
 * of the data blocks) to its URL. The reply is stored by HttpService; the callback then gets
 * onResult, or onError when it fails or no web service serves the action.
 */
public final class DataRequest implements ResultCallback {

	private final int actionId;
	private ResultCallback callback;
	private final Vector actors = new Vector();

	/**
	 * The request runs through HttpService, which posts for DynamicActivity.instance; context is
	 * not kept.
	 */
	public DataRequest(Context context, int actionId) {
		this.actionId = actionId;
	}

	public final void setCallback(ResultCallback callback) {
		this.callback = callback;
	}

	public final void setDataBlock(DataBlock block) {
		actors.clear();
		actors.add(block);
	}

	/**
	 * all: post every actor's params, not only the enabled ones. Without params the body is
	 * empty (just the length prefix).
	 */
	public final void start(boolean all) {
		WebService ws = WebServiceLoader.instance.findWebService(actionId);
		if (ws == null) {
			if (callback != null)
				callback.onError(new Exception("no web service serves action " + actionId), false);
			return;
		}
		String params = XmlLoader.buildQueryParams(actors, all);
		HttpService.getInstance().postData(ws.url, params != null ? params : "", this);
	}

	// HttpService needs a handler; a request without a callback (CallService) ignores the outcome
	public final void onError(Exception e, boolean cancelled) {
		if (callback != null)
			callback.onError(e, cancelled);
	}

	public final void onResult(byte[] result) {
		if (callback != null)
			callback.onResult(result);
	}
}
