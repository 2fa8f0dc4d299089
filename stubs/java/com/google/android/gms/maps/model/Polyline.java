// Stand-in for com.google.android.gms.maps.model.Polyline (play-services-maps, which cannot run in Robolectric): a line
// on the stand-in map, which records it.
package com.google.android.gms.maps.model;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A line on a map through its points, until removed.
 */
public final class Polyline {

    private final Collection<Polyline> onMap;
    private final List<LatLng> points;
    private final int color;
    private final float width;
    private final boolean visible;
    private volatile Object tag;

    /**
     * A line drawn from options on the map whose lines are onMap.
     */
    public Polyline(PolylineOptions options, Collection<Polyline> onMap) {
        this.onMap = onMap;
        this.points = new ArrayList<>(options.points);
        this.color = options.color;
        this.width = options.width;
        this.visible = options.visible;
    }

    /**
     * Takes the line off the map.
     */
    public void remove() {
        onMap.remove(this);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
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
        return "Polyline{" + points.size() + " points, color #" + Integer.toHexString(color) + ", width " + width
                + (visible ? "" : ", hidden") + "}";
    }
}
