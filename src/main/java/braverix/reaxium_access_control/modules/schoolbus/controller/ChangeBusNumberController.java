/*
 * Sends a bus number change for this device and session user to the server. Only after the server
 * reports success does it store the new number in the local device record, and then it passes each
 * callback on to the caller's listener. updateBusNumber reads the device and user ids from the
 * session, while changeBusNumberInServer takes them as arguments.
 */
package braverix.reaxium_access_control.modules.schoolbus.controller;

import android.content.Context;
import android.util.Log;

import braverix.reaxium_access_control.framework.database.DeviceDAO;
import braverix.reaxium_access_control.framework.http.APICaller;
import braverix.reaxium_access_control.framework.listeners.OnApiServiceResponse;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.model.ApiResponse;

import java.util.List;

public class ChangeBusNumberController {

    private static final String TAG = ChangeBusNumberController.class.getCanonicalName();

    private Context context;
    private DeviceDAO deviceDAO;

    public ChangeBusNumberController(Context context) {
        this.context = context;
        this.deviceDAO = DeviceDAO.getInstance(context);
    }

    public void updateBusNumber(String newBusNumber, OnApiServiceResponse onApiServiceResponse) {
        // Device id and user id are read from the context on each call, so they match whichever
        // user is in session at that moment.
        changeBusNumberInServer(newBusNumber, GGUtil.getDeviceId(context), GGUtil.getUserIdInSession(context), onApiServiceResponse);
    }

    public void changeBusNumberInServer(String newBusNumber, String deviceId, long userId, OnApiServiceResponse onApiServiceResponse) {
        ChangeBusNumberRequest request = new ChangeBusNumberRequest();
        request.setBusNumber(newBusNumber);
        request.setDeviceId(deviceId);
        request.setUserId(userId);
        (new APICaller(context, APICaller.prepareResponseType(ApiResponse.class))).callAPI("school_bus_cloud/device/Bus/changeNumber", request, new OnApiServiceResponse() {

            // The local write happens inside the success callback, so a failed or rejected server
            // call never changes the stored bus number.
            @Override
            public void onSuccess(List<?> responseObject) {
                Log.d(TAG, "Bus number changed in the server");

                //update the locally stored device information
                deviceDAO.createOrUpdateDeviceInformation(newBusNumber);

                // The caller is notified after the local write, so a read of device information
                // inside its onSuccess already sees the new number.
                onApiServiceResponse.onSuccess(responseObject);
            }

            @Override
            public void inProgress() {
                onApiServiceResponse.inProgress();
            }

            @Override
            public void onError(String error) {
                // The server error string is passed on unchanged, and nothing is written locally
                // on this path.
                onApiServiceResponse.onError(error);
            }
        });
    }
}
