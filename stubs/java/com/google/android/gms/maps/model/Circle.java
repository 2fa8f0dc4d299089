// Stand-in for com.google.android.gms.maps.model.Circle (play-services-maps, which cannot run in Robolectric): a circle
// on the stand-in map, which records it.
package com.google.android.gms.maps.model;

import androidx.annotation.NonNull;

import java.util.Collection;

/**
 * A circle on a map, until removed.
 */
public final class Circle {

    private final Collection<Circle> onMap;
    private final LatLng center;
    private final double radius;

    /**
     * A circle drawn from options on the map whose circles are onMap.
     */
    public Circle(CircleOptions options, Collection<Circle> onMap) {
        if (options.center == null) {
            throw new IllegalArgumentException("no center in circle options");
        }
        this.onMap = onMap;
        this.center = options.center;
        this.radius = options.radius;
    }

    /**
     * Takes the circle off the map.
     */
    public void remove() {
        onMap.remove(this);
    }

    public LatLng getCenter() {
        return center;
    }

    /**
     * Radius in metres.
     */
    public double getRadius() {
        return radius;
    }

    @NonNull
    @Override
    public String toString() {
        return "Circle{" + radius + " m around " + center + "}";
    }
}
