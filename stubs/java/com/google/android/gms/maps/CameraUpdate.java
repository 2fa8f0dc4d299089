// Stand-in for com.google.android.gms.maps.CameraUpdate (play-services-maps, which cannot run in Robolectric): a change
// of a map's camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Turns the camera a map has into the one it moves to.
 */
public final class CameraUpdate {

    interface Move {
        CameraPosition apply(CameraPosition current);
    }

    final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }
}
