/*
 * Robolectric tests of definition loading: pages, tables and a message given to XmlLoader, which
 * saved definition a restart uses, resources that survive a corrupt saved resource file, and pages
 * that toPageXml writes and that read back the same. Each test starts the app with AppStarter, and
 * a restart is just another AppStarter.start in the same test.
 */
package com.quaberix.flexcoder.habervakti.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.activities.ViewResources;
import com.quaberix.flexcoder2.items.BaseItem;
import com.quaberix.flexcoder2.items.Page;
import com.quaberix.flexcoder2.items.RepeaterItem;
import com.quaberix.flexcoder2.loader.FileManager;
import com.quaberix.flexcoder2.loader.PageManager;
import com.quaberix.flexcoder2.loader.TableLoader;
import com.quaberix.flexcoder2.loader.XmlLoader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

@RunWith(RobolectricTestRunner.class)
public class DefinitionTest {

	@Test
	public void severalPagesTablesAndAMessageAreLoaded() {
		AppStarter.start(new Intent());
		// The Type attribute picks the page class, so the Repeater page must come back as a
		// RepeaterItem.
		XmlLoader.instance.loadXml("<FLEXCODER><PAGES><PAGE Id=\"200001\" Type=\"Container\"/>"
				+ "<PAGE Id=\"200002\" Type=\"Container\"/><PAGE Id=\"200003\" Type=\"Repeater\"/></PAGES>"
				+ "<TABLES><LOCALTABLES><TABLE Id=\"21\" Name=\"A\"/><TABLE Id=\"22\" Name=\"B\"/></LOCALTABLES></TABLES>"
				+ "<MESSAGE HEADER=\"Duyuru\" TEXT=\"Merhaba\"/></FLEXCODER>", false);
		assertEquals(200001, PageManager.instance.findPage(200001).getId());
		assertEquals(200002, PageManager.instance.findPage(200002).getId());
		assertTrue(PageManager.instance.findPage(200003) instanceof RepeaterItem);
		assertEquals("A", TableLoader.findTable(21).name);
		assertEquals("B", TableLoader.findTable(22).name);
		// The message dialog exists only after the main looper has been idled.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Duyuru", alert.getTitle().toString());
		assertEquals("Merhaba", alert.getMessage().toString());
	}

	@Test
	public void aSavedNewerDefinitionIsUsedAfterARestartAnOlderOneIsNot() {
		AppStarter.start(new Intent());
		// A saved ProjectVersion 2.0 wins on restart, so the Image is 111 wide. A saved 0.5 does
		// not, so the bundled home page item at 320 shows.
		XmlLoader.instance.loadXml(update("2.0"), true);
		assertEquals(111, firstItemWidth(AppStarter.start(new Intent())));
		XmlLoader.instance.loadXml(update("0.5"), true);
		assertEquals(320, firstItemWidth(AppStarter.start(new Intent())));
	}

	@Test
	public void aCorruptSavedResourceFileLeavesTheSavedDefinitionsResourcesToLoad() throws Exception {
		AppStarter.start(new Intent());
		// The saved definition carries resource 7. The resourceFile entry then holds an unclosed
		// root that cannot parse, and the restart must still find 7.
		XmlLoader.instance.loadXml(update("2.0").replace("<APPLICATION>", "<RESOURCES><RESOURCE Id=\"7\" Path=\"logo.png\"/></RESOURCES><APPLICATION>"), true);
		FileManager.instance.put("resourceFile", "<FLEXCODER>");
		assertNotNull(AppStarter.start(new Intent()).mediaManager.find(7));
	}

	/**
	 * The root carries ProjectVersion, which AppConstants also reads from the FLEXCODER root. Page
	 * 100001 holds a single Image 111 wide.
	 */
	private static String update(String version) {
		return "<FLEXCODER ProjectVersion=\"" + version + "\"><APPLICATION><PAGES><PAGE Id=\"100001\" Type=\"Container\">"
				+ "<LAYOUTS><ITEM Id=\"7001\" Type=\"Image\"><PROPERTY Name=\"Width\" Value=\"111\"/></ITEM></LAYOUTS>"
				+ "<DATA/></PAGE></PAGES></APPLICATION></FLEXCODER>";
	}

	/**
	 * Child 1 is read, as in NavigationTest, and child 0 is skipped.
	 */
	private static int firstItemWidth(DynamicActivity activity) {
		RelativeLayout root = (RelativeLayout) activity.findViewById(ViewResources.root_layout);
		return ((BaseItem) root.getChildAt(1)).width;
	}

	@Test
	public void aPageWrittenByToPageXmlReadsBackTheSame() throws Exception {
		AppStarter.start(new Intent());
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element pages = doc.createElement("PAGES");
		Page[] old = { PageManager.instance.findPage(100001), PageManager.instance.findPage(100002) };
		for (int i = 0; i < old.length; i++) {
			old[i].toPageXml(doc, pages);
			PageManager.instance.removePage(old[i]);
		}
		// The deep copy keeps the XML exactly as written, whatever loadPages does to the nodes.
		// Its child i is old[i], because toPageXml appended them in order.
		Element written = (Element) pages.cloneNode(true);
		PageManager.instance.loadPages(pages);
		for (int i = 0; i < old.length; i++) {
			Page page = PageManager.instance.findPage(old[i].getId());
			// Each page must be a new object with as many items, and writing it again must give a
			// node equal to the one it was read from.
			assertNotSame(old[i], page);
			assertEquals(old[i].getItemCount(), page.getItemCount());
			assertTrue(written.getChildNodes().item(i).isEqualNode(page.toPageXml(doc, doc.createElement("PAGES"))));
		}
	}
}
