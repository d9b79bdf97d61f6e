/*
 * Keeps VirtualColumn objects in a Vector in the order they were added. getItems hands out that
 * same Vector.
 */
package com.quaberix.flexcoder2.data;

import java.util.Vector;

public final class VirtualColumns {

	private final Vector items = new Vector();

	public final void addItem(VirtualColumn column) {
		items.add(column);
	}

	public final Vector getItems() {
		return items;
	}

	public final int getCount() {
		return items.size();
	}
}
