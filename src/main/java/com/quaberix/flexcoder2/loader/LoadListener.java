package com.quaberix.flexcoder2.loader;

/**
 * Told about an image load: it started (show the progress bar) and it ended.
 */
public interface LoadListener {
	void showProgressBar();

	void onLoadComplete();
}
