package braverix.reaxium_access_control.modules.synchronize.model;

import braverix.reaxium_access_control.model.AppBean;

/**
 * Asks the server for the data file of the device.
 */
public class SyncDataForDownloadRequest extends AppBean {

    private int deviceId;
    private String lastSync;
    /**
     * Push token of the device.
     */
    private String deviceToken;

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public void setLastSync(String lastSync) {
        this.lastSync = lastSync;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }
}
