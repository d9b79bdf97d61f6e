/*
 * Click handler that closes the owning map's info window through its overlay manager, doing
 * nothing when none exists.
 */
package com.quaberix.flexcoder2.map;

import android.view.View;

final class WindowCloseListener implements android.view.View.OnClickListener {

	final MapObject owner;
	WindowCloseListener(MapObject owner){
		this.owner = owner;
	}
	@Override
	public void onClick(View v) {
		if (owner.overlayManager != null) {
			owner.overlayManager.closeInfoWindow();
		}

	}

}
