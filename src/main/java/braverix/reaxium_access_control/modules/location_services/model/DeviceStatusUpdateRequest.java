/*
 * Bundles one device status report for Gson: device and user identifiers, a business id, a single
 * DeviceLocation, a DeviceStatus, a nested DeviceActivity and a status date string. The nested
 * objects are written through their own @SerializedName keys, so the JSON nests device_location
 * and device_activity as objects rather than flattening their fields into this level.
 */
package braverix.reaxium_access_control.modules.location_services.model;

import com.google.gson.annotations.SerializedName;

import braverix.reaxium_access_control.model.AppBean;
import braverix.reaxium_access_control.model.DeviceStatus;

public class DeviceStatusUpdateRequest extends AppBean {

    @SerializedName("device_imei")
    private String deviceImei;

    @SerializedName("user_id")
    private Long userId;

    @SerializedName("business_id")
    private Long businessId;

    /**
     * A single location, unlike the list that DeviceLocationBulkRequest carries.
     */
    @SerializedName("device_location")
    private DeviceLocation deviceLocation;

    @SerializedName("device_status")
    private DeviceStatus deviceStatus;


    /**
     * If left null, Gson's default settings omit the device_activity key when serializing.
     */
    @SerializedName("device_activity")
    private DeviceActivity deviceActivity;

    /**
     * A plain String, so no date parsing or format check happens here; whatever text the caller
     * sets is sent as is.
     */
    @SerializedName("status_date")
    private String statusDate;

    public DeviceLocation getDeviceLocation() {
        return deviceLocation;
    }

    public void setDeviceLocation(DeviceLocation deviceLocation) {
        this.deviceLocation = deviceLocation;
    }

    public DeviceStatus getDeviceStatus() {
        return deviceStatus;
    }

    public void setDeviceStatus(DeviceStatus deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public DeviceActivity getDeviceActivity() {
        return deviceActivity;
    }

    public void setDeviceActivity(DeviceActivity deviceActivity) {
        this.deviceActivity = deviceActivity;
    }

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

    public Long getBusinessId() {
        return businessId;
    }

    public void setBusinessId(Long businessId) {
        this.businessId = businessId;
    }

    public String getStatusDate() {
        return statusDate;
    }

    public void setStatusDate(String statusDate) {
        this.statusDate = statusDate;
    }
}
