// Stand-in for the MuPDF reader's page adapter (com.artifex.mupdf).
package com.artifex.mupdf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * One plain page view per page of the document.
 */
public class x extends BaseAdapter {
	private final Context context;
	private final MuPDFCore core;

	public x(Context context, MuPDFCore core) {
		this.context = context;
		this.core = core;
	}

	@Override
	public int getCount() {
		return core.countPages();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView instanceof ae ? convertView : new ae(context);
	}
}
