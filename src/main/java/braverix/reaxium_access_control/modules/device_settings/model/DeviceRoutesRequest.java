/*
 * Request bean with a business id, a numeric device id and a route filter, each mapped by Gson to
 * the JSON key named in its annotation.
 */
package braverix.reaxium_access_control.modules.device_settings.model;

import com.google.gson.annotations.SerializedName;

import braverix.reaxium_access_control.model.AppBean;

public class DeviceRoutesRequest extends AppBean {

    @SerializedName("business_id")
    private String businessId;

    /**
     * Unlike the other two keys this one is camelCase, so the JSON field is exactly "deviceId". An
     * unset id serializes as 0 because the field is a primitive int.
     */
    @SerializedName("deviceId")
    private int deviceId;

    @SerializedName("route_filter")
    private String routeFilter;

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public String getRouteFilter() {
        return routeFilter;
    }

    public void setRouteFilter(String routeFilter) {
        this.routeFilter = routeFilter;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }
}
