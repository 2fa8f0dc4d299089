// Stand-in for com.google.android.gms.location.LocationCallback (play-services-location, which cannot run in
// Robolectric): receives location updates.
package com.google.android.gms.location;

import androidx.annotation.NonNull;

/**
 * Called with each location update.
 */
public abstract class LocationCallback {

    public void onLocationResult(@NonNull LocationResult result) {
    }
}
