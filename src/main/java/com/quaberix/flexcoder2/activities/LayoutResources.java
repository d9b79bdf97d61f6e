package com.quaberix.flexcoder2.activities;

import com.quaberix.flexcoder.habervakti.activities.R;

/**
 * The app's layout ids, so the runtime names them without the app's R.
 */
public final class LayoutResources {
	public static int main_phone = R.layout.main_phone;
	public static int main_tablet = R.layout.main_tablet;
	public static int video_player = R.layout.video_player;
	public static int file_downloader = R.layout.file_downloader;
}
