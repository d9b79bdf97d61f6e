package com.quaberix.flexcoder2.actions;

/**
 * Runs the branch chosen in a choice dialog.
 */
public interface ChoiceAction {
	void onPositive();

	void onNegative();
}
