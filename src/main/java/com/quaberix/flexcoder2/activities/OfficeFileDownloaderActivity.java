/*
 * Full-screen activity that downloads the file named by the "url" extra through a DownloadTask,
 * which receives the activity and its progress bar. Pressing back while a task exists marks the
 * state as cancelled, disconnects and cancels the task, deletes the file at downloadPath and
 * finishes. showDownloadError shows an alert with the fixed error text and OK label, wired to
 * DownloadErrorClickListener. downloadPath and downloadStatus are static, so every instance shares
 * them.
 */
package com.quaberix.flexcoder2.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

public class OfficeFileDownloaderActivity extends Activity {

	String downloadUrl;
	int progress;

	DownloadTask downloadTask;
	boolean finishOnDownload = true;
	static String downloadPath = null;
	static int downloadStatus = 0;

	static void showDownloadError(OfficeFileDownloaderActivity activity) {
		AlertDialog dialog = new AlertDialog.Builder(activity).create();
		dialog.setTitle(activity.errorMessage);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.okLabel,
				new DownloadErrorClickListener(activity));
		dialog.show();
	}

	@Override
	public void onBackPressed() {
		if (downloadTask != null) {
			downloadState = DownloadState.DOWNLOAD_CANCEL;
			downloadTask.connection.disconnect();
			downloadTask.cancel(true);
			new File(downloadPath).delete();
			finish();
		}
		super.onBackPressed();
	}

	private final String errorMessage = "HATA: Dosya indirilemedi..";

	private ProgressBar progressBar;

	private TextView messageView;
	private final String okLabel = "TAMAM";
	/**
	 * Stays DOWNLOAD_SUCCESS unless changed, for example by onBackPressed.
	 */
	DownloadState downloadState = DownloadState.DOWNLOAD_SUCCESS;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);

		setContentView(LayoutResources.file_downloader);

		progressBar = (ProgressBar) findViewById(ViewResources.download_progress);
		messageView = (TextView) findViewById(ViewResources.download_message);

		final Bundle data = getIntent().getExtras();
		// The launching intent must carry a "url" extra.
		final String url = data.getString("url");

		downloadTask = new DownloadTask(this, progressBar);
		downloadTask.execute(url);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

}
