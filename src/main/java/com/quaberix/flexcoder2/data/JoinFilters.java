/*
 * Ordered list of JoinFilter rules for a data source. getCount returns zero when the list is null,
 * and getItem throws for an index outside zero to getCount minus one.
 */
package com.quaberix.flexcoder2.data;

import java.util.Vector;

/**
 * Join filter records
 */

public final class JoinFilters {

	private Vector items;
	private int index;

	public JoinFilters(int index) {
		this.index = index;
		items = new Vector();
	}

	public final int getCount() {
		return items != null ? items.size() : 0;
	}

	public final JoinFilter getItem(int n) {
		return items != null ? (JoinFilter) items.elementAt(n) : null;
	}

	public final void addItem(JoinFilter item) {
		if (items == null) {
			items = new Vector();
		}
		items.add(item);
	}

}
