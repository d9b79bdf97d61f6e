/*
 * Robolectric tests of image, image button, check box and info items. Each test calls open, which
 * starts the app with intent extras, writes PNGs of known size and colour into a TemporaryFolder,
 * registers them as resources 11 to 14, loads one page with the given items and opens it. The
 * image test also starts a loopback HttpServer whose answers are held back by the release latch,
 * so the test can check an item while its download is still pending. The stop method after each
 * test opens the latch and stops the server.
 */
package com.quaberix.flexcoder2.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.quaberix.flexcoder.habervakti.activities.AppStarter;
import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.loader.PageManager;
import com.quaberix.flexcoder2.loader.XmlLoader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Image, image button, check box and info items, on pages loaded into the started app. */
@RunWith(RobolectricTestRunner.class)
public class ImageItemsTest {
	/**
	 * Gives every test its own new directory for the PNG files, removed after the test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private HttpServer server;
	/**
	 * Each handler call blocks on this latch until it is counted down, once per test instance.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	/**
	 * Path of the 10x10 red file, set in open and used again to change a selected image.
	 */
	private String red;

	@After
	public void stop() {
		// The latch is opened first, so handlers still blocked in await can answer before the
		// server stops.
		release.countDown();
		if (server != null)
			server.stop(0);
	}

	/** A PNG in one colour; TRANSPARENT gives a clear left and an opaque right half (a mask). */
	private static byte[] png(int w, int h, int color) {
		// eraseColor fills the whole bitmap. The loop tests the colour in its header, so for any
		// colour except TRANSPARENT its body never runs. For a 40 wide mask it paints columns 20
		// to 39 red, leaving columns 0 to 19 clear.
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		for (int x = w / 2; color == Color.TRANSPARENT && x < w; x++)
			for (int y = 0; y < h; y++)
				b.setPixel(x, y, Color.RED);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private String file(int w, int h, int color) throws Exception {
		// newFile creates a new empty file with a unique name in the rule's folder.
		File f = tmp.newFile();
		FileOutputStream out = new FileOutputStream(f);
		out.write(png(w, h, color));
		out.close();
		return f.getAbsolutePath();
	}

	private static String item(int id, String type, String props) {
		return "<ITEM Id=\"" + id + "\" Type=\"" + type + "\">" + props + "</ITEM>";
	}

	private static String prop(String name, String value) {
		return "<PROPERTY Name=\"" + name + "\" Value=\"" + value + "\"/>";
	}

	/**
	 * The event's action writes value into the Text of item 6101, so tests that use it also place
	 * an ImageButton 6101 on the page.
	 */
	private static String setText(String event, String value) {
		return "<EVENT Type=\"" + event + "\"><ACTION Type=\"SetProperty\" ItemId=\"6101\" Name=\"Text\" Value=\"" + value + "\"/></EVENT>";
	}

	private static Bitmap shown(ImageView v) {
		// null when the view has no drawable; otherwise the cast assumes a BitmapDrawable.
		return v.getDrawable() == null ? null : ((BitmapDrawable) v.getDrawable()).getBitmap();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Resources 11 blue 60x30, 12 red 10x10 (error), 13 green 60x30, 14 the 40x40 mask. */
	private Page open(String items) throws Exception {
		// The message and param extras are read back by root item 5 in
		// theInfoItemsAnswerTheirProperties.
		DynamicActivity activity = AppStarter.start(new Intent().putExtra("message", "hi").putExtra("param", "p1"));
		// Assigned before the XML is built because the same file is also resource 12, the error
		// image.
		red = file(10, 10, Color.RED);
		XmlLoader.instance.loadXml("<FLEXCODER><RESOURCES><RESOURCE Id=\"11\" Path=\"" + file(60, 30, Color.BLUE)
				+ "\"/><RESOURCE Id=\"12\" Path=\"" + red + "\"/><RESOURCE Id=\"13\" Path=\"" + file(60, 30, Color.GREEN)
				+ "\"/><RESOURCE Id=\"14\" Path=\"" + file(40, 40, Color.TRANSPARENT) + "\"/></RESOURCES>"
				+ "<PAGES><PAGE Id=\"200001\" Type=\"Container\"><LAYOUTS>" + items + "</LAYOUTS><DATA/></PAGE></PAGES></FLEXCODER>", false);
		PageManager.instance.openPage(activity, 200001, true);
		idle();
		return PageManager.instance.getCurrentPage();
	}

	/** A loopback server: a.png (50x100) once released, 404 for the rest. */
	private String serve() throws Exception {
		// A ServerSocket on port 0 yields a free port number; it is closed so HttpServer can bind
		// that port.
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				// Only a path ending in a.png gets a body; any other path gets null and so a 404.
				byte[] body = ex.getRequestURI().getPath().endsWith("a.png") ? png(50, 100, Color.BLUE) : null;
				try {
					// An interrupt ends the wait early and the reply is sent anyway.
					release.await();
				} catch (InterruptedException e) {
				}
				// With HttpExchange, -1 means no body follows, which the 404 uses.
				ex.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
				if (body != null)
					ex.getResponseBody().write(body);
				ex.close();
			}
		});
		server.start();
		return "http://127.0.0.1:" + port + "/";
	}

	@Test
	public void imageItemsFitTheirBoxAndShowTheErrorImage() throws Exception {
		String url = serve();
		String box = prop("Width", "120") + prop("Height", "120");
		// The string ends inside an open Source attribute; each item completes it with its own
		// path and the closing quote and slash.
		String error = prop("ErrorResourceId", "12") + "<PROPERTY Name=\"ResourceId\" Value=\"-1\" Source=\"";
		String local = file(30, 60, Color.GREEN);
		// 6002 names a file that does not exist, 6005 an existing 30x60 file, 6003 the served
		// a.png with a progress bar, 6004 a path the server answers with 404, and 6101 is the
		// setText target.
		Page page = open(item(6001, "Image", box + prop("ResourceId", "11") + setText("OnClick", "clicked"))
				+ item(6002, "Image", box + error + local + ".missing\"/>")
				+ item(6005, "Image", box + error + local + "\"/>")
				+ item(6003, "Image", box + prop("ShowProgress", "true") + error + url + "a.png\"/>")
				+ item(6004, "Image", box + error + url + "gone.png\"/>") + item(6101, "ImageButton", ""));
		final ImageItem fromResource = (ImageItem) page.findItemById(6001);
		// 60x30 in 120x120: 200 percent, 120x60
		assertEquals(120, fromResource.imageView.getLayoutParams().width);
		assertEquals(60, fromResource.imageView.getLayoutParams().height);
		assertEquals(Color.BLUE, shown(fromResource.imageView).getPixel(5, 5));
		// The missing file falls back to the 10 pixel wide error resource 12.
		assertEquals(10, shown(((ImageItem) page.findItemById(6002)).imageView).getWidth());
		// a local file: 30x60 in 120x120, 200 percent
		assertEquals(60, ((ImageItem) page.findItemById(6005)).imageView.getLayoutParams().width);

		final ImageItem fromUrl = (ImageItem) page.findItemById(6003);
		final ImageItem gone = (ImageItem) page.findItemById(6004);
		// The server is still waiting on the latch, so the progress bar is attached to the item
		// and no image is shown yet.
		assertSame(fromUrl, fromUrl.progressBar.getParent());
		assertNull(shown(fromUrl.imageView));
		release.countDown();
		AppStarter.waitUntil(new AppStarter.Condition() {
			public boolean holds() {
				// Both downloads finish in the background, so the test waits until 6003 has its
				// bitmap and 6004 shows its error image.
				return fromUrl.bitmap != null && shown(gone.imageView) != null;
			}
		});
		assertNull(fromUrl.progressBar.getParent());
		// 50x100 in 120x120: 120 percent, 60x120
		assertEquals(60, fromUrl.imageView.getLayoutParams().width);
		assertEquals(10, shown(gone.imageView).getWidth());

		// 6001's OnClick writes "clicked" into 6101's Text.
		fromResource.performClick();
		assertEquals("clicked", page.findItemById(6101).getProperty(BaseItem.TEXT_PROPERTY));
	}

	@Test
	public void aKeyedImageButtonUnchecksTheOthersAndTheMaskTakesOpaquePixelsOnly() throws Exception {
		// The same ImageKey "g" puts 6101 and 6102 in one group, so checking one unchecks the
		// other.
		String images = prop("NormalResourceId", "11") + prop("SelectedResourceId", "13") + prop("ImageKey", "g");
		Page page = open(item(6101, "ImageButton", images + prop("Text", "A"))
				+ item(6102, "ImageButton", images + prop("Checked", "true"))
				+ item(6103, "ImageButton", prop("Width", "40") + prop("Height", "40") + prop("NormalResourceId", "14")
						+ prop("MaskEnable", "true") + setText("OnClick", "hit")));
		ImageButtonItem a = (ImageButtonItem) page.findItemById(6101);
		ImageButtonItem b = (ImageButtonItem) page.findItemById(6102);
		assertEquals("A", a.labelView.getText().toString());
		// 6102 starts checked, so it shows its selected resource 13, green.
		assertEquals(Color.GREEN, shown(b.imageView).getPixel(1, 1));
		// The selected image can be replaced with a file path at runtime; a then shows red once
		// checked.
		a.setProperty(BaseItem.SELECTED_RESOURCE_PROPERTY, red);
		// The click checks a and unchecks b, which falls back to its normal resource 11, blue.
		a.performClick();
		assertTrue(a.checked);
		assertFalse(b.checked);
		assertEquals(Color.RED, shown(a.imageView).getPixel(1, 1));
		assertEquals(Color.BLUE, shown(b.imageView).getPixel(1, 1));
		a.setProperty(BaseItem.TEXT_PROPERTY, "B");
		// The label update is posted to the main looper, so idle must run before labelView is
		// read.
		idle();
		assertEquals("B", a.labelView.getText().toString());

		ImageButtonItem mask = (ImageButtonItem) page.findItemById(6103);
		// The mask is 40x40 with a clear left half. x = 5 hits a clear pixel, so the touch is
		// refused and OnClick does not run, leaving Text at "B". x = 35 hits an opaque pixel, so
		// the touch is taken and OnClick writes "hit".
		assertFalse(mask.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 20, 0)));
		assertEquals("B", a.getProperty(BaseItem.TEXT_PROPERTY));
		assertTrue(mask.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 35, 20, 0)));
		assertEquals("hit", a.getProperty(BaseItem.TEXT_PROPERTY));
	}

	@Test
	public void aCheckBoxTogglesOnClicks() throws Exception {
		// IsCheck starts at 0; the Checked event writes "checked" into 6101's Text.
		Page page = open(item(6201, "CheckBox", prop("NormalResourceId", "11") + prop("SelectedResourceId", "13")
				+ prop("IsCheck", "0") + setText("Checked", "checked")) + item(6101, "ImageButton", ""));
		CheckBoxItem box = (CheckBoxItem) page.findItemById(6201);
		// Each click flips IsCheck. The first sets "1", shows selected resource 13 and raises
		// Checked; the second returns to "0" and the normal resource 11.
		box.performClick();
		idle();
		assertEquals("1", box.getProperty(BaseItem.CHECK_PROPERTY));
		assertEquals(Color.GREEN, shown(box.imageView).getPixel(1, 1));
		assertEquals("checked", page.findItemById(6101).getProperty(BaseItem.TEXT_PROPERTY));
		box.performClick();
		idle();
		assertEquals("0", box.getProperty(BaseItem.CHECK_PROPERTY));
		assertEquals(Color.BLUE, shown(box.imageView).getPixel(1, 1));
	}

	@Test
	public void theInfoItemsAnswerTheirProperties() throws Exception {
		// No items are needed; open only starts the app with the message and param extras.
		open("");
		Context c = DynamicActivity.instance;
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 2L << 30 is 2 GB of total memory and 512L << 20 is 512 MB free, so usage is (2048 - 512)
		// / 2048 = 75 percent.
		memory.totalMem = 2L << 30;
		memory.availMem = 512L << 20;
		shadowOf((ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
		// Root children 2 to 5 answer the app name, memory, network and launch-intent properties.
		RootItem root = RootItem.instance;
		assertEquals("Haber", root.findItemById(2).getProperty(BaseItem.PROP_APP_NAME));
		assertEquals("2.0 GB", root.findItemById(3).getProperty(BaseItem.PROP_TOTAL_MEMORY));
		assertEquals("512.0 MB", root.findItemById(3).getProperty(BaseItem.PROP_FREE_MEMORY));
		assertEquals("75", root.findItemById(3).getProperty(BaseItem.PROP_MEMORY_USAGE));
		assertEquals("lte", root.findItemById(4).getProperty(BaseItem.PROP_CONNECTION_TYPE));
		assertEquals("true", root.findItemById(4).getProperty(BaseItem.PROP_NETWORK_CONNECTED));
		assertEquals("hi", root.findItemById(5).getProperty(BaseItem.PROP_MESSAGE));
		assertEquals("p1", root.findItemById(5).getProperty(BaseItem.PROP_PARAM));
		// With no active network the connection type becomes "nonetwork" and connected becomes
		// "false".
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals("nonetwork", root.findItemById(4).getProperty(BaseItem.PROP_CONNECTION_TYPE));
		assertEquals("false", root.findItemById(4).getProperty(BaseItem.PROP_NETWORK_CONNECTED));
	}
}
