/*
 * Request bean holding a single device IMEI, which Gson writes and reads under the JSON key
 * "device_imei"; everything else is inherited from AppBean.
 */
package braverix.reaxium_access_control.modules.device_settings.model;

import com.google.gson.annotations.SerializedName;

import braverix.reaxium_access_control.model.AppBean;

public class DeviceConfigurationRequest extends AppBean {

    @SerializedName("device_imei")
    private String deviceImei;

    public String getDeviceImei() {
        return deviceImei;
    }

    public void setDeviceImei(String deviceImei) {
        this.deviceImei = deviceImei;
    }
}
