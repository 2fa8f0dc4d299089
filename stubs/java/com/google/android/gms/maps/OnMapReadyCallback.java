// Stand-in for com.google.android.gms.maps.OnMapReadyCallback (play-services-maps, which cannot run in Robolectric).
package com.google.android.gms.maps;

/**
 * Called once a map is ready to be used.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
