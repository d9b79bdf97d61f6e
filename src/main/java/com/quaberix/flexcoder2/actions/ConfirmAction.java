package com.quaberix.flexcoder2.actions;

/**
 * Runs when the confirm dialog's OK button is pressed.
 */
public interface ConfirmAction {
	void onConfirm();
}
