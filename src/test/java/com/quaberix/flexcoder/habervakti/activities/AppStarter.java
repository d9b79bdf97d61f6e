package com.quaberix.flexcoder.habervakti.activities;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.loader.PageManager;

import org.robolectric.Robolectric;

/**
 * Test helper: starts the app as the launcher does (ActivityStarter, then the activity it
 * starts) and waits until ManagerThread has shown the home page.
 */
public final class AppStarter {

	public static DynamicActivity start(Intent launch) {
		ActivityStarter starter = Robolectric.buildActivity(ActivityStarter.class, launch).setup().get();
		Intent next = shadowOf(starter).getNextStartedActivity();
		PageManager before = PageManager.instance;
		Class<? extends DynamicActivity> type = next.getComponent().getClassName().endsWith("Landscape")
				? ActivityLandscape.class : ActivityPortraid.class;
		DynamicActivity activity = Robolectric.buildActivity(type, next).setup().get();
		waitUntil(new Condition() {
			public boolean holds() {
				return PageManager.instance != before && PageManager.instance != null
						&& PageManager.instance.currentPageId == PageManager.instance.homePageId;
			}
		});
		return activity;
	}

	public interface Condition {
		boolean holds();
	}

	/**
	 * Runs the main looper until the condition holds (at most 10 s).
	 */
	public static void waitUntil(Condition c) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (c.holds() || System.currentTimeMillis() > end)
				break;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
