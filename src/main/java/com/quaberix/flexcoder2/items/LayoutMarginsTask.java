/*
 * Converts the owner's four margin values with parseDimension and applies them to the label view's
 * layout params. It expects RelativeLayout params on the label, and any error is printed and
 * ignored so the label keeps its old margins.
 */
package com.quaberix.flexcoder2.items;

import android.widget.RelativeLayout;

import com.quaberix.flexcoder2.activities.DynamicActivity;

final class LayoutMarginsTask implements Runnable{
	final ImageButtonItem owner;
	
	LayoutMarginsTask(final ImageButtonItem owner){
		this.owner = owner;
	}
	
	public final void run(){
		try{
			final int left = DynamicActivity.instance.parseDimension(owner.marginLeft);
			final int right = DynamicActivity.instance.parseDimension(owner.marginRight);
			final int top = DynamicActivity.instance.parseDimension(owner.marginTop);
			final int bottom = DynamicActivity.instance.parseDimension(owner.marginBottom);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)owner.labelView.getLayoutParams();
			
			params.setMargins(left, top, right, bottom);
			owner.labelView.setLayoutParams(params);
		}
		catch(final Exception err){
			err.printStackTrace();
		}
	}
}
