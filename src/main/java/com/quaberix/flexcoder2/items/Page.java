/*
 * Holds a screen's child items in an ordered Vector, with a default row added when none exists,
 * and drives them as a group. load, resume, release, destroy and size changes reach every child in
 * order, while refreshFor reaches only children bound to the given data set. Pages register with
 * the navigation manager when built, and HttpManager.pageStore keeps a new page's id and the last
 * id looked up by findItemById, which destroy clears. applyToLayout places the children as views
 * with their margins and offsets, and toPageXml writes every child's layout, then every child's
 * data, then the page's own properties.
 */
package com.quaberix.flexcoder2.items;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.widget.RelativeLayout;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.data.DataSet;
import com.quaberix.flexcoder2.loader.HttpManager;

import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Page extends BaseItem{
	
	/**
	 * One selected item shared by all pages; setCurrent changes it and calls its onSelected and
	 * onDeselected hooks.
	 */
	public static BaseItem current = null;
	
	public String orientation = "Portrait";
	
	/**
	 * Child items in load and layout order; getItemCount counts the default row too when it was
	 * added here.
	 */
	public Vector children;
	
	/**
	 * Filled from the PROPERTIES_BLOCK element by readProperties.
	 */
	public DataBlock properties = new DataBlock();
	
	/**
	 * With id 0, this.id stays as the superclass set it. If the navigation manager already knows
	 * the id, the page keeps it and replaces the known page. A new id is stored in pageStore before
	 * the page is registered.
	 */
	public Page( Context c, int id) {
		super(c, null, id);
		
		itemType = TYPE_PAGE;
		
		if( id == 0 ){
			
		}
		else if( DynamicActivity.instance.navigationManager.hasPage( id ) ){
			this.id = id;
		}
		else{
			this.id = id;
			HttpManager.pageStore.put(HttpManager.PAGE_ID_KEY, id);
		}
		
		// Registration comes after the id is settled, so addPage receives the page with its final
		// id.
		DynamicActivity.instance.navigationManager.addPage(this);
		
		//all pages should have a row item
		children = new Vector();
		
		// The default row gets the page id plus 10000, so page 7 owns row 10007.
		if( defaultRow == null ){
			BaseRow row = new BaseRow(c, this, this.id + 10000);
			children.remove( defaultRow );
			defaultRow = row;
			defaultRowId = row.id;
			children.addElement(row);
		}
	}
	
	public static void setCurrent( BaseItem i ){
		// Reselecting the current item, compared with equals, does nothing, so its hooks do not
		// fire twice; otherwise the old item is deselected before the new one is selected, and
		// null just clears the selection.
		if( current != null && current.equals( i ) ) return;
		else if( current != null ){
			current.onDeselected();
		}
		current = i;
		if( current != null )
			current.onSelected();
	}
	
	public static int getScreenHeight(){
		return DynamicActivity.instance.getScreenHeight();
	}
	
	@Override
	public final void destroy(){
		
		if(children != null){
			for( int i = 0; i < children.size(); i++ ){
				BaseItem item = (BaseItem)children.elementAt(i);
				// A child that throws is skipped so the remaining children are still destroyed.
				try{
					item.destroy();
				}catch( Exception e ){
					
				}
			}
		}
		
		// Drops the id that findItemById stored under CURRENT_PAGE_KEY.
		HttpManager.pageStore.remove(HttpManager.CURRENT_PAGE_KEY);
	}
	
	@Override
	public final void resume(){
		super.resume();
		if(children != null){
			for( int i = 0; i < children.size(); i++ ){
				BaseItem item = (BaseItem)children.elementAt(i);
				item.resume();
			}
		}
	}
	
	public final RelativeLayout applyToLayout( RelativeLayout layout ){
		// Clearing first means views from an earlier call are not kept when the layout is applied
		// again.
		layout.removeAllViews();
		if(children != null){
			for( int i = 0; i < children.size(); i++ ){
				BaseItem item = (BaseItem)children.elementAt(i);
				// Each child keeps its own width and height; the parsed left and top margins are
				// shifted by the child's offsets, while the right and bottom margins are used as
				// parsed.
				RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(item.width, item.height);
				p.setMargins(DynamicActivity.instance.parseDimension(item.marginLeft) + item.getOffsetX(), DynamicActivity.instance.parseDimension(item.marginTop) + item.getOffsetY(), DynamicActivity.instance.parseDimension(item.marginRight), DynamicActivity.instance.parseDimension(item.marginBottom));				
				layout.addView(item, p);
			}
		}
		
		// A drawable background is set only when backgroundDrawable exists; a color goes through
		// Color.parseColor, and any exception, such as an unparseable color, falls back to
		// transparent.
		try{
			 if( background.getType() == ImageResource.TYPE_DRAWABLE ){
				 if( backgroundDrawable != null )
				 	layout.setBackgroundDrawable(backgroundDrawable);				 
			 }
			 else if( background.getType() == ImageResource.TYPE_COLOR )
				 layout.setBackgroundColor(Color.parseColor(background.colorValue));
		}catch( Exception e ){
			layout.setBackgroundColor(Color.TRANSPARENT);
		}
		
		return layout;
	}
	
	@Override
	public void load(){
		// LOAD_START fires before any child loads and LOAD_END after the last one; children load
		// one at a time on the calling thread, and any that takes more than 5 units of
		// DynamicActivity.getCurrentTime is logged.
		long startTime = DynamicActivity.getCurrentTime();
		dispatchAction( EventType.LOAD_START );
		
		if(children != null){
			for( int i = 0; i < children.size(); i++ ){
				final BaseItem item = (BaseItem)children.elementAt(i);
			
				final long startItemTime = DynamicActivity.getCurrentTime();
				item.load();
				final long time = DynamicActivity.getCurrentTime() - startItemTime;
				if( time > 5 )
				Log.d( "thread", "action load item: " + item.getId() + " : " + item.itemType + " : " + time );
			
			}
		}
		
		long time = DynamicActivity.getCurrentTime() - startTime;
		Log.d( "thread", "action page load: " + this.getId() + " : " + time );
		
		dispatchAction( EventType.LOAD_END );
	}
	
	public void refreshFor( DataSet dataSet ){
		// The data set's updateTime is stamped before any child is resumed.
		if( dataSet != null ) dataSet.updateTime = DynamicActivity.getCurrentTime();
		if(children != null){
			Enumeration e = children.elements();
			while( e.hasMoreElements() ){
				BaseItem i = (BaseItem)e.nextElement();
				try{
					// A child resumes only when its record's data set has the same name; a missing
					// record, data set or argument throws, and that child is skipped.
					if( i.getRecord().getDataSet().name.compareTo( dataSet.name ) == 0 )
					i.resume();
				}catch( Exception error ){
					continue;
				}
			}
		}
	}
	
	@Override
	public final void readProperties( Node node ){
		
		NodeList nodes = node.getChildNodes();
		
		for( int i = 0; i < nodes.getLength(); i++ ){
			Node property = nodes.item(i);
			// Only direct PROPERTY children are read; OrientationType and the properties block are
			// handled here, and every other property goes to the base.
			if( property.getNodeName().compareTo( "PROPERTY" ) == 0 ){
			
				String prop = property.getAttributes().getNamedItem( "Name" ).getNodeValue();
				String value = property.getAttributes().getNamedItem( "Value" ).getNodeValue();
				
				if( prop.compareTo("OrientationType") == 0 ){
					orientation = value;
				}
				else if (prop.compareTo(PROPERTIES_BLOCK) == 0) {
					properties.readXml(property);
				}
				else{
					super.readProperties(property);
				}
			}
		}
	}
	
	/**
	 * Writes the orientation that readProperties reads, after the base properties.
	 */
	@Override
	public Element toXml( Document doc, Element parent ){
		Element element = super.toXml( doc, parent );
		appendProperty( doc, element, "OrientationType", orientation );
		return element;
	}
	
	@Override
	public final void onLayoutChanged( ){
		// The base handles the change first, then the page's layout is updated.
		super.onLayoutChanged();
		updateLayout( );
	}
	
	public final void setSize( int width, int height ){
		// An unchanged size returns before any child is laid out again; otherwise the page and its
		// layout take the new size and each child recomputes its own, with a failing child
		// skipped.
		if( this.width == width && this.height == height ) return;
		setLayoutSize( width, height );
		this.getLayout().setSize(width, height);
		
		if(children != null){
			for( int i = 0; i < children.size(); i++ ){
				BaseItem item = (BaseItem)children.elementAt(i);
				try{
					item.onLayoutSize( );
				}catch( Exception e ){
					
				}
			}
		}
	}
	
	public final void addItem( BaseItem item ){ 
		
		if( item == null) return;
		
		if( children == null ){
			children = new Vector();
		}

		// Items hang under the default row; if none exists, one is created with the page's own id
		// and added before the item, so the first item on page 7 follows row 7.
		if( defaultRow == null ){
			defaultRow = new BaseRow(context, this, id);
			children.addElement(defaultRow );
		}
		
		children.addElement(item);
		item.parent = this;
		item.setRowId( defaultRow.getId() );
	}
	
	public void setValueForItems( String imageKey ){
		if(children != null){
			Enumeration e = children.elements();
			while( e.hasMoreElements() ){
				BaseItem i = (BaseItem)e.nextElement();
				try{
					// Only ImageButtonItem children react to the key; the others are passed over.
					if( i instanceof ImageButtonItem ){
						ImageButtonItem button = (ImageButtonItem)i;
						button.onResourceChanged(imageKey);
					}
				}catch( Exception error ){
					continue;
				}
			}
		}
	}
	
	/**
	 * Builds PAGE with Id and Type, then LAYOUTS from each child's toXmlLayout and DATA from each
	 * child's toXmlData, then the page's own toXml inside PAGE; the two passes put all layouts
	 * before all data, and children must not be null here.
	 */
	public Element toPageXml( Document doc, Element parent ){
	
		Element pageItem = doc.createElement("PAGE");
		pageItem.setAttribute("Id", "" + this.getId());
		pageItem.setAttribute("Type", "" + itemType);
		parent.appendChild(pageItem);
		
		Element layouts = doc.createElement( "LAYOUTS" );
		pageItem.appendChild( layouts );
		
		for( int i = 0; i < children.size(); i++ ){
			BaseItem item = (BaseItem)children.elementAt(i);
			item.toXmlLayout( doc, layouts );
		}
		

		Element data = doc.createElement("DATA");
		pageItem.appendChild(data);
		
		for( int i = 0; i < children.size(); i++ ){
			BaseItem item = (BaseItem)children.elementAt(i);
			item.toXmlData( doc, data );
		}
		
		toXml( doc, pageItem );
		
		return pageItem;
	}

	public final BaseItem findItemById( int id ){
		BaseItem item = null;
	
		if( children != null ){
			
			// The requested id is stored under CURRENT_PAGE_KEY even when no child matches; the
			// search is linear, the first child with that id is returned, and null means no match.
			HttpManager.pageStore.put(HttpManager.CURRENT_PAGE_KEY, id);
			Enumeration p = children.elements();
			
			while( p.hasMoreElements() ){
				
				BaseItem child = null;
				
				try{
					child = (BaseItem)p.nextElement();
				}catch( Exception e ){
					
				}
				if( child.getId() == id ){
					item = child;
					break;
				}
			}
		}
		
		return item;
	}

	@Override
	public final void release(){
		// Children are released before the page itself, the reverse of the order in resume.
		if( children != null ){
			for( int i = 0; i < children.size(); i++ ){
				BaseItem item = (BaseItem)children.elementAt(i);
				item.release();
			}
		}
		
		super.release();
	}

	public void refreshItems() {
		
		// Each child recomputes its layout size, and a failing child is ignored so the rest still
		// update.
		if(children != null){
			for( int i = 0; i < children.size(); i++ ){
				BaseItem item = (BaseItem)children.elementAt(i);
				try{
					item.onLayoutSize();
				}catch( Exception e ){
					
				}
			}
		}
	}
	
	public final int getItemCount(){
		return children != null ? children.size() : 0;
	}
}
