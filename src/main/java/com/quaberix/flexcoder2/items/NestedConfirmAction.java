package com.quaberix.flexcoder2.items;

import com.quaberix.flexcoder2.actions.ConfirmAction;

import org.w3c.dom.Element;

/**
 * Runs a Confirm action's nested actions when the dialog is confirmed.
 */
final class NestedConfirmAction implements ConfirmAction {
	final BaseItem owner;
	final Element action;

	NestedConfirmAction(BaseItem owner, Element action) {
		this.owner = owner;
		this.action = action;
	}

	public final void onConfirm() {
		EventHandler.runActions(owner, action);
	}
}
