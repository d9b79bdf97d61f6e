/*
 * Click handler that flips the owning map's follow-location mode, doing nothing while the map has
 * no follow button.
 */
package com.quaberix.flexcoder2.map;

import android.view.View;

final class FollowToggleListener implements android.view.View.OnClickListener {
    final MapObject owner;

    FollowToggleListener(MapObject mapobject) {
        owner = mapobject;
    }

    @Override
    public final void onClick(View view) {
        if (owner.followButton != null)
            owner.setFollowLocation(!owner.followLocation);
    }
}
