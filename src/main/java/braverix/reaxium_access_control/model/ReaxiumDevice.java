/*
 * Holds a device's server identity, status and settings list as plain fields. Only deviceId and
 * imei have setters; name, description, status and settings have getters alone in this class.
 */
package braverix.reaxium_access_control.model;

import braverix.reaxium_access_control.modules.device_settings.model.DeviceSettings;

import java.util.List;

/**
 * The device as the server knows it, with its settings.
 */
public class ReaxiumDevice extends AppBean {

    /**
     * deviceId and statusId are boxed, so they may be null; unboxing either into a primitive
     * throws NullPointerException.
     */
    private Long deviceId;
    private String imei;
    private String deviceName;
    private String deviceDescription;
    private Integer statusId;
    private List<DeviceSettings> deviceSettings;

    public Long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Long deviceId) {
        this.deviceId = deviceId;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceDescription() {
        return deviceDescription;
    }

    public Integer getStatusId() {
        return statusId;
    }

    public List<DeviceSettings> getDeviceSettings() {
        return deviceSettings;
    }
}
