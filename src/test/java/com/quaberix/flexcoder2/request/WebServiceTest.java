/*
 * Exercises the HTTP request path against a local ContentServer that serves tables and documents
 * and keeps the last request body it received. Each test gets a new server on a free port before
 * the app starts, and the server is stopped after the test. Result turns a ResultCallback into a
 * string outcome that await polls for through AppStarter.waitUntil. The tests cover a CallService
 * action whose returned rows refresh bound items, a URL table fetched when a saved definition
 * loads at start, and the length-prefixed body with a server error, a refused connection and a
 * cancelled fetch.
 */
package com.quaberix.flexcoder2.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.quaberix.flexcoder.habervakti.activities.AppStarter;
import com.quaberix.flexcoder.server.ContentServer;
import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.activities.ViewResources;
import com.quaberix.flexcoder2.callback.ResultCallback;
import com.quaberix.flexcoder2.data.DataTest;
import com.quaberix.flexcoder2.data.HttpService;
import com.quaberix.flexcoder2.items.BaseItem;
import com.quaberix.flexcoder2.items.DataBlock;
import com.quaberix.flexcoder2.items.ImageButtonItem;
import com.quaberix.flexcoder2.loader.PageManager;
import com.quaberix.flexcoder2.loader.TableLoader;
import com.quaberix.flexcoder2.loader.XmlLoader;

import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {

	ContentServer server;

	/**
	 * Binding port 0 lets the system pick a free port; the socket is closed at once so the caller
	 * can bind it, or, as for the Down service, so that nothing listens there and connecting is
	 * refused.
	 */
	static int freePort() throws Exception {
		ServerSocket s = new ServerSocket(0);
		s.close();
		return s.getLocalPort();
	}

	static class Result implements ResultCallback {
		/**
		 * volatile so that a write made by whichever thread delivers the callback is seen by the
		 * polling condition in await.
		 */
		volatile String outcome;

		/**
		 * Every failure, cancelled or not, comes out as "error".
		 */
		public void onError(Exception e, boolean cancelled) {
			outcome = "error";
		}

		public void onResult(byte[] result) {
			outcome = new String(result);
		}

		/**
		 * The cancel case does not call this, since there no callback should come and outcome must
		 * stay null.
		 */
		void await() {
			AppStarter.waitUntil(new AppStarter.Condition() {
				public boolean holds() {
					return outcome != null;
				}
			});
		}
	}

	@Before
	public void start() throws Exception {
		// The server is up before the app starts.
		server = new ContentServer(freePort());
		AppStarter.start(new Intent());
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void callServicePostsParamsAndShowsTheReturnedRows() {
		// Server rows are x (Read 0, Cat 1) and y (Read 1, Cat 2); the local table starts with the
		// single row z with Read 0, so the checkbox first shows 0.
		server.addTable(61, "Res", new String[] { "Title", "Read", "Cat" },
				new String[][] { { "x", "0", "1" }, { "y", "1", "2" } });
		XmlLoader.instance.loadXml("<FLEXCODER><TABLES><LOCALTABLES><TABLE Id=\"61\" Name=\"Res\">" + DataTest.col("Title")
				+ DataTest.col("Read") + DataTest.row("z", "0") + "</TABLE></LOCALTABLES></TABLES><DATASOURCES><DATASOURCE Id=\"61\"><TABLE Id=\"61\"/></DATASOURCE></DATASOURCES>"
				+ "<WEBSERVICES><WEBSERVICE Id=\"1\" Name=\"Ws\" Url=\"" + server.url("/ws") + "\"><ACTION Id=\"611\"/></WEBSERVICE></WEBSERVICES>"
				+ "<PAGES><PAGE Id=\"100061\" Type=\"Container\"><LAYOUTS><ITEM Id=\"6101\" Type=\"Image\"><PROPERTY Name=\"Width\" Value=\"100\"/><PROPERTY Name=\"Height\" Value=\"100\"/>"
				+ "<EVENT Type=\"OnClick\"><ACTION Type=\"CallService\" Id=\"611\"/></EVENT><PARAM Id=\"1\" Name=\"Cat\" Type=\"String\" Value=\"2\"/></ITEM>"
				+ "<ITEM Id=\"6102\" Type=\"CheckBox\"><PROPERTY Name=\"Width\" Value=\"100\"/><PROPERTY Name=\"Height\" Value=\"50\"/><PROPERTY Name=\"IsCheck\" Value=\"[Read]\"/>"
				+ "<PROPERTY Name=\"DataSource\" Value=\"61\"/></ITEM></LAYOUTS><DATA/></PAGE></PAGES></FLEXCODER>", false);
		PageManager.instance.openPage(null, 100061, true);
		AppStarter.waitUntil(new AppStarter.Condition() {
			public boolean holds() {
				return PageManager.instance.currentPageId == 100061;
			}
		});
		final BaseItem box = PageManager.instance.getCurrentPage().findItemById(6102);
		assertEquals("0", box.getProperty("IsCheck"));
		((View) PageManager.instance.getCurrentPage().findItemById(6101)).performClick();
		// The reply arrives later, so the test waits for the checkbox. Afterwards the table holds
		// one row, y, the one with Cat 2 and Read 1.
		AppStarter.waitUntil(new AppStarter.Condition() {
			public boolean holds() {
				return "1".equals(box.getProperty("IsCheck"));
			}
		});
		assertEquals("1", box.getProperty("IsCheck"));
		assertEquals(1, TableLoader.findTable(61).size());
		String body = new String(server.lastBody);
		// The body starts with eight decimal digits giving the length of what follows, as in
		// 00000003abc further down, where 3 is the length of abc.
		assertEquals(body.length() - 8, Integer.parseInt(body.substring(0, 8)));
		// The item's PARAM goes out as a QUERYPARAM element with its value in CDATA.
		assertTrue(body.contains("<QUERYPARAM") && body.contains("Name=\"Cat\"") && body.contains("<![CDATA[2]]>"));
	}

	@Test
	public void aUrlTableLoadedAtStartShowsItsRowsOnTheHomePage() {
		// The rows live only at /t62; the saved definition lists table 62 with that URL and no
		// rows.
		server.putDocument("/t62", "<FLEXCODER><TABLES><LOCALTABLES><TABLE Id=\"62\" Name=\"Fetched\">" + DataTest.col("Title")
				+ DataTest.col("Read") + DataTest.row("a", "1") + DataTest.row("b", "0") + "</TABLE></LOCALTABLES></TABLES></FLEXCODER>");
		// saved as an update, so the next start loads it
		XmlLoader.instance.loadXml("<FLEXCODER ProjectVersion=\"2.0\"><APPLICATION><TABLES><LOCALTABLES><TABLE Id=\"62\" Name=\"Fetched\" Url=\""
				+ server.url("/t62") + "\">" + DataTest.col("Title") + DataTest.col("Read") + "</TABLE></LOCALTABLES></TABLES>"
				+ "<DATASOURCES><DATASOURCE Id=\"62\"><TABLE Id=\"62\"/></DATASOURCE></DATASOURCES><PAGES><PAGE Id=\"100001\" Type=\"Container\"><LAYOUTS>"
				+ "<ITEM Id=\"6201\" Type=\"ImageButton\"><PROPERTY Name=\"Width\" Value=\"100\"/><PROPERTY Name=\"Height\" Value=\"50\"/>"
				+ "<PROPERTY Name=\"Text\" Value=\"[Title]\"/><PROPERTY Name=\"DataSource\" Value=\"62\"/></ITEM>"
				+ "<ITEM Id=\"6202\" Type=\"CheckBox\"><PROPERTY Name=\"Width\" Value=\"100\"/><PROPERTY Name=\"Height\" Value=\"50\"/>"
				+ "<PROPERTY Name=\"IsCheck\" Value=\"[Read]\"/><PROPERTY Name=\"DataSource\" Value=\"62\"/></ITEM>"
				+ "</LAYOUTS><DATA/></PAGE></PAGES></APPLICATION></FLEXCODER>", true);
		DynamicActivity activity = AppStarter.start(new Intent());
		final BaseItem button = PageManager.instance.getCurrentPage().findItemById(6201);
		// The fetch runs after the start returns, so the test waits until the first row's title
		// shows on the bound button.
		AppStarter.waitUntil(new AppStarter.Condition() {
			public boolean holds() {
				return "a".equals(((ImageButtonItem) button).labelText);
			}
		});
		// the rows are shown on the bound items without reopening the page
		assertEquals("b", TableLoader.findTable(62).getRecord(1).getValue("Title"));
		assertEquals("a", ((ImageButtonItem) button).labelText);
		assertEquals("1", PageManager.instance.getCurrentPage().findItemById(6202).getProperty("IsCheck"));
		// the page's row and both items are on screen
		assertEquals(3, ((ViewGroup) activity.findViewById(ViewResources.root_layout)).getChildCount());
	}

	@Test
	public void framingAndErrors() throws Exception {
		assertEquals("'Cş…", HttpService.decodeText("^^C^s&#8230;&#65279;"));
		// a body the server cannot read: HTTP 404
		Result r = new Result();
		// Raw text with no XML still goes out framed by its length; the server cannot read it and
		// answers 404, which postData reports as an error.
		HttpService.getInstance().postData(server.url("/ws"), "abc", r);
		r.await();
		assertEquals("00000003abc", new String(server.lastBody));
		assertEquals("error", r.outcome);
		// a refused connection
		XmlLoader.instance.loadXml("<FLEXCODER><WEBSERVICES><WEBSERVICE Id=\"2\" Name=\"Down\" Url=\"http://127.0.0.1:" + freePort()
				+ "/ws\"><ACTION Id=\"621\"/></WEBSERVICE></WEBSERVICES></FLEXCODER>", false);
		r = new Result();
		// The request for action 621 gets its callback and an empty data block before it is
		// started.
		DataRequest request = new DataRequest(DynamicActivity.instance, 621);
		request.setCallback(r);
		request.setDataBlock(new DataBlock());
		request.start(false);
		r.await();
		assertEquals("error", r.outcome);
		// a cancelled request reports nothing
		ServerSocket silent = new ServerSocket(0);
		silent.setSoTimeout(5000);
		r = new Result();
		HttpService.getInstance().fetchUrl("http://127.0.0.1:" + silent.getLocalPort() + "/x", r);
		// Accepting first makes sure the request is in flight when cancel runs.
		Socket s = silent.accept();
		HttpService.getInstance().cancel();
		s.close();
		silent.close();
		// Waits 300 ms for a late callback; a null outcome shows that after cancel neither
		// onResult nor onError was called.
		final long end = System.currentTimeMillis() + 300;
		AppStarter.waitUntil(new AppStarter.Condition() {
			public boolean holds() {
				return System.currentTimeMillis() > end;
			}
		});
		assertNull(r.outcome);
	}
}
