/*
 * Forwards clicks on the image button view to the item's own onClick handler.
 */
package com.quaberix.flexcoder2.items;

import android.view.View;

final class ImageButtonClickListener implements View.OnClickListener{
	final ImageButtonItem owner;
	ImageButtonClickListener(final ImageButtonItem owner){
		this.owner = owner;
	}
	
	public final void onClick(final View v){
		owner.onClick();
	}
}
