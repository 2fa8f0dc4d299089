/*
 * Carries a batch of DeviceLocation entries for one device and user, with Gson mapping each field
 * to the snake_case key named in its @SerializedName annotation.
 */
package braverix.reaxium_access_control.modules.location_services.model;

import com.google.gson.annotations.SerializedName;

import braverix.reaxium_access_control.model.AppBean;

import java.util.List;

public class DeviceLocationBulkRequest extends AppBean {

    @SerializedName("device_imei")
    private String deviceImei;

    @SerializedName("user_id")
    private Long userId;

    /**
     * Kept as the caller's list reference; it is null if never set or missing from the JSON, which
     * differs from an empty list.
     */
    @SerializedName("locations")
    private List<DeviceLocation> locations;

    public String getDeviceImei() {
        return deviceImei;
    }

    public void setDeviceImei(String deviceImei) {
        this.deviceImei = deviceImei;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public List<DeviceLocation> getLocations() {
        return locations;
    }

    public void setLocations(List<DeviceLocation> locations) {
        this.locations = locations;
    }
}
