package com.quaberix.flexcoder2.layout;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.callbacks.CellListener;
import com.quaberix.flexcoder2.callbacks.CellOwner;
import com.quaberix.flexcoder2.data.DataRecord;
import com.quaberix.flexcoder2.items.BaseItem;
import com.quaberix.flexcoder2.items.ContainerItem;

import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A cell of a paging grid, in one of three roles:
 * - the template holder, GridCell(Context): its normalPage and selectedPage are the cell pages
 *   loaded from the grid's NormalPage/SelectedPage sub-objects, with their Normal/Selected items;
 * - a cell page: a container whose items are created from definition nodes (createItem), so that
 *   copyPage can build another page from them;
 * - a grid cell, GridCell(Context, index, parentView): an item cell is the slot of one record; a
 *   pool cell draws a record (its own normalPage copy, or the shared selected page) in its
 *   container, itself, and sits in the slot of the record it shows.
 * A cell's id is its cellIndex. Cells are no pages of the navigation manager: the registration
 * made by the page constructor is undone.
 */
public final class GridCell extends ContainerItem {

	public int cellIndex;
	public GridCell normalPage;
	public GridCell selectedPage;
	public ViewGroup container;
	public DataRecord record;
	public Object normalCache;
	public Object selectedCache;
	public CellOwner owner;

	// the SubObjectMode a template page is written with
	String mode;
	// the node the page was loaded from, and the definition node of each of its items
	Node definition;
	final Hashtable definitions = new Hashtable();

	public GridCell(Context c) {
		super(c, 0);
		DynamicActivity.instance.navigationManager.removePage(this);
		normalPage = new GridCell(c, 0, null);
		normalPage.mode = "NormalPage";
		selectedPage = new GridCell(c, 0, null);
		selectedPage.mode = "SelectedPage";
	}

	public GridCell(Context c, int index, View parentView) {
		super(c, 0);
		DynamicActivity.instance.navigationManager.removePage(this);
		cellIndex = index;
		this.parentView = parentView;
		container = this;
	}

	@Override
	public int getId() {
		return cellIndex;
	}

	@Override
	public void loadXml(Node node) {
		definition = node;
		super.loadXml(node);
	}

	/**
	 * Creates an item of this page from its definition node and adds it to the page.
	 */
	@Override
	public BaseItem createItem(int id, String type, Node node) {
		BaseItem item = super.createItem(id, type, node);
		if (item != null) {
			addItem(item);
			addView(item, new RelativeLayout.LayoutParams(item.width, item.height));
			definitions.put(item, node);
		}
		return item;
	}

	/**
	 * A new cell page built from the definitions of page, with the size page has now.
	 */
	public GridCell copyPage(GridCell page) {
		GridCell copy = new GridCell(context, page.cellIndex, parentView);
		if (page.definition != null)
			copy.loadXml(page.definition);
		copy.styleProperties.setWidth(SIZE_KEY, page.getProperty(WIDTH_PROPERTY), "");
		copy.styleProperties.setHeight(SIZE_KEY, page.getProperty(HEIGHT_PROPERTY), "");
		for (int i = 0; i < page.children.size(); i++) {
			BaseItem item = (BaseItem) page.children.elementAt(i);
			Node node = (Node) page.definitions.get(item);
			if (node != null)
				copy.createItem(item.getId(), node.getAttributes().getNamedItem("Type").getNodeValue(), node).loadXml(node);
		}
		registerStyles(copy);
		return copy;
	}

	/**
	 * Shows a record on a cell page and on each of its items.
	 */
	public static void bindRecord(GridCell page, DataRecord r) {
		page.refresh(r);
		for (int i = 0; i < page.children.size(); i++)
			((BaseItem) page.children.elementAt(i)).refresh(r);
	}

	/**
	 * Applies a loaded cell page's background and lays out the items it holds.
	 */
	public static void registerStyles(GridCell page) {
		page.applyToLayout(page);
	}

	public void select() {
		setActive(true);
	}

	/**
	 * The selected page goes back to the template holder; the cell is drawn with its normal page.
	 */
	public void deselect() {
		setActive(false);
		selectedPage = null;
	}

	/**
	 * The slot of this item; the pool cell that shows it is drawn again for the item's state.
	 */
	public View getView() {
		for (int i = 0; i < getChildCount(); i++) {
			GridCell cell = (GridCell) getChildAt(i);
			if (cell.cellIndex == cellIndex) {
				renderInto(cell, cell.container, selectedPage);
				break;
			}
		}
		return this;
	}

	/**
	 * Draws this item's record in a pool cell: page (the selected page) or else the pool cell's
	 * normal page goes into container, and the pool cell into this item's slot.
	 */
	public void renderInto(GridCell cell, ViewGroup container, GridCell page) {
		GridCell shown = page != null ? page : cell.normalPage;
		bindRecord(shown, record);
		detach(shown);
		container.removeAllViews();
		container.addView(shown, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		detach(cell);
		removeAllViews();
		addView(cell, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	static void detach(View view) {
		if (view.getParent() != null)
			((ViewGroup) view.getParent()).removeView(view);
	}

	public void setCellListener(CellListener listener) {
		setOnClickListener(listener);
	}

	/**
	 * Writes a template page as the sub-object it is loaded from (NormalPage or SelectedPage).
	 */
	public static void appendStateXml(Document doc, Element parent, GridCell page) {
		page.toXml(doc, subObject(doc, parent, page, page.mode, 0));
	}

	/**
	 * Writes the items of a template page as sub-objects of the mode (Normal or Selected).
	 */
	public static void appendSubObjectXml(Document doc, Element parent, String mode, GridCell page) {
		for (int i = 0; i < page.children.size(); i++) {
			BaseItem item = (BaseItem) page.children.elementAt(i);
			if (page.definitions.containsKey(item))
				item.appendXmlWithCells(doc, item.toXml(doc, subObject(doc, parent, item, mode, page.getId())));
		}
	}

	static Element subObject(Document doc, Element parent, BaseItem item, String mode, int rowId) {
		Element e = doc.createElement("SUBOBJECT");
		e.setAttribute("Id", "" + item.getId());
		e.setAttribute("Name", "");
		e.setAttribute("RelativeLayoutId", "" + rowId);
		e.setAttribute("Type", item.itemType);
		e.setAttribute("SubObjectMode", mode);
		parent.appendChild(e);
		return e;
	}
}
