/*
 * Forwards any click on the check box view to the item's onClick, which toggles its state.
 */
package com.quaberix.flexcoder2.items;

import android.view.View;

final class CheckBoxClickListener implements View.OnClickListener{
	final CheckBoxItem owner;
	CheckBoxClickListener(final CheckBoxItem owner){
		this.owner = owner;
	}
	
	public final void onClick(final View v){
		owner.onClick();
	}
}
