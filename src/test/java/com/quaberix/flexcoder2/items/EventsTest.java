package com.quaberix.flexcoder2.items;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;

import com.quaberix.flexcoder.habervakti.activities.AppStarter;
import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.gcm.AppConfig;
import com.quaberix.flexcoder2.loader.PageManager;
import com.quaberix.flexcoder2.loader.XmlLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

	static BaseItem item(int id) {
		return PageManager.instance.getCurrentPage().findItemById(id);
	}

	static void press(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String set(String name, String value) {
		return "<ACTION Type=\"SetProperty\" ItemId=\"5301\" Name=\"" + name + "\" " + value + "/>";
	}

	@Test
	public void clickOpensThePageAndTheBackKeyReturns() {
		DynamicActivity activity = AppStarter.start(new Intent());
		// the bundled home page: image 5001 opens page 100002, whose BackPressed goes back
		item(5001).performClick();
		idle();
		assertEquals(100002, PageManager.instance.currentPageId);
		assertEquals(5101, activity.findViewById(5101).getId());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(100001, PageManager.instance.currentPageId);
	}

	@Test
	public void loadEventsConfirmAndChoiceRunTheirActions() {
		AppStarter.start(new Intent());
		XmlLoader.instance.loadXml("<FLEXCODER><PAGES><PAGE Id=\"100003\" Type=\"Container\">"
				+ "<EVENT Type=\"LoadStart\">" + set("Width", "Value=\"10\"") + "</EVENT>"
				+ "<EVENT Type=\"LoadEnd\"><ACTION Type=\"Confirm\" Title=\"T\" Message=\"M\" Ok=\"OK\">"
				+ set("Width", "Value=\"20\"") + "</ACTION></EVENT><LAYOUTS><ITEM Id=\"5301\" Type=\"Image\">"
				+ "<EVENT Type=\"OnClick\"><ACTION Type=\"Choice\" Title=\"T\" Message=\"M\" Ok=\"Y\" No=\"N\">"
				+ "<POSITIVE>" + set("Height", "Value=\"1\"") + "</POSITIVE><NEGATIVE>"
				+ set("Height", "SourceItemId=\"5301\" SourceName=\"Width\"") + "</NEGATIVE></ACTION></EVENT>"
				+ "</ITEM></LAYOUTS><DATA/></PAGE></PAGES></FLEXCODER>", false);
		PageManager.instance.openPage(null, 100003, true);
		idle();
		BaseItem image = item(5301);
		// LoadStart ran; the confirm's actions wait for OK
		assertEquals("10", image.getProperty("Width"));
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("20", image.getProperty("Width"));
		image.performClick();
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("20", image.getProperty("Height"));
		image.performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("1", image.getProperty("Height"));
	}

	@Test
	public void pushBundlesReachBundleItemAndTheHomePage() {
		Intent launch = new Intent();
		launch.putExtra("message", "m0");
		DynamicActivity activity = AppStarter.start(launch);
		// the start intent's extras arrive as a background bundle
		assertEquals("m0", BundleItem.instance.getProperty("Message"));
		XmlLoader.instance.loadXml("<FLEXCODER><PAGES><PAGE Id=\"100001\" Type=\"Container\">"
				+ "<EVENT Type=\"BundleForeground\"><ACTION Type=\"SetProperty\" ItemId=\"5001\" Name=\"Width\""
				+ " SourceItemId=\"5\" SourceName=\"Message\"/></EVENT><EVENT Type=\"BundleBackground\">"
				+ "<ACTION Type=\"SetProperty\" ItemId=\"5001\" Name=\"Height\" SourceItemId=\"5\" SourceName=\"Param\"/>"
				+ "</EVENT></PAGE></PAGES></FLEXCODER>", false);
		AppConfig.handleMessage(activity, "77", "88");
		idle();
		assertEquals("88", BundleItem.instance.getProperty("Param"));
		assertEquals("77", item(5001).getProperty("Width"));
		assertEquals("200", item(5001).getProperty("Height"));
		Bundle extras = new Bundle();
		extras.putString("param", "99");
		DynamicActivity.notifyBundleReceived(extras, false);
		assertEquals("99", item(5001).getProperty("Height"));
	}

	@Test
	public void pickImageFiresTheCancelledPickOnThePhotoItem() {
		DynamicActivity activity = AppStarter.start(new Intent());
		XmlLoader.instance.loadXml("<FLEXCODER><PAGES><PAGE Id=\"100004\" Type=\"Container\"><LAYOUTS>"
				+ "<ITEM Id=\"5401\" Type=\"Image\"><EVENT Type=\"OnClick\"><ACTION Type=\"PickImage\" ItemId=\"5301\"/>"
				+ "</EVENT></ITEM><ITEM Id=\"5301\" Type=\"PhotoCapture\"><EVENT Type=\"SelectionCancelled\">"
				+ set("Width", "Value=\"9\"") + "</EVENT></ITEM></LAYOUTS><DATA/></PAGE></PAGES></FLEXCODER>", false);
		PageManager.instance.openPage(null, 100004, true);
		idle();
		item(5401).performClick();
		Intent capture = shadowOf(activity).getNextStartedActivity();
		shadowOf(activity).receiveResult(capture, Activity.RESULT_CANCELED, null);
		assertEquals("9", item(5301).getProperty("Width"));
	}
}
