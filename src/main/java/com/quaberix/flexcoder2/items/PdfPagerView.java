/*
 * Pager used by PdfView that records whether a pinch gesture is under way, setting the flag when
 * scaling begins and clearing it on each new touch-down. Scroll, tap and touch handling go on to
 * the base class, and the view hooks cast their view to com.artifex.mupdf.ae before calling it.
 */
package com.quaberix.flexcoder2.items;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

final class PdfPagerView extends com.artifex.mupdf.at
{
	final PdfView owner;
	
	/**
	 * True from the start of a pinch until the next first-finger touch-down.
	 */
	private boolean isScaling;

	PdfPagerView(PdfView owner, Context c, com.artifex.mupdf.as layout) {
		super(c, layout);
		this.owner = owner;
	}

	@Override
	protected final  void a(int index, View v) { }
	
	@Override
	protected final void a(int i) { }

	@Override
	protected final void a(View v) {
		// A null view is skipped before the cast.
		if( v != null )
			((com.artifex.mupdf.ae)v).c();
	}
	
	@Override
	protected final void b(View v) {
		if( v != null )
			((com.artifex.mupdf.ae)v).d();
	}
	
	@Override
	protected final void c(View v) {
		((com.artifex.mupdf.ae)v).b();
	}
 
	@Override
	public final boolean onScaleBegin(ScaleGestureDetector detect) {
		isScaling = true;
		return super.onScaleBegin(detect);
	}
	
	@Override
	public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return super.onScroll(e1, e2, distanceX, distanceY);
	}
	
	@Override
	public final boolean onSingleTapUp(MotionEvent e) {
		return super.onSingleTapUp(e);
	}
	
	@Override
	 public final boolean onTouchEvent(MotionEvent event) {
	        
		// getActionMasked drops the pointer index, so only the first finger of a new gesture
		// resets the flag.
		int action = event.getActionMasked();
		if( action == MotionEvent.ACTION_DOWN ){
			isScaling = false;
		}
		
		return super.onTouchEvent(event);
	 }
	
	
}
