// Stand-in for com.google.android.gms.maps.model.CameraPosition (play-services-maps, which cannot run in Robolectric):
// where a map's camera looks.
package com.google.android.gms.maps.model;

import androidx.annotation.NonNull;

/**
 * Camera of a map: the point at the screen's centre, zoom level, tilt and bearing in degrees.
 */
public final class CameraPosition {

    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        if (target == null) {
            throw new NullPointerException("camera target must not be null.");
        }
        this.target = target;
        this.zoom = zoom;
        // Tilt is stored without a range check here, unlike the Play services class, which throws
        // for a tilt outside 0 to 90 degrees.
        this.tilt = tilt;
        this.bearing = (bearing <= 0 ? bearing % 360 + 360 : bearing) % 360;
    }

    @NonNull
    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + ", tilt=" + tilt + ", bearing=" + bearing + "}";
    }

    public static final class Builder {

        private LatLng target;
        private float zoom;
        private float tilt;
        private float bearing;

        public Builder target(LatLng location) {
            this.target = location;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public Builder tilt(float tilt) {
            this.tilt = tilt;
            return this;
        }

        public Builder bearing(float bearing) {
            this.bearing = bearing;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(target, zoom, tilt, bearing);
        }
    }
}
