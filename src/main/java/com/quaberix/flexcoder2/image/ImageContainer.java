package com.quaberix.flexcoder2.image;

/**
 * Shows an image that can change after it was first shown (a download ended).
 */
public interface ImageContainer {
	void refreshImage();
}
