package com.quaberix.flexcoder2.layout;

import android.view.View;

import com.quaberix.flexcoder2.callbacks.CellListener;
import com.quaberix.flexcoder2.callbacks.CellOwner;
import com.quaberix.flexcoder2.items.BaseItem;

/**
 * The cell listener of a grid: a tapped cell (a pool cell, whose id is the index of the record
 * it shows) is selected in the grid.
 */
final class CellStateHolder implements CellListener {

	final CellOwner owner;

	CellStateHolder(PagingView owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		owner.onChildSelected((BaseItem) view);
	}
}
