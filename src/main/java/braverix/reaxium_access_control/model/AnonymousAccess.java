/*
 * Plain holder for one anonymous access row with getters and setters. Unlike AccessControl it
 * keeps ids as int, the date as a Date and the position as text. Its one piece of logic is
 * getRecordID, which pulls the local row id back out of the composite id string set through setId.
 */
package braverix.reaxium_access_control.model;

import java.util.Date;

/**
 * Access of a card that belongs to no known user (anonymous_access_control table).
 */
public class AnonymousAccess extends AppBean {

    /**
     * A Date object that may be null, not epoch milliseconds as in AccessControl.
     */
    private Date accessDate;
    private int accessType;
    private String busInfo;
    private int deviceId;
    private int routeId;
    private int stopId;
    /**
     * Latitude and longitude are text here, so no number parsing or range check happens in this
     * class.
     */
    private String latitude;
    private String longitude;
    /**
     * RFID card number of the unknown card (accessor names keep the "Rifd" spelling).
     */
    private String rifd;
    private String traceId;
    /**
     * Composite key "<local _id>_<traceId>".
     */
    private String id;
    /**
     * An int, not a boolean; a new object starts at 0 and the setter accepts any value.
     */
    private int registeredInCloud;

    public Date getAccessDate() {
        return accessDate;
    }

    public void setAccessDate(Date accessDate) {
        this.accessDate = accessDate;
    }

    public int getAccessType() {
        return accessType;
    }

    public void setAccessType(int accessType) {
        this.accessType = accessType;
    }

    public String getBusInfo() {
        return busInfo;
    }

    public void setBusInfo(String busInfo) {
        this.busInfo = busInfo;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public int getRouteId() {
        return routeId;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    public int getStopId() {
        return stopId;
    }

    public void setStopId(int stopId) {
        this.stopId = stopId;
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

    public String getRifd() {
        return rifd;
    }

    public void setRifd(String rifd) {
        this.rifd = rifd;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    /**
     * No getter exists for the raw id, so getRecordID is the only way to read it back.
     */
    public void setId(String id) {
        this.id = id;
    }

    public int getRegisteredInCloud() {
        return registeredInCloud;
    }

    public void setRegisteredInCloud(int registeredInCloud) {
        this.registeredInCloud = registeredInCloud;
    }

    /**
     * Local row id: the part of the composite id before the first underscore, 0 when no id is set.
     */
    public int getRecordID() {
        // A null id or one without an underscore gives 0 instead of throwing.
        if (id == null || id.indexOf('_') < 0) {
            return 0;
        }
        // For "15_abc" the first underscore is at index 2, so "15" is parsed to 15; the text
        // before the underscore must be a decimal int, or Integer.parseInt throws
        // NumberFormatException.
        return Integer.parseInt(id.substring(0, id.indexOf('_')));
    }
}
