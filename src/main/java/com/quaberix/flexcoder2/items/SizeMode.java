package com.quaberix.flexcoder2.items;

/**
 * How an item's width or height is given: a dimension string, or "Wrap" to follow the content.
 */
public final class SizeMode {
	public String value = "";
	public boolean wrapContent = false;

	final void set(String v) {
		value = v;
		wrapContent = v.compareTo("Wrap") == 0;
	}
}
