/*
 * Displays data-source records as a scrollable grid of cells, filled row by row in vertical
 * orientation or column by column in horizontal orientation, with one selected cell and support
 * for loading further records. loadCells turns a DataSet into one GridCell per record in items. It
 * then posts work to the UI thread: applyLayoutProperties sizes the grid, rebuildCells sizes a
 * pool of reusable cells in visibleCells, and layoutCells positions each item's view. On scroll,
 * onScrollPositionChanged frees pool cells whose slot has left the viewport and posts refreshCell
 * to render newly visible items into free pool cells. A pool cell is free when its cellIndex is
 * negative. The stateCells template holds the normal and selected pages, and properties flow in
 * from XML through readProperties and loadSubObjects.
 */
package com.quaberix.flexcoder2.layout;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.callbacks.CellListener;
import com.quaberix.flexcoder2.callbacks.CellOwner;
import com.quaberix.flexcoder2.callback.ResultCallback;
import com.quaberix.flexcoder2.data.DataRecord;
import com.quaberix.flexcoder2.data.DataSet;
import com.quaberix.flexcoder2.data.Clock;
import com.quaberix.flexcoder2.items.BaseItem;
import com.quaberix.flexcoder2.items.DataBlock;
import com.quaberix.flexcoder2.items.EventType;
import com.quaberix.flexcoder2.items.Page;
import com.quaberix.flexcoder2.loader.HttpManager;
import com.quaberix.flexcoder2.request.DataRequest;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class PagingView
		extends BaseItem
		implements CellOwner, ResultCallback {
	/**
	 * Layout code compares orientation against these two strings to choose between the row-wise
	 * (vertical) and column-wise (horizontal) arrangement.
	 */
	public static String ORIENTATION_VERTICAL = "Vertical";
	public static String ORIENTATION_HORIZONTAL = "Horizontal";

	protected ListView listView;
	/**
	 * Holds one GridCell per non-null record of the last loaded DataSet, in record order; a cell's
	 * position here is the item index that layout, selection and scrolling use.
	 */
	protected Vector items;
	HorizontalCellView horizontalScroll;
	VerticalCellView verticalScroll;
	protected GridCell selectedCell;
	/**
	 * Pool of reusable cells that actually render items. A cell with a negative cellIndex
	 * (released cells get -100) is free; otherwise cellIndex is the item index it shows. The field
	 * stays null until the first rebuildCells.
	 */
	protected Vector visibleCells;
	CellHolder cellHolder = null;
	/**
	 * Position in items of the selected cell. The runnable posted by loadCells resets it to -1,
	 * and getSelectedIndexOrNone reports -1 whenever selectedCell is null.
	 */
	protected int selectedIndex = 0;
	public int itemsPerPage = 10;
	/**
	 * loadMoreIfNeeded compares this with items.size() to decide whether records remain to be
	 * requested.
	 */
	public int totalItemCount = 10;
	/**
	 * With zero, the template's normal page decides the cell size. A positive value splits the
	 * available width (vertical) or height (horizontal) among that many cells.
	 */
	public int columnCount = 0;
	public String orientation = ORIENTATION_VERTICAL;
	/**
	 * Dimension strings as read from XML; applyLayoutProperties parses them into the matching
	 * *Value pixel fields, and only those are used for layout.
	 */
	public String paddingTop = "0";
	public String paddingBottom = "0";
	public String paddingLeft = "0";
	public String paddingRight = "0";
	public int paddingTopValue = 0;
	public int paddingBottomValue = 0;
	public int paddingLeftValue = 0;
	public int paddingRightValue = 0;
	public String horizontalGap = "0";
	public String verticalGap = "0";
	/**
	 * If this or selectOnScroll is true, requestScroll scrolls immediately rather than posting the
	 * scroll to the UI thread.
	 */
	public Boolean scrollOnSelect = true;
	public Boolean selectOnScroll = false;
	public Boolean ignoreItemEvents = false;
	public Boolean scrollBarsEnabled = true;
	/**
	 * Anchors choose where in the viewport the selected row or column is scrolled to; aligns
	 * position the whole content when it is smaller than the view.
	 */
	public String verticalAnchor = "Top";
	public String horizontalAnchor = "Left";
	public String horizontalAlign = "Left";
	public String verticalAlign = "Top";
	/**
	 * Full pixel size of the grid, padding and gaps included, set by applyLayoutProperties and
	 * used for scroll clamping, alignment and placing the loading bar.
	 */
	public int contentHeight = 0;
	public int contentWidth = 0;
	public int cellWidth = 0;
	public int cellHeight = 0;
	/**
	 * Grid dimensions covering all items. In vertical orientation the width fixes columnsPerRow
	 * and rowsPerColumn grows with the item count; horizontal orientation is the reverse.
	 */
	public int columnsPerRow = 1;
	public int rowsPerColumn = 1;
	/**
	 * Size of the on-screen window of cells, plus two along the scroll axis; their product caps
	 * the pool size in rebuildCells.
	 */
	public int visibleColumns = 1;
	public int visibleRows = 1;
	/**
	 * Its visibility also acts as the in-flight flag for loadMoreIfNeeded: a request starts only
	 * while the bar is GONE.
	 */
	ProgressBar loadingBar;
	private CellListener cellListener;
	/**
	 * Template cell whose normal page is copied into each new pool cell and whose selected page is
	 * lent to whichever cell is selected.
	 */
	public GridCell stateCells;
	int horizontalGapValue = 0;
	int verticalGapValue = 0;
	private RelativeLayout pageLayout;
	/**
	 * Set while applyLayoutProperties refreshes the page for wrap-content, so a nested call made
	 * during that refresh does not start another one.
	 */
	private boolean refreshing = false;
	/**
	 * While true, onScrollPositionChanged ignores scroll events, so no cells are released or
	 * rendered.
	 */
	public boolean locked = false;

	/**
	 * Both scroll containers are added here; layoutCells later shows the one matching orientation
	 * and hides the other. The loading bar starts hidden, which loadMoreIfNeeded depends on.
	 */
	public PagingView(Context context, Page page, int id) {
		super(context, page, id);
		itemType = PAGING_VIEW_TYPE;

		defaultMode = defaultSize;
		setInitialSize(80, Page.getScreenHeight());
		items = new Vector();

		horizontalScroll = new HorizontalCellView(this, context);
		verticalScroll = new VerticalCellView(this, context);

		this.loadingBar = new ProgressBar(context);
		this.loadingBar.setVisibility(View.GONE);
		horizontalScroll.setFadingEdgeLength(0);

		verticalScroll.setFadingEdgeLength(0);

		addView(horizontalScroll);
		addView(verticalScroll);

		cellListener = new CellStateHolder(this);

		stateCells = new GridCell(context);
	}

	/**
	 * Rebuilds the cells from the data source's current result; does nothing without a data
	 * source.
	 */
	@Override
	public final void refreshFromSource() {
		if (getDataSource() != null) {
			loadCells(getDataSource().buildResult());
		}
	}

	/**
	 * Grows the pool by one cell. A cell that fails to be created is skipped, so the pool can end
	 * up smaller than rebuildCells asked for.
	 */
	private void addCell() {
		try {
			GridCell cell = createCell();
			if (cell != null) {
				visibleCells.add(cell);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Creates a pool cell with -100, the value clearCells uses to mark a cell free, and gives it
	 * its own copy of the template's normal page. With a fixed column count, the template is first
	 * set to the computed cell size so the copy carries it. Returns null on any failure.
	 */
	private GridCell createCell() {
		GridCell stateCell = null;

		try {
			stateCell = new GridCell(context, -100, parentView);

			if (this.columnCount > 0) {
				stateCells.normalPage.styleProperties.setWidth(BaseItem.SIZE_KEY, cellWidth + "", "");
				stateCells.normalPage.styleProperties.setHeight(BaseItem.SIZE_KEY, cellHeight + "", "");
			}
			stateCell.normalPage = stateCells.copyPage(stateCells.normalPage);
		} catch (Exception ex) {
			stateCell = null;
		}

		return stateCell;
	}

	/**
	 * Frees every pool cell without discarding it. Each one is marked -100, resized to the current
	 * cell size when columnCount is set, and emptied, so refreshCell can reuse it.
	 */
	private void clearCells() {
		GridCell cell;
		if (visibleCells != null) {
			for (int i = 0; i < visibleCells.size(); i++) {
				cell = (GridCell) visibleCells.elementAt(i);

				cell.cellIndex = -100;

				try {
					if (columnCount > 0) {
						cell.normalPage.styleProperties.setWidth(BaseItem.SIZE_KEY, cellWidth + "", "");
						cell.normalPage.styleProperties.setHeight(BaseItem.SIZE_KEY, cellHeight + "", "");
					}
					cell.container.removeAllViews();
				} catch (Exception ex) {
				}
			}
		}
	}

	/**
	 * Turns the property strings into pixel values, cell size, grid dimensions and content size.
	 * loadCells calls it after items is filled and before rebuildCells and layoutCells, because
	 * both read the values it sets.
	 */
	public final void applyLayoutProperties() {
		paddingTopValue = DynamicActivity.instance.parseDimension(paddingTop);
		paddingBottomValue = DynamicActivity.instance.parseDimension(paddingBottom);
		paddingLeftValue = DynamicActivity.instance.parseDimension(paddingLeft);
		paddingRightValue = DynamicActivity.instance.parseDimension(paddingRight);
		horizontalGapValue = DynamicActivity.instance.parseDimension(horizontalGap);
		verticalGapValue = DynamicActivity.instance.parseDimension(verticalGap);

		// Without a column count, the template normal page's available size is used as the cell
		// size.
		if (columnCount == 0) {
			cellWidth = stateCells.normalPage.getAvailableWidth();
			cellHeight = stateCells.normalPage.getAvailableHeight();
		} else {
			// Vertical example: available width 320, padding 10+10, 3 columns and gap 5 give (320
			// - (20 + 2*5)) / 3 = 96 pixels per cell.
			if (orientation.compareTo(ORIENTATION_VERTICAL) == 0) {
				cellWidth = (getAvailableWidth() - (paddingLeftValue + paddingRightValue + (columnCount - 1) * horizontalGapValue)) / columnCount;
				cellHeight = stateCells.normalPage.getAvailableHeight();
			} else {
				cellWidth = stateCells.normalPage.getAvailableWidth();
				cellHeight = (getAvailableHeight() - (paddingTopValue + paddingBottomValue + (columnCount - 1) * verticalGapValue)) / columnCount;
			}

			stateCells.selectedPage.styleProperties.setWidth(BaseItem.SIZE_KEY, cellWidth + "", "");
		}

		// These are reset to 1 before the computations. If computeVisibleColumns or
		// computeVisibleRows throws, for example when a zero cell size makes the division fail,
		// the catch leaves a one-by-one grid.
		columnsPerRow = 1;
		rowsPerColumn = 1;

		if (orientation.compareTo(ORIENTATION_VERTICAL) == 0) {
			try {
				columnsPerRow = computeVisibleColumns();
				visibleColumns = columnsPerRow;

				// Rows needed is the item count divided by the column count, rounded up: 10 items
				// in 3 columns give 3 full rows plus 1 for the remainder, so 4.
				rowsPerColumn = items.size() / columnsPerRow;

				if (items.size() % columnsPerRow > 0) {
					rowsPerColumn++;
				}

				visibleRows = computeVisibleRows() + 2; //add extra rows for scrolling without selection
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			try {
				rowsPerColumn = computeVisibleRows();
				visibleRows = rowsPerColumn;

				columnsPerRow = items.size() / rowsPerColumn;

				if (items.size() % rowsPerColumn > 0) {
					columnsPerRow++;
				}

				visibleColumns = computeVisibleColumns() + 2; //add extra columns for scrolling without selection
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// Continuing the example, content width is 3*96 + 20 + 2*5 = 318 pixels.
		contentWidth = columnsPerRow * cellWidth + paddingLeftValue + paddingRightValue + (columnsPerRow - 1) * horizontalGapValue;
		contentHeight = rowsPerColumn * cellHeight + paddingTopValue + paddingBottomValue + (rowsPerColumn - 1) * verticalGapValue;

		// When either dimension wraps its content, the current page refreshes its items so the new
		// content size takes effect.
		if ((getWidthMode().wrapContent || getHeightMode().wrapContent) && !refreshing) {
			try {
				refreshing = true;
				DynamicActivity.instance.navigationManager.getCurrentPage().refreshItems();
				refreshing = false;
			} catch (Exception ex) {
				refreshing = false;
			}
		}
	}

	/**
	 * Selection index as reported to property readers: -1 while no cell is selected.
	 */
	private int getSelectedIndexOrNone() {
		if (selectedCell == null) {
			return -1;
		} else {
			return selectedIndex;
		}
	}

	/**
	 * Moves the one shared selected page to selectedCell. The previous holder's views are cleared
	 * unless it is the same cell, the new record is bound into the page, and the cell is handed
	 * the page. Callers must set selectedCell to a non-null cell first.
	 */
	private void syncSelection() {
		if (stateCells != null) {
			try {
				if (stateCells.container != null && stateCells.container != selectedCell) {
					stateCells.container.removeAllViews();
				}
			} catch (Exception ex) {
			}

			stateCells.container = selectedCell;
			stateCells.record = selectedCell.record;
			GridCell.bindRecord(stateCells.selectedPage, stateCells.record);
			selectedCell.selectedPage = stateCells.selectedPage;
		}
	}

	/**
	 * Counts how many rows of cellHeight fit in the available height. The first division ignores
	 * gaps, so one row is dropped when gaps overflow: height 500, cell 100 and gap 10 give 5 rows
	 * needing 540 pixels, so 4 are returned. The result is never below 1.
	 */
	private int computeVisibleRows() {
		int height = getAvailableHeight();
		int rows = height / this.cellHeight;

		if (rows * this.cellHeight + (rows - 1) * verticalGapValue > height) {
			rows--;
		}

		if (rows <= 0) {
			rows = 1;
		}

		return rows;
	}

	/**
	 * Width counterpart of computeVisibleRows: 320 pixels with 96-pixel cells and gap 5 give 3
	 * columns needing 298 pixels, which fit.
	 */
	private int computeVisibleColumns() {
		int width = getAvailableWidth();
		int columns = width / this.cellWidth;

		if (columns * this.cellWidth + (columns - 1) * horizontalGapValue > width) {
			columns--;
		}

		if (columns <= 0) {
			columns = 1;
		}

		return columns;
	}

	/**
	 * Places the view of every item, not only pool cells, into a RelativeLayout at absolute
	 * margins. The layout goes inside the scroll container for the current orientation. Padding is
	 * set on the layout and alignment offsets go into the margins.
	 */
	public final void layoutCells() {
		int xOffset = computeHorizontalOffset();
		int yOffset = computeVerticalOffset();

		int xPos = 0;
		int yPos = 0;

		if (pageLayout == null) {
			pageLayout = new RelativeLayout(this.context);
		} else {
			pageLayout.removeAllViews();
		}

		pageLayout.setPadding(paddingLeftValue, paddingTopValue,
								paddingRightValue, paddingBottomValue);

		int ri = 0;
		int ci = 0;

		// In vertical orientation the layout takes the view's width and wraps its height; in
		// horizontal orientation it takes the height and wraps its width.
		if (orientation.compareTo(ORIENTATION_VERTICAL) == 0) {
			pageLayout.setLayoutParams(new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT));
			verticalScroll.removeAllViews();
			verticalScroll.addView(pageLayout);

			horizontalScroll.setVisibility(View.GONE);
			verticalScroll.setVisibility(View.VISIBLE);
		} else {
			pageLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, height));
			horizontalScroll.removeView(pageLayout);
			horizontalScroll.addView(pageLayout);

			horizontalScroll.setVisibility(View.VISIBLE);
			verticalScroll.setVisibility(View.GONE);
		}

		for (int i = 0; i < rowsPerColumn; i++) {
			ci = 0;

			for (int j = 0; j < columnsPerRow; j++) {
				try {
					xPos = xOffset + (cellWidth + horizontalGapValue) * ci;

					yPos = yOffset + (cellHeight + verticalGapValue) * ri;

					// Vertical fills rows first and horizontal fills columns first. With 3
					// columns, row 1 column 2 is item 5; horizontally with 4 rows it is item 4*2+1
					// = 9. Grid positions past the last item throw from elementAt and the catch
					// skips them, leaving the final row or column partly empty.
					int itemIndex = columnsPerRow * ri + ci;

					if (orientation.compareTo(ORIENTATION_HORIZONTAL) == 0) {
						itemIndex = rowsPerColumn * ci + ri;
					}

					GridCell cell = (GridCell) items.elementAt(itemIndex);

					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.cellWidth, cellHeight);

					params.setMargins(xPos, yPos, 0, 0);

					pageLayout.addView(cell.getView(), params);
				} catch (Exception ex) {
				}

				ci++;
			}

			ri++;
		}

		// While the source is still flagged as loading, the bar is placed just below the content,
		// sized like one cell.
		if (this.isLoading()) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.cellWidth, this.cellHeight);
			params.setMargins(0, contentHeight, 0, 0);
			pageLayout.addView(loadingBar, params);
		}
	}

	/**
	 * Reports the data source's table flag, which gates the loading bar and load-more requests.
	 * Returns false when there is no data source or the call throws.
	 */
	public final boolean isLoading() {
		boolean ret = false;

		try {
			ret = getDataSource().isTableFlagged();
		} catch (Exception e) {
		}

		return ret;
	}

	/**
	 * Offset that aligns content narrower than the view. Width 400 and content 318 give 41 for
	 * Center and 82 for Right; the offset is 0 for Left or when the content fills the view.
	 */
	private int computeHorizontalOffset() {
		int offset = 0;

		if (width > contentWidth) {
			if (horizontalAlign.compareTo("Center") == 0) {
				offset += (width - contentWidth) / 2;
			} else if (horizontalAlign.compareTo("Right") == 0) {
				offset += width - contentWidth;
			}
		}

		return offset;
	}

	/**
	 * Vertical counterpart of computeHorizontalOffset, using height and contentHeight with Center
	 * and Bottom.
	 */
	private int computeVerticalOffset() {
		int offset = 0;

		if (height > contentHeight) {
			if (verticalAlign.compareTo("Center") == 0) {
				offset += (height - contentHeight) / 2;
			} else if (verticalAlign.compareTo("Bottom") == 0) {
				offset += height - contentHeight;
			}
		}

		return offset;
	}

	/**
	 * Builds items from the data set on the calling thread, then posts the view work to the UI
	 * thread. Nothing happens for a null set or while isReady() is false; null records are
	 * skipped.
	 */
	private void loadCells(DataSet ds) {
		if (ds != null && isReady()) {
			try {
				int itemCount = ds.size();

				items.clear();
				stateCells.normalCache = null;
				stateCells.selectedCache = null;

				for (int i = 0; i < itemCount; i++) {
					DataRecord dr = ds.getRecord(i);

					if (dr == null) {
						continue;
					}

					GridCell cell = new GridCell(context, i, parentView);

					cell.record = dr;

					this.items.addElement(cell);

					cell.owner = this;
				}

				// rebuild the cell views on the UI thread
				final Runnable r = new Runnable() {
					@Override
					public void run() {
						// Selection is not kept across a reload. setProperty can restore the index
						// saved by the last getProperty when the data key changes.
						selectedIndex = -1;
						selectedCell = null;

						// Layout values must exist before rebuildCells sizes the pool from
						// visibleColumns and visibleRows. Both must run before layoutCells places
						// the views.
						applyLayoutProperties();
						rebuildCells();

						if (!isLoading()) {
							removeLoadingIndicator();
						}

						layoutCells();

						requestScroll();
					}
				};

				DynamicActivity.instance.runOnUiThread(r);
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Hides the bar if it is showing, which lets loadMoreIfNeeded start another request.
	 */
	private void removeLoadingIndicator() {
		if (this.loadingBar != null && this.loadingBar.getVisibility() == View.VISIBLE) {
			this.loadingBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Scrolls so the selected item's row (vertical) or column (horizontal) meets the anchor, then
	 * clamps to the scrollable range. Vertical Top example: selectedIndex 7 in 3 columns is row 2;
	 * with cell 100, gap 10 and top padding 10 that gives 2*110 + 10 = 230.
	 */
	public final void scrollToCurrent() {
		if (orientation.compareTo(ORIENTATION_VERTICAL) == 0) {
			int scrollY = 0;

			if (verticalAnchor.compareTo("Top") == 0) {
				scrollY = (selectedIndex / columnsPerRow) * (this.cellHeight + verticalGapValue) + paddingTopValue;
			} else if (verticalAnchor.compareTo("Bottom") == 0) {
				// Bottom puts the row's far edge at the viewport's bottom; Center puts the row in
				// the middle of the viewport.
				scrollY = ((selectedIndex / columnsPerRow) + 1) * (this.cellHeight + verticalGapValue) - height + paddingTopValue;
			} else if (verticalAnchor.compareTo("Center") == 0) {
				scrollY = (selectedIndex / columnsPerRow) * (this.cellHeight + verticalGapValue) - (height - this.cellHeight) / 2 + paddingTopValue;
			}

			scrollY -= computeVerticalOffset();

			// The position is clamped to between 0 and contentHeight - height; content shorter
			// than the view ends at 0.
			if (scrollY < 0) {
				scrollY = 0;
			} else if (scrollY > contentHeight - height) {
				scrollY = contentHeight - height;

				if (scrollY < 0) {
					scrollY = 0;
				}
			}

			this.verticalScroll.smoothScrollTo(0, --scrollY);
		} else {
			// Horizontal mirror of the vertical case, using rowsPerColumn, cellWidth and the
			// available width.
			int scrollX = 0;

			if (horizontalAnchor.compareTo("Left") == 0) {
				scrollX = (selectedIndex / rowsPerColumn) * (this.cellWidth + horizontalGapValue) + paddingLeftValue;
			} else if (horizontalAnchor.compareTo("Right") == 0) {
				scrollX = ((selectedIndex / rowsPerColumn) + 1) * (this.cellWidth + horizontalGapValue) - getAvailableWidth() + paddingLeftValue;
			} else if (horizontalAnchor.compareTo("Center") == 0) {
				scrollX = (selectedIndex / rowsPerColumn) * (this.cellWidth + horizontalGapValue) - (getAvailableWidth() - this.cellWidth) / 2 + paddingLeftValue;
			}

			scrollX -= computeHorizontalOffset();

			if (scrollX < 0) {
				scrollX = 0;
			} else if (scrollX > contentWidth - getAvailableWidth()) {
				scrollX = contentWidth - getAvailableWidth();

				if (scrollX < 0) {
					scrollX = 0;
				}
			}

			this.horizontalScroll.smoothScrollTo(--scrollX, 0);
		}
	}

	/**
	 * Selects the item whose cellIndex equals the given id, deselecting the previous cell first.
	 * An id that matches no item leaves the selection unchanged.
	 */
	private void selectCellAt(int cellIndex) {
		int previousIndexValue = selectedIndex;

		GridCell foundCell;

		for (int i = 0; i < items.size(); i++) {
			foundCell = (GridCell) items.elementAt(i);

			if (foundCell.cellIndex == cellIndex) {
				selectedIndex = i;

				if (selectedCell != null) {
					try {
						selectedCell.deselect();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				selectedCell = foundCell;

				syncSelection();

				selectedCell.select();
				refreshCellPair(previousIndexValue, selectedCell.getId());

				break;
			}
		}
	}

	/**
	 * Forces two items to be re-rendered. Their pool cells are freed and a refresh for each index
	 * is posted to the UI thread, where each item takes a free pool cell again. Equal indices only
	 * rebuild the selected cell's view.
	 */
	private void refreshCellPair(int previousIndex, int currentIndex) {
		if (previousIndex == currentIndex) {
			selectedCell.getView();
		} else {
			GridCell cell = findCellAt(previousIndex);

			if (cell != null) {
				cell.cellIndex = -100;

				try {
					cell.container.removeAllViews();
				} catch (Exception ex) {
				}
			}

			cell = findCellAt(currentIndex);

			if (cell != null) {
				cell.cellIndex = -100;

				try {
					cell.container.removeAllViews();
				} catch (Exception ex) {
				}
			}

			this.scheduleCellRefresh(previousIndex);
			this.scheduleCellRefresh(currentIndex);
		}
	}

	/**
	 * Returns the pool cell currently showing the given item index, or null when that item is not
	 * rendered.
	 */
	private GridCell findCellAt(int cellIndex) {
		GridCell cell;

		for (int i = 0; i < visibleCells.size(); i++) {
			cell = (GridCell) visibleCells.elementAt(i);

			if (cell != null) {
				if (cell.cellIndex == cellIndex) {
					return cell;
				}
			}
		}

		return null;
	}

	/**
	 * Computes the properties the base class does not answer. Each call also stores the current
	 * selection in savedIndex, which setProperty later uses to restore the selection after a data
	 * change.
	 */
	@Override
	public final String getProperty(String key) {
		savedIndex = getSelectedIndexOrNone();

		String value = super.getProperty(key);

		if (value == null) {
			if (key.compareTo(PROP_SELECTED_INDEX) == 0) {
				value = String.valueOf(getSelectedIndexOrNone());
			} else if (key.startsWith(PROP_SELECTED_FIELD)) {
				// fall back to the first item when nothing is selected
				GridCell cell = selectedCell;

				if (cell == null) {
					if (items != null && items.size() > 0) {
						cell = (GridCell) items.elementAt(0);
					} else {
						cell = null;
					}
				}

				// The key must split on '|' into exactly two parts; the second part names the
				// record field to read.
				if (cell != null && cell.record != null) {
					String[] parts = Clock.split(key, '|');

					if (parts.length == 2) {
						value = cell.record.getValue(parts[1]);
					}
				}
			} else if (key.startsWith(PROP_PAGE_SIZE)) {
				value = String.valueOf(itemsPerPage);
			} else if (key.startsWith(PROP_TOTAL_ITEMS)) {
				value = String.valueOf(totalItemCount);
			} else if (key.startsWith(PROP_PAGE_INDEX)) {
				// Page index is rows divided by page size: 25 rows at 10 per page give 2. A
				// missing data source or a zero page size leaves "0".
				value = "0";

				try {
					value = String.valueOf(getDataSource().getRowCount() / itemsPerPage);
				} catch (Exception ex) {
				}
			}
		}

		return value;
	}

	@Override
	public final boolean setProperty(String key, String value) {
		boolean handled = false;

		// The data version is captured before delegating, so a change caused by a new data key can
		// be detected and the saved selection restored and scrolled to.
		int lastDataVersion = dataVersion;

		handled = super.setProperty(key, value);

		if (key.compareTo(PROP_DATA_KEY) == 0) {
			if (lastDataVersion != dataVersion) {
				selectedIndex = savedIndex;
				scrollToCurrent();
			}
		}

		if (!handled) {
			if (key.compareTo(PROP_SELECTED_INDEX) == 0) {
				// A non-numeric value throws NumberFormatException out of this method.
				int index = Integer.parseInt(value);
				selectIndex(index);

				// With neither flag set, requestScroll inside selectIndex only posts the scroll,
				// so it is also done directly here.
				if (!this.scrollOnSelect && !this.selectOnScroll) {
					scrollToCurrent();
				}

				return true;
			} else if (key.compareTo(PROP_TOTAL_ITEMS) == 0) {
				totalItemCount = Integer.parseInt(value);

				return true;
			}
		}

		return handled;
	}

	/**
	 * Selects by item position and ignores out-of-range indices. It deselects the old cell, moves
	 * the shared selected page, scrolls and fires SELECTION_CHANGED, then re-renders the old and
	 * new positions.
	 */
	public final void selectIndex(int index) {
		if (index >= 0 && index < items.size()) {
			int lastIndexValue = selectedIndex;

			selectedIndex = index;

			if (selectedCell != null) {
				try {
					selectedCell.deselect();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			if (items != null && items.size() > 0) {
				selectedCell = (GridCell) items.elementAt(index);

				syncSelection();

				selectedCell.select();

				requestScroll();
				fireEvent(EventType.SELECTION_CHANGED);
			}

			refreshCellPair(lastIndexValue, selectedCell.getId());
		}
	}

	/**
	 * Returns the first free pool cell, or null when every pool cell is showing an item;
	 * refreshCell then renders nothing.
	 */
	public final GridCell findFreeCell() {
		GridCell cell;

		for (int i = 0; i < visibleCells.size(); i++) {
			cell = (GridCell) visibleCells.elementAt(i);

			if (cell != null) {
				if (cell.cellIndex < 0) {
					return cell;
				}
			}
		}

		return null;
	}

	/**
	 * Both indices become -1 so that a later data-key change in setProperty restores no selection.
	 */
	@Override
	public final boolean clearSelectionIfRemoved(int cellId) {
		boolean selectionRemoved = super.clearSelectionIfRemoved(cellId);

		if (selectionRemoved) {
			savedIndex = -1;
			selectedIndex = savedIndex;
		}

		return selectionRemoved;
	}

	/**
	 * Moves selectedIndex to the item with the given cellIndex and deselects the current cell if
	 * it is active. It does not change selectedCell or select the new item.
	 */
	public final void focusCellById(int cellId) {
		int previousIndexValue = selectedIndex;

		GridCell foundCell;

		for (int i = 0; i < items.size(); i++) {
			foundCell = (GridCell) items.elementAt(i);

			if (foundCell.cellIndex == cellId) {
				selectedIndex = i;

				if (selectedCell != null) {
					if (selectedCell.active) {
						try {
							selectedCell.deselect();
							selectedCell.getView();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				break;
			}
		}
	}

	@Override
	public final int getMaxWidth() {
		return parentView.getWidth() - offsetWidth;
	}

	/**
	 * Releases the pool cells and clears items before the base class releases the rest.
	 */
	@Override
	public final void release() {
		if (visibleCells != null) {
			for (int i = 0; i < visibleCells.size(); i++) {
				GridCell cell = (GridCell) visibleCells.elementAt(i);

				cell.release();
			}
		}

		if (items != null) {
			items.clear();
		}

		super.release();
	}

	/**
	 * Starts one request for more data when the source is still flagged as loading, fewer items
	 * are loaded than totalItemCount, and the bar is hidden. Showing the bar blocks further
	 * requests until postUpdate hides it, either from onResult through reload or from onError.
	 */
	public final void loadMoreIfNeeded() {
		if (this.isLoading() && totalItemCount > items.size() && loadingBar != null && loadingBar.getVisibility() == View.GONE) {
			loadingBar.setVisibility(View.VISIBLE);

			DataRequest loader = new DataRequest(context, 1);
			loader.setCallback(this);

			loader.setDataBlock(new DataBlock(parentView, this, ""));
			loader.start(true);
		}
	}

	/**
	 * Every pool cell and the template share the single CellStateHolder created in the
	 * constructor.
	 */
	private void attachListeners() {
		if (visibleCells != null) {
			for (int i = 0; i < visibleCells.size(); i++) {
				GridCell buttonCell = (GridCell) visibleCells.get(i);

				buttonCell.setCellListener(cellListener);
			}
		}

		if (stateCells != null) {
			stateCells.setCellListener(cellListener);
		}
	}

	/**
	 * Rebuilds the cells, notifies listeners and fires DATA_LOADED, then hides the loading bar and
	 * relays out through postUpdate.
	 */
	@Override
	public final void reload() {
		refreshFromSource();
		notifyChanged();
		fireEvent(EventType.DATA_LOADED);
		postUpdate();
	}

	/**
	 * Pool size is the smaller of the item count and visibleColumns * visibleRows: 3 columns and
	 * 4+2 rows cap it at 18, so 10 items give 10 cells. An existing pool is freed and only grown,
	 * never shrunk.
	 */
	public final void rebuildCells() {
		int count = Math.min(items.size(), visibleColumns * visibleRows);

		if (visibleCells == null) {
			visibleCells = new Vector();

			for (int i = 0; i < count; i++) {
				addCell();
			}
		} else {
			clearCells();

			if (count > visibleCells.size()) {
				for (int i = visibleCells.size(); i < count; i++) {
					addCell();
				}
			}
		}

		attachListeners();
	}

	/**
	 * Writes the base XML plus a SUBOBJECTS element holding the template's normal and selected
	 * pages.
	 */
	@Override
	public final Element toXml(Document document, Element parent) {
		Element e = super.toXml(document, parent);

		Element subObjects = document.createElement("SUBOBJECTS");
		GridCell.appendStateXml(document, subObjects, stateCells.normalPage);
		GridCell.appendStateXml(document, subObjects, stateCells.selectedPage);
		e.appendChild(subObjects);

		return e;
	}

	/**
	 * Like toXml, but each page is written with its mode label, Normal or Selected.
	 */
	@Override
	public final Element appendXmlWithCells(Document document, Element parent) {
		Element e = super.appendXmlWithCells(document, parent);

		Element subObjects = document.createElement("SUBOBJECTS");
		GridCell.appendSubObjectXml(document, subObjects, "Normal", stateCells.normalPage);
		GridCell.appendSubObjectXml(document, subObjects, "Selected", stateCells.selectedPage);
		e.appendChild(subObjects);

		return e;
	}

	/**
	 * A click on a GridCell selects the item whose cellIndex equals the child's id, unless
	 * selection is disabled or item events are ignored. The method returns true in every case.
	 */
	@Override
	public final boolean onChildClicked(BaseItem childItem) {
		if (selectionEnabled) {
			if (childItem instanceof GridCell) {
				if (!this.ignoreItemEvents) {
					selectCellAt(childItem.getId());
				}
			}
		}

		return true;
	}

	/**
	 * Every visibility change reloads the cells from the data source.
	 */
	@Override
	public final boolean setVisibleState(boolean state) {
		boolean stateChanged = super.setVisibleState(state);

		if (getDataSource() != null) {
			loadCells(getDataSource().buildResult());
		}

		return stateChanged;
	}

	@Override
	public final boolean onChildRemoved(BaseItem childItem) {
		if (childItem instanceof GridCell) {
			if (!this.ignoreItemEvents) {
				focusCellById(childItem.getId());
			}
		}

		return true;
	}

	/**
	 * Selects the child's item, scrolls to it and fires ITEM_SELECTED.
	 */
	@Override
	public final void onChildSelected(BaseItem childItem) {
		if (selectionEnabled) {
			if (childItem instanceof GridCell) {
				selectCellAt(childItem.getId());

				requestScroll();

				fireEvent(EventType.ITEM_SELECTED);
			}
		}
	}

	/**
	 * Returns the item index at the viewport's anchor point, reduced to the first item of its row
	 * or column; adding half a cell rounds to the nearest row. Top example: scroll 230, top
	 * padding 10, cell 100, gap 10 and 3 columns give (220 + 50) / 110 = 2, so 6. An unknown
	 * anchor gives -1.
	 */
	public final int getFirstVisibleIndex() {
		int verticalScrollPosition = verticalScroll.scrollPosition;
		int horizontalScrollPosition = horizontalScroll.scrollPosition;

		if (orientation.compareTo(ORIENTATION_VERTICAL) == 0) {
			if (verticalAnchor.compareTo("Top") == 0) {
				return (((verticalScrollPosition - paddingTopValue) + cellHeight / 2) / (cellHeight + verticalGapValue)) * columnsPerRow;
			} else if (verticalAnchor.compareTo("Bottom") == 0) {
				return (((verticalScrollPosition - paddingTopValue) + height - cellHeight / 2) / (cellHeight + verticalGapValue)) * columnsPerRow;
			} else if (verticalAnchor.compareTo("Center") == 0) {
				return (((verticalScrollPosition - paddingTopValue) + height / 2) / (cellHeight + verticalGapValue)) * columnsPerRow;
			}
		} else {
			if (horizontalAnchor.compareTo("Left") == 0) {
				return (((horizontalScrollPosition - paddingLeftValue) + cellWidth / 2) / (cellWidth + horizontalGapValue)) * rowsPerColumn;
			} else if (horizontalAnchor.compareTo("Right") == 0) {
				return (((horizontalScrollPosition - paddingLeftValue) + width - cellWidth / 2) / (cellWidth + horizontalGapValue)) * rowsPerColumn;
			} else if (horizontalAnchor.compareTo("Center") == 0) {
				return (((horizontalScrollPosition - paddingLeftValue) + width / 2) / (cellWidth + horizontalGapValue)) * rowsPerColumn;
			}
		}

		return -1;
	}

	/**
	 * With either scroll flag set, the scroll runs on the calling thread; otherwise it is posted
	 * to the UI thread.
	 */
	public final void requestScroll() {
		if (this.scrollOnSelect || this.selectOnScroll) {
			scrollToCurrent();
		} else {
			final Runnable r = new Runnable() {
				@Override
				public void run() {
					scrollToCurrent();
				}
			};

			DynamicActivity.instance.runOnUiThread(r);
		}
	}

	/**
	 * Hides the loading bar and relays out on the UI thread.
	 */
	private void postUpdate() {
		final Runnable r = new Runnable() {
			@Override
			public void run() {
				removeLoadingIndicator();
				layoutCells();
			}
		};

		DynamicActivity.instance.runOnUiThread(r);
	}

	/**
	 * A failed load still hides the bar, so loadMoreIfNeeded can try again.
	 */
	@Override
	public final void onError(Exception ex, boolean isCancelled) {
		postUpdate();
	}

	/**
	 * The response bytes are not read; reload rebuilds the cells from the data source.
	 */
	@Override
	public final void onResult(byte[] data) {
		reload();
	}

	/**
	 * Applies saved property state to items inside the template pages. Each child's Id is mapped
	 * to a system id, then looked up in the normal page, then the selected page, then matched
	 * against the pages themselves. Every child must be an element with an Id attribute.
	 */
	@Override
	public final void loadCellState(Node node) {
		NodeList list = node.getChildNodes();

		int suboId = 0;

		BaseItem item = null;

		for (int k = 0; k < list.getLength(); k++) {
			Node child = list.item(k);

			suboId = Integer.parseInt(child.getAttributes().getNamedItem("Id").getNodeValue());
			suboId = HttpManager.instance.getSystemId(HttpManager.idMap, suboId);

			item = this.stateCells.normalPage.findItemById(suboId);

			if (item == null) {
				item = stateCells.selectedPage.findItemById(suboId);
			}

			if (item == null) {
				if (this.stateCells.normalPage.getId() == suboId) {
					item = this.stateCells.normalPage;
				} else if (this.stateCells.selectedPage.getId() == suboId) {
					item = this.stateCells.selectedPage;
				}
			}

			if (item != null) {
				item.readProperties(child);

				try {
					// Refreshing against the data source's current record is skipped silently if
					// it throws.
					item.refresh(getDataSource().current);
				} catch (Exception e) {
				}
			}
		}

		this.stateCells.normalPage.refreshStyle();
		this.stateCells.selectedPage.refreshStyle();
	}

	@Override
	public final int getContentHeight() {
		return contentHeight;
	}

	/**
	 * Reads the grid's own PROPERTY entries and passes any other child to the base class. Numeric
	 * values that fail to parse throw.
	 */
	@Override
	public final void readProperties(Node n) {
		NodeList list = n.getChildNodes();

		for (int i = 0; i < list.getLength(); i++) {
			Node child = list.item(i);

			String key;
			String value;

			if (child.getNodeName().compareTo("PROPERTY") == 0) {
				key = child.getAttributes().getNamedItem("Name").getNodeValue();
				value = child.getAttributes().getNamedItem("Value").getNodeValue();

				if (key.compareTo(PROP_ORIENTATION) == 0) {
					orientation = value;
				} else if (key.compareTo(PROP_PADDING_TOP) == 0) {
					paddingTop = value;
				} else if (key.compareTo(PROP_PADDING_BOTTOM) == 0) {
					paddingBottom = value;
				} else if (key.compareTo(PROP_PADDING_LEFT) == 0) {
					paddingLeft = value;
				} else if (key.compareTo(PROP_PADDING_RIGHT) == 0) {
					paddingRight = value;
				} else if (key.compareTo(PROP_HORIZONTAL_GAP) == 0) {
					this.horizontalGap = value;
				} else if (key.compareTo(PROP_VERTICAL_GAP) == 0) {
					verticalGap = value;
				} else if (key.compareTo(PROP_COLUMN_COUNT) == 0) {
					columnCount = Integer.parseInt(value);
				} else if (key.compareTo(PROP_VERTICAL_ANCHOR) == 0) {
					verticalAnchor = value;
				} else if (key.compareTo(PROP_HORIZONTAL_ANCHOR) == 0) {
					horizontalAnchor = value;
				} else if (key.compareTo(PROP_VERTICAL_ALIGN) == 0) {
					verticalAlign = value;
				} else if (key.compareTo(PROP_HORIZONTAL_ALIGN) == 0) {
					horizontalAlign = value;
				} else if (key.compareTo(PROP_SCROLL_ON_SELECT) == 0) {
					scrollOnSelect = Boolean.parseBoolean(value);
				} else if (key.compareTo(PROP_SCROLLBARS) == 0) {
					// The scrollbar setting is applied at once to both scroll containers and to
					// listView if one exists.
					scrollBarsEnabled = Boolean.parseBoolean(value);

					if (horizontalScroll != null) {
						horizontalScroll.setHorizontalScrollBarEnabled(scrollBarsEnabled);
					}

					if (verticalScroll != null) {
						verticalScroll.setVerticalScrollBarEnabled(scrollBarsEnabled);
					}

					if (listView != null) {
						listView.setVerticalScrollBarEnabled(scrollBarsEnabled);
					}
				} else if (key.compareTo(PROP_SELECT_ON_SCROLL) == 0) {
					selectOnScroll = Boolean.parseBoolean(value);
				} else if (key.compareTo(PROP_IGNORE_ITEM_EVENTS) == 0) {
					ignoreItemEvents = Boolean.parseBoolean(value);
				} else if (key.compareTo(PROP_PAGE_SIZE) == 0) {
					itemsPerPage = Integer.parseInt(value);
				} else if (key.compareTo(PROP_TOTAL_ITEMS) == 0) {
					totalItemCount = Integer.parseInt(value);
				} else {
					super.readProperties(child);
				}
			}
		}
	}

	/**
	 * Loads the template from XML. Normal and Selected modes create an item inside the matching
	 * page, while NormalPage and SelectedPage load the page itself and register its styles. Other
	 * modes are ignored. All ids are mapped to system ids.
	 */
	@Override
	public final void loadSubObjects(Node node) {
		NodeList list = node.getChildNodes();

		int suboId = 0;
		int rowId = 0;
		String name;
		String type;
		String mode;
		BaseItem subo;

		for (int k = 0; k < list.getLength(); k++) {
			subo = null;

			Node child = list.item(k);

			suboId = Integer.parseInt(child.getAttributes().getNamedItem("Id").getNodeValue());
			suboId = HttpManager.instance.getSystemId(HttpManager.idMap, suboId);

			name = child.getAttributes().getNamedItem("Name").getNodeValue();

			rowId = Integer.parseInt(child.getAttributes().getNamedItem("RelativeLayoutId").getNodeValue());
			rowId = HttpManager.instance.getSystemId(HttpManager.idMap, rowId);

			type = child.getAttributes().getNamedItem("Type").getNodeValue();
			mode = child.getAttributes().getNamedItem("SubObjectMode").getNodeValue();

			if (mode.compareTo("Normal") == 0) {
				subo = this.stateCells.normalPage.createItem(suboId, type, child);
			} else if (mode.compareTo("Selected") == 0) {
				subo = this.stateCells.selectedPage.createItem(suboId, type, child);
			} else if (mode.compareTo("NormalPage") == 0) {
				stateCells.normalPage.cellIndex = suboId;

				stateCells.normalPage.loadXml(child);
				GridCell.registerStyles(stateCells.normalPage);
			} else if (mode.compareTo("SelectedPage") == 0) {
				stateCells.selectedPage.cellIndex = suboId;
				stateCells.selectedPage.loadXml(child);
				GridCell.registerStyles(stateCells.selectedPage);
			}

			if (subo != null) {
				subo.setRowId(rowId);

				subo.loadXml(child);
			}
		}
	}

	@Override
	public final void onLayoutChanged() {
		int previousWidth = this.getWidth();

		super.onLayoutChanged();

		// The width before the base layout change is compared with the available width after it; a
		// difference reloads the cells so cell sizes are recomputed.
		if (previousWidth != this.getAvailableWidth() && getDataSource() != null) {
			loadCells(getDataSource().buildResult());
		}
	}

	/**
	 * Returns the selected cell's record, or null when nothing is selected because the dereference
	 * throws and is caught.
	 */
	@Override
	public final DataRecord getSelectedItem() {
		DataRecord dr = null;

		try {
			dr = this.selectedCell.record;
		} catch (Exception ex) {
		}

		return dr;
	}

	/**
	 * Frees off-screen pool cells, then schedules a render for each grid slot overlapping the
	 * viewport that has no pool cell yet. Vertical example with y=230, height 500, cell 100, gap
	 * 10 and top padding 10: row 2 spans 230 to 330 and is scheduled, while row 7 starts at 780
	 * and is skipped.
	 */
	public final void onScrollPositionChanged(int x, int y) {
		if (locked) {
			return;
		}

		releaseOffscreenCells(x, y);

		int xPos = 0;
		int yPos = 0;

		int DEFAULT_Y_OFFSET = 0;
		int DEFAULT_X_OFFSET = 0;

		int absX = 0;
		int absY = 0;
		int absRight = 0;
		int absBottom = 0;

		int ri = 0;
		int ci = 0;

		for (int i = 0; i < rowsPerColumn; i++) {
			ci = 0;

			for (int j = 0; j < columnsPerRow; j++) {
				try {
					xPos = DEFAULT_X_OFFSET + (cellWidth + horizontalGapValue) * ci + paddingLeftValue;

					yPos = DEFAULT_Y_OFFSET + (cellHeight + verticalGapValue) * ri + paddingTopValue;

					absX = xPos;
					absY = yPos;
					absRight = absX + cellWidth;
					absBottom = absY + cellHeight;

					int itemIndex = columnsPerRow * ri + ci;
					boolean refreshNow = false;

					if (orientation.compareTo(ORIENTATION_HORIZONTAL) == 0) {
						itemIndex = rowsPerColumn * ci + ri;

						if (x < absRight && x + width > absX) {
							refreshNow = true;
						}
					} else if (y < absBottom && y + height > absY) { //vertical
						refreshNow = true;
					}

					if (refreshNow) {
						boolean found = findCellAt(itemIndex) != null;

						if (!found) {
							this.scheduleCellRefresh(itemIndex);
						}
					}
				} catch (Exception e) {
				}

				ci++;
			}

			ri++;
		}
	}

	// releases the cells that are scrolled off screen
	private boolean releaseOffscreenCells(int x, int y) {
		GridCell cell;

		for (int i = 0; i < visibleCells.size(); i++) {
			cell = (GridCell) visibleCells.elementAt(i);

			if (cell != null) {
				if (cell.cellIndex >= 0) {
					int cellIndex = cell.cellIndex;

					boolean release = false;

					int absX;
					// The slot position comes from the item index alone, including padding but no
					// alignment offset. Vertical example: item 20 in 3 columns is row 6 at
					// 6*110+10 = 670. That overlaps a window from 230 to 730, so the cell is kept,
					// while item 0 at 10 to 110 is released.
					int absY = (cellIndex / columnsPerRow) * (cellHeight + verticalGapValue) + paddingTopValue;

					if (orientation.compareTo(ORIENTATION_HORIZONTAL) == 0) {
						absX = (cellIndex / rowsPerColumn) * (cellWidth + horizontalGapValue) + paddingLeftValue;

						release = !(x < absX + cellWidth && x + width > absX);
					} else { //vertical
						release = !(y < absY + cellHeight && y + height > absY);
					}

					if (release) {
						cell.cellIndex = -100; //release the cell

						try {
							cell.container.removeAllViews();
						} catch (Exception e) {
						}
					}
				}
			}
		}

		return false;
	}

	/**
	 * Cell rendering is posted to the UI thread because scroll and selection code reaches it from
	 * other paths.
	 */
	private void scheduleCellRefresh(final int itemIndex) {
		final Runnable r = new Runnable() {
			@Override
			public void run() {
				refreshCell(itemIndex);
			}
		};

		DynamicActivity.instance.runOnUiThread(r);
	}

	private void refreshCell(int itemIndex) {
		GridCell cell;

		if (itemIndex >= 0 && itemIndex < items.size()) {
			// Several posts for the same index can queue before any runs, so an item that is
			// already rendered is not rendered twice.
			if (findCellAt(itemIndex) != null) {
				return;
			}

			GridCell cellRef = (GridCell) items.elementAt(itemIndex);
			cell = findFreeCell();

			if (cell != null && cellRef != null) {
				cell.cellIndex = itemIndex;

				cell.container.removeAllViews();

				// Renders the item's record into the free pool cell's container, passing the
				// item's selectedPage.
				cellRef.renderInto(cell, cell.container, cellRef.selectedPage);
			}
		}
	}
}
