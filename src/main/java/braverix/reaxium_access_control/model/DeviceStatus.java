/*
 * Snapshot of a device's state, covering battery, charging flag, position, temperature, last sync,
 * bus and installed app version. Gson maps it to and from snake_case JSON keys through the
 * SerializedName annotations. All fields are set through plain setters, and nothing is derived or
 * checked.
 */
package braverix.reaxium_access_control.model;

import com.google.gson.annotations.SerializedName;

public class DeviceStatus extends AppBean {

    /**
     * Primitive fields such as this one default to 0 when the JSON omits their key, so an absent
     * id cannot be told apart from a zero id.
     */
    @SerializedName("device_id")
    private long deviceId;

    @SerializedName("battery_power_level")
    private int batteryPowerLevel;

    /**
     * This flag is kept as an int rather than a boolean, so the JSON carries a number for it, and
     * the getter returns that number unchanged.
     */
    @SerializedName("is_charging")
    private int isCharging;

    @SerializedName("latitude")
    private double latitude;

    @SerializedName("longitude")
    private double longitude;

    @SerializedName("last_sync")
    private String lastSync;

    @SerializedName("bus_info")
    private String busInfo;

    @SerializedName("temperature")
    private double temperature;

    @SerializedName("installed_app_version")
    private String installedAppVersion;

    /**
     * This field has no SerializedName and is not transient, so Gson and Java serialization still
     * include it, with Gson using the field name isASimulationStatus as the key.
     */
    private boolean isASimulationStatus;

    public long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public int getBatteryPowerLevel() {
        return batteryPowerLevel;
    }

    public void setBatteryPowerLevel(int batteryPowerLevel) {
        this.batteryPowerLevel = batteryPowerLevel;
    }

    public int getIsCharging() {
        return isCharging;
    }

    public void setIsCharging(int isCharging) {
        this.isCharging = isCharging;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitud) {
        this.latitude = latitud;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitud) {
        this.longitude = longitud;
    }

    public String getLastSync() {
        return lastSync;
    }

    public void setLastSync(String lastSync) {
        this.lastSync = lastSync;
    }

    public double getTemperature() {
        return temperature;
    }

    public void setTemperature(double temperature) {
        this.temperature = temperature;
    }

    public boolean isASimulationStatus() {
        return isASimulationStatus;
    }

    public void setASimulationStatus(boolean ASimulationStatus) {
        isASimulationStatus = ASimulationStatus;
    }

    public String getBusInfo() {
        return busInfo;
    }

    public void setBusInfo(String busInfo) {
        this.busInfo = busInfo;
    }

    public String getInstalledAppVersion() {
        return installedAppVersion;
    }

    public void setInstalledAppVersion(String installedAppVersion) {
        this.installedAppVersion = installedAppVersion;
    }
}
