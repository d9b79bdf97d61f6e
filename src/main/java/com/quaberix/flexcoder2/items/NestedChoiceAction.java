package com.quaberix.flexcoder2.items;

import com.quaberix.flexcoder2.actions.ChoiceAction;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Runs the actions of a Choice action's POSITIVE or NEGATIVE element, as the user chose.
 */
final class NestedChoiceAction implements ChoiceAction {
	final BaseItem owner;
	final Element action;

	NestedChoiceAction(BaseItem owner, Element action) {
		this.owner = owner;
		this.action = action;
	}

	private void run(String branch) {
		NodeList list = action.getElementsByTagName(branch);
		if (list.getLength() > 0)
			EventHandler.runActions(owner, list.item(0));
	}

	public final void onPositive() {
		run("POSITIVE");
	}

	public final void onNegative() {
		run("NEGATIVE");
	}
}
