/*
 * Copies seven values from a DeviceStatus in its constructor; the user and application id come
 * later through setters and stay null until then.
 */
package braverix.reaxium_access_control.model;

import com.google.gson.annotations.SerializedName;

/**
 * The device status sent by SMS when there is no network. Short keys keep the text inside one
 * message.
 */
public class ShortDeviceStatus extends AppBean {

    /**
     * Each SerializedName value is the JSON key Gson writes, so a Java field can be renamed freely
     * but changing a key changes the produced text.
     */
    @SerializedName("d")
    private long deviceId;
    @SerializedName("la")
    private double latitude;
    @SerializedName("lo")
    private double longitude;
    @SerializedName("b")
    private int batteryPowerLevel;
    @SerializedName("c")
    private int isCharging;
    @SerializedName("bus")
    private String busInfo;
    @SerializedName("ls")
    private String lastSync;
    @SerializedName("u")
    private String userInSession;
    @SerializedName("app")
    private String applicationId;

    /**
     * A null deviceStatus throws NullPointerException on the first getter call.
     */
    public ShortDeviceStatus(DeviceStatus deviceStatus) {
        this.deviceId = deviceStatus.getDeviceId();
        this.latitude = deviceStatus.getLatitude();
        this.longitude = deviceStatus.getLongitude();
        this.batteryPowerLevel = deviceStatus.getBatteryPowerLevel();
        this.isCharging = deviceStatus.getIsCharging();
        this.busInfo = deviceStatus.getBusInfo();
        this.lastSync = deviceStatus.getLastSync();
    }

    /**
     * With Gson's default settings a null field is left out of the JSON, so skipping these setters
     * drops the u and app keys.
     */
    public void setUserInSession(String userInSession) {
        this.userInSession = userInSession;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }
}
