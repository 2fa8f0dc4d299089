// Stand-in for com.google.android.gms.maps.GoogleMap (play-services-maps, whose map is drawn by Google Play services
// and cannot run in Robolectric): a map that draws nothing but records what is put on it (markers, lines, circles)
// and every move of its camera, for the run or the test to read.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The map of a SupportMapFragment. Camera changes take effect at once; an animation's callback and the camera change
 * listener are called on the main thread afterwards.
 */
public final class GoogleMap {

    /**
     * Told when a camera animation ends.
     */
    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    /**
     * Told the camera's new position after each change.
     */
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    /**
     * Told the point of the earth the user tapped.
     */
    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    private final View mapView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new CopyOnWriteArrayList<>();
    private final List<Polyline> polylines = new CopyOnWriteArrayList<>();
    private final List<Circle> circles = new CopyOnWriteArrayList<>();
    private final List<CameraPosition> cameraMoves = new CopyOnWriteArrayList<>();
    private volatile CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
    private volatile boolean myLocationEnabled;
    private volatile OnCameraChangeListener onCameraChangeListener;
    private volatile OnMapClickListener onMapClickListener;

    GoogleMap(View mapView) {
        this.mapView = mapView;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, circles);
        circles.add(circle);
        return circle;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        applyCamera(update);
    }

    public void animateCamera(CameraUpdate update) {
        applyCamera(update);
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        if (durationMs <= 0) {
            throw new IllegalArgumentException("durationMs must be positive");
        }
        applyCamera(update);
        if (callback != null) {
            mainHandler.post(callback::onFinish);
        }
    }

    /**
     * Projection of the camera the map has now onto its view.
     */
    public Projection getProjection() {
        DisplayMetrics metrics = mapView.getResources().getDisplayMetrics();
        int width = mapView.getWidth() > 0 ? mapView.getWidth() : metrics.widthPixels;
        int height = mapView.getHeight() > 0 ? mapView.getHeight() : metrics.heightPixels;
        return new Projection(cameraPosition, width, height, metrics.density);
    }

    /**
     * Shows the device's location on the map; needs a location permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
        Context context = mapView.getContext();
        if (enabled
                && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    /**
     * Stand-in: the markers on the map now.
     */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /**
     * Stand-in: the lines on the map now.
     */
    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    /**
     * Stand-in: the circles on the map now.
     */
    public List<Circle> getCircles() {
        return new ArrayList<>(circles);
    }

    /**
     * Stand-in: every camera position the map has moved to, oldest first.
     */
    public List<CameraPosition> getCameraMoves() {
        return new ArrayList<>(cameraMoves);
    }

    /**
     * Stand-in: the user taps the map at the point.
     */
    public void click(LatLng point) {
        OnMapClickListener listener = onMapClickListener;
        if (listener != null) {
            listener.onMapClick(point);
        }
    }

    private void applyCamera(CameraUpdate update) {
        CameraPosition position = update.move.apply(cameraPosition);
        cameraPosition = position;
        cameraMoves.add(position);
        OnCameraChangeListener listener = onCameraChangeListener;
        if (listener != null) {
            mainHandler.post(() -> listener.onCameraChange(position));
        }
    }
}
