/*
 * Removes an image item's progress bar, when one exists, from the item's view.
 */
package com.quaberix.flexcoder2.items;

final class HideProgressTask implements Runnable{
	final ImageItem item;
	
	HideProgressTask( ImageItem item ){
		this.item = item;
	}
	
	@Override
	public final void run(){
		if( item.progressBar != null ){
			item.removeView( item.progressBar );
		}
	}
}
