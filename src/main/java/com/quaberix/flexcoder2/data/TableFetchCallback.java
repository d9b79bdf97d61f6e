package com.quaberix.flexcoder2.data;

import android.util.Log;

import com.quaberix.flexcoder2.callback.ResultCallback;

/**
 * The reply of DataSet.fetchData has been stored (HttpService.processData): the table is loaded.
 */
final class TableFetchCallback implements ResultCallback {
	private final DataSet table;

	TableFetchCallback(DataSet table) {
		this.table = table;
	}

	public final void onError(Exception e, boolean cancelled) {
		Log.e("DataSet", "fetching table " + table.name + " failed", e);
	}

	public final void onResult(byte[] data) {
		table.notifyLoaded();
	}
}
