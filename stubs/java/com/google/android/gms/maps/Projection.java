// Stand-in for com.google.android.gms.maps.Projection (play-services-maps, which cannot run in Robolectric): between
// points on the earth and pixels on the map's screen.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Web Mercator projection of the camera the map had when the projection was taken: at zoom z the world is
 * 256 * 2^z density-independent pixels wide, and the camera target is at the centre of the screen. Tilt and
 * bearing are not drawn: north is up.
 */
public final class Projection {

    private final CameraPosition camera;
    private final int width;
    private final int height;
    private final double worldSize;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.worldSize = 256.0 * density * Math.pow(2, camera.zoom);
    }

    public Point toScreenLocation(LatLng location) {
        double x = worldX(location) - worldX(camera.target) + width / 2.0;
        double y = worldY(location) - worldY(camera.target) + height / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = point.x - width / 2.0 + worldX(camera.target);
        double y = point.y - height / 2.0 + worldY(camera.target);
        double longitude = x / worldSize * 360.0 - 180.0;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI - 2.0 * Math.PI * y / worldSize)));
        return new LatLng(latitude, longitude);
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(fromScreenLocation(new Point(0, height)), fromScreenLocation(new Point(width, height)),
                fromScreenLocation(new Point(0, 0)), fromScreenLocation(new Point(width, 0)));
    }

    private double worldX(LatLng location) {
        return (location.longitude + 180.0) / 360.0 * worldSize;
    }

    private double worldY(LatLng location) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, location.latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }
}
