package com.quaberix.flexcoder2.items;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * ParamItems: an item's query params, a table's params.
 */
public final class ItemList {

	public Vector items = new Vector();

	/**
	 * Posted by default (not only when a request asks for all params) when there are any.
	 */
	public final boolean isEnabled() {
		return items.size() > 0;
	}

	/**
	 * Appends each param as a PARAM element.
	 */
	public final void appendTo(Document doc, Element parent) {
		for (int i = 0; i < items.size(); i++)
			((ParamItem) items.elementAt(i)).toXml(doc, parent);
	}
}
