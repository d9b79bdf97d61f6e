package com.quaberix.flexcoder2.items;

import android.view.Gravity;
import android.widget.RelativeLayout;

/**
 * Runs on the UI thread: sizes the check image to the unscaled bitmap size at scalePercent, places
 * it by the owner's alignment (left by default), shows the image of the current state and
 * relays out.
 */
final class CheckBoxLayoutTask implements Runnable {
	final CheckBoxItem owner;
	final int imageWidth, imageHeight;

	CheckBoxLayoutTask(final CheckBoxItem owner, final int imageWidth, final int imageHeight) {
		this.owner = owner;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
	}

	public final void run() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageWidth * owner.scalePercent / 100, imageHeight * owner.scalePercent / 100);
		if (owner.alignment == Gravity.CENTER_HORIZONTAL)
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		else if (owner.alignment == Gravity.RIGHT)
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		else
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.setMargins(5, 0, 0, 0);
		owner.imageView.setLayoutParams(params);
		new CheckImageTask(owner).run();
		owner.updateLayout();
	}
}
