/*
 * Wraps a camera preview in an item that records the last scanned result as its text property. The
 * item starts at 80 by 80 on a red background and registers itself as the preview's
 * ResultListener. Each result replaces the text and fires VALUE_CHANGED, so handlers see it
 * through getProperty with the text key; setProperty can also overwrite it. Every PROPERTY element
 * is passed to the base item, and content size is simply the item's own width and height.
 */
package com.quaberix.flexcoder2.items;

import android.content.Context;
import android.graphics.Color;

import com.quaberix.flexcoder.barcode.CameraPreview;
import com.quaberix.flexcoder.barcode.ResultListener;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class InputItem extends BaseItem implements ResultListener{
	boolean changed = false;
	private CameraPreview cameraPreview;
	/**
	 * Last scanned or set value; null until either happens.
	 */
	private String text;
	
	public InputItem(final Context context, final Page parentPage, final int id){
		super(context,parentPage,id);
		itemType = INPUT_TYPE;
		setSize(80,80);
		setBackgroundColor(Color.RED);

		cameraPreview = new CameraPreview(context);
		addView(cameraPreview);
		if(cameraPreview != null){
			cameraPreview.setResultListener(this);
		}
	}
	
	/*
	 * BaseItem Method Overrides
	 */
	public final String getProperty(final String key){
		// The base item answers first; text is only returned when the base gives null.
		String value = super.getProperty(key);

		if(value == null){
			if(key.compareTo(TEXT_PROPERTY) == 0){
				value = text;
			}
		}
		return value;	
	}
	
	public final void refresh(){
		super.refresh();
	}
	
	public final void readProperties(final Node node){
		final NodeList list = node.getChildNodes();
		for(int x=0;x<list.getLength();x++){			
			final Node property = list.item(x);
			if(property.getNodeName().compareTo("PROPERTY") == 0){
				property.getAttributes().getNamedItem("Name").getNodeValue();
				property.getAttributes().getNamedItem("Value").getNodeValue();

				super.readProperties(property);
			}
		}
	}
	
	public final boolean setProperty(final String key, final String value){
		boolean processed = false;
		// Only the text key is handled here, and only when the base rejects it.
		if(super.setProperty(key,value) == false){
			if(key.compareTo(TEXT_PROPERTY) == 0){
				text = value;
				processed = true;
			}
		}
		return processed;
	}		

	
	public final void onResult(final String result){		
		// Stores before firing so listeners reading the text property get the new result.
		this.text = result;
		fireEvent(EventType.VALUE_CHANGED);
	}
	
	public final int getContentWidth() {
		// The content is as large as the item itself.
		return width;
	}
	public final int getContentHeight() {
		return height;
	}


	/*
	 * Layout Handlers
	 */
	public final void onLayout(){
		super.onLayout();		
	}

}
