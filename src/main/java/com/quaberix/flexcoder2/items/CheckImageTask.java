package com.quaberix.flexcoder2.items;

/**
 * Shows the selected bitmap when the owner's checkState is "1" and the normal bitmap otherwise;
 * meant to run on the UI thread.
 */
final class CheckImageTask implements Runnable{
	final CheckBoxItem owner;
	CheckImageTask(final CheckBoxItem owner){
		this.owner = owner;
	}
	
	public final void run(){
		if(owner.checkState.compareTo("1") == 0){
			owner.imageView.setImageBitmap(owner.selectedBitmap);
		}
		else{
			owner.imageView.setImageBitmap(owner.normalBitmap);
		}
	}
}
