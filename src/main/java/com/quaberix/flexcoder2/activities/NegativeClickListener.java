/*
 * Negative-button listener for the two-choice dialog in DynamicActivity.showChoiceDialog; a tap
 * calls onNegative on the ChoiceAction, paired with PositiveClickListener.
 */
package com.quaberix.flexcoder2.activities;

import android.content.DialogInterface;

import com.quaberix.flexcoder2.actions.ChoiceAction;

final class NegativeClickListener implements DialogInterface.OnClickListener {

	final DynamicActivity activity;
	private final ChoiceAction action;

	NegativeClickListener(final DynamicActivity activity, final ChoiceAction action) {
		this.activity = activity;
		this.action = action;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		action.onNegative();
	}
}
