/*
 * Handles a configure event by asking the server to configure this device by its id. On a non-null
 * reply it stores three first-run flags in shared preferences. The controller and its listener are
 * built once in the constructor, and eventTask only starts the request.
 */
package braverix.reaxium_access_control.modules.event;

import android.content.Context;

import braverix.reaxium_access_control.framework.controller.RedController;
import braverix.reaxium_access_control.model.AppBean;
import braverix.reaxium_access_control.model.ReaxiumDevice;
import braverix.reaxium_access_control.modules.admin.controller.ConfigureDeviceController;

public class ConfigureBroadCastEvent extends BroadCastEvent {

    private ConfigureDeviceController configureDeviceController;

    public ConfigureBroadCastEvent(Context context) {
        super(context);
        this.configureDeviceController = new ConfigureDeviceController(context, new RedController.OnControllerResponseListener() {
            @Override
            public void onResponse(AppBean appBean) {
                // A null reply leaves all three flags as they were.
                if (appBean != null) {
                    //Mark the app as configured for the first time.
                    getSharedPreferenceUtil().save("SETTINGS_FIRST_TIME_SET", true);
                    //Turn rfid control on.
                    getSharedPreferenceUtil().save("RFID_CONTROL_INNOFF", true);
                    //Turn fingerprint control off.
                    getSharedPreferenceUtil().save("FINGERPRINT_CONTROL_INNOFF", false);
                }
            }
        });
    }

    @Override
    public void eventTask(AppBean appBean) {
        // The cast assumes the caller passes a ReaxiumDevice; any other AppBean throws
        // ClassCastException. The device id is sent as a string.
        ReaxiumDevice reaxiumDevice = (ReaxiumDevice) appBean;
        configureDeviceController.configureDeviceInServer(reaxiumDevice.getDeviceId() + "");
    }
}
