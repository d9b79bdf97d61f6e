/*
 * Holds row children that each point to a page by pageId; refreshFor and setValueForItems find
 * each row's page through the navigation manager and pass the call on, skipping children that are
 * not RowItem. A separate rowItems list, kept without duplicates with the latest-added row last,
 * decides where scroll actions go: the newest row whose getCount() exceeds 1 takes the scroll, and
 * otherwise the base dispatches it. refreshItems resizes the item to the screen before laying out
 * its children and capturing an image of it.
 */
package com.quaberix.flexcoder2.items;

import android.content.Context;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.data.DataSet;

import java.util.Enumeration;
import java.util.Vector;

public final class RepeaterItem extends ContainerItem{

	/**
	 * Rows that can take scroll actions, in insertion order and without duplicates.
	 */
	private Vector rowItems;
	
	public RepeaterItem(Context c, int id ) {
		super(c, id);
		
		itemType = REPEATER_TYPE;
		
		rowItems = new Vector();
	}
	
	@Override
	public final void refreshFor( DataSet set ){
		if(children != null){
		
			Enumeration e = children.elements();
			while( e.hasMoreElements() ){
				BaseItem i = (BaseItem)e.nextElement();
				try{
					// A child that is not a RowItem fails the cast and is skipped; a row whose
					// page lookup throws is logged and the loop goes on.
					RowItem item = (RowItem)i;
					try{
						Page p = DynamicActivity.instance.navigationManager.findPage( item.pageId );
						if( p != null){
							p.refreshFor( set );
						}
					}catch( Exception pageError ){
						pageError.printStackTrace();
					}
					
				}catch( Exception error ){
					continue;
				}
			}
		}
	}
	
	public final void addRowItem( RowItem item ){
		
		// Adding a row again moves it to the end, where dispatchAction looks first.
		if( rowItems.contains( item ) ){
			rowItems.remove(item);
		}
		
		rowItems.add( item );
	}
	
	@Override
	public final void dispatchAction( String action ){
	
		if( action == null ) return;
		if( action.compareTo( EventType.ACTION_SCROLL ) == 0 ){
			if( rowItems != null ){

				// Scanning from the newest row, the first with getCount() above 1 takes the scroll
				// and the base never sees it; a row that throws is skipped.
				for( int i = (rowItems.size() - 1); i >= 0; i-- ){
					try{
						RowItem item = (RowItem)rowItems.elementAt(i);
						if( item.getCount() > 1 ) {
							item.dispatchAction(action);
							return;
						}
					}catch( Exception e ){
						continue;
					}
				}
			}
		}
		
		super.dispatchAction( action );
	}
	
	@Override
	public final void setValueForItems( String imageKey ){
		if(children != null){
			
			Enumeration e = children.elements();
			while( e.hasMoreElements() ){
				BaseItem i = (BaseItem)e.nextElement();
				try{
					RowItem item = (RowItem)i;
					try{
						Page p = DynamicActivity.instance.navigationManager.findPage( item.pageId );
						if( p != null)
							p.setValueForItems( imageKey );
					}catch( Exception pageError ){
						pageError.printStackTrace();
					}
					
				}catch( Exception error ){
					continue;
				}
			}
		}
	}
	
	@Override
	public final void refreshItems(){
		
		// The item and its layout take the full screen size before each child recomputes its own
		// size.
		setLayoutSize(DynamicActivity.instance.getScreenWidth(), DynamicActivity.instance.getScreenHeight());
		this.getLayout().setSize(DynamicActivity.instance.getScreenWidth(), DynamicActivity.instance.getScreenHeight());
		
		if(children != null){
			for( int i = 0; i < children.size(); i++ ){
				BaseItem item = (BaseItem)children.elementAt(i);
				try{
					item.onLayoutSize( );
				}catch( Exception e ){
					e.printStackTrace();
				}
			}
		}
			
			DynamicActivity.instance.captureImage(this);
	}
}
