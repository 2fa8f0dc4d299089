/*
 * Asks a server for this device's configuration and, on success, stores the returned device fields
 * and settings locally before passing the device to the activity listener. configureDeviceInServer
 * posts a nested JSON body built by createRequestConfigureDevice through GGUtil, while
 * configureDeviceInServerUsingIMEI sends a DeviceConfigurationRequest through APICaller. Both
 * success callbacks take the first parsed object and run saveDeviceData before calling the
 * listener, so the stored values are in place by the time the activity receives the device.
 * Failures reach the listener as null, or, for a service error on the IMEI path, as an Error
 * object. notifyDeviceConfiguration builds an SMS from the stored device ID and a receptor number
 * that it reads back through the DAO.
 */
package braverix.reaxium_access_control.modules.admin.controller;

import android.content.Context;
import android.util.Log;

import com.google.common.reflect.TypeToken;

import braverix.reaxium_access_control.environment.APPEnvironment;
import braverix.reaxium_access_control.framework.controller.RedController;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.http.APICaller;
import braverix.reaxium_access_control.framework.listeners.OnApiServiceResponse;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.framework.util.ReaxiumErrorReporter;
import braverix.reaxium_access_control.framework.util.SMSSenderUtil;
import braverix.reaxium_access_control.model.ApiResponse;
import braverix.reaxium_access_control.model.ReaxiumDevice;
import braverix.reaxium_access_control.modules.device_settings.database.DeviceSettingsDAO;
import braverix.reaxium_access_control.modules.device_settings.model.DeviceConfigurationRequest;
import braverix.reaxium_access_control.modules.device_settings.model.DeviceSettings;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

/**
 * Class that take the configuration data and
 * store that settings in the application database
 */
public class ConfigureDeviceController extends RedController {
    /**
     * Key under which the device fields are nested inside the signature object of the JSON request
     * body.
     */
    private static final String REAXIUM_DEVICE_NAMESPACE = "ReaXiumDevice";

    /**
     * Set in the constructor; saveDeviceData writes the server's settings through it, and
     * notifyDeviceConfiguration reads the SMS receptor setting back.
     */
    private DeviceSettingsDAO deviceSettingsDAO;

    /**
     * Constructor just receive the context and the
     * controller listener for the communication between the activity
     * and the controller
     * @param pContext Application Context
     * @param pOnResponseListener Activity listener that receives the controller responses
     */
    public ConfigureDeviceController(Context pContext, OnControllerResponseListener pOnResponseListener){
        super(pContext, pOnResponseListener);
        this.deviceSettingsDAO = DeviceSettingsDAO.getInstance(pContext);
    }

    /**
     * Send the configuration server request
     * @param pDeviceId The device identification
     */
    public void configureDeviceInServer(String pDeviceId){
        try {

            // The body is built before the call, so a JSON error lands in the catch below and the
            // listener gets null without a request being sent.
            JSONObject requestObject = createRequestConfigureDevice(pDeviceId);

            // Tells the HTTP layer to parse the reply as ApiResponse of ReaxiumDevice, which is
            // what lets the success callback cast the first list element.
            Type listType = new TypeToken<ApiResponse<ReaxiumDevice>>(){}.getType();

            //Calling the internal service
            GGUtil.postApiCallNonProgressDialog(getContext(), APPEnvironment.createURL("ReaXiumDevice/downloadDeviceConfiguration"), requestObject, new OnApiServiceResponse() {
                @Override
                public void onSuccess(List<?> pObjects) {
                    ReaxiumDevice reaxiumDevice;
                    // Only the first element of the parsed list is taken as the device.
                    reaxiumDevice = (ReaxiumDevice) pObjects.get(0);

                    // save device data
                    saveDeviceData(reaxiumDevice);

                    // send configuration to the activity
                    getOnResponseListener().onResponse(reaxiumDevice);
                }
                @Override
                public void onError(String pError) {
                    // A service error on this path reaches the listener as null, the same value
                    // the catch below sends for setup failures.
                    getOnResponseListener().onResponse(null);
                }
                @Override
                public void inProgress() {
                }
            }, listType);
        }catch(Exception e){
            // Failures while building or sending the request also give the listener null, and the
            // exception is then reported.
            getOnResponseListener().onResponse(null);
            ReaxiumErrorReporter.reportAnError(getContext(), e);
        }
    }

    /**
     * Send the configuration server request using the device IMEI
     * @param imei The device identification
     */
    public void configureDeviceInServerUsingIMEI(String imei) {
        try {
            // Relative endpoint handed straight to APICaller, unlike the first method, which
            // builds its URL with APPEnvironment.createURL.
            String endpoint = "school_bus_cloud/device/Device/config";
            DeviceConfigurationRequest requestObject = new DeviceConfigurationRequest();
            requestObject.setDeviceImei(imei);

            Type listType = new TypeToken<ApiResponse<ReaxiumDevice>>() {
            }.getType();

            //Calling the internal service
            new APICaller(getContext(), listType).callAPI(endpoint, requestObject, new OnApiServiceResponse() {
                @Override
                public void onSuccess(List<?> pObjects) {
                    ReaxiumDevice reaxiumDevice;
                    reaxiumDevice = (ReaxiumDevice) pObjects.get(0);
                    // save device data
                    saveDeviceData(reaxiumDevice);
                    // send configuration to the activity
                    getOnResponseListener().onResponse(reaxiumDevice);
                }

                @Override
                public void onError(String pError) {
                    // The service message is wrapped in an Error object, so the listener can tell
                    // a server error apart from the null that the catch below sends.
                    braverix.reaxium_access_control.model.Error error = new braverix.reaxium_access_control.model.Error(pError);
                    getOnResponseListener().onResponse(error);
                    ReaxiumErrorReporter.reportAnError(getContext(), new Exception(pError));
                }

                @Override
                public void inProgress() {
                }
            });

        } catch (Exception e) {
            getOnResponseListener().onResponse(null);
            ReaxiumErrorReporter.reportAnError(getContext(), e);
        }
    }

    /**
     * Ths method take the desired device ID and create the request data
     * @param pDeviceId Empresarial Device Identification
     * @return The request definition
     */
    private JSONObject createRequestConfigureDevice(String pDeviceId) throws Exception {

        // The resulting body looks like {SIGNATURE: {"ReaXiumDevice": {"device_id": pDeviceId,
        // "device_imei": stored IMEI}}}, where SIGNATURE is
        // GGGlobalValues.REAXIUM_API_REQUEST_SIGNATURE.
        JSONObject jsonSignature = new JSONObject(), jsonReaxiumDevice = new JSONObject(), jsonDeviceRequest = new JSONObject();
        jsonDeviceRequest.put("device_id", pDeviceId);
        jsonDeviceRequest.put("device_imei", getSharedPreferenceUtil().getString("DEVICE_IMEI"));

        jsonReaxiumDevice.put(REAXIUM_DEVICE_NAMESPACE, jsonDeviceRequest);
        jsonSignature.put(GGGlobalValues.REAXIUM_API_REQUEST_SIGNATURE, jsonReaxiumDevice);

        return jsonSignature;
    }

    /**
     * Save the device data parameters in shared preferences
     * @param pReaxiumDevice The reaxium device data
     */
    private void saveDeviceData(ReaxiumDevice pReaxiumDevice){

        // longValue and intValue unbox the server values, so a null device ID or status throws a
        // NullPointerException here, before any settings are stored.
        getSharedPreferenceUtil().save("DEVICE_ID", pReaxiumDevice.getDeviceId().longValue());
        getSharedPreferenceUtil().saveString("DEVICE_NAME", pReaxiumDevice.getDeviceName());
        getSharedPreferenceUtil().saveString("DEVICE_DESCRIPTION", pReaxiumDevice.getDeviceDescription());
        getSharedPreferenceUtil().saveInt("DEVICE_STATUS", pReaxiumDevice.getStatusId().intValue());

        // Every successful configuration turns RFID control on and fingerprint control off,
        // whatever the server sent.
        getSharedPreferenceUtil().save("RFID_CONTROL_INNOFF", true);
        getSharedPreferenceUtil().save("FINGERPRINT_CONTROL_INNOFF", false);

        // Marks that settings have been set; it is written again on each successful configuration.
        getSharedPreferenceUtil().save("SETTINGS_FIRST_TIME_SET", true);


        // The settings list is stored last, after the preference values, and all of this happens
        // before the listener is called.
        deviceSettingsDAO.storeDeviceSettings(pReaxiumDevice.getDeviceSettings());

    }

    private void notifyDeviceConfiguration(){
        try {
            String myImei = GGUtil.getDeviceImeiNumber(getContext());
            DeviceSettings smsNumberSetting = deviceSettingsDAO.getSettingByName("sms_receptor_number");
            // The stored ID is appended with no separator, so for IMEI X and device ID 42 the text
            // ends "configured as the device ID42".
            String userMessage = "Hello I'm the Device "+myImei+" i am now configured as the device ID";
            userMessage += getSharedPreferenceUtil().getLong("DEVICE_ID");

            SMSSenderUtil smsSenderUtil = new SMSSenderUtil(getContext());
            // The destination number is the value of the sms_receptor_number setting that
            // saveDeviceData stored through the DAO.
            SMSSenderUtil.SMS smsUserConfirmation = smsSenderUtil.new SMS(userMessage, smsNumberSetting.getSettingValue());
            // send the sms message
            boolean sent = smsSenderUtil.sendSMS(smsUserConfirmation);
            Log.v(GGGlobalValues.TRACE_ID, "Sync messages sent: "+sent);

        } catch (Exception e){
            // Any failure, such as a missing setting, is logged and reported here instead of being
            // passed to the caller.
            Log.e(GGGlobalValues.TRACE_ID, "", e);
            ReaxiumErrorReporter.reportAnError(getContext(), e);
        }
    }

}
