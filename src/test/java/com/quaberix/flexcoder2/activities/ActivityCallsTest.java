/*
 * Exercises DynamicActivity's public calls on the started home activity: alerts, toasts, script
 * evaluation, list and custom dialogs, outgoing intents, screen refresh, and the static parsing
 * and scaling helpers. Dialogs and toasts are read only after the main looper is idled, which
 * latestMessage and the explicit idle calls do. got is a static slot that the listener and
 * callback write into.
 */
package com.quaberix.flexcoder2.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.quaberix.flexcoder.habervakti.activities.AppStarter;
import com.quaberix.flexcoder2.gcm.AppConfig;
import com.quaberix.flexcoder2.listeners.ItemSelectListener;
import com.quaberix.flexcoder2.listeners.ScriptCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityCallsTest {

	/**
	 * Static so the anonymous listener and script callback can assign it; it holds the last value
	 * either one received.
	 */
	static String got;

	static String latestMessage() {
		// The alert may be posted to the main thread, so the looper is drained before the latest
		// dialog's message is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	@Test
	public void alertToastScriptAndListDialog() {
		DynamicActivity activity = AppStarter.start(new Intent());
		activity.postMessage("alert");
		assertEquals("alert", latestMessage());
		activity.showMessage("toast");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("toast", ShadowToast.getTextOfLatestToast());
		// a script is a definition fragment: its MESSAGE shows as an alert
		activity.evaluateScript("<FLEXCODER><MESSAGE HEADER=\"H\" TEXT=\"from script\"/></FLEXCODER>");
		assertEquals("from script", latestMessage());
		activity.showListDialog(new String[] { "a", "b" }, "L", new ItemSelectListener() {
			public void onItemSelected(String item) {
				got = item;
			}
		});
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("b", got);
		// a second custom dialog is shown, not the first one again
		Dialog custom = new Dialog(activity);
		// The first dialog is shown only so that the second call has one to replace.
		activity.showCustomDialog(new Dialog(activity));
		activity.showCustomDialog(custom);
		assertSame(custom, ShadowDialog.getLatestDialog());
		// with the callback mode on, the script goes to the callback instead
		AppConfig.useScriptCallback = true;
		activity.setScriptCallback(new ScriptCallback() {
			public void evaluate(String script) {
				got = script;
			}
		});
		activity.evaluateScript("s");
		// The static flag is reset before the assert, so a failing assert cannot leave script
		// callback mode on for later tests.
		AppConfig.useScriptCallback = false;
		assertEquals("s", got);
	}

	@Test
	public void intentsAndRefresh() {
		DynamicActivity activity = AppStarter.start(new Intent());
		activity.shareText("hi");
		// shareText starts a chooser; the actual send intent travels inside it as EXTRA_INTENT.
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("hi", share.getStringExtra(Intent.EXTRA_TEXT));
		activity.callPhone("123");
		Intent call = shadowOf(activity).getNextStartedActivity();
		// The action and the tel: data are compared as one string.
		assertEquals(Intent.ACTION_CALL + " tel:123", call.getAction() + " " + call.getData());
		activity.rateApp();
		assertEquals("market://details?id=com.quaberix.flexcoder.habervakti",
				shadowOf(activity).getNextStartedActivity().getData().toString());
		activity.playVideo("http://127.0.0.1/v.mp4");
		Intent video = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("http://127.0.0.1/v.mp4", video.getStringExtra("url"));
		RelativeLayout root = (RelativeLayout) activity.findViewById(ViewResources.root_layout);
		// After the root is emptied, refreshScreen rebuilds it; once the looper runs, the same
		// three children are back.
		root.removeAllViews();
		activity.refreshScreen();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, root.getChildCount());
	}

	@Test
	public void scalingAndParsingRules() {
		DynamicActivity activity = AppStarter.start(new Intent());
		// Worked example against the 640 and 960 bases: 50%w gives 50 × 720 / 640 = 56.25, so 56;
		// 96%h gives 96 × 1280 / 960 = 128; the d forms give 72 and 128 the same way; plain 12
		// stays 12; an unparsable number and null both give 0.
		activity.screenWidth = 720;
		activity.screenHeight = 1280;
		// phone bases: 640 wide, 960 high
		assertEquals("56 128 72 128 12 0 0", activity.parseDimension("50%w") + " " + activity.parseDimension("96%h")
				+ " " + activity.parseDimension("64%dw") + " " + activity.parseDimension("96%dh") + " "
				+ activity.parseDimension("12") + " " + activity.parseDimension("x%w") + " " + activity.parseDimension(null));
		// The boolean chooses the axis: Center becomes CENTER_VERTICAL for true and
		// CENTER_HORIZONTAL for false, and a name with no match, such as Top here, gives -1.
		assertEquals(Gravity.CENTER_VERTICAL, DynamicActivity.parseGravity("Center", true));
		assertEquals(Gravity.CENTER_HORIZONTAL, DynamicActivity.parseGravity("Center", false));
		assertEquals(-1, DynamicActivity.parseGravity("Top", false));
		assertEquals("Bottom", DynamicActivity.gravityToString(Gravity.BOTTOM, true));
		assertEquals("", DynamicActivity.gravityToString(Gravity.CENTER, false));
		BitmapFactory.Options o = new BitmapFactory.Options();
		// The sample size is the smaller of the two ratios: 2000x1000 into 500x500 gives min(4, 2)
		// = 2, 1500x1500 gives 3, so the result need not be a power of two, and a target larger
		// than the image gives 1.
		o.outWidth = 2000;
		o.outHeight = 1000;
		assertEquals(2, DynamicActivity.calculateInSampleSize(o, 500, 500));
		o.outWidth = 1500;
		o.outHeight = 1500;
		assertEquals(3, DynamicActivity.calculateInSampleSize(o, 500, 500));
		assertEquals(1, DynamicActivity.calculateInSampleSize(o, 1500, 2000));
		// ş, ı, the space and CR LF come out as percent-escaped UTF-8 bytes, while the trailing %
		// is expected to stay unescaped.
		assertEquals("%C5%9F%20%C4%B1%0D%0Ax%", DynamicActivity.percentEncode("\u015f \u0131\r\nx%"));
	}
}
