// Stand-in for com.google.android.gms.maps.model.Marker (play-services-maps, which cannot run in Robolectric): a marker
// on the stand-in map, which records it.
package com.google.android.gms.maps.model;

import androidx.annotation.NonNull;

import java.util.Collection;

/**
 * A marker on a map: its position, title, image and rotation, until removed.
 */
public final class Marker {

    private final Collection<Marker> onMap;
    private volatile LatLng position;
    private final String title;
    private final BitmapDescriptor icon;
    private volatile float rotation;
    private volatile Object tag;

    /**
     * A marker drawn from options on the map whose markers are onMap.
     */
    public Marker(MarkerOptions options, Collection<Marker> onMap) {
        if (options.position == null) {
            throw new IllegalArgumentException("no position in marker options");
        }
        this.onMap = onMap;
        this.position = options.position;
        this.title = options.title;
        this.icon = options.icon;
    }

    /**
     * Takes the marker off the map.
     */
    public void remove() {
        onMap.remove(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latLng) {
        if (latLng == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = latLng;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Clockwise rotation of the marker's image, in degrees.
     */
    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getRotation() {
        return rotation;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    @NonNull
    @Override
    public String toString() {
        return "Marker{" + title + " at " + position + (icon != null ? ", with image" : "") + "}";
    }
}
