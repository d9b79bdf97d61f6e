package com.quaberix.flexcoder2.items;

import android.content.Context;

/**
 * The row every page holds first; the page's items are placed in it (setRowId).
 */
public class BaseRow extends BaseItem {

	public BaseRow(Context context, Page page, int id) {
		super(context, page, id);
		itemType = ROW_TYPE;
	}
}
