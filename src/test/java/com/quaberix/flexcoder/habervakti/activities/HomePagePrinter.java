package com.quaberix.flexcoder.habervakti.activities;

import android.content.Intent;
import android.widget.RelativeLayout;

import com.quaberix.flexcoder2.activities.ViewResources;
import com.quaberix.flexcoder2.items.BaseItem;
import com.quaberix.flexcoder2.loader.PageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app from ActivityStarter with the bundled definition and prints what the home page
 * holds: `mvn -B -q test -Dtest=HomePagePrinter`.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePagePrinter {

	@Test
	public void printHomePage() {
		RelativeLayout root = (RelativeLayout) AppStarter.start(new Intent()).findViewById(ViewResources.root_layout);
		System.out.println("HOME PAGE " + PageManager.instance.currentPageId);
		for (int i = 0; i < root.getChildCount(); i++) {
			BaseItem item = (BaseItem) root.getChildAt(i);
			System.out.println("HOME ITEM " + item.getId() + " " + item.itemType + " " + item.width + "x" + item.height);
		}
	}
}
