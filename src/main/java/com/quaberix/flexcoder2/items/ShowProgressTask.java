/*
 * Shows the item's progress bar only when showProgress is set, creating it on first use and
 * centring it at its natural size.
 */
package com.quaberix.flexcoder2.items;

import android.widget.ProgressBar;
import android.widget.RelativeLayout;

final class ShowProgressTask implements Runnable {

	final ImageItem item;
	
	ShowProgressTask( ImageItem item ){
		this.item = item;
	}
	
	@Override
	public final void run(){
		if( item.showProgress ){
			if( item.progressBar == null ){
				item.progressBar = new ProgressBar( ImageItem.context );
			}
			// Detaching first avoids adding a view that already has a parent, and puts the bar
			// back on top.
			item.removeView( item.progressBar );
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule( RelativeLayout.CENTER_IN_PARENT );
			item.addView( item.progressBar, lp );
		}
	}

}
