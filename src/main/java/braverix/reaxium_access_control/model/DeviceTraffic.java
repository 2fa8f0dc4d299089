/*
 * Plain record of one traffic event for a device: the route, stop and user involved, when it
 * happened, its type and situation ids, its coordinates, and a registeredInCloud flag. It has no
 * Gson annotations, so any JSON made from it uses the Java field names as keys.
 */
package braverix.reaxium_access_control.model;

import java.util.Date;

public class DeviceTraffic extends AppBean {

    /**
     * recordID is an int while the other ids are long, so it holds a smaller range of values.
     */
    private int recordID;
    private String traceId;
    private long routeId;
    private long stopId;
    private long userId;
    private String busInfo;
    private long deviceId;
    /**
     * The getter and setter pass the same Date object through, so changing the returned Date also
     * changes this record.
     */
    private Date trafficDate;
    private int trafficTypeId;
    /**
     * Stored as an int flag, and this class gives no meaning to its values.
     */
    private int registeredInCloud;
    /**
     * Coordinates are kept as strings here, unlike the double fields in DeviceStatus and Position,
     * so any numeric use needs parsing.
     */
    private String latitude;
    private String longitude;
    private int trafficSituationId;

    public int getRecordID() {
        return recordID;
    }

    public void setRecordID(int recordID) {
        this.recordID = recordID;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public long getRouteId() {
        return routeId;
    }

    public void setRouteId(long routeId) {
        this.routeId = routeId;
    }

    public long getStopId() {
        return stopId;
    }

    public void setStopId(long stopId) {
        this.stopId = stopId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getBusInfo() {
        return busInfo;
    }

    public void setBusInfo(String busInfo) {
        this.busInfo = busInfo;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public Date getTrafficDate() {
        return trafficDate;
    }

    public void setTrafficDate(Date trafficDate) {
        this.trafficDate = trafficDate;
    }

    public int getTrafficTypeId() {
        return trafficTypeId;
    }

    public void setTrafficTypeId(int trafficTypeId) {
        this.trafficTypeId = trafficTypeId;
    }

    public int getRegisteredInCloud() {
        return registeredInCloud;
    }

    public void setRegisteredInCloud(int registeredInCloud) {
        this.registeredInCloud = registeredInCloud;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public int getTrafficSituationId() {
        return trafficSituationId;
    }

    public void setTrafficSituationId(int trafficSituationId) {
        this.trafficSituationId = trafficSituationId;
    }
}
