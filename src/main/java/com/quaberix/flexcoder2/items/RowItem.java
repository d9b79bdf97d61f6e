package com.quaberix.flexcoder2.items;

import android.content.Context;

import com.quaberix.flexcoder2.data.DataSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A row of a repeater: it names the page that the repeater refreshes (PageId) and holds as many
 * entries as its data source has rows. A row created in a repeater is registered with it.
 */
public final class RowItem extends BaseRow {

	public static final String PAGE_ID_PROPERTY = "PageId";

	public int pageId = -1;

	public RowItem(Context context, Page page, int id) {
		super(context, page, id);
		if (page instanceof RepeaterItem)
			((RepeaterItem) page).addRowItem(this);
	}

	@Override
	public boolean setProperty(String name, String value) {
		if (name.compareTo(PAGE_ID_PROPERTY) == 0) {
			pageId = Integer.parseInt(value);
			return true;
		}
		return super.setProperty(name, value);
	}

	@Override
	public Element toXml(Document doc, Element parent) {
		Element e = super.toXml(doc, parent);
		appendProperty(doc, e, PAGE_ID_PROPERTY, "" + pageId);
		return e;
	}

	public int getCount() {
		DataSource source = getDataSource();
		return source != null ? source.getRowCount() : 0;
	}
}
