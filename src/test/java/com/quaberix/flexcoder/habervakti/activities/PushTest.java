/*
 * Tests push messaging under Robolectric: registration on the first start, a message that arrives
 * while the app's task is in front, and one that arrives while another task is in front. Before
 * each test, a saved definition is stored whose RegistrationUrl points at a local ContentServer
 * and whose home page 100001 maps BundleForeground to page 100002 and BundleBackground to page
 * 100003. deliver runs GCMIntentService on an intent and then drains the main looper. taskInFront
 * sets the ActivityManager task list, so each test decides which package is in front.
 */
package com.quaberix.flexcoder.habervakti.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gcm.GCMRegistrar;
import com.quaberix.flexcoder2.items.BundleItem;
import com.quaberix.flexcoder2.loader.FileManager;
import com.quaberix.flexcoder2.loader.PageManager;
import com.quaberix.flexcoder.server.ContentServer;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * %d is the page id and %s is the EVENT markup placed before the empty LAYOUTS and DATA
	 * elements.
	 */
	static final String PAGE = "<PAGE Id=\"%d\" Type=\"Container\"><PROPERTY Name=\"OrientationType\" Value=\"Portrait\"/>%s<LAYOUTS/><DATA/></PAGE>";
	final Application app = RuntimeEnvironment.getApplication();
	ContentServer server;

	@Before
	public void saveDefinition() throws IOException {
		// The server must exist before the definition is built, because its url("/register") is
		// written into the SYSTEM element.
		server = new ContentServer(0);
		// a saved update newer than the bundled one: the app loads it on every start
		FileManager store = new FileManager(app);
		store.put("version", "2");
		// Only the home page carries events; pages 100002 and 100003 are empty targets whose ids
		// the tests read back from PageManager.
		store.put("xmlFile", "<FLEXCODER><APPLICATION><SYSTEM RegistrationUrl=\"" + server.url("/register") + "\"/><PAGES>"
				+ String.format(PAGE, 100001, "<EVENT Type=\"BundleForeground\"><ACTION Type=\"OpenPage\" PageId=\"100002\"/></EVENT>"
						+ "<EVENT Type=\"BundleBackground\"><ACTION Type=\"OpenPage\" PageId=\"100003\"/></EVENT>")
				+ String.format(PAGE, 100002, "") + String.format(PAGE, 100003, "") + "</PAGES></APPLICATION></FLEXCODER>");
	}

	@After
	public void stop() {
		server.stop();
	}

	private void deliver(Intent intent) {
		// handleIntent runs the service synchronously on the test thread; the idle afterwards runs
		// whatever it posted to the main thread, so page changes and notifications are visible to
		// the asserts.
		Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void taskInFront(String... packages) {
		// Tasks keep the order of the arguments, and the first entry is the one in front.
		ActivityManager.RunningTaskInfo[] tasks = new ActivityManager.RunningTaskInfo[packages.length];
		for (int i = 0; i < packages.length; i++) {
			tasks[i] = new ActivityManager.RunningTaskInfo();
			tasks[i].baseActivity = new ComponentName(packages[i], "Main");
		}
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(tasks));
	}

	private static Intent message(String text) {
		// The message and param extras come back as the bundle's Message and Param properties in
		// messageInFrontRaisesTheForegroundBundleEvent.
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		intent.putExtra("message", text);
		intent.putExtra("param", "42");
		return intent;
	}

	@Test
	public void firstStartRegistersAndPostsTheIdLaterStartsDoNot() throws Exception {
		AppStarter.start(new Intent());
		Intent registration = shadowOf(app).getNextStartedService();
		// The first start must have started a service intent that resolves to GCMIntentService;
		// delivering that same intent is what stores the id read on the next line.
		assertEquals(GCMIntentService.class.getName(), app.getPackageManager().resolveService(registration, 0).serviceInfo.name);
		deliver(registration);
		final String id = GCMRegistrar.getRegistrationId(app);
		// The id is posted in the background, so the test waits until the server has recorded a
		// body.
		AppStarter.waitUntil(new AppStarter.Condition() {
			public boolean holds() {
				return !server.registrations.isEmpty();
			}
		});
		String posted = (String) server.registrations.lastElement();
		// Expected body: regId=<URL-encoded id>&deviceId=...&platform=Android.
		assertTrue(posted, posted.startsWith("regId=" + URLEncoder.encode(id, "UTF-8") + "&deviceId="));
		assertTrue(posted.endsWith("&platform=Android"));

		// A later start reuses the stored id and starts no registration service.
		assertEquals(id, AppStarter.start(new Intent()).getRegistrationId());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void messageInFrontRaisesTheForegroundBundleEvent() {
		AppStarter.start(new Intent());
		taskInFront(app.getPackageName());
		deliver(message("hello"));
		assertEquals("hello", BundleItem.instance.getProperty("Message"));
		assertEquals("42", BundleItem.instance.getProperty("Param"));
		// The foreground event opened page 100002 directly, and no notification was posted.
		assertEquals(100002, PageManager.instance.currentPageId);
		assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
	}

	@Test
	public void messageInBackgroundPostsANotificationThatStartsTheApp() {
		AppStarter.start(new Intent());
		// Another package's task is first, so the app counts as in the background.
		taskInFront("com.other", app.getPackageName());
		deliver(message("later"));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification's content PendingIntent is unwrapped to the intent it would send.
		Intent open = shadowOf(shadowOf(notifications).getNotification(0).contentIntent).getSavedIntent();
		assertEquals(ActivityStarter.class.getName(), open.getComponent().getClassName());
		// ActivityStarter forwards to ActivityPortraid; that next activity is built by hand, and
		// the page switch is waited for because it happens asynchronously.
		ActivityStarter starter = Robolectric.buildActivity(ActivityStarter.class, open).setup().get();
		Robolectric.buildActivity(ActivityPortraid.class, shadowOf(starter).getNextStartedActivity()).setup();
		AppStarter.waitUntil(new AppStarter.Condition() {
			public boolean holds() {
				return PageManager.instance.currentPageId == 100003;
			}
		});
		assertEquals(100003, PageManager.instance.currentPageId);
		assertEquals("later", BundleItem.instance.getProperty("Message"));

		// deleted messages replace it with the count
		Intent deleted = new Intent("com.google.android.c2dm.intent.RECEIVE");
		deleted.putExtra("message_type", "deleted_messages");
		deleted.putExtra("total_deleted", "3");
		deliver(deleted);
		// The ticker is the gcm_deleted string formatted with the count 3 from total_deleted.
		assertEquals(app.getString(R.string.gcm_deleted, 3), shadowOf(notifications).getNotification(0).tickerText);
	}
}
