package com.quaberix.flexcoder2.activities;

import com.quaberix.flexcoder.habervakti.activities.R;

/**
 * The app's view ids, so the runtime names them without the app's R.
 */
public final class ViewResources {
	public static int root_layout = R.id.root_layout;
	public static int video_view = R.id.video_view;
	public static int video_progress = R.id.video_progress;
	public static int download_progress = R.id.download_progress;
	public static int download_message = R.id.download_message;
}
