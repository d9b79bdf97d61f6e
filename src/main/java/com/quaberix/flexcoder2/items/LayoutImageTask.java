/*
 * Sizes, aligns and shows the owner's normal bitmap at its scale on the UI thread, then asks the
 * owner to lay out again. The size is the scaled bitmap plus one pixel: a 200x100 bitmap at 50
 * percent gets 101x51. Each alignment maps to one RelativeLayout rule; an alignment matching none
 * of the listed gravities adds no rule for that direction.
 */
package com.quaberix.flexcoder2.items;

import android.view.Gravity;
import android.widget.RelativeLayout;

final class LayoutImageTask implements Runnable{
	final ImageButtonItem owner;
	LayoutImageTask(final ImageButtonItem owner){
		this.owner = owner;
	}

	public final void run(){
		// Does nothing when no bitmap was loaded.
		if(owner.normalBitmap != null){
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(owner.normalBitmap.getWidth() * owner.scalePercent/100 + 1,owner.normalBitmap.getHeight() * owner.scalePercent/100+1);
			if(owner.verticalAlign == Gravity.CENTER_VERTICAL)
				params.addRule(RelativeLayout.CENTER_VERTICAL);
			else if(owner.verticalAlign == Gravity.TOP)
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			else if(owner.verticalAlign == Gravity.BOTTOM)
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			if(owner.horizontalAlign == Gravity.CENTER_HORIZONTAL)
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			else if(owner.horizontalAlign == Gravity.LEFT)
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			else if(owner.horizontalAlign == Gravity.RIGHT)
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			owner.imageView.setLayoutParams(params);
			owner.imageView.setImageBitmap(owner.normalBitmap);

			owner.updateLayout();
		}
	}
}
