/*
 * Describes one stop of a route: its identity, schedule, place, business and users, plus
 * per-device state flags and the perimeter point nearest the device. The flags are independent
 * booleans; no method ties close, farFromTheDevice, onTheStop, processed or runningThisStop
 * together, so callers must keep them consistent. Ordering comes only from compareTo, which
 * compares stop order and treats a null order as 0.
 */
package braverix.reaxium_access_control.model;

import java.util.List;

/**
 * A stop of a route, its users and the state of the bus at it. Stops sort by stop order.
 */
public class Stops extends AppBean implements Comparable<Stops> {

    /**
     * Boxed ids and order, like stopRatio below, may be null; unboxing a null into long or int
     * throws NullPointerException.
     */
    private Long stopId;
    private Long routeId;
    private Integer stopOrder;
    /**
     * Radius of the stop in meters.
     */
    private Integer stopRatio;
    /**
     * A StopTypeEnum id.
     */
    private int stopTypeId;
    private String stopName;
    private String stopNumber;
    private String stopAddress;
    /**
     * Scheduled time, "HH:mm:ss".
     */
    private String stopTime;
    /**
     * Coordinates are kept as text, so callers must parse them, for example with
     * Double.parseDouble, and handle a malformed or null value.
     */
    private String stopLatitude;
    private String stopLongitude;
    private Business stopBusiness;
    private List<User> users;
    /**
     * Perimeter point of the stop nearest to the device.
     */
    private ReaxiumLatLng reaxiumLatLng;
    /**
     * All state flags start false until a setter changes them.
     */
    private boolean processed;
    private boolean runningThisStop;
    private boolean aNewStop;
    /**
     * The device is inside the perimeter of the stop.
     */
    private boolean close;
    private boolean farFromTheDevice;
    private boolean onTheStop;

    public Long getStopId() {
        return stopId;
    }

    public void setStopId(Long stopId) {
        this.stopId = stopId;
    }

    public Long getRouteId() {
        return routeId;
    }

    public void setRouteId(Long routeId) {
        this.routeId = routeId;
    }

    public Integer getStopOrder() {
        return stopOrder;
    }

    public void setStopOrder(Integer stopOrder) {
        this.stopOrder = stopOrder;
    }

    public Integer getStopRatio() {
        return stopRatio;
    }

    public void setStopRatio(Integer stopRatio) {
        this.stopRatio = stopRatio;
    }

    public int getStopTypeId() {
        return stopTypeId;
    }

    public void setStopTypeId(int stopTypeId) {
        this.stopTypeId = stopTypeId;
    }

    public String getStopName() {
        return stopName;
    }

    public void setStopName(String stopName) {
        this.stopName = stopName;
    }

    public String getStopNumber() {
        return stopNumber;
    }

    public void setStopNumber(String stopNumber) {
        this.stopNumber = stopNumber;
    }

    public String getStopAddress() {
        return stopAddress;
    }

    public void setStopAddress(String stopAddress) {
        this.stopAddress = stopAddress;
    }

    public String getStopTime() {
        return stopTime;
    }

    public void setStopTime(String stopTime) {
        this.stopTime = stopTime;
    }

    public String getStopLatitude() {
        return stopLatitude;
    }

    public void setStopLatitude(String stopLatitude) {
        this.stopLatitude = stopLatitude;
    }

    public String getStopLongitude() {
        return stopLongitude;
    }

    public void setStopLongitude(String stopLongitude) {
        this.stopLongitude = stopLongitude;
    }

    public Business getStopBusiness() {
        return stopBusiness;
    }

    public void setStopBusiness(Business stopBusiness) {
        this.stopBusiness = stopBusiness;
    }

    public List<User> getUsers() {
        return users;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }

    public ReaxiumLatLng getReaxiumLatLng() {
        return reaxiumLatLng;
    }

    public void setReaxiumLatLng(ReaxiumLatLng reaxiumLatLng) {
        this.reaxiumLatLng = reaxiumLatLng;
    }

    public void setProcessed(boolean processed) {
        this.processed = processed;
    }

    public void setRunningThisStop(boolean runningThisStop) {
        this.runningThisStop = runningThisStop;
    }

    public boolean isANewStop() {
        return aNewStop;
    }

    public void setANewStop(boolean aNewStop) {
        this.aNewStop = aNewStop;
    }

    public boolean isClose() {
        return close;
    }

    public void setClose(boolean close) {
        this.close = close;
    }

    public void setFarFromTheDevice(boolean farFromTheDevice) {
        this.farFromTheDevice = farFromTheDevice;
    }

    /**
     * Uses the get prefix, as does getRunningThisStop, rather than is.
     */
    public boolean getProcessed() {
        return processed;
    }

    public boolean getRunningThisStop() {
        return runningThisStop;
    }

    /**
     * Boxes the primitive flag, so the result is never null even though the return type allows it.
     */
    public Boolean isFarFromTheDevice() {
        return farFromTheDevice;
    }

    public boolean isOnTheStop() {
        return onTheStop;
    }

    /**
     * The setter's name differs from the getter isOnTheStop; both reach the same field.
     */
    public void setInOnTheStop(boolean onTheStop) {
        this.onTheStop = onTheStop;
    }

    /**
     * Same flag as isClose: the device is inside the perimeter of the stop.
     */
    public boolean isCloseToTheDevice() {
        return close;
    }

    @Override
    public int compareTo(Stops stop) {
        // A null order on either side counts as 0, so orders null, 2 and 1 sort as null, 1, 2;
        // equal orders return 0 and keep their relative order under List.sort. A null argument
        // throws NullPointerException.
        return Integer.compare(stopOrder != null ? stopOrder : 0, stop.getStopOrder() != null ? stop.getStopOrder() : 0);
    }
}
