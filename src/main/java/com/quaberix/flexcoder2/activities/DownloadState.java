package com.quaberix.flexcoder2.activities;

/**
 * Outcome of OfficeFileDownloaderActivity's download.
 */
enum DownloadState {
	DOWNLOAD_SUCCESS, DOWNLOAD_CANCEL, DOWNLOAD_ERROR
}
