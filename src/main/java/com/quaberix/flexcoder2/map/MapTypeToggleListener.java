/*
 * Click handler switching the owning map between satellite and road view unless its type button is
 * absent.
 */
package com.quaberix.flexcoder2.map;

import android.view.View;

final class MapTypeToggleListener implements android.view.View.OnClickListener {

	final MapObject owner;
	
	MapTypeToggleListener(MapObject owner){
		this.owner = owner;
	}
	@Override
	public void onClick(View v) {
		if (owner.mapTypeButton != null) {
			owner.toggleMapType();
		}

	}

}
