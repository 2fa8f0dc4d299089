// Stand-in for com.google.android.gms.location.LocationRequest (play-services-location, whose fused provider needs
// Google Play services and cannot run in Robolectric; the artifact is left out of the build).
package com.google.android.gms.location;

/**
 * How often and how precisely locations are wanted.
 */
public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    int priority = 102;
    long intervalMillis = 3600000L;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    /**
     * Wanted time between updates.
     */
    public LocationRequest setInterval(long millis) {
        if (millis < 0) {
            throw new IllegalArgumentException("interval must not be negative");
        }
        this.intervalMillis = millis;
        return this;
    }

    /**
     * Shortest time between updates the app takes. Updates come from one provider no faster than the interval, so
     * this limit is met already.
     */
    public LocationRequest setFastestInterval(long millis) {
        if (millis < 0) {
            throw new IllegalArgumentException("fastest interval must not be negative");
        }
        return this;
    }
}
