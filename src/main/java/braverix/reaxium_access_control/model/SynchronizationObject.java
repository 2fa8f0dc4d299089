/*
 * Wraps one DeviceData, which callers read through getDeviceData; the class has no setter for it.
 */
package braverix.reaxium_access_control.model;

public class SynchronizationObject extends AppBean {

    private DeviceData deviceData;

    public DeviceData getDeviceData() {
        return deviceData;
    }
}
