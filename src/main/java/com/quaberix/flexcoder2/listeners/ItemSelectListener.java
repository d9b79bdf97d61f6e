package com.quaberix.flexcoder2.listeners;

/**
 * Receives the text of the item chosen in a list dialog.
 */
public interface ItemSelectListener {
	void onItemSelected(String item);
}
