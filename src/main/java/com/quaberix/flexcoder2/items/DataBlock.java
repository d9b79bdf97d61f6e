package com.quaberix.flexcoder2.items;

import android.view.View;

import org.w3c.dom.Node;

/**
 * A text value (a column's DATA, a param's value, a page's properties block). A block made for
 * an item carries that item: a DataRequest posts the query params of its blocks' items.
 */
public final class DataBlock {

	private String text;
	private BaseItem item;

	public DataBlock() {
		this("");
	}

	public DataBlock(String text) {
		this.text = text;
	}

	public DataBlock(DataBlock other) {
		this.text = other.text;
		this.item = other.item;
	}

	/**
	 * parentView is the view that shows the item; only the item is kept.
	 */
	public DataBlock(View parentView, BaseItem item, String text) {
		this.text = text;
		this.item = item;
	}

	public final BaseItem getItem() {
		return item;
	}

	public final String asString() {
		return text;
	}

	/**
	 * The node's Value attribute, else its text (CDATA included).
	 */
	public final void readXml(Node node) {
		Node value = node.getAttributes().getNamedItem("Value");
		text = value != null ? value.getNodeValue() : node.getTextContent();
	}
}
