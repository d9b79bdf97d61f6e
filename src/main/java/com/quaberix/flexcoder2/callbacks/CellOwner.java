package com.quaberix.flexcoder2.callbacks;

import com.quaberix.flexcoder2.data.DataRecord;
import com.quaberix.flexcoder2.items.BaseItem;

/**
 * The item that holds grid cells (PagingView). A child passed in is a cell whose id is the index
 * of the record it shows.
 */
public interface CellOwner {
	boolean onChildClicked(BaseItem child);

	boolean onChildRemoved(BaseItem child);

	void onChildSelected(BaseItem child);

	DataRecord getSelectedItem();
}
