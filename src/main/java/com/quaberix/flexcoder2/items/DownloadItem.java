package com.quaberix.flexcoder2.items;

import android.content.Context;

/**
 * Downloads its Url into the "quaberix" folder on external storage when it is loaded, once per
 * item; FileDownloadTask skips a file that is already there. LOAD_END is raised when done.
 */
public final class DownloadItem extends BaseItem {
	static final String URL_PROPERTY = "Url";
	static int downloadCount = 0;
	static String localPath;
	String fileName;
	int progress;
	private String url;
	private FileDownloadTask task;

	public DownloadItem(final Context context, final Page parentPage, final int id) {
		super(context, parentPage, id);
		itemType = DOWNLOAD_TYPE;
	}

	@Override
	public final boolean setProperty(final String key, final String value) {
		if (super.setProperty(key, value)) {
			return true;
		}
		if (key.compareTo(URL_PROPERTY) == 0) {
			url = value;
			return true;
		}
		return false;
	}

	@Override
	public final void load() {
		super.load();
		if (task == null) {
			task = new FileDownloadTask(this);
			// the array itself is the params, as FileDownloadTask expects
			task.execute((Object[]) new String[] { url });
		}
	}
}
