package com.quaberix.flexcoder2.items;

import com.quaberix.flexcoder.net.ResponseHandler;

/**
 * Hands a finished image download back to its resource, on the UI thread.
 */
final class ImageDownloadHandler extends ResponseHandler {
	final ImageResource owner;
	final String url;

	ImageDownloadHandler(ImageResource owner, String url) {
		this.owner = owner;
		this.url = url;
	}

	@Override
	public final void onSuccess(byte[] response) {
		owner.onDownloaded(url, response);
	}

	@Override
	public final void onFailure(Throwable error) {
		super.onFailure(error);
		owner.onDownloaded(url, null);
	}
}
