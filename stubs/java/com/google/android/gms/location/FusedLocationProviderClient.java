// Stand-in for com.google.android.gms.location.FusedLocationProviderClient (play-services-location, whose fused
// provider needs Google Play services and cannot run in Robolectric): the same calls, handed on to Android's
// LocationManager (see LocationServices).
package com.google.android.gms.location;

import android.location.Location;
import android.os.Looper;

import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;

/**
 * Gives the device's location.
 */
public interface FusedLocationProviderClient {

    /**
     * Delivers location updates to the callback on the looper until removed; a second request with the same
     * callback replaces the first.
     */
    Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper);

    Task<Void> removeLocationUpdates(LocationCallback callback);

    /**
     * One fresh location; null when none is found in time.
     */
    Task<Location> getCurrentLocation(int priority, CancellationToken cancellationToken);
}
