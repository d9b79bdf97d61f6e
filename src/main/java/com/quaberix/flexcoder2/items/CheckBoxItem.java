/*
 * Builds a check box control: an image on the left that swaps between a normal and a selected
 * bitmap, with a text label laid out to its right. The state is kept as the string "1" or "0" in
 * checkState; setChecked normalizes input to that form and posts CheckImageTask so the image swap
 * happens on the UI thread. Properties arrive from XML through readProperties or one at a time
 * through setProperty, and toXml writes them back as PROPERTY elements. On refresh, the raw
 * IsCheck text in checkedValue and the image source template are resolved against a data record,
 * so a bound record can drive both the image and the state.
 */
package com.quaberix.flexcoder2.items;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.data.DataRecord;
import com.quaberix.flexcoder2.loader.FontCache;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class CheckBoxItem extends BaseItem{
	//Fields
	public ImageResource normalResource;
	/**
	 * Loaded only when its resource is a plain bitmap; CheckImageTask shows it while checkState is
	 * "1".
	 */
	public ImageResource selectedResource;
	public String header;
	/**
	 * Always "1" or "0" after setChecked; the constructor starts it checked.
	 */
	public String checkState;	
	public Bitmap normalBitmap;
	public Bitmap selectedBitmap;
	/**
	 * Percentage at which the normal bitmap fits the inner area, recomputed by updateBitmap and
	 * left at 0 when no bitmap is available.
	 */
	public int scalePercent = 100;
	/**
	 * Gravity flags parsed from HorizontalAlignment and written back by toXml.
	 */
	public int alignment;
	/**
	 * Raw IsCheck text, resolved against each record in refresh rather than read once.
	 */
	public String checkedValue;

	//Control Parts
	ImageView imageView;
	TextView labelView;

	/*
	 * Constructor
	 */
	public CheckBoxItem(final Context context, final Page parentPage, final int id){
		// Both resources start with id -1, which readProperties treats as no resource.
		super(context,parentPage,id);
		
		checkState = "1";
		header = "";
		itemType = CHECK_BOX_TYPE;

		normalResource = new ImageResource(-1);
		selectedResource = new ImageResource(-1);
		
		// Full screen width and a fixed height of 150 until properties resize the item.
		setSize(DynamicActivity.instance.getScreenWidth(), 150);

		imageView = new ImageView(context);
		// Explicit ids are needed because the label's RIGHT_OF rule refers to the image view by
		// id.
		imageView.setId(1);
		final RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		imageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		imageParams.addRule(RelativeLayout.CENTER_VERTICAL);
		imageParams.setMargins(5, 0, 0, 0);

		addView(imageView,imageParams);

		labelView = new TextView(context);
		labelView.setId(2);
		final RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		labelParams.addRule(RelativeLayout.RIGHT_OF,imageView.getId());
		labelParams.addRule(RelativeLayout.CENTER_VERTICAL);
		labelParams.setMargins(10, 0, 0, 0);
		addView(labelView,labelParams);
		
		// Clicking anywhere on the item, not just the image, toggles the state.
		setOnClickListener(new CheckBoxClickListener(this));
	}
	
	/*
	 * Field Methods
	 */
	private void setHeader(final String value){
		// The field is updated even when the view is missing, so getProperty still reports the new
		// header.
		header = value;
		if(labelView != null){
			try{
				labelView.setText(value);
			}
			catch(final Exception err){
				err.printStackTrace();
			}
		}
	}
	
	private void updateBitmap(){		
		// Reset first so that, without a bitmap, the scale stays 0 rather than keeping an old
		// value.
		scalePercent = 0;
		normalBitmap = normalResource.getBitmap();
		if(normalBitmap != null){
			int imageWidth = normalBitmap.getWidth();
			int imageHeight = normalBitmap.getHeight();
			// Integer percentages; for an inner area of 300x150 and a 100x100 image, scaleWidth is
			// 300 and scaleHeight is 150.
			final int scaleWidth = getInnerWidth() * 100/imageWidth;
			final int scaleHeight = getInnerHeight() * 100/imageHeight;
			// The smaller ratio wins so the image fits both ways; in the example above
			// scalePercent becomes 150.
			if(scaleWidth < scaleHeight){
				scalePercent = scaleWidth;				
			}
			else{
				scalePercent = scaleHeight;
			}
			updateLayout();
			// The view change itself is posted to the UI thread along with the bitmap's natural
			// size.
			DynamicActivity.instance.runOnUiThread(new CheckBoxLayoutTask(this,imageWidth,imageHeight));
		}
	}
	private void setChecked(final String value){
		// A null value keeps the current state but still repaints the image below.
		if(value != null){
			// Only "1" and "true" count as checked; any other text, including "TRUE" or "yes",
			// unchecks.
			if(value.compareTo("1") == 0 || value.compareTo("true") == 0){
				checkState = "1";
			}
			else{
				checkState = "0";
			}
		}
		DynamicActivity.instance.runOnUiThread(new CheckImageTask(this));
	}
	


	/*
	 * BaseItem Method Overrides
	 */
	public String getProperty(final String key) {
		// Keys the base item knows take precedence; this class only answers when the base returns
		// null.
		String value = super.getProperty(key);
		
		if(value == null){
			if(key.compareTo(NORMAL_RESOURCE_PROPERTY) == 0){
				if(normalResource != null)
					value = normalResource.getSource();
			}
			else if(key.compareTo(SELECTED_RESOURCE_PROPERTY) == 0){
				if(selectedResource != null)
					value = selectedResource.getSource();
			}
			else if(key.compareTo(CHECK_PROPERTY) == 0){
				if(checkState != null){
					// Normalizes the state to "1" or "0", so callers never see "true" here.
					if(checkState.compareTo("1") == 0 || checkState.compareTo("true") == 0){
						value = "1";
					}				
					else
						value = "0";
				}
				else
					value = "0";
			}
			else if(key.compareTo(HEADER_PROPERTY) == 0){
				value = header;
			}
		}

		return value;
	}
	
	public Element toXml(final Document doc, final Element parent){
		final Element element = super.toXml(doc, parent);
		
		// Each resource is written with its numeric id as Value plus whatever extra attributes the
		// resource adds itself.
		final Element normalElement = doc.createElement("PROPERTY");
		normalElement.setAttribute("Name", "NormalResourceId");
		normalElement.setAttribute("Value", Integer.toString(normalResource.resourceId));
		normalResource.writeProperties(normalElement);
		element.appendChild(normalElement);
		
		final Element selectedElement = doc.createElement("PROPERTY");
		selectedElement.setAttribute("Name", "SelectedResourceId");
		selectedElement.setAttribute("Value", Integer.toString(selectedResource.resourceId));
		selectedResource.writeProperties(selectedElement);
		element.appendChild(selectedElement);
		
		final Element checkElement = doc.createElement("PROPERTY");
		checkElement.setAttribute("Name", "IsCheck");
		checkElement.setAttribute("Value", checkedValue);
		element.appendChild(checkElement);		

		
		final Element headerElement = doc.createElement("PROPERTY");
		headerElement.setAttribute("Name", "Header");
		headerElement.setAttribute("Value", header);
		element.appendChild(headerElement);
		
		final Element alignElement = doc.createElement("PROPERTY");
		alignElement.setAttribute("Name", "HorizontalAlignment");
		// Writes the alignment back in the same text form that parseGravity reads.
		alignElement.setAttribute("Value", DynamicActivity.gravityToString(alignment, false));
		element.appendChild(alignElement);
		
		return element;
	}
	
	public void applyFont(final int id){
		super.applyFont(id);

		// Looks up the typeface by the fontId field the base class sets from the id passed in.
		final Typeface tf = FontCache.instance.getTypeface(fontId);

		labelView.setTypeface(tf);		
		labelView.setTextColor(getTextColor());
		// The size is passed through fitTextSize with the chosen typeface instead of being used as
		// is.
		labelView.setTextSize(DynamicActivity.instance.fitTextSize(getFontSize(fontId),tf));
	}
	
	public void refresh(final DataRecord record){

		if(record == null && checkedValue != null){
			checkedValue.indexOf("[");
		}
		// The base refresh runs before the image source and the check state are resolved.
		super.refresh(record);
		
		final String sourceValue = resolveValue(record,normalResource.getSourceTemplate());
		// A resolved value starting with "http" is loaded as a URL; any other value is a local
		// source.
		if(sourceValue.startsWith("http")){
			normalResource.setUrl(sourceValue);
		}
		else{
			normalResource.setSource(sourceValue);
		}
		
		// The bitmap is reloaded and rescaled before the state is applied, so CheckImageTask shows
		// the new image.
		updateBitmap();
		// With a null record the template still goes through resolveValue rather than being used
		// directly.
		final String isCheckValue = resolveValue(record,checkedValue);
		setChecked(isCheckValue);
	}
	
	public void readProperties(final Node node){
		final NodeList list = node.getChildNodes();
		// Child nodes other than PROPERTY elements, such as whitespace text, are skipped.
		for(int x=0;x<list.getLength();x++){			
			final Node property = list.item(x);
			if(property.getNodeName().compareTo("PROPERTY") == 0){
				// Every PROPERTY is expected to carry both Name and Value attributes.
				final String name = property.getAttributes().getNamedItem("Name").getNodeValue();
				final String value = property.getAttributes().getNamedItem("Value").getNodeValue();

				if(name.compareTo("NormalResourceId") == 0){
					final int resourceId = Integer.parseInt(value);
					// An id of -1 leaves the resource and its bitmap unchanged, but its extra
					// attributes are still read.
					if(resourceId != -1){
						normalResource.setResourceId(resourceId);
						updateBitmap();
					}
					normalResource.readProperties(property);
				}
				else if(name.compareTo("SelectedResourceId") == 0){
					final int resourceId = Integer.parseInt(value);
					if(resourceId != -1){
						selectedResource.setResourceId(resourceId);
						// The selected bitmap is taken only for plain bitmap resources; other
						// kinds leave selectedBitmap unchanged.
						if(selectedResource.getType() == ImageResource.TYPE_BITMAP){
							selectedBitmap = selectedResource.getBitmap();
						}
					}
					selectedResource.readProperties(property);
				}
				else if(name.compareTo("IsCheck") == 0){
					try{
						// Errors from applying the state are ignored so the remaining properties
						// still load.
						setChecked(value);
					}
					catch(final Exception err){
					}
					// Kept as the template for refresh.
					checkedValue = value;
				}
				else if(name.compareTo("Header") == 0){
					setHeader(value);
				}
				else if(name.compareTo("HorizontalAlignment") == 0){
					alignment = DynamicActivity.instance.parseGravity(value,false);
					// Rescales and relays out the image after the alignment changes.
					updateBitmap();
				}
				else{
					// Any name not handled here is passed to the base item.
					super.readProperties(property);
				}
			}
		}		
	}
	
	public boolean setProperty(final String key, final String value){
		// Returns true only when this class or the base handled the key; unknown keys give false.
		boolean processed = false;
		
		if(super.setProperty(key,value) == false){	
			if(key.compareTo(NORMAL_RESOURCE_PROPERTY) == 0){	
				normalResource.setSource(value);
				processed = true;
				// Only the source changes here; no bitmap is reloaded.
				updateLayout();
			}	
			else if(key.compareTo(SELECTED_RESOURCE_PROPERTY) == 0){	
				selectedResource.setSource(value);
				processed = true;
				updateLayout();
			}
			else if(key.compareTo(CHECK_PROPERTY) == 0){
				try{
					setChecked(value);
				}
				catch(final Exception err){
				}
				processed = true;
			}
			else if(key.compareTo(HEADER_PROPERTY) == 0){
				setHeader(value);
				processed = true;
			}
		}
		return processed;
	}
	
	public int getContentWidth() {
		if(normalBitmap != null){
			return normalBitmap.getWidth();
		}
		// Without a bitmap the content is sized as a 20 by 20 box; otherwise it is the bitmap's
		// natural size.
		return 20;
	}
	public int getContentHeight() {
		if(normalBitmap != null){
			return normalBitmap.getHeight();
		}
		return 20;
	}

	/*
	 * Event Handlers
	 */
	public void onClick(){
		// Reads the current state before toggling; "1" becomes "0" and anything else becomes "1".
		final boolean currentState = checkState.compareTo("1") == 0 ? true : false;

		// toggle the check state
		if(currentState == false)
			setChecked("1");		
		else
			setChecked("0");
		
		// The event fires after checkState changes, so listeners see the new value, though the
		// image swap may not be drawn yet.
		fireEvent(EventType.CHECKED);
	}

}
