/*
 * Robolectric tests of page navigation and relayout. The back key walks back along the opened
 * pages, the requested orientation follows the page shown, and a configuration change lays the
 * current page out again. Both tests load a landscape page on top of the bundled definition and
 * check the current page id and the width of the root layout's second child.
 */
package com.quaberix.flexcoder.habervakti.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.activities.ViewResources;
import com.quaberix.flexcoder2.items.BaseItem;
import com.quaberix.flexcoder2.loader.PageManager;
import com.quaberix.flexcoder2.loader.XmlLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

	/** A landscape page whose item is half the screen wide; back goes back. */
	private static final String WIDE_PAGE = "<FLEXCODER><PAGES><PAGE Id=\"300001\" Type=\"Container\">"
			+ "<PROPERTY Name=\"OrientationType\" Value=\"Landscape\"/><EVENT Type=\"BackPressed\"><ACTION Type=\"GoBack\"/></EVENT>"
			+ "<LAYOUTS><ITEM Id=\"301\" Type=\"Image\"><PROPERTY Name=\"Width\" Value=\"320%w\"/>"
			+ "<PROPERTY Name=\"Height\" Value=\"50\"/></ITEM></LAYOUTS><DATA/></PAGE></PAGES></FLEXCODER>";

	@Test
	public void openingPagesAndGoingBackShowsTheRightPages() {
		DynamicActivity activity = AppStarter.start(new Intent());
		XmlLoader.instance.loadXml(WIDE_PAGE, false);
		PageManager.instance.openPage(null, 100002, true);
		assertShown(activity, 100002, 640);
		PageManager.instance.openPage(null, 300001, true);
		// On the default 320-wide screen the 320%w item is 160, half the screen, and the page's
		// OrientationType requests landscape.
		assertShown(activity, 300001, 160);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		// The first back press leaves the wide page for 100002, and the second one reaches the
		// home page 100001.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertShown(activity, 100002, 640);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertShown(activity, 100001, 320);
	}

	@Test
	public void aConfigurationChangeRelaysThePageOut() {
		DynamicActivity activity = AppStarter.start(new Intent());
		XmlLoader.instance.loadXml(WIDE_PAGE, false);
		PageManager.instance.openPage(null, 300001, true);
		assertShown(activity, 300001, 160);
		// With these qualifiers the screen is 480 wide. The activity is handed the new
		// configuration directly, and the same item becomes 240, half the new width.
		RuntimeEnvironment.setQualifiers("w480dp-h800dp");
		activity.onConfigurationChanged(activity.getResources().getConfiguration());
		assertShown(activity, 300001, 240);
	}

	/** The page is on screen, its first item (after the row) as wide as given. */
	private static void assertShown(DynamicActivity activity, int pageId, int width) {
		// The main looper is idled first so that posted UI work runs before the page is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(pageId, PageManager.instance.currentPageId);
		RelativeLayout root = (RelativeLayout) activity.findViewById(ViewResources.root_layout);
		assertEquals(width, root.getChildAt(1).getLayoutParams().width);
	}
}
