/*
 * Tests OfficeFileDownloaderActivity against a JDK HttpServer on a local ephemeral port, covering
 * a complete download, a 404 answered with an error dialog, and a back press in the middle of a
 * download. download builds the activity with a url extra and waits until it either finishes or
 * shows an alert. The release latch keeps the /slow.pdf response open until the test or the
 * teardown counts it down.
 */
package com.quaberix.flexcoder2.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ProgressBar;

import com.quaberix.flexcoder.habervakti.activities.AppStarter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OfficeFileDownloaderActivityTest {
	/**
	 * A 10,000-byte body that the saved file is compared against.
	 */
	static final byte[] BYTES = "0123456789".repeat(1000).getBytes();
	final CountDownLatch release = new CountDownLatch(1);
	HttpServer server;
	String base;

	@Before
	public void serve() throws IOException {
		// Port 0 lets the system pick a free port, which is read back into base.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// /missing.pdf is 404, /slow.pdf sends a tenth and waits, others send the bytes
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				boolean slow = path.compareTo("/slow.pdf") == 0;
				if (path.compareTo("/missing.pdf") == 0) {
					// A length of -1 sends the 404 with no body.
					exchange.sendResponseHeaders(404, -1);
				} else {
					// /slow.pdf declares ten times the length but writes the bytes only once, so
					// the client sees about 10% progress and then blocks on the read.
					exchange.sendResponseHeaders(200, slow ? BYTES.length * 10 : BYTES.length);
					exchange.getResponseBody().write(BYTES);
					exchange.getResponseBody().flush();
					try {
						if (slow)
							release.await();
					} catch (InterruptedException e) {
					}
				}
				exchange.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@After
	public void stop() {
		// The latch is released before the server stops, so a handler still waiting in /slow.pdf
		// returns instead of holding the stop.
		release.countDown();
		server.stop(0);
	}

	private static OfficeFileDownloaderActivity download(String url) {
		final OfficeFileDownloaderActivity activity = Robolectric.buildActivity(OfficeFileDownloaderActivity.class,
				new Intent().putExtra("url", url)).setup().get();
		AppStarter.waitUntil(new AppStarter.Condition() {
			public boolean holds() {
				// Success ends in finishing and failure ends in a dialog, so waiting for either
				// one covers both outcomes.
				return activity.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		return activity;
	}

	@Test
	public void downloadsTheUrlWithProgressAndFinishes() throws Exception {
		OfficeFileDownloaderActivity activity = download(base + "doc.pdf");
		assertTrue(activity.isFinishing());
		assertEquals(100, ((ProgressBar) activity.findViewById(ViewResources.download_progress)).getProgress());
		// downloadPath is static and set by the activity; the saved file must match the served
		// bytes exactly.
		assertArrayEquals(BYTES, Files.readAllBytes(new File(OfficeFileDownloaderActivity.downloadPath).toPath()));
		assertTrue(OfficeFileDownloaderActivity.downloadPath.endsWith("/quaberix/doc.pdf"));
	}

	@Test
	public void notFoundShowsTheErrorAndOkFinishes() throws Exception {
		OfficeFileDownloaderActivity activity = download(base + "missing.pdf");
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// After a 404, the state is the error state, and the activity stays open until the dialog
		// is acknowledged.
		assertEquals(DownloadState.DOWNLOAD_ERROR, activity.downloadState);
		assertFalse(activity.isFinishing());
		// The positive button is what finishes the activity; the idle runs the finish it triggers.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backDuringADownloadDeletesThePartialFile() {
		final OfficeFileDownloaderActivity activity = Robolectric.buildActivity(OfficeFileDownloaderActivity.class,
				new Intent().putExtra("url", base + "slow.pdf")).setup().get();
		AppStarter.waitUntil(new AppStarter.Condition() {
			public boolean holds() {
				// Waiting for positive progress makes sure some bytes have been written, so the
				// partial file exists.
				return activity.progress > 0;
			}
		});
		File partial = new File(OfficeFileDownloaderActivity.downloadPath);
		assertTrue(partial.exists());
		// the JDK's disconnect waits for the blocked read: the server goes on shortly
		new Timer().schedule(new TimerTask() {
			public void run() {
				release.countDown();
			}
		}, 300);
		// The Timer frees the server 300 ms later, letting the blocked read end while
		// onBackPressed is cancelling, which removes the file and finishes with the cancel state.
		activity.onBackPressed();
		assertFalse(partial.exists());
		assertTrue(activity.isFinishing());
		assertEquals(DownloadState.DOWNLOAD_CANCEL, activity.downloadState);
	}
}
