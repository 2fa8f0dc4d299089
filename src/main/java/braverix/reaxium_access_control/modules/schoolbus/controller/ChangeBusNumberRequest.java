/*
 * Request bean holding a bus number, device id and user id, filled through setters only.
 */
package braverix.reaxium_access_control.modules.schoolbus.controller;

import braverix.reaxium_access_control.model.AppBean;

/**
 * Asks the server to put the device in another bus.
 */
public class ChangeBusNumberRequest extends AppBean {

    private String busNumber;
    private String deviceId;
    /**
     * Primitive, so a user id that was never set is 0 rather than null.
     */
    private long userId;

    public void setBusNumber(String busNumber) {
        this.busNumber = busNumber;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
