/*
 * Checks that a plain start with no saved update shows the bundled home page 100001 in
 * ActivityPortraid, with the default row, an image 320 wide and a check box as the three root
 * children.
 */
package com.quaberix.flexcoder.habervakti.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.RelativeLayout;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.activities.ViewResources;
import com.quaberix.flexcoder2.items.BaseItem;
import com.quaberix.flexcoder2.items.Page;
import com.quaberix.flexcoder2.loader.PageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startShowsTheBundledHomePage() {
		DynamicActivity activity = AppStarter.start(new Intent());
		// AppStarter.start returns the DynamicActivity the start ended in; for this definition it
		// is the portrait one.
		assertTrue(activity instanceof ActivityPortraid);
		Page home = PageManager.instance.getCurrentPage();
		assertEquals(100001, home.getId());
		RelativeLayout root = (RelativeLayout) activity.findViewById(ViewResources.root_layout);
		// the default row, the image and the check box
		assertEquals(3, root.getChildCount());
		assertEquals(BaseItem.TYPE_IMAGE, ((BaseItem) root.getChildAt(1)).itemType);
		assertEquals(320, ((BaseItem) root.getChildAt(1)).width);
		assertEquals(BaseItem.CHECK_BOX_TYPE, ((BaseItem) root.getChildAt(2)).itemType);
	}
}
