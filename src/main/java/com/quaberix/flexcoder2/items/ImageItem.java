/*
 * Shows an image that loads its bitmap through an ImageResource, scales it to fit the item's
 * layout box, and makes its view changes through small Runnables posted with
 * DynamicActivity.instance.runOnUiThread. readProperties and setProperty may set the resource and
 * call updateBitmap; load and refresh call it too, refresh first resolving the resource's source
 * template against a data record. updateBitmap sets bitmap and scalePercent, which getContentWidth
 * and getContentHeight then read. The progressBar field is created and attached by
 * ShowProgressTask and detached by HideProgressTask.
 */
package com.quaberix.flexcoder2.items;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.data.DataRecord;
import com.quaberix.flexcoder2.image.ImageContainer;
import com.quaberix.flexcoder2.image.ImageListener;
import com.quaberix.flexcoder2.loader.LoadListener;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class ImageItem extends BaseItem implements ImageContainer, LoadListener {

	/**
	 * Last bitmap from the resource, or null after a failed load; it decides the content size.
	 */
	public Bitmap bitmap;
	
	/**
	 * Gravity constants saved and restored through DynamicActivity, with true passed for vertical
	 * and false for horizontal.
	 */
	public int verticalAlignment = Gravity.CENTER_VERTICAL;
	int horizontalAlignment = Gravity.CENTER_HORIZONTAL;
	
	/**
	 * These flags default to false, and toXml writes each one only when it is true, so an absent
	 * property reads back as false.
	 */
	public Boolean fitXY = false;
	public Boolean showProgress = false;
	public Boolean fillParent = false;
	
	
	/**
	 * Percentage applied to the bitmap size by getContentWidth and getContentHeight; updateBitmap
	 * recomputes it.
	 */
	public int scalePercent = 100;
	
	/**
	 * Both resources start with id -1, which readProperties leaves unchanged and toXml uses to
	 * skip the error resource.
	 */
	public ImageResource resource;
	public ImageResource errorResource;
	ImageItem self;
	
	ItemImageView imageView;
	
	ProgressBar progressBar;
	
	public ImageItem( Context c, Page p, int id) {
		super(c, p, id);
		
		itemType = TYPE_IMAGE;
		
		self = this;
		
		resource = new ImageResource( -1 );
		errorResource = new ImageResource( -1 );
		
		// Default size is the screen width by 150 until properties change it.
		setLayoutSize( DynamicActivity.instance.getScreenWidth(), 150);
		
		imageView = new ItemImageView(c);
		
		// The image view fills the item and stays centred.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		lp.addRule( RelativeLayout.CENTER_IN_PARENT );
		addView(imageView,lp);
	}
	
	/**
	 * The view change is posted to the UI thread instead of being run directly.
	 */
	private final void hideProgress(){
		DynamicActivity.instance.runOnUiThread( new HideProgressTask(this) );
	}
	
	private void enableClick(){
		setOnClickListener( new ImageClickListener(this) );
	}
	
	/**
	 * The base value wins; the resource URL is a fallback for RESOURCE_PROPERTY only.
	 */
	@Override
	public final String getProperty( String prop ){
		
		String value = super.getProperty(prop);
		
		if( value == null ){
			if( prop.compareTo( RESOURCE_PROPERTY ) == 0 ){
				if( resource != null ){
					value = resource.getUrl();
				}
			}
		}
		
		return value;
	}
	
	@Override
	public final Element toXml( Document doc, Element parent ){
		
		Element item = super.toXml(doc, parent);
		
		Element resourceProp = doc.createElement("PROPERTY");
		resourceProp.setAttribute("Name", "ResourceId");
		// ResourceId is written even when it is -1, followed by the resource's own attributes.
		resourceProp.setAttribute("Value", "" + resource.resourceId);
		resource.writeProperties( resourceProp );
		item.appendChild(resourceProp);
		
		Element prop = doc.createElement("PROPERTY");
		prop.setAttribute("Name", "VerticalAlignment");
		prop.setAttribute("Value", DynamicActivity.gravityToString(verticalAlignment, true));
		item.appendChild(prop);
		
		prop = doc.createElement("PROPERTY");
		prop.setAttribute("Name", "HorizontalAlignment");
		prop.setAttribute("Value", DynamicActivity.gravityToString(horizontalAlignment, false));
		item.appendChild(prop);
		
		// The error resource is written only when it has an id other than -1.
		if( errorResource != null ){
			if(  errorResource.resourceId != -1 ){
				prop = doc.createElement("PROPERTY");
				prop.setAttribute("Name", "ErrorResourceId");
				prop.setAttribute("Value", "" + (errorResource != null ? errorResource.resourceId : -1));
				
				if( errorResource != null )
				errorResource.writeProperties( prop );
				
				item.appendChild(prop);
			}
		}

		if(fitXY){
			prop = doc.createElement("PROPERTY");
			prop.setAttribute("Name", FIT_XY_PROPERTY);
			prop.setAttribute("Value", fitXY + "");
			item.appendChild(prop);
		}
		
		if(fillParent){
			prop = doc.createElement("PROPERTY");
			prop.setAttribute("Name", FILL_PARENT_PROPERTY);
			prop.setAttribute("Value", fillParent + "");
			item.appendChild(prop);
		}
		
		if(showProgress){
			prop = doc.createElement("PROPERTY");
			prop.setAttribute("Name", SHOW_PROGRESS_PROPERTY);
			prop.setAttribute("Value", showProgress + "");
			item.appendChild(prop);
		}
		
		return item;
	}
	
	@Override
	public final void load(){
		super.load();
		
		// A click listener is attached only if ON_CLICK has handlers; any exception from that
		// check leaves the item without one.
		try{
			if( getEventHandler(EventType.ON_CLICK).handlers.size() > 0 ){
				enableClick();
			}
		}catch( Exception e ){
			
		}
		
		updateBitmap( );
	}
	
	public final void setImageListener( ImageListener l ){
		imageView.setListener( l );
	}
	
	@Override
	public final void refresh( DataRecord r ) {
		
		super.refresh(r);

		// A non-empty source template is resolved against the record and replaces the stored URL;
		// a result starting with http becomes the URL, and any other result becomes the source.
		String template = resource.getSourceTemplate();
		String source = resource.getUrl();
		if( template != null && template.compareTo("") != 0 )
		source = resolveValue(r, resource.getSourceTemplate());

		if( source != null ){
			if( source.startsWith("http"))
				resource.setUrl(source);
			else
				resource.setSource(source);
		}
		
		 // The view reloads before updateBitmap recomputes the bitmap and its scale.
		 imageView.reload();
		updateBitmap();
				
		try{
			if( getEventHandler(EventType.ON_CLICK).handlers.size() > 0 ){
				enableClick();
			}
		}catch( Exception e ){
			
		}
	}

	@Override
	public final void readProperties( Node node ){

		NodeList nodes = node.getChildNodes();
		
		for( int i = 0; i < nodes.getLength(); i++ ){
			Node property = nodes.item(i);
			if( property.getNodeName().compareTo( "PROPERTY" ) == 0 ){
			
				// A PROPERTY without Name or Value throws here, and a non-numeric id makes
				// parseInt throw.
				String prop = property.getAttributes().getNamedItem( "Name" ).getNodeValue();
				String value = property.getAttributes().getNamedItem( "Value" ).getNodeValue();
				
				if( prop.compareTo("ResourceId") == 0 ){
					int id = Integer.parseInt(value);
					// The bitmap loads as soon as an id other than -1 arrives, before the resource
					// reads the element's other attributes; onLayoutSize then reloads it only if
					// the width changed.
					if( id != -1 ){
						this.resource.setResourceId(id);
						updateBitmap();
					}
					this.resource.readProperties(property);
					
					onLayoutSize( );
				}
				else if( prop.compareTo("ErrorResourceId") == 0 ){
					int id = Integer.parseInt(value);
					if( id != -1 )
						errorResource.setResourceId(id);
					this.errorResource.readProperties(property);
				}
				else if ( prop.compareTo("VerticalAlignment") == 0 ){
					verticalAlignment = DynamicActivity.parseGravity(value, true);
				}
				else if ( prop.compareTo("HorizontalAlignment") == 0 ){
					horizontalAlignment = DynamicActivity.parseGravity(value, false);
				}
				else if( prop.compareTo( FIT_XY_PROPERTY ) == 0 ){
					boolean fit = Boolean.parseBoolean(value);
					// Only switching the flag on changes the scale type; a false value updates the
					// flag alone.
					if( fitXY.booleanValue() != fit ){
						fitXY = fit;
						if(fitXY) imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					}		
				}
				else if( prop.compareTo( SHOW_PROGRESS_PROPERTY ) == 0 ){
					boolean show = Boolean.parseBoolean(value);
					if( showProgress.booleanValue() != show ){
						showProgress = show;
					}		
				}
				else if( prop.compareTo( FILL_PARENT_PROPERTY ) == 0 ){
					boolean fill = Boolean.parseBoolean(value);
					if( fillParent.booleanValue() != fill ){
						fillParent = fill;
						// fillParent is passed to the image view only when it is switched on.
						if(fillParent) {
							if( imageView != null )
							imageView.fillParent = true;							
						}
					}		
				}
				else{
					super.readProperties(property);
				}
			}
		}
	}
	
	@Override
	public final boolean setProperty(String prop, String value) {
		
		boolean foundProp = false;

		// The resource is set only for a RESOURCE_PROPERTY the base did not accept; the bitmap
		// then reloads and the layout is recomputed, and only this case returns true.
		if( !super.setProperty(prop, value) && prop.compareTo( RESOURCE_PROPERTY ) == 0 ){
			resource.setSource(value);
			updateBitmap();
			onLayoutSize( );
			foundProp = true;
		}
		
		return foundProp;
	}
	
	@Override
	public final void clear(){
		// The progress bar is hidden through a posted task, while the image view clears at once.
		hideProgress();
		
		if( imageView != null )
			imageView.clear();		
	}
	
	/**
	 * Example: a 200-pixel bitmap at 50 percent gives 100, a scalePercent of 0 gives 400, and with
	 * no bitmap the result is 20; the height works the same way.
	 */
	@Override
	public final int getContentWidth(){	
		if( bitmap != null ){
			return scalePercent == 0 ? bitmap.getWidth() * 2 : (bitmap.getWidth() * scalePercent) / 100;
		}
		else{
			return 20;
		}
	}
	
	@Override
	public final int getContentHeight(){
			if( bitmap != null ){		
				return scalePercent == 0 ? bitmap.getHeight() * 2 : (bitmap.getHeight() * scalePercent) / 100;
			}
			else{
				return 20;
			}
	}

	@Override
	public final String getResourcePath(String prop) {
		if( prop.compareTo( RESOURCE_PROPERTY ) == 0 ){
			if( resource != null ){
				return resource.getSource();
			}
		}
		return super.getResourcePath(prop);
	}
	
	public final void updateBitmap( ){
		
		// While the resource is still loading, only ImageLoadingTask is posted, and bitmap and
		// scalePercent keep their previous values.
		if( resource.getState() == ImageResource.STATE_LOADING ){
			DynamicActivity.instance.runOnUiThread(new ImageLoadingTask(this));
			return;
		}
		
		// Reset to 0 so that a failed load leaves no scale from an earlier bitmap.
		scalePercent = 0;
		bitmap = resource.loadBitmap(this);
		
		if( bitmap != null ){
			
			int originalWidth = bitmap.getWidth();
			int originalHeight = bitmap.getHeight();
			// The scale is the smaller of the two fit percentages, so the image fits both sides.
			// Example: a 300 by 150 layout and a 600 by 200 bitmap give 50 and 75, so scalePercent
			// is 50; integer division truncates, so 300 over 700 gives 42.
			int newWidth1 = ( getLayoutWidth() * 100 ) / originalWidth;
			int newHeight1 = ( getLayoutHeight() * 100 ) / originalHeight;

			if( newWidth1 >= newHeight1 ){
				scalePercent = newHeight1;
			}
			else{
				scalePercent = newWidth1;
			}
			
			int newWidth = ( getLayoutWidth() * 100 ) / originalWidth;
			int newHeight = ( getLayoutHeight() * 100 ) / originalHeight;
			
			if( newWidth >= newHeight ){
				scalePercent = newHeight;
			}
			else{
				scalePercent = newWidth;
			}
					
			// ImageReadyTask is posted when a bitmap arrived and MissingImageTask when it is null.
			DynamicActivity.instance.runOnUiThread(new ImageReadyTask(this));
		}
		else{
			DynamicActivity.instance.runOnUiThread(new MissingImageTask(this));
		}	
	}
	
	@Override
	public final void onLayoutSize( ){
		// The view width from before the base recomputes the layout is compared with the new
		// layout width, and only a change reloads the bitmap, since scalePercent depends on it.
		int oldWidth = getWidth();
		super.onLayoutSize( );

		if( oldWidth != getLayoutWidth() ){
			updateBitmap( );
		}
	}
	
	/**
	 * The posted ShowProgressTask does nothing unless showProgress is set.
	 */
	@Override
	public final void showProgressBar() {
		DynamicActivity.instance.runOnUiThread( new ShowProgressTask(this) );
	}

	@Override
	public final void onLoadComplete() {
		hideProgress();
	}


	@Override
	public final void refreshImage() {
		DynamicActivity.instance.runOnUiThread(new RefreshImageTask(this));
	}
}
