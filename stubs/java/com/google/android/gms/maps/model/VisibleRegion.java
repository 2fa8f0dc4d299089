// Stand-in for com.google.android.gms.maps.model.VisibleRegion (play-services-maps, which cannot run in Robolectric):
// the corners of the part of the earth a map shows.
package com.google.android.gms.maps.model;

/**
 * The map's visible area: near is the bottom edge of the screen, far the top.
 */
public final class VisibleRegion {

    public final LatLng nearLeft;
    public final LatLng nearRight;
    public final LatLng farLeft;
    public final LatLng farRight;

    public VisibleRegion(LatLng nearLeft, LatLng nearRight, LatLng farLeft, LatLng farRight) {
        this.nearLeft = nearLeft;
        this.nearRight = nearRight;
        this.farLeft = farLeft;
        this.farRight = farRight;
    }
}
