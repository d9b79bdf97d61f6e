/*
 * A Robolectric test of a Repeater page. A ContentServer serves table 71 to a web service, local
 * tables 71 and 72 back two data sources, and row items show page 300002, whose check box is bound
 * to the Read column. The test first changes the box on the row page, then calls the service from
 * the repeater's button and waits until the result restores the box. Finally it sends a scroll to
 * the repeater and reads which row's Scroll event wrote its id into the button.
 */
package com.quaberix.flexcoder2.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.quaberix.flexcoder.habervakti.activities.AppStarter;
import com.quaberix.flexcoder.server.ContentServer;
import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.loader.PageManager;
import com.quaberix.flexcoder2.loader.XmlLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RepeaterItemTest {

	/**
	 * A local table with a single String column Read and rows whose value is always "1".
	 */
	static String table(int id, String name, int rows) {
		String t = "<TABLE Id=\"" + id + "\" Name=\"" + name + "\"><COLUMN Name=\"Read\" Type=\"String\"><DATA Value=\"\"/></COLUMN>";
		for (int i = 0; i < rows; i++)
			t += "<ROW><DATA Value=\"1\"/></ROW>";
		return t + "</TABLE>";
	}

	/**
	 * A Row item that shows page 300002 bound to data source `source`; its Scroll event writes the
	 * row's own id into 7010's Text, so the label shows which row received the scroll.
	 */
	static String row(int id, int source) {
		return "<ITEM Id=\"" + id + "\" Type=\"Row\"><PROPERTY Name=\"PageId\" Value=\"300002\"/><PROPERTY Name=\"DataSource\" Value=\"" + source + "\"/>"
				+ "<EVENT Type=\"Scroll\"><ACTION Type=\"SetProperty\" ItemId=\"7010\" Name=\"Text\" Value=\"" + id + "\"/></EVENT></ITEM>";
	}

	@Test
	public void repeaterRefreshesRowPagesAndForwardsScroll() throws Exception {
		// The server's table 71 has two rows whose Read is "1", the value the service result must
		// bring back.
		ContentServer server = new ContentServer(0);
		server.addTable(71, "Two", new String[] { "Read" }, new String[][] { { "1" }, { "1" } });
		DynamicActivity activity = AppStarter.start(new Intent());
		XmlLoader.instance.loadXml("<FLEXCODER><WEBSERVICES><WEBSERVICE Id=\"1\" Name=\"Ws\" Url=\"" + server.url("/ws") + "\"><ACTION Id=\"711\"/></WEBSERVICE></WEBSERVICES>"
				+ "<TABLES><LOCALTABLES>" + table(71, "Two", 2) + table(72, "One", 1) + "</LOCALTABLES></TABLES>"
				+ "<DATASOURCES><DATASOURCE Id=\"71\"><TABLE Id=\"71\"/></DATASOURCE><DATASOURCE Id=\"72\"><TABLE Id=\"72\"/></DATASOURCE></DATASOURCES>"
				+ "<PAGES><PAGE Id=\"300002\" Type=\"Container\"><LAYOUTS><ITEM Id=\"7020\" Type=\"CheckBox\"><PROPERTY Name=\"Width\" Value=\"100\"/>"
				+ "<PROPERTY Name=\"Height\" Value=\"50\"/><PROPERTY Name=\"IsCheck\" Value=\"[Read]\"/><PROPERTY Name=\"DataSource\" Value=\"71\"/></ITEM></LAYOUTS><DATA/></PAGE>"
				+ "<PAGE Id=\"300001\" Type=\"Repeater\"><LAYOUTS>" + row(7001, 71) + row(7002, 71) + row(7003, 72)
				+ "<ITEM Id=\"7010\" Type=\"ImageButton\"><PROPERTY Name=\"Width\" Value=\"100\"/><PROPERTY Name=\"Height\" Value=\"50\"/>"
				+ "<EVENT Type=\"OnClick\"><ACTION Type=\"CallService\" Id=\"711\"/></EVENT></ITEM></LAYOUTS><DATA/></PAGE>"
				+ "</PAGES></FLEXCODER>", false);
		// the row page shows its record; a tap unchecks the box
		PageManager.instance.openPage(null, 300002, true);
		// Final so the anonymous Condition below can read it.
		final BaseItem box = PageManager.instance.getCurrentPage().findItemById(7020);
		// The box starts from Read = "1", so one tap turns IsCheck to "0".
		box.performClick();
		assertEquals("0", box.getProperty("IsCheck"));
		PageManager.instance.openPage(null, 300001, true);
		RepeaterItem repeater = (RepeaterItem) PageManager.instance.getCurrentPage();

		// a web service result for the rows' table refreshes the row page from the record, and
		// starts no activity
		repeater.findItemById(7010).performClick();
		AppStarter.waitUntil(new AppStarter.Condition() {
			public boolean holds() {
				return "1".equals(box.getProperty("IsCheck"));
			}
		});
		server.stop();
		assertEquals("1", box.getProperty("IsCheck"));
		assertNull(shadowOf(activity).getNextStartedActivity());

		// the last row with more than one entry gets the scroll
		repeater.dispatchAction(EventType.ACTION_SCROLL);
		assertEquals("7002", ((ImageButtonItem) repeater.findItemById(7010)).labelText);
	}
}
