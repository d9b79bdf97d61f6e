/*
 * Positive-button listener for the dialog built in DynamicActivity.showConfirmDialog; a tap calls
 * onConfirm on the stored ConfirmAction, whichever dialog and button index are passed.
 */
package com.quaberix.flexcoder2.activities;

import android.content.DialogInterface;

import com.quaberix.flexcoder2.actions.ConfirmAction;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
	final DynamicActivity activity;
	private final ConfirmAction confirmAction;

	ConfirmClickListener(final DynamicActivity activity,
			final ConfirmAction confirmAction) {
		this.activity = activity;
		this.confirmAction = confirmAction;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		confirmAction.onConfirm();
	}

}
