/*
 * Robolectric tests of page events and the actions they run. Each test starts the app through
 * AppStarter, loads page XML with XmlLoader, opens pages through PageManager and drives clicks and
 * alert dialog buttons. After each step the main looper is drained, so posted work has run before
 * the assertions read item properties or the current page id.
 */
package com.quaberix.flexcoder2.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.quaberix.flexcoder.habervakti.activities.AppStarter;
import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.loader.PageManager;
import com.quaberix.flexcoder2.loader.XmlLoader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

	/**
	 * Looks in the page that is current now, so it must be called after the page holding the item
	 * has been opened.
	 */
	static BaseItem item(int id) {
		return PageManager.instance.getCurrentPage().findItemById(id);
	}

	/**
	 * Clicks a button, DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE, on the most recently
	 * shown AlertDialog, then idles so the actions behind it run before the caller asserts.
	 */
	static void press(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * value is raw attribute text, either a literal Value="..." or a SourceItemId and SourceName
	 * pair that copies another item's property.
	 */
	static String set(String name, String value) {
		return "<ACTION Type=\"SetProperty\" ItemId=\"5301\" Name=\"" + name + "\" " + value + "/>";
	}

	@Test
	public void clickOpensThePage() {
		DynamicActivity activity = AppStarter.start(new Intent());
		// the bundled home page: image 5001 opens page 100002
		item(5001).performClick();
		idle();
		assertEquals(100002, PageManager.instance.currentPageId);
		// The new page's views are in the activity's hierarchy, so findViewById finds item 5101 of
		// page 100002.
		assertEquals(5101, activity.findViewById(5101).getId());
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
		// OK runs the Confirm's nested action, which sets Width from 10 to 20.
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("20", image.getProperty("Width"));
		image.performClick();
		// The negative branch copies 5301's own Width, now 20, into Height.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("20", image.getProperty("Height"));
		image.performClick();
		// The positive branch sets a literal Height of 1.
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("1", image.getProperty("Height"));
	}

	/**
	 * One Image item plus a DATA entry for the same id carrying a String param Cat with value 7,
	 * which the round trip below must keep.
	 */
	static String page(int id, int item) {
		return "<PAGE Id=\"" + id + "\" Type=\"Container\"><LAYOUTS><ITEM Id=\"" + item + "\" Type=\"Image\"/></LAYOUTS><DATA><ITEM Id=\""
				+ item + "\"><PARAM Id=\"1\" Name=\"Cat\" Type=\"String\" Value=\"7\"/></ITEM></DATA></PAGE>";
	}

	@Test
	public void aPageOpenedBeforeItsDefinitionTakesItAndKeepsItsParamsWhenWrittenAndReadAgain() throws Exception {
		AppStarter.start(new Intent());
		// not defined yet: a plain page
		PageManager.instance.openPage(null, 100011, true);
		// Page 100011 was opened before this load; the definition of 100012 comes first, and both
		// must be found afterwards.
		XmlLoader.instance.loadXml("<FLEXCODER><PAGES>" + page(100012, 5402) + page(100011, 5401) + "</PAGES></FLEXCODER>", false);
		assertNotNull(PageManager.instance.findPage(100012).findItemById(5402));
		Page page = PageManager.instance.findPage(100011);
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element pages = doc.createElement("PAGES");
		// toPageXml appends the page's XML under pages and returns the element it wrote.
		page.toPageXml(doc, pages);
		PageManager.instance.removePage(page);
		// Removing the page and loading it back from its own XML checks that the round trip keeps
		// its params.
		PageManager.instance.loadPages(pages);
		Element again = PageManager.instance.findPage(100011).toPageXml(doc, pages);
		assertEquals("7", again.getElementsByTagName("PARAM").item(0).getTextContent());
	}
}
