package com.quaberix.flexcoder2.layout;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * The scroller of a horizontal grid. Each scroll and layout reports the scroll position to the
 * grid, which draws the cells in view; a scroll that reaches the end asks the grid for more
 * records. With SelectOnScroll, lifting the finger selects the cell at the anchor.
 */
final class HorizontalCellView extends HorizontalScrollView {

	public int scrollPosition = 0;
	final PagingView owner;

	HorizontalCellView(PagingView owner, Context context) {
		super(context);
		this.owner = owner;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		scrollPosition = l;
		report();
		if (!canScrollHorizontally(1))
			owner.loadMoreIfNeeded();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		report();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = super.onTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_UP && owner.selectOnScroll)
			owner.selectIndex(owner.getFirstVisibleIndex());
		return handled;
	}

	// the grid has no cells to draw before its first load
	private void report() {
		if (owner.visibleCells != null)
			owner.onScrollPositionChanged(getScrollX(), getScrollY());
	}
}
