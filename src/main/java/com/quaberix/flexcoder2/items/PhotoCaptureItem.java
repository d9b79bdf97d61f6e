/*
 * Lets the user supply an image by camera or gallery, holds it as a bitmap resource and shows it
 * scaled inside a centred child layout. A click calls setListener, which either offers a two-entry
 * choice dialog or starts capture or picking directly. loadImageFile decodes a chosen file into a
 * downsampled bitmap, registers it with the media manager and loads it as the image source.
 * updateSnapshot fits a scale percentage to the available area and posts the view update to the UI
 * thread, while settings round-trip through XML PROPERTY elements and named properties.
 */
package com.quaberix.flexcoder2.items;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.events.ItemListener;
import com.quaberix.flexcoder2.data.ByteEncoder;
import com.quaberix.flexcoder2.data.ResourceEntry;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class PhotoCaptureItem extends BaseItem {
	
	/**
	 * Percent of the snapshot's natural size to display, recomputed in updateSnapshot; 0 makes the
	 * content size methods use the natural size.
	 */
	public int scalePercent = 100;
	/**
	 * Dimension strings for width and height, parsed by the activity's parseDimension in
	 * loadImageFile to cap the decoded image size.
	 */
	public String maxWidth = "240%w";
	public String maxHeight = "320%w";
	
	/**
	 * When both flags are true, setListener shows a dialog whose entries are cameraString and
	 * galleryString, and ChoiceCallback compares the chosen title with cameraString.
	 */
	public Boolean useCamera = true;
	public String cameraString = "";
	
	public Boolean useGallery = false;
	public String galleryString = "";
	
	/**
	 * Reference to this item for helper classes such as ChoiceCallback, which pass it to the
	 * activity.
	 */
	PhotoCaptureItem self;
	
	/**
	 * Child view whose background carries the snapshot; SnapshotLayoutRunnable re-adds it with the
	 * scaled size.
	 */
	RelativeLayout layout;
	public Bitmap snapshot;
	public ItemListener listener;
	
	/**
	 * Starts with id -1, the value loadResource treats as no resource.
	 */
	public ImageResource imageSource = new ImageResource(-1);
	
	public PhotoCaptureItem(Context context, Page parent, int id) {
		super(context, parent, id);
		itemType = TYPE_PHOTO_CAPTURE;
		
		self = this;
		
		setSize(DynamicActivity.instance.getScreenWidth(), RelativeLayout.LayoutParams.WRAP_CONTENT);
		setGravity(Gravity.CENTER);
		
		layout = new RelativeLayout(context);
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(layout, layoutParams);
		
		setOnClickListener(new ItemClickListener(this));
	}
	
	private void loadResource(int resourceId) {
		if(resourceId != -1) { 
			imageSource.setResourceId(resourceId);
			updateSnapshot();
		}
	}
	
	private void updateSnapshot() {
		snapshot = imageSource.getBitmap();
		
		if(snapshot != null) {
			int imageWidth = snapshot.getWidth();
			int imageHeight = snapshot.getHeight();
			
			System.out.println("Snapshot image size : "+imageWidth+" - "+imageHeight);
			
			// The scale is the smaller fit percentage, so both sides fit, and it may exceed 100.
			// For example, 480 px available over a 960 px wide image gives 50, and 400 over a 200
			// px tall one gives 200, so 50 is used.
			int percentLayoutW = (getAvailableWidth() * 100 / imageWidth);
			int percentLayoutH = (getAvailableHeight() * 100 / imageHeight);
			scalePercent = (percentLayoutW < percentLayoutH) ? percentLayoutW : percentLayoutH;
			onLayoutSize();
			
			// The layout change runs on the UI thread through the activity; the runnable reads
			// scalePercent and snapshot when it runs, so both are set first.
			DynamicActivity.instance.runOnUiThread(new SnapshotLayoutRunnable(this));
			
			
		} else {
			// Without a bitmap the layout background is cleared, and the content size falls back
			// to 20.
			layout.setBackgroundColor(Color.TRANSPARENT);
		}
	}
	
	private String encodeSnapshot() {
		try {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			snapshot.compress(Bitmap.CompressFormat.PNG, 0, stream);
			
			return new String(ByteEncoder.encode(stream.toByteArray()));
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including the one from a null snapshot, yields an empty string.
			return "";
		}
	}
	
	@Override
	public final String getProperty(String name) 
	{
		String found = super.getProperty(name);
		if(found == null) {
			if(name.compareTo(PROP_IMAGE) == 0) {
				return imageSource.getSource();
			} else if(name.compareTo(PROP_IMAGE_DATA) == 0) {
				return encodeSnapshot();
			} else if(name.compareTo(PROP_MAX_WIDTH) == 0) {
				return maxWidth;
			} else if(name.compareTo(PROP_MAX_HEIGHT) == 0) {
				return maxHeight;
			} else if(name.compareTo(PROP_USE_CAMERA) == 0) {
				return ""+useCamera; 
			} else if(name.compareTo(PROP_USE_GALLERY) == 0) {
				return ""+useGallery;
			} else if(name.compareTo(PROP_CAMERA_STRING) == 0) {
				return cameraString;
			} else if(name.compareTo(PROP_GALLERY_STRING) == 0) {
				return galleryString;
			}
			
			return null;
		} else {
			return found;
		}
	}
	
	@Override
	public final Element toXml(Document ownerDoc, Element parentNode) 
	{
		Element node = super.toXml(ownerDoc, parentNode);
		
		Element property = ownerDoc.createElement("PROPERTY");
		property.setAttribute("Name", "ResourceId");
		// The resource id and the image source's own attributes share one PROPERTY element, which
		// readProperties reads back in its ResourceId branch.
		property.setAttribute("Value", ""+imageSource.resourceId);
		imageSource.writeProperties(property);
		node.appendChild(property);
		
		property = ownerDoc.createElement("PROPERTY");
		property.setAttribute("Name", "MaxWidth");
		property.setAttribute("Value", maxWidth);
		node.appendChild(property);
		
		property = ownerDoc.createElement("PROPERTY");
		property.setAttribute("Name", "MaxHeight");
		property.setAttribute("Value", maxHeight);
		node.appendChild(property);
		
		property = ownerDoc.createElement("PROPERTY");
		property.setAttribute("Name", "UseCamera");
		property.setAttribute("Value", ""+useCamera);
		node.appendChild(property);
		
		property = ownerDoc.createElement("PROPERTY");
		property.setAttribute("Name", "UseGallery");
		property.setAttribute("Value", ""+useGallery);
		node.appendChild(property);
		
		property = ownerDoc.createElement("PROPERTY");
		property.setAttribute("Name", "CameraString");
		property.setAttribute("Value", cameraString);
		node.appendChild(property);
		
		property = ownerDoc.createElement("PROPERTY");
		property.setAttribute("Name", "GalleryString");
		property.setAttribute("Value", galleryString);
		node.appendChild(property);
		
		return node;
	}
	
	@Override
	public final void load()
	{
		super.load();
		
		updateSnapshot();
	}
	
	public final void setListener(ItemListener listener)
	{	
		this.listener = listener;	
		// With both flags false nothing is started, and the listener is only stored.
		if(useCamera == true && useGallery == true)
		{
			String[] items = new String[2];
			items[0] = cameraString; 
			items[1] = galleryString;
			DynamicActivity.instance.showListDialog(items, "", new ChoiceCallback(this));
		} else if(useCamera == true) {
			DynamicActivity.instance.captureImage(this);
		} else if(useGallery == true) {
			DynamicActivity.instance.pickImage(this);
		}
	}
	
	public final void loadImageFile(File file)
	{
		try 
		{
			int scaledWidth, scaledHeight, realWidth, realHeight, percentCanvas;
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first decode only fills outWidth and outHeight, so the file is read twice: once
			// for bounds and once for pixels.
			options.inJustDecodeBounds = true;
			// query image size without loading bitmap
			FileInputStream input = new FileInputStream(file);
			BitmapFactory.decodeStream(input, null, options);
			input.close();
			
			realWidth = options.outWidth;
			realHeight = options.outHeight;
			
			scaledWidth = DynamicActivity.instance.parseDimension(maxWidth);
			scaledHeight = DynamicActivity.instance.parseDimension(maxHeight);
			
			// percentCanvas is how far the image exceeds the limits, taking the larger ratio. For
			// example, a 960x1280 image against 240x320 gives 400 both ways, so the target becomes
			// 240x320; images already within the limits keep their size.
			percentCanvas = realWidth * 100 / scaledWidth;
			percentCanvas = percentCanvas > (realHeight * 100 / scaledHeight) ? percentCanvas : (realHeight * 100 / scaledHeight);
			if(percentCanvas > 100) {
				realWidth = realWidth * 100 / percentCanvas;
				realHeight = realHeight * 100 / percentCanvas;
			}
			
			// calculateInSampleSize picks the subsampling factor from the bounds and the target
			// size.
			options.inSampleSize = DynamicActivity.instance.calculateInSampleSize(options, realWidth, realHeight);
			options.outHeight = realWidth;
			options.outWidth = realHeight;
			
			System.out.println("options.inSampleSize : "+options.inSampleSize+" : "+options.outHeight+" : "+options.outWidth);
			
			//  load with sample rate
			options.inJustDecodeBounds = false;
			input = new FileInputStream(file);
			Bitmap scaledBitmap = BitmapFactory.decodeStream(input, null, options);
			input.close();
			
			try {
				// The bitmap is registered under id -1 and flagged as generated, and its assigned
				// id becomes the image source. Failures are only logged, and the listener is still
				// notified.
				ResourceEntry res = DynamicActivity.instance.mediaManager.addBitmap(-1, scaledBitmap);
				res.generated = true;
				loadResource(res.getId());
			} catch (Exception e) {
				e.printStackTrace();
			} 
			
			if(listener != null)
				listener.onEvent(EventType.IMAGE_SELECTED);
		} 
		catch (IOException e)
		{	
		
		}
	}
	
	@Override
	public final void readProperties(Node node)
	{
		NodeList nodeList = node.getChildNodes();
		
		for (int i = 0; i < nodeList.getLength(); i++) 
		{
			// The loop reuses the parameter name, so super.readProperties receives a single
			// PROPERTY node, not the parent.
			node = nodeList.item(i);
			
			if(node.getNodeName().compareTo("PROPERTY") == 0) 
			{
				// Name and Value attributes are required; a PROPERTY without them throws.
				String name = node.getAttributes().getNamedItem("Name").getNodeValue();
				String value = node.getAttributes().getNamedItem("Value").getNodeValue();
				
				if(name.compareTo("ResourceId") == 0) {
					// Loads the bitmap for the id, then applies the source attributes and
					// recomputes the snapshot and layout.
					loadResource(Integer.parseInt(value));
					
					imageSource.readProperties(node);
					updateSnapshot();
					onLayoutSize();
				} else if(name.compareTo("MaxWidth") == 0) {
					maxWidth = value;
				} else if(name.compareTo("MaxHeight") == 0) {
					maxHeight = value;
				} else if(name.compareTo("UseCamera") == 0) {
					useCamera = Boolean.parseBoolean(value);
				} else if(name.compareTo("UseGallery") == 0) {
					useGallery = Boolean.parseBoolean(value);
				} else if(name.compareTo("CameraString") == 0) {
					cameraString = value;
				} else if(name.compareTo("GalleryString") == 0) {
					galleryString = value;
				} else {
					super.readProperties(node);
				}
			}
		}
	}
	
	@Override
	public final boolean setProperty(String name, String value) 
	{
		// Base properties take precedence; only names the base rejects are tried here, and unknown
		// names return false.
		if(super.setProperty(name, value) == false) 
		{
			if(name.compareTo(PROP_IMAGE) == 0) {
				// Changing the image reloads the bitmap and lays out again at once, while the
				// other properties only store values.
				imageSource.setSource(value);
				updateSnapshot();
				onLayoutSize();
				return true;
			} else if(name.compareTo(PROP_MAX_WIDTH) == 0) {
				maxWidth = value;
				return true;
			} else if(name.compareTo(PROP_MAX_HEIGHT) == 0) {
				maxHeight = value;
				return true;
			} else if(name.compareTo(PROP_USE_CAMERA) == 0) {
				useCamera = Boolean.parseBoolean(value);
				return true;
			} else if(name.compareTo(PROP_USE_GALLERY) == 0) {
				useGallery = Boolean.parseBoolean(value);
				return true;
			} else if(name.compareTo(PROP_CAMERA_STRING) == 0) {
				cameraString = value;
				return true;
			} else if(name.compareTo(PROP_GALLERY_STRING) == 0) {
				galleryString = value;
				return true;
			}
			return false;
		}
		
		return true;
	}
	
	@Override
	public final int getContentWidth() 
	{
		if(snapshot != null) {
			// Example: a 400 px wide snapshot at scale 50 reports 200, and a missing snapshot
			// reports 20.
			if(scalePercent == 0) {
				return snapshot.getWidth();
			} else {
				return (snapshot.getWidth() * scalePercent) / 100;
			}
		} else {
			return 20;
		}
	}
	
	@Override
	public final int getContentHeight() 
	{
		if(snapshot != null) {
			if(scalePercent == 0) {
				return snapshot.getHeight();
			} else {
				return (snapshot.getHeight() * scalePercent) / 100;
			}
		} else {
			return 20;
		}
	}
	
	@Override
	public final String getResourcePath(String name) 
	{
		if(name.compareTo(PROP_IMAGE) == 0 && imageSource != null) {
			return imageSource.getSource();
		}
		
		return super.getResourcePath(name);
	}
	
	@Override
	public final void onClick()
	{
		super.onClick();
		// A click starts camera or gallery selection with no listener, clearing any listener set
		// earlier.
		setListener(null);
	}
	
	public final void notifyListener()
	{
		if(listener != null)
			listener.onEvent(EventType.SELECTION_CANCELLED);
	}
}
