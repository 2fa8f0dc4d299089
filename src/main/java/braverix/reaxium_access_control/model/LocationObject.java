/*
 * Carries one device position: coordinates, optional motion values, a provider label, a timestamp
 * and a flag. Each convenience constructor chains down to the (longitude, latitude) one, so
 * latitude is always the second argument. Anything a constructor does not set keeps the Java
 * default: 0 for numbers, null for provider and time, and false for the flag.
 */
package braverix.reaxium_access_control.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

/**
 * A position of the device passed between the location service and the screens.
 */
public class LocationObject extends AppBean {

    private double latitude;
    private double longitude;
    private float bearing;
    private float speed;
    private float accuracy;
    private double altitude;
    /**
     * Provider of the fix ("MANUAL_GPS" for a point chosen by hand).
     */
    private String proveedor;
    /**
     * Mutable Date kept by reference, so later changes to the caller's Date show up here.
     */
    private Date time;
    private boolean aSimulatedLocation;

    /**
     * Leaves every field at its default, for callers that fill the object through setters.
     */
    public LocationObject() {
    }

    /**
     * Longitude first, as all callers pass it.
     */
    public LocationObject(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    /**
     * Chains to the two-argument constructor first; time is stored by reference and may be null.
     */
    public LocationObject(double longitude, double latitude, Date time) {
        this(longitude, latitude);
        this.time = time;
    }

    public LocationObject(double longitude, double latitude, Date time, boolean aSimulatedLocation) {
        this(longitude, latitude, time);
        this.aSimulatedLocation = aSimulatedLocation;
    }

    /**
     * Passes latLng.longitude before latLng.latitude to match the chained constructor, so nothing
     * is swapped; a null latLng throws NullPointerException.
     */
    public LocationObject(LatLng latLng) {
        this(latLng.longitude, latLng.latitude);
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getBearing() {
        return bearing;
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public double getAltitude() {
        return altitude;
    }

    public String getProveedor() {
        return proveedor;
    }

    public void setProveedor(String proveedor) {
        this.proveedor = proveedor;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public boolean isASimulatedLocation() {
        return aSimulatedLocation;
    }

    public void setASimulatedLocation(boolean aSimulatedLocation) {
        this.aSimulatedLocation = aSimulatedLocation;
    }
}
