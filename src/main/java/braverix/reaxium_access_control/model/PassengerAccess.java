/*
 * One passenger access event that Gson maps to JSON through SerializedName keys: device, bus,
 * trace, route and stop ids, user, traffic and access types, situation, time and coordinates.
 * Every field is a boxed type, so an unset value stays null instead of zero, and the local
 * database id is kept out of the JSON.
 */
package braverix.reaxium_access_control.model;

import com.google.gson.annotations.SerializedName;

public class PassengerAccess extends AppBean {

    /**
     * Boxed types matter here because Gson's default settings skip null fields when writing, so a
     * value never set is left out of the request body instead of being sent as 0.
     */
    @SerializedName("device_id")
    private Long deviceId;

    @SerializedName("bus_info")
    private String busInfo;

    @SerializedName("trace_id")
    private String traceId;

    @SerializedName("route_id")
    private Long routeId;

    @SerializedName("stop_id")
    private Long stopId;

    @SerializedName("user_id")
    private Long userId;

    @SerializedName("traffic_type")
    private Integer trafficType;

    @SerializedName("traffic_info")
    private String trafficInfo;

    /**
     * accessType is an Integer code while accessTypeName is a separate string, and nothing here
     * keeps the two in step.
     */
    @SerializedName("access_type")
    private Integer accessType;

    /**
     * This value is kept beside stopId as a separate field, and this class never fills one from
     * the other.
     */
    @SerializedName("stop_id_by_distance")
    private Long stopIdByDistance;

    @SerializedName("access_situation_id")
    private Integer accessSituationId;

    @SerializedName("access_type_name")
    private String accessTypeName;

    /**
     * Unlike the other keys this one is camelCase, so the JSON name must match it exactly as
     * written.
     */
    @SerializedName("accessDate")
    private Long accessDate;

    @SerializedName("latitude")
    private Double latitude;

    @SerializedName("longitude")
    private Double longitude;

    /**
     * transient excludes this id from both Java serialization and Gson, so it exists only in
     * memory and is lost when the object is serialized and read back.
     */
    private transient Long idInLocalDataBase;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getAccessDate() {
        return accessDate;
    }

    public void setAccessDate(Long accessDate) {
        this.accessDate = accessDate;
    }

    public Integer getAccessType() {
        return accessType;
    }

    public void setAccessType(Integer accessType) {
        this.accessType = accessType;
    }

    public Integer getTrafficType() {
        return trafficType;
    }

    public void setTrafficType(Integer trafficType) {
        this.trafficType = trafficType;
    }

    public Long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Long deviceId) {
        this.deviceId = deviceId;
    }

    public String getBusInfo() {
        return busInfo;
    }

    public void setBusInfo(String busInfo) {
        this.busInfo = busInfo;
    }

    public String getTrafficInfo() {
        return trafficInfo;
    }

    public void setTrafficInfo(String trafficInfo) {
        this.trafficInfo = trafficInfo;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public Long getRouteId() {
        return routeId;
    }

    public void setRouteId(Long routeId) {
        this.routeId = routeId;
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

    public Integer getAccessSituationId() {
        return accessSituationId;
    }

    public void setAccessSituationId(Integer accessSituationId) {
        this.accessSituationId = accessSituationId;
    }


    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Long getIdInLocalDataBase() {
        return idInLocalDataBase;
    }

    public void setIdInLocalDataBase(Long idInLocalDataBase) {
        this.idInLocalDataBase = idInLocalDataBase;
    }

    public String getAccessTypeName() {
        return accessTypeName;
    }

    public void setAccessTypeName(String accessTypeName) {
        this.accessTypeName = accessTypeName;
    }
}
