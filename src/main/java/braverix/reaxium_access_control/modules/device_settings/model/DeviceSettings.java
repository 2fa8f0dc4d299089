/*
 * Holds one setting as a name and a value, both strings; each starts null and is stored as given.
 */
package braverix.reaxium_access_control.modules.device_settings.model;

import braverix.reaxium_access_control.model.AppBean;

/**
 * A setting of the device sent by the server (sms_allowed, sms_receptor_number...).
 */
public class DeviceSettings extends AppBean {

    private String settingName;
    /**
     * Text even for flag-like settings, so a reader has to convert the value itself.
     */
    private String settingValue;

    public String getSettingName() {
        return settingName;
    }

    public void setSettingName(String settingName) {
        this.settingName = settingName;
    }

    public String getSettingValue() {
        return settingValue;
    }

    public void setSettingValue(String settingValue) {
        this.settingValue = settingValue;
    }
}
