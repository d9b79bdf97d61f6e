// Stand-in for the MuPDF reader's page pager view (com.artifex.mupdf).
package com.artifex.mupdf;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * Shows one page of its adapter at a time, filling the view. Subclasses hear of a page set up
 * (a(int, View)), moved to (a(int)), settled on (a(View)), left (b(View)) and no longer used
 * (c(View)).
 */
public class at extends AdapterView<Adapter> {
	private Adapter adapter;
	private View current;

	public at(Context context, as mode) {
		super(context);
	}

	protected void a(int index, View v) {
	}

	protected void a(int index) {
	}

	protected void a(View v) {
	}

	protected void b(View v) {
	}

	protected void c(View v) {
	}

	// shows the page at index
	public void b(int index) {
		if (adapter == null || index < 0 || index >= adapter.getCount()) {
			return;
		}
		if (current != null) {
			b(current);
			c(current);
			removeViewInLayout(current);
		}
		current = adapter.getView(index, current, this);
		a(index, current);
		addViewInLayout(current, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		a(index);
		a(current);
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (current != null) {
			current.measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
			current.layout(0, 0, right - left, bottom - top);
		}
	}

	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return true;
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	// a null adapter empties the pager
	@Override
	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
		if (current != null) {
			c(current);
			removeViewInLayout(current);
			current = null;
		}
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return current;
	}

	@Override
	public void setSelection(int position) {
		b(position);
	}
}
