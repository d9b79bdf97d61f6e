/*
 * Builds an image button that lays a text label over a scaled image and swaps between a normal and
 * a selected bitmap on press, release and click. A non-empty imageKey makes the button stay
 * selected after a click: it pushes that key to the current page through setValueForItems, and the
 * button turns back to normal when onResourceChanged reports the same key. Bitmaps are loaded and
 * scaled on the calling thread, while layout, label text and margins are applied by posting
 * LayoutImageTask, SetTextTask and LayoutMarginsTask to the UI thread. With maskEnabled set,
 * touches only count on fully opaque pixels of the shown bitmap.
 */
package com.quaberix.flexcoder2.items;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.data.DataRecord;
import com.quaberix.flexcoder2.loader.FontCache;
import com.quaberix.flexcoder2.loader.ImageLoader;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class ImageButtonItem extends BaseItem{
	//Fields
	public ImageResource normalResource;
	public ImageResource selectedResource;
	public String imageKey;
	public String labelText;
	public Bitmap normalBitmap;
	public Bitmap selectedBitmap;
	/**
	 * Percentage at which the normal bitmap fits the inner area; 0 when no bitmap was loaded.
	 */
	public int scalePercent;
	public boolean maskEnabled;
	/**
	 * Keeps the selected image showing after release; only meaningful together with a non-empty
	 * imageKey.
	 */
	public boolean checked;
	/**
	 * Raw Text property kept as a template and resolved against each record in refresh.
	 */
	public String valueText;

	//Control Parts
	ImageView imageView;
	TextView labelView;
	/**
	 * Gravity flags; LayoutImageTask and the mask hit test both read them.
	 */
	int verticalAlign;
	int horizontalAlign;
	private int textHorizontalAlign;
	private int textVerticalAlign;

	/*
	 * Constructor
	 */
	public ImageButtonItem(final Context context, final Page parentPage, final int id){
		super(context,parentPage,id);
		
		scalePercent = 100;
		verticalAlign = Gravity.CENTER_VERTICAL;
		horizontalAlign = Gravity.CENTER_HORIZONTAL;
		textHorizontalAlign = Gravity.CENTER_HORIZONTAL;
		textVerticalAlign = Gravity.CENTER_VERTICAL;
		maskEnabled = false;
		checked = false;
		imageKey = "";
		itemType = IMAGE_BUTTON_TYPE;
		
		imageView = new ImageView(context);
		// Image and label both fill the item, so the label is drawn on top of the image.
		final RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
		addView(imageView,imageParams);
		setGravity(Gravity.CENTER);
		setOnClickListener(new ImageButtonClickListener(this));

		labelView = new TextView(context);
		labelView.setTextSize(20);
		final RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
		labelView.setTextColor(Color.BLACK);
		labelView.setGravity(Gravity.CENTER);
		addView(labelView,labelParams);
		
		normalResource = new ImageResource(-1);
		selectedResource = new ImageResource(-1);
	}
	
	/*
	 * Field Methods
	 */
	private void setLabelText(final String value){
		labelText = value;
		// The field changes at once, but the view only changes when SetTextTask runs on the UI
		// thread.
		DynamicActivity.instance.runOnUiThread(new SetTextTask(this));
	}

	private void showNormalImage(){
		// Failures are ignored, and a null bitmap leaves whatever image is currently shown.
		try{
			if(normalBitmap != null){
				imageView.setImageBitmap(normalBitmap);
			}
		}
		catch(final Exception err){
		}
	}
	private void showSelectedImage(){
		try{
			if(selectedBitmap != null){
				imageView.setImageBitmap(selectedBitmap);
			}
		}
		catch(final Exception err){
		}
	}
	private boolean hasImageKey(){
		// True only for a non-null, non-empty key.
		return imageKey != null && imageKey.compareTo("") != 0;
	}
	
	private void loadNormalBitmap(){
		// a source (file, asset) is read by the resource itself
		normalBitmap = normalResource.getType() == ImageResource.TYPE_BITMAP ? ImageLoader.instance.loadBitmap(normalResource.resourceId) : normalResource.getBitmap();
		scalePercent = 0;
		if(normalBitmap != null){
			int imageWidth = normalBitmap.getWidth();
			int imageHeight = normalBitmap.getHeight();
			// Fit-inside scaling: an inner area of 300x150 and a 100x100 bitmap give 300 and 150,
			// and the smaller value, 150, is kept.
			final int scaleWidth = getInnerWidth() * 100/imageWidth;
			final int scaleHeight = getInnerHeight() * 100/imageHeight;
			if(scaleWidth < scaleHeight){
				scalePercent = scaleWidth;
			}
			else{
				scalePercent = scaleHeight;
			}
			// Layout and display of the new bitmap happen later, on the UI thread.
			DynamicActivity.instance.runOnUiThread(new LayoutImageTask(this));
		}
	}
	private void loadSelectedBitmap(){
		// No scaling is done for the selected bitmap; it is drawn in the same view the normal
		// bitmap sized.
		selectedBitmap = selectedResource.getType() == ImageResource.TYPE_BITMAP ? ImageLoader.instance.loadBitmap(selectedResource.resourceId) : selectedResource.getBitmap();
	}
	

	/*
	 * Event Handler Methods
	 */
	public void onClick(){
		super.onClick();
		if(hasImageKey()){
			// Without an image key the button only flashes: the normal image is shown again at
			// once.
			DynamicActivity.instance.navigationManager.getCurrentPage().setValueForItems(imageKey);
			checked = true;
		}
		// hasImageKey is checked again, so a checked flag read from properties has no effect
		// without a key.
		if(hasImageKey() && checked){
			showSelectedImage();
		}
		else{
			showNormalImage();
		}
	}

	public void onPressed(){
		super.onPressed();
		showSelectedImage();
	}
	
	public void onReleased(){
		super.onReleased();
		
		// A checked button keeps its selected image after the finger lifts.
		if(!checked){
			showNormalImage();
		}
	}

	
	/*
	 * BaseItem Method Overrides
	 */
	public String getProperty(final String key) {
		String value = super.getProperty(key);
		
		if(value == null){
			if(key.compareTo(NORMAL_RESOURCE_PROPERTY) == 0){
				value = normalResource.getSource();
			}
			else if(key.compareTo(SELECTED_RESOURCE_PROPERTY) == 0){
				value = selectedResource.getSource();
			}
			else if(key.compareTo(SCALE_PROPERTY) == 0){
				StringBuilder sb = new StringBuilder();

				sb.setLength(0);
				// Reports maskEnabled as "true" or "false".
				sb.append(maskEnabled);
				value = sb.toString();
			}
			else if(key.compareTo(HORIZONTAL_ALIGNMENT_PROPERTY) == 0){
				
				StringBuilder sb = new StringBuilder();

				sb.setLength(0);
				// Alignments are returned as the decimal value of their gravity flags, not as the
				// text that was parsed.
				sb.append(horizontalAlign);				
				value = sb.toString();
			}
			else if(key.compareTo(VERTICAL_ALIGNMENT_PROPERTY) == 0){
				StringBuilder sb = new StringBuilder();

				sb.setLength(0);
				sb.append(verticalAlign);				
				value = sb.toString();
			}
			else if(key.compareTo(CHECKED_PROPERTY) == 0){
				StringBuilder sb = new StringBuilder();

				sb.setLength(0);
				sb.append(checked);				
				value = sb.toString();
			}
			else if(key.compareTo(IMAGE_KEY_PROPERTY) == 0){
				value = imageKey;
			}
			else if(key.compareTo(TEXT_PROPERTY) == 0){
				value = labelText;
			}

		}

		return value;
	}
	public void applyFont(final int id){
		super.applyFont(id);

		final Typeface tf = FontCache.instance.getTypeface(fontId);

		labelView.setTypeface(tf);		
		labelView.setTextColor(getTextColor());
		labelView.setTextSize(DynamicActivity.instance.fitTextSize(getFontSize(fontId),tf));
		// Vertical and horizontal gravity are separate bit flags, so OR combines them into one
		// value.
		labelView.setGravity(textVerticalAlign | textHorizontalAlign);
	}
	


	public void refresh(final DataRecord record){
		// The base refresh runs before the image source and label text are resolved.
		super.refresh(record);
		
		final String sourceValue = resolveValue(record,normalResource.getSourceTemplate()); 
		// Values starting with "http" or "www" are loaded as URLs; anything else is a local
		// source.
		if(sourceValue.startsWith("http") || sourceValue.startsWith("www")){
			normalResource.setUrl(sourceValue);
		}
		else{
			normalResource.setSource(sourceValue);
		}

		setLabelText(resolveValue(record,valueText));
	}
	
	public void readProperties(final Node node){
		final NodeList list = node.getChildNodes();
		for(int x=0;x<list.getLength();x++){			
			final Node property = list.item(x);
			if(property.getNodeName().compareTo("PROPERTY") == 0){
				final String name = property.getAttributes().getNamedItem("Name").getNodeValue();
				final String value = property.getAttributes().getNamedItem("Value").getNodeValue();

				if(name.compareTo("NormalResourceId") == 0){
					final int resourceId = Integer.parseInt(value);
					// Unlike the check box, an id of -1 is still applied and a load is still
					// tried.
					normalResource.setResourceId(resourceId);
					loadNormalBitmap();
					normalResource.readProperties(property);				
				}
				else if(name.compareTo("SelectedResourceId") == 0){
					final int resourceId = Integer.parseInt(value);
					selectedResource.setResourceId(resourceId);
					loadSelectedBitmap();
					selectedResource.readProperties(property);				
				}
				else if(name.compareTo("VerticalAlignment") == 0){
					verticalAlign = DynamicActivity.instance.parseGravity(value, true);
				}
				else if(name.compareTo("HorizontalAlignment") == 0){
					horizontalAlign = DynamicActivity.instance.parseGravity(value, false);
				}
				else if(name.compareTo(TEXT_VERTICAL_ALIGNMENT_PROPERTY) == 0){
					textVerticalAlign = DynamicActivity.instance.parseGravity(value, true);
				}
				else if(name.compareTo(TEXT_HORIZONTAL_ALIGNMENT_PROPERTY) == 0){
					textHorizontalAlign = DynamicActivity.instance.parseGravity(value, false);
				}
				else if(name.compareTo("MaskEnable") == 0){
					final boolean isMaskEnabled = Boolean.parseBoolean(value);
					
					// Only assigns when the parsed value differs.
					if(maskEnabled != isMaskEnabled)
						maskEnabled = isMaskEnabled;
				}
				else if(name.compareTo(CHECKED_PROPERTY) == 0){
					// Boolean.parseBoolean gives true only for "true" in any case; anything else,
					// including null, gives false.
					checked = Boolean.parseBoolean(value);
				}
				else if(name.compareTo(IMAGE_KEY_PROPERTY) == 0){
					imageKey = value;
				}
				else if(name.compareTo(TEXT_PROPERTY) == 0){
					// Keeps the raw value as the template for refresh as well as showing it
					// now.
					setLabelText(value);
					valueText = value;
				}
				else{
					super.readProperties(property);
				}
			}
		}		

		if(labelView != null){
			// Applied after the loop so text alignment read anywhere in the list takes effect.
			labelView.setGravity(textVerticalAlign | textHorizontalAlign);
			// The base margins are applied to the label, not to the image.
			DynamicActivity.instance.runOnUiThread(new LayoutMarginsTask(this));
		}
		
		// Shows the right image for the loaded checked flag and key.
		if(hasImageKey() && checked){
			showSelectedImage();
		}
		else{
			showNormalImage();
		}
	}

	
	public boolean setProperty(final String key, final String value){
		boolean processed = false;
		
		// Returns true only when this class or the base handled the key.
		if(super.setProperty(key,value) == false){	
			if(key.compareTo(NORMAL_RESOURCE_PROPERTY) == 0){	
				normalResource.setSource(value);	
				loadNormalBitmap();
				processed = true;
			}	
			else if(key.compareTo(SELECTED_RESOURCE_PROPERTY) == 0){	
				selectedResource.setSource(value);
				loadSelectedBitmap();
				processed = true;
			}
			else if(key.compareTo(CHECKED_PROPERTY) == 0){	
				// Changes only the flag; the shown image updates on the next click, press or
				// release.
				checked = Boolean.parseBoolean(value);
				processed = true;
			}
			else if(key.compareTo(IMAGE_KEY_PROPERTY) == 0){
				imageKey = value;
				processed = true;
			}
			else if(key.compareTo(TEXT_PROPERTY) == 0){
				setLabelText(value);
				processed = true;
			}

		}
		return processed;
	}
	

	public void onResourceChanged(final String resourceKey){
		try{
			// Only a button whose key equals the reported key goes back to normal; others are
			// untouched.
			if(hasImageKey() && imageKey.compareTo(resourceKey) == 0){		
				checked = false;
				showNormalImage();
			}
		}
		catch(final Exception err){
		}	
	}

	public int getContentWidth() {
		if(normalBitmap != null){
			// With a scale of 0 the content is reported at twice the bitmap's natural size.
			if(scalePercent == 0)
				return normalBitmap.getWidth() * 2;
			// For a 100 pixel wide bitmap at 150 percent the content width is 150.
			return normalBitmap.getWidth() * scalePercent/100;
		}
		return 20;
	}
	public int getContentHeight() {
		if(normalBitmap != null){
			if(scalePercent == 0)
				return normalBitmap.getHeight() * 2;
			return normalBitmap.getHeight() * scalePercent/100;
		}
		return 20;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		try{
			// Without a mask the whole item reacts: down shows the selected image, up runs
			// onClick, and the event is consumed.
			if(maskEnabled == false){
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					showSelectedImage();
				}
				else if(event.getAction() == MotionEvent.ACTION_UP){
					onClick();
				}
				return true;
			}

			final int x = (int)event.getX();
			final int y = (int)event.getY();
			// The hit test reads pixels of the bitmap currently shown, which may be the selected
			// one.
			Bitmap bitmap = ((BitmapDrawable)imageView.getDrawable()).getBitmap();
		
			int yMargin = 0;
			
			// Top alignment leaves the vertical offset at 0.
			if(verticalAlign == Gravity.CENTER_VERTICAL)
				yMargin = (getInnerHeight() - bitmap.getHeight() * scalePercent / 100)/2;
			else if(verticalAlign == Gravity.BOTTOM)
				yMargin = getInnerHeight() - bitmap.getHeight() * scalePercent / 100;
			int imageX = x;
			if(horizontalAlign == Gravity.CENTER_HORIZONTAL)
				imageX = x - (getInnerWidth() - bitmap.getWidth() * scalePercent / 100)/2;
			else if(horizontalAlign == Gravity.RIGHT)
				imageX = x - (getInnerWidth() - bitmap.getWidth() * scalePercent / 100);
			// Dividing by the scale maps view pixels back to bitmap pixels: imageX 25 at 150
			// percent reads pixel column 16.
			int alpha = Color.alpha(bitmap.getPixel((imageX * 100) / scalePercent, (y - yMargin) * 100/scalePercent));
			// Only fully opaque pixels count; any transparency makes the touch a miss.
			if(alpha == 255){
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					showSelectedImage();
				}
				else if(event.getAction() == MotionEvent.ACTION_UP){
					onClick();
				}
				return true;
			}
			
			// A miss shows the normal image and returns false so the touch is not consumed.
			showNormalImage();
		}
		catch(final Exception err){
			// Any error, including coordinates outside the bitmap, is treated as a miss.
			showNormalImage();
		}
		return false;
	}	
}
