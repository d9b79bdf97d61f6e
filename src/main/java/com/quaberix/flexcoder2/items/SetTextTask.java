package com.quaberix.flexcoder2.items;

/**
 * Copies the owner's current labelText into its label view; posted to the UI thread.
 */
final class SetTextTask implements Runnable{
	final ImageButtonItem owner;
	SetTextTask(final ImageButtonItem owner){
		this.owner = owner;
	}
	
	public final void run(){
		owner.labelView.setText(owner.labelText);
	}
}
