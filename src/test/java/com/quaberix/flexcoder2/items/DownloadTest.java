/*
 * Robolectric tests of download items and the PDF view. The first two tests serve bytes from a
 * loopback HttpServer and, in the second, a ContentServer. They load page XML through XmlLoader in
 * which each Download item's LoadEnd event opens the next page, open the first page, and wait with
 * AppStarter.waitUntil until the chain reaches a page id that no loaded page defines, so reaching
 * it shows that every download ended. The assertions then read DownloadItem's static counter and
 * path and each item's progress. The third test builds a PdfView over a temp file and checks what
 * destroy releases.
 */
package com.quaberix.flexcoder2.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;
import android.widget.Adapter;

import com.artifex.mupdf.at;
import com.quaberix.flexcoder.habervakti.activities.AppStarter;
import com.quaberix.flexcoder.server.ContentServer;
import com.quaberix.flexcoder2.loader.PageManager;
import com.quaberix.flexcoder2.loader.XmlLoader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	/**
	 * Format arguments in order are page id, item id, url and next page id, giving one container
	 * page with one Download item whose LoadEnd opens the fourth argument; for example
	 * format(PAGE, 100005, 6001, url, 100006) links page 100005 to 100006.
	 */
	static final String PAGE = "<PAGE Id=\"%d\" Type=\"Container\"><LAYOUTS><ITEM Id=\"%d\" Type=\"Download\"><PROPERTY Name=\"Url\" Value=\"%s\"/>"
			+ "<EVENT Type=\"LoadEnd\"><ACTION Type=\"OpenPage\" PageId=\"%d\"/></EVENT></ITEM></LAYOUTS><DATA/></PAGE>";
	/**
	 * Counts requests the handler has answered; JUnit 4 makes a new instance for each test method,
	 * so it starts at 0 in every test.
	 */
	int requests;

	@Test
	public void aDownloadItemFetchesItsUrlOnceAndLaterItemsReuseTheFile() throws Exception {
		// Port 0 lets the system pick a free port, read back through getAddress().getPort() when
		// the url is built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// the first request gets "first", later ones "second"
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				// If the second item fetched again, the file would hold "second", so the closing
				// check for "first" shows the later item reused the file.
				byte[] body = (++requests == 1 ? "first" : "second").getBytes();
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		// The path's last segment, track.mp3, is the file name asserted at the end.
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/media/track.mp3";
		AppStarter.start(new Intent());
		// downloadCount is static and other tests in the same run may already have raised it, so
		// the test compares against this snapshot plus two.
		int count = DownloadItem.downloadCount;
		// each item's LoadEnd opens the next page
		XmlLoader.instance.loadXml("<FLEXCODER><PAGES>" + String.format(PAGE, 100005, 6001, url, 100006)
				+ String.format(PAGE, 100006, 6002, url, 100007) + "</PAGES></FLEXCODER>", false);
		// Item 6001 downloads and its LoadEnd opens 100006, whose item 6002 ends and opens 100007;
		// no page 100007 is loaded, so reaching it is only the signal that both items finished.
		PageManager.instance.openPage(null, 100005, true);
		AppStarter.waitUntil(new AppStarter.Condition() {
			public boolean holds() {
				return PageManager.instance.currentPageId == 100007;
			}
		});
		// stop(0) returns without waiting for open exchanges.
		server.stop(0);
		assertEquals(100007, PageManager.instance.currentPageId);
		assertEquals(count + 2, DownloadItem.downloadCount);
		// The item that fetched the url reports 100, while the one that reused the file reports 0.
		assertEquals(100, ((DownloadItem) PageManager.instance.findPage(100005).findItemById(6001)).progress);
		assertEquals(0, ((DownloadItem) PageManager.instance.findPage(100006).findItemById(6002)).progress);
		// localPath is static and names the file the first response was stored in.
		File file = new File(DownloadItem.localPath);
		assertEquals("track.mp3", file.getName());
		assertEquals("first", new String(Files.readAllBytes(file.toPath())));
	}

	@Test
	public void aReplyWithoutLengthAndAFailedDownloadStillEndTheLoad() throws Exception {
		// a chunked reply, without a content length
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				// A response length of 0 makes HttpServer use chunked encoding, so the 3000 zero
				// bytes arrive with no Content-Length.
				exchange.sendResponseHeaders(200, 0);
				exchange.getResponseBody().write(new byte[3000]);
				exchange.close();
			}
		});
		server.start();
		// the content server holds no document for the path: 404
		ContentServer content = new ContentServer(0);
		AppStarter.start(new Intent());
		XmlLoader.instance.loadXml("<FLEXCODER><PAGES>" + String.format(PAGE, 100008, 6003, "http://127.0.0.1:" + server.getAddress().getPort()
				+ "/chunked.mp3", 100009) + String.format(PAGE, 100009, 6004, content.url("/gone.mp3"), 100010) + "</PAGES></FLEXCODER>", false);
		// The chain runs 100008 to 100009 to 100010, so reaching 100010 needs both the chunked
		// download and the failed one to end.
		PageManager.instance.openPage(null, 100008, true);
		AppStarter.waitUntil(new AppStarter.Condition() {
			public boolean holds() {
				return PageManager.instance.currentPageId == 100010;
			}
		});
		server.stop(0);
		content.stop();
		assertEquals(100010, PageManager.instance.currentPageId);
		// without a length the progress stays 0
		assertEquals(0, ((DownloadItem) PageManager.instance.findPage(100008).findItemById(6003)).progress);
	}

	@Test
	public void pdfViewHoldsThePagerOfAnExistingFileUntilDestroyed() throws Exception {
		// The file holds two "/Type /Page" objects, and the view's adapter is expected to count
		// two pages from them.
		File pdf = File.createTempFile("doc", ".pdf");
		Files.write(pdf.toPath(), "%PDF-1.4 1 0 obj<</Type /Page>> 2 0 obj<</Type /Page>>".getBytes());
		PdfView view = new PdfView(RuntimeEnvironment.getApplication());
		view.setUri(Uri.fromFile(pdf));
		// An existing file makes setUri add exactly one child view.
		assertEquals(1, view.getChildCount());
		at pager = (at) view.getChildAt(0);
		Adapter pages = pager.getAdapter();
		assertEquals(2, pages.getCount());
		// destroy removes the child and clears the pager's adapter; the adapter kept in pages then
		// reports 0.
		view.destroy();
		assertEquals(0, view.getChildCount());
		assertNull(pager.getAdapter());
		// the core is closed
		assertEquals(0, pages.getCount());

		PdfView missing = new PdfView(RuntimeEnvironment.getApplication());
		// For a path with no file behind it, setUri adds no child.
		missing.setUri(Uri.fromFile(new File(pdf.getParent(), "missing.pdf")));
		assertEquals(0, missing.getChildCount());
		pdf.delete();
	}
}
