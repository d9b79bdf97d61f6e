/*
 * The which argument is ignored, so any button of the dialog this listener is set on finishes the
 * activity and ends the download screen.
 */
package com.quaberix.flexcoder2.activities;

import android.content.DialogInterface;

/**
 * The download error dialog's OK closes the downloader.
 */
final class DownloadErrorClickListener implements DialogInterface.OnClickListener {
	final OfficeFileDownloaderActivity activity;

	DownloadErrorClickListener(final OfficeFileDownloaderActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		activity.finish();
	}
}
