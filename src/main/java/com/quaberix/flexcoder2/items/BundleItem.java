/*
 * Exposes values from an Android Bundle as item properties. setBundle stores the bundle and copies
 * its "message" and "param" strings, and getProperty serves those two only after the base lookup
 * returns null. getBundleString reads any other key from the stored bundle.
 */
package com.quaberix.flexcoder2.items;

import android.content.Context;
import android.os.Bundle;

public final class BundleItem extends BaseItem {
	
	public static BundleItem instance;
	private Bundle bundle;
	
	private String message;
	private String param;
	
	public BundleItem(Context context, Page parent) {
		super(context, parent, 5);
		itemType = TYPE_BUNDLE;
		
		instance = this;
	}
	
	@Override
	public final String getProperty(String name) 
	{
		String found = super.getProperty(name);
		if(found == null) {
			if(name.compareTo(PROP_MESSAGE) == 0) {
				return message;
			} else if(name.compareTo(PROP_PARAM) == 0) {
				return param;
			}
			
			return null;
		} else {
			return found;
		}
	}
	
	public final void setBundle(Bundle bundle)
	{
		// A null bundle is ignored, so the earlier bundle and values stay.
		if(bundle != null) {
			this.bundle = bundle;
			
			message = bundle.getString("message");
			param = bundle.getString("param");
		}
	}
	
	public final String getBundleString(String key)
	{	
		if(bundle != null) {
			return bundle.getString(key);
		}
		else return null;
	}	
}
