/*
 * Robolectric tests of PagingView, a grid bound to a data source. openGrid loads a five-record
 * local table, a grid whose sub-objects give the normal and selected cell pages, and a label that
 * the grid's ItemSelected and SelectionChanged events write to. It opens the page and waits until
 * the grid has built its visible cells, which happens asynchronously. One test checks cell layout
 * and selection through taps and the SelectedIndex property; the other loads more records from a
 * ContentServer and checks the loading bar, PageIndex and scrolling.
 */
package com.quaberix.flexcoder2.layout;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.quaberix.flexcoder.habervakti.activities.AppStarter;
import com.quaberix.flexcoder.server.ContentServer;
import com.quaberix.flexcoder2.items.ImageButtonItem;
import com.quaberix.flexcoder2.loader.PageManager;
import com.quaberix.flexcoder2.loader.XmlLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PagingViewTest {

	static String prop(String name, String value) {
		return "<PROPERTY Name=\"" + name + "\" Value=\"" + value + "\"/>";
	}

	/**
	 * mode names the sub-object's role: NormalPage, Normal, SelectedPage or Selected in the grids
	 * built here.
	 */
	static String sub(int id, String type, String mode, String props) {
		return "<SUBOBJECT Id=\"" + id + "\" Name=\"\" RelativeLayoutId=\"0\" Type=\"" + type + "\" SubObjectMode=\"" + mode + "\">" + props + "</SUBOBJECT>";
	}

	/**
	 * Table 9 "Cells" with one Title column holding R0, R1 and so on, marked HasMore so the grid
	 * may ask for more records.
	 */
	static String table(int count) {
		String rows = "";
		for (int i = 0; i < count; i++)
			rows += "<ROW><DATA Value=\"R" + i + "\"/></ROW>";
		return "<TABLES><LOCALTABLES><TABLE Id=\"9\" Name=\"Cells\" HasMore=\"true\"><COLUMN Name=\"Title\" Type=\"String\"><DATA Value=\"\"/></COLUMN>"
				+ rows + "</TABLE></LOCALTABLES></TABLES>";
	}

	/** a page with a grid bound to five records and a label the grid's events write to */
	static PagingView openGrid(String gridProps, String more) {
		AppStarter.start(new Intent());
		String size = prop("Width", "150") + prop("Height", "100");
		// Each event copies a grid property named by the second format argument into 6002's Text:
		// ItemSelected copies SelectedField|Title and SelectionChanged copies SelectedIndex.
		String label = "<EVENT Type=\"%s\"><ACTION Type=\"SetProperty\" ItemId=\"6002\" Name=\"Text\" SourceItemId=\"6001\" SourceName=\"%s\"/></EVENT>";
		XmlLoader.instance.loadXml("<FLEXCODER>" + table(5) + more + "<DATASOURCES><DATASOURCE Id=\"9\" Name=\"CellSource\"><TABLE Id=\"9\"/></DATASOURCE></DATASOURCES>"
				+ "<PAGES><PAGE Id=\"200001\" Type=\"Container\"><LAYOUTS><ITEM Id=\"6001\" Type=\"PagingView\">" + prop("Width", "480") + prop("Height", "500")
				+ gridProps + prop("DataSource", "9")
				+ String.format(label, "ItemSelected", "SelectedField|Title") + String.format(label, "SelectionChanged", "SelectedIndex")
				+ "<SUBOBJECTS>" + sub(6100, "Container", "NormalPage", size) + sub(6101, "ImageButton", "Normal", size + prop("Text", "[Title]"))
				+ sub(6200, "Container", "SelectedPage", size) + sub(6201, "ImageButton", "Selected", size + prop("Text", "*[Title]"))
				+ "</SUBOBJECTS></ITEM><ITEM Id=\"6002\" Type=\"ImageButton\">" + prop("Width", "100") + prop("Height", "50") + prop("MarginTop", "600")
				+ "</ITEM></LAYOUTS><DATA/></PAGE></PAGES></FLEXCODER>", false);
		PageManager.instance.openPage(null, 200001, true);
		final PagingView grid = (PagingView) PageManager.instance.getCurrentPage().findItemById(6001);
		// visibleCells is built after openPage returns, so the grid is handed back only once it
		// exists.
		AppStarter.waitUntil(new AppStarter.Condition() {
			public boolean holds() {
				return grid.visibleCells != null;
			}
		});
		return grid;
	}

	@Test
	public void gridMakesOneCellPerRecordAndSelects() {
		PagingView grid = openGrid(prop("ColumnCount", "3") + prop("PaddingLeft", "10") + prop("PaddingRight", "10") + prop("HorizontalGap", "5")
				+ prop("VerticalGap", "10"), "");
		assertEquals(5, grid.items.size());
		// 10 padding + 3 cells of 150 + 2 gaps of 5 + 10 padding = 480.
		assertEquals(480, grid.contentWidth);
		// Five records in three columns make two rows: 100 + 10 gap + 100 = 210.
		assertEquals(210, grid.contentHeight);
		GridCell fifth = (GridCell) grid.items.elementAt(4);
		android.widget.RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) fifth.getLayoutParams();
		// Record 4 sits in column 1, row 1; margins count from the padding edge, so left is 1 ×
		// (150 + 5) = 155 and top is 1 × (100 + 10) = 110.
		assertEquals(155, lp.leftMargin);
		assertEquals(110, lp.topMargin);

		// a tap on the pool cell that shows record 1 selects it and raises ITEM_SELECTED
		ImageButtonItem label = (ImageButtonItem) PageManager.instance.getCurrentPage().findItemById(6002);
		// The cell is found by the record it currently shows, since pool cells are matched through
		// cellIndex.
		poolCell(grid, 1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// ItemSelected copied the Title of the selected record 1 into the label.
		assertEquals("R1", label.labelText);
		assertEquals("1", grid.getProperty("SelectedIndex"));
		// SelectedIndex selects record 3 (SELECTION_CHANGED), drawn with the selected page
		grid.setProperty("SelectedIndex", "3");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("3", label.labelText);
		assertEquals("R3", grid.getProperty("SelectedField|Title"));
		// Record 3 is now drawn with the selected page's "*[Title]" and record 1 is back to the
		// normal "[Title]".
		assertEquals("*R3", shownText(grid, 3));
		assertEquals("R1", shownText(grid, 1));
	}

	static GridCell poolCell(PagingView grid, int index) {
		// Returns null when no visible cell currently shows that record.
		for (int i = 0; i < grid.visibleCells.size(); i++)
			if (((GridCell) grid.visibleCells.elementAt(i)).cellIndex == index)
				return (GridCell) grid.visibleCells.elementAt(i);
		return null;
	}

	static String shownText(PagingView grid, int index) {
		// The pool cell's container holds the cell page as its first child, and the page's last
		// child is the ImageButton whose label text is returned.
		GridCell page = (GridCell) poolCell(grid, index).container.getChildAt(0);
		return ((ImageButtonItem) page.children.lastElement()).labelText;
	}

	@Test
	public void loadMoreBringsTheNextRecordsFromTheService() throws Exception {
		// The server's table 9 holds seven records, R0 to R6, matching TotalItems 7.
		ContentServer server = new ContentServer(0);
		String[][] rows = new String[7][];
		for (int i = 0; i < 7; i++)
			rows[i] = new String[] { "R" + i };
		server.addTable(9, "Cells", new String[] { "Title" }, rows);
		final PagingView grid = openGrid(prop("PageSize", "2") + prop("TotalItems", "7") + prop("Height", "150") + prop("VerticalAnchor", "Bottom"), "<WEBSERVICES><WEBSERVICE Id=\"1\" Name=\"More\" Url=\""
				+ server.url("/more") + "\"><ACTION Id=\"1\"/></WEBSERVICE></WEBSERVICES>");
		assertEquals("2", grid.getProperty("PageIndex"));
		// The call starts a request to the More service, so the loading bar shows while it is
		// pending.
		grid.loadMoreIfNeeded();
		assertEquals(View.VISIBLE, grid.loadingBar.getVisibility());
		AppStarter.waitUntil(new AppStarter.Condition() {
			public boolean holds() {
				// The new records arrive in the background, so the test waits until the grid holds
				// all seven.
				return grid.items.size() == 7;
			}
		});
		assertEquals(7, grid.items.size());
		assertEquals(View.GONE, grid.loadingBar.getVisibility());
		// A completed load raises PageIndex by one, from 2 to 3.
		assertEquals("3", grid.getProperty("PageIndex"));
		// three rows of the template's 100: SelectedIndex 6 scrolls its row's bottom to the view's
		grid.setProperty("SelectedIndex", "6");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(300, grid.contentHeight);
		assertEquals(149, grid.verticalScroll.getScrollY());
		server.stop();
	}
}
