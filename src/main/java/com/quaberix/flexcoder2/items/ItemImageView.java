package com.quaberix.flexcoder2.items;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quaberix.flexcoder2.image.ImageListener;

/**
 * The image view of an image item. Its listener hears of every bitmap it shows.
 */
public final class ItemImageView extends ImageView {

	/**
	 * The view takes the item's whole box instead of the fitted image size.
	 */
	public boolean fillParent = false;
	ImageListener listener;

	public ItemImageView(Context c) {
		super(c);
	}

	public void setListener(ImageListener l) {
		listener = l;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		if (listener != null)
			listener.onImageChanged(bm);
	}

	/**
	 * Back to the whole box, centred, so the next image is fitted afresh.
	 */
	public void reload() {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		setLayoutParams(lp);
	}

	/**
	 * Shows no image.
	 */
	public void clear() {
		setImageBitmap(null);
	}
}
