/*
 * Plain holder for one access row with getters and setters. Its only logic is isFlaggedAccess,
 * which compares the stored situation id with the regular situation's id from AccessSituation. Ids
 * are a mix of boxed Long, which can be null, and primitive long, which reads 0 when never set, so
 * callers must null-check only the boxed ones.
 */
package braverix.reaxium_access_control.model;

import braverix.reaxium_access_control.modules.schoolbus.enums.AccessSituation;

/**
 * One access of a user in a bus, as the access_control table keeps it.
 */
public class AccessControl extends AppBean {

    /**
     * Boxed Long, so an access built without a user keeps null here and getUserId hands that null
     * straight back.
     */
    private Long userId;
    /**
     * Epoch milliseconds.
     */
    private long accessDate;
    /**
     * A new object starts at 0; isFlaggedAccess treats 0 as flagged unless the regular situation's
     * id happens to be 0.
     */
    private int accessSituationId;
    /**
     * Traffic type name, "IN" or "OUT".
     */
    private String accessType;
    private String busInfo;
    private Long deviceId;
    private Long stopId;
    /**
     * A separate nullable id next to stopId; no setter checks one against the other or derives one
     * from the other.
     */
    private Long stopIdByDistance;
    /**
     * Primitive, unlike the other ids, so an unset route reads as 0 rather than null.
     */
    private long routeId;
    private String traceId;
    /**
     * Latitude and longitude default to 0.0, so an access with no position set cannot be told
     * apart from one at 0,0.
     */
    private double latitude;
    private double longitude;
    /**
     * Name of the access type the user passed with (RFID, DOCUMENT_ID...).
     */
    private String userAccessType;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public long getAccessDate() {
        return accessDate;
    }

    public void setAccessDate(long accessDate) {
        this.accessDate = accessDate;
    }

    public int getAccessSituationId() {
        return accessSituationId;
    }

    public void setAccessSituationId(int accessSituationId) {
        this.accessSituationId = accessSituationId;
    }

    public String getAccessType() {
        return accessType;
    }

    public void setAccessType(String accessType) {
        this.accessType = accessType;
    }

    public String getBusInfo() {
        return busInfo;
    }

    public void setBusInfo(String busInfo) {
        this.busInfo = busInfo;
    }

    public Long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Long deviceId) {
        this.deviceId = deviceId;
    }

    public Long getStopId() {
        return stopId;
    }

    public void setStopId(Long stopId) {
        this.stopId = stopId;
    }

    public Long getStopIdByDistance() {
        return stopIdByDistance;
    }

    public void setStopIdByDistance(Long stopIdByDistance) {
        this.stopIdByDistance = stopIdByDistance;
    }

    public long getRouteId() {
        return routeId;
    }

    public void setRouteId(long routeId) {
        this.routeId = routeId;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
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

    public String getUserAccessType() {
        return userAccessType;
    }

    public void setUserAccessType(String userAccessType) {
        this.userAccessType = userAccessType;
    }

    /**
     * An access is flagged when its situation is anything other than the regular one (wrong route,
     * wrong stop, manual, barcode or far from the stop).
     */
    public boolean isFlaggedAccess() {
        // For example, with the regular situation id R, a stored id equal to R gives false and any
        // other value, including an unset 0 when R is not 0, gives true.
        return accessSituationId != AccessSituation.REGULAR_SITUATION.getSituationId();
    }
}
