/*
 * Displays a PDF file inside a RelativeLayout using MuPDFCore. setUri drops any open document,
 * opens the file at the URI's decoded path, and on success adds a new pager with an adapter over
 * the document, moved to startPage. destroy calls the core's b(), detaches the adapter and removes
 * all child views.
 */
package com.quaberix.flexcoder2.items;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.artifex.mupdf.MuPDFCore;

public final class PdfView extends RelativeLayout{

	private MuPDFCore core;

	private String fileName;
	private Uri uri;
	
	private com.artifex.mupdf.at pageView;
	private com.artifex.mupdf.x adapter;
	
	private int startPage;
	
	private boolean destroyed = false;
	private boolean attached = false;
	Context context;
	
	static {
		// Any Throwable from loading the native library is swallowed, so class initialization does
		// not fail here.
		try {
			System.loadLibrary("mupdf");
		} catch (Throwable e) {
		}
	}
	
	public PdfView( Context context ){
		super( context );
		
		this.context = context;
		
		startPage = 0;
	}
	
	private MuPDFCore openDocument( String path ){
		if( path == null ) {
			return null;
		}

		// fileName keeps the last path segment, so /docs/a.pdf gives a.pdf, and a path without a
		// slash is kept whole.
		final int idx = path.lastIndexOf('/');
		fileName = new String( idx == -1 ? path : path.substring(idx + 1) );
		
		// A failed open prints the exception and returns null without changing the core field.
		try{
			core = new MuPDFCore(path);
		}
		catch( Exception e ){
			System.out.println( e );
			return null;
		}
		return core;
	}
	
	public final void destroy(){
		// With no open document there is nothing to tear down.
		if( core == null ) return;
		Log.i( "reader", "ON DESTROY CALLED FOR PDF" );
		
		core.b();
		if (pageView != null) {
			pageView.setAdapter(null);
		}
		pageView = null;
		this.removeAllViews();
	}
	
	public final void setUri( Uri uri ){
		// A document opened before is closed and its pager dropped.
		destroy();
		this.uri = uri;
		
		if( this.uri != null ){
			// The encoded path is decoded first, so %20 becomes a space, and the pager is built
			// only if the document opened.
			core = openDocument( Uri.decode(uri.getEncodedPath()));
			
			if (core != null) {
				pageView = new PdfPagerView(this, context, com.artifex.mupdf.as.FILL_WIDTH);
				
				adapter = new com.artifex.mupdf.x(context, core);
				pageView.setAdapter(adapter);
				
				pageView.setBackgroundColor( Color.DKGRAY );
				
				this.addView(pageView);
				
				pageView.b(startPage);
			}
		}
	}
	
	@Override
	protected final void onVisibilityChanged( View changedView, int visibility ){
		super.onVisibilityChanged(changedView, visibility);
	}
}
