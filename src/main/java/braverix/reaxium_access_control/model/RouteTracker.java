/*
 * Records one touch of a stop perimeter as plain fields: the route, user, stop and bus it belongs
 * to, the perimeter point touched, the device position at that moment and a distance. Two ints
 * serve as flags, and only fakePerimeter has a boolean view, which treats exactly 1 as true. There
 * is no logic beyond the accessors, so no field is checked or derived here.
 */
package braverix.reaxium_access_control.model;

import java.util.Date;

/**
 * A perimeter point of a stop touched by the bus during a route.
 */
public class RouteTracker extends AppBean {

    /**
     * Starts at 0 until set; the int ids below behave the same way.
     */
    private int localRecordId;
    private int routeId;
    private int userId;
    /**
     * Both the stop id and the stop order are kept here, unlike RouteNotification, whose stopId
     * field holds the order.
     */
    private int stopId;
    private int stopOrder;
    private String busNumber;
    private String traceId;
    /**
     * Mutable Date kept by reference by the setter.
     */
    private Date dateTime;
    /**
     * Perimeter point touched.
     */
    private double latitude;
    private double longitude;
    /**
     * Kept apart from the perimeter point above; the two coordinate pairs are independent and
     * nothing here relates them.
     */
    private double deviceLatitude;
    private double deviceLongitude;
    private double distanceFromDevice;
    /**
     * Whole numbers only: a value such as 45.7 must be cast before setAngle or setRadio and is
     * stored as 45.
     */
    private int angle;
    private int radio;
    /**
     * 1 when the point belongs to a fake perimeter.
     */
    private int fakePerimeter;
    /**
     * No boolean view exists for this flag, so callers compare the int themselves.
     */
    private int markedAsProcessed;

    public int getLocalRecordId() {
        return localRecordId;
    }

    public void setLocalRecordId(int localRecordId) {
        this.localRecordId = localRecordId;
    }

    public int getRouteId() {
        return routeId;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getStopId() {
        return stopId;
    }

    public void setStopId(int stopId) {
        this.stopId = stopId;
    }

    public int getStopOrder() {
        return stopOrder;
    }

    public void setStopOrder(int stopOrder) {
        this.stopOrder = stopOrder;
    }

    public String getBusNumber() {
        return busNumber;
    }

    public void setBusNumber(String busNumber) {
        this.busNumber = busNumber;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public Date getDateTime() {
        return dateTime;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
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

    public double getDeviceLatitude() {
        return deviceLatitude;
    }

    public void setDeviceLatitude(double deviceLatitude) {
        this.deviceLatitude = deviceLatitude;
    }

    public double getDeviceLongitude() {
        return deviceLongitude;
    }

    public void setDeviceLongitude(double deviceLongitude) {
        this.deviceLongitude = deviceLongitude;
    }

    public double getDistanceFromDevice() {
        return distanceFromDevice;
    }

    public void setDistanceFromDevice(double distanceFromDevice) {
        this.distanceFromDevice = distanceFromDevice;
    }

    public int getAngle() {
        return angle;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public int getRadio() {
        return radio;
    }

    public void setRadio(int radio) {
        this.radio = radio;
    }

    public int getFakePerimeter() {
        return fakePerimeter;
    }

    public void setFakePerimeter(int fakePerimeter) {
        this.fakePerimeter = fakePerimeter;
    }

    public int getMarkedAsProcessed() {
        return markedAsProcessed;
    }

    public void setMarkedAsProcessed(int markedAsProcessed) {
        this.markedAsProcessed = markedAsProcessed;
    }

    /**
     * Only exactly 1 gives true: 0, 2 or -1 all give false, so for a stored 2 getFakePerimeter is
     * nonzero while this returns false.
     */
    public boolean isFakePerimeter() {
        return fakePerimeter == 1;
    }
}
