/*
 * Logs a user into the device by username and password, PIN code or an RFID card, and lists stored
 * biometric codes for the fingerprint scanner. Username and PIN are first looked up in the local
 * user store. Credentials not found locally and RFID cards are posted to the server's
 * UserAccess/validateAccessInDevice endpoint, and the first LoginObject in the reply supplies the
 * user. Every user found on any path reaches runRoutineOfUserValidation, which saves the user to
 * shared preferences and opens a screen chosen by the user type id. Failures go back to the
 * activity through onControllerResponseListener with ERROR_LOGIN, or appear as toasts with a
 * failure sound; the scanners are opened by initScanners and closed by stopScanners.
 */
package braverix.reaxium_access_control.controller;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import braverix.reaxium_access_control.GGMainActivity;
import braverix.reaxium_access_control.GGMainFragment;
import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.activity.MainActivity;
import braverix.reaxium_access_control.activity.RecoveryPasswordActivity;
import braverix.reaxium_access_control.admin.activity.AdminActivity;
import braverix.reaxium_access_control.beans.ApiResponse;
import braverix.reaxium_access_control.beans.BiometricData;
import braverix.reaxium_access_control.beans.ControllerMessageBean;
import braverix.reaxium_access_control.beans.LoginObject;
import braverix.reaxium_access_control.beans.SecurityObject;
import braverix.reaxium_access_control.beans.User;
import braverix.reaxium_access_control.beans.UserAccessData;
import braverix.reaxium_access_control.database.AccessControlDAO;
import braverix.reaxium_access_control.database.ReaxiumUsersDAO;
import braverix.reaxium_access_control.enums.UserType;
import braverix.reaxium_access_control.global.APPEnvironment;
import braverix.reaxium_access_control.global.GGGlobalValues;
import braverix.reaxium_access_control.listeners.OnControllerResponseListener;
import braverix.reaxium_access_control.modules.fingerprint.controller.FingerprintScannerController;
import braverix.reaxium_access_control.modules.fingerprint.listener.OnFingerprintControllerResponse;
import braverix.reaxium_access_control.modules.rfid.controller.RFIDController;
import braverix.reaxium_access_control.modules.rfid.listener.OnRFIDControllerResponse;
import braverix.reaxium_access_control.util.FailureAccessPlayerSingleton;
import braverix.reaxium_access_control.util.GGUtil;
import braverix.reaxium_access_control.util.JsonObjectRequestUtil;
import braverix.reaxium_access_control.util.JsonUtil;
import braverix.reaxium_access_control.util.MySingletonUtil;
import braverix.reaxium_access_control.util.SharedPreferenceUtil;
import braverix.reaxium_access_control.util.SuccessfulAccessPlayerSingleton;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LoginController extends GGController {

    /**
     * Result codes for onActivityDone; each failure path in this class passes ERROR_LOGIN both as
     * the callback code and inside the ControllerMessageBean.
     */
    public static final int SUCCESS_LOGIN = 1001;
    public static final int ERROR_LOGIN   = 1002;

    /**
     * Listener that connects with the activity
     */
    private OnControllerResponseListener onControllerResponseListener;

    /**
     * Controllers declarations
     */
    private FingerprintScannerController fingerprintScannerController;
    private RFIDController rfidController;

    /**
     * Library to manage the share preferences
     */
    private SharedPreferenceUtil sharedPreferences;
    /**
     * DAO declarations
     */
    private AccessControlDAO accessControlDAO;
    private ReaxiumUsersDAO reaxiumUsersDAO;

    /**
     * Both scanner controllers are built here but not opened; initScanners must be called before
     * they can read. The preferences and DAOs are shared instances from getInstance, so their
     * state is common to other users of the same context.
     */
    public LoginController(Context context,
                           GGMainActivity GGMainActivity,
                           OnFingerprintControllerResponse onFingerprintControllerResponse,
                           OnRFIDControllerResponse onRFIDControllerResponse,
                           OnControllerResponseListener onControllerResponseListener){
        super(context, GGMainActivity);

        this.onControllerResponseListener = onControllerResponseListener;
        // Init the fingerprint and RFID controllers
        fingerprintScannerController = new FingerprintScannerController(context, onFingerprintControllerResponse);
        rfidController = new RFIDController(context, onRFIDControllerResponse);
        // Initializing the library to manage the share preferences
        sharedPreferences = SharedPreferenceUtil.getInstance(context);
        // Initializing DAOs
        accessControlDAO = AccessControlDAO.getInstance(context);
        reaxiumUsersDAO = ReaxiumUsersDAO.getInstance(context);
    }

    public FingerprintScannerController getFingerprintScannerController() {
        return fingerprintScannerController;
    }

    public RFIDController getRFIDController() {return rfidController;}

    @Override
    protected GGMainFragment getMyFragment() {
        return null;
    }

    /**
     * A scanner is stopped only when both its global flag and its "_INNOFF" preference are true,
     * the same test initScanners uses. If the preference changes between the two calls, an opened
     * scanner can be left open or an unopened one closed. The running read process is stopped
     * before the device is closed.
     */
    public void stopScanners(){
        if(GGGlobalValues.RFID_SCANNER_ON && sharedPreferences.getBoolean("RFID_CONTROL_INNOFF")){
            rfidController.stopProcess();
            rfidController.closeRFID();
        }
        if(GGGlobalValues.FINGERPRINT_SCANNER_ON && sharedPreferences.getBoolean("FINGERPRINT_CONTROL_INNOFF")){
            fingerprintScannerController.stopProcess();
            fingerprintScannerController.closeScanner();
        }
    }

    /**
     * The fingerprint scanner is opened before the RFID reader; each depends only on its own flag
     * and preference, so either, both or neither may open.
     */
    public void initScanners() {
        if (GGGlobalValues.FINGERPRINT_SCANNER_ON && sharedPreferences.getBoolean("FINGERPRINT_CONTROL_INNOFF")) {
            fingerprintScannerController.openScanner();
        }
        if (GGGlobalValues.RFID_SCANNER_ON && sharedPreferences.getBoolean("RFID_CONTROL_INNOFF")) {
            rfidController.openRFID();
        }
    }

    /**
     * The network is checked before the local lookup, so a user stored on the device still cannot
     * log in offline. Only empty strings are rejected; a null name or password is not equal to ""
     * and goes on to the DAO lookup.
     */
    public void loginWithCredentials(String userName, String userPassword){
        // Validate that we have internet connection
        if(GGUtil.isNetworkAvailable(getContext())){
            // Validating the inputs
            if(!"".equals(userName) && !"".equals(userPassword)){
                // Validating the user name and the password
               User userFound = reaxiumUsersDAO.getUserByUserAndPassword(userName, userPassword);
                if(userFound == null){
                    // calling to the server
                    callLoginInServerWithUserAndPassword(userName, userPassword);
                }else{
                    // Run the validation of the user
                    runRoutineOfUserValidation(userFound);
                }
            }else{
                ControllerMessageBean controllerMessageBean = new ControllerMessageBean();
                controllerMessageBean.setCode(LoginController.ERROR_LOGIN);
                controllerMessageBean.setMessage(getContext().getString(R.string.fill_input_fields));
                onControllerResponseListener.onActivityDone(LoginController.ERROR_LOGIN, controllerMessageBean);
            }
        }else{
            ControllerMessageBean controllerMessageBean = new ControllerMessageBean();
            controllerMessageBean.setCode(LoginController.ERROR_LOGIN);
            controllerMessageBean.setMessage(getContext().getString(R.string.no_network_available));
            onControllerResponseListener.onActivityDone(LoginController.ERROR_LOGIN, controllerMessageBean);
        }
    }


    /**
     * Unlike the credentials login, a PIN is checked only against the local store, with no server
     * fallback, so an unknown PIN ends at once with invalid_authentication.
     */
    public void loginWithPinCode(String pinCode){
        // Validate that we have internet connection
        if(GGUtil.isNetworkAvailable(getContext())){
            // Validating the inputs
            if(!"".equals(pinCode)){
                //show dialog to the front
                showProgressDialog(getContext().getString(R.string.progress_login_dialog_message));
                // Validating the pin code
                User userFound = reaxiumUsersDAO.getUserByPinCode(pinCode);
                // The dialog is hidden on both branches before any result is reported, because the
                // lookup above runs on the calling thread and the dialog would otherwise stay up.
                if(userFound == null){
                    // hide the modal
                    hideProgressDialog();
                    // Throw the failure message
                    ControllerMessageBean controllerMessageBean = new ControllerMessageBean();
                    controllerMessageBean.setCode(LoginController.ERROR_LOGIN);
                    controllerMessageBean.setMessage(getContext().getString(R.string.invalid_authentication));
                    onControllerResponseListener.onActivityDone(LoginController.ERROR_LOGIN, controllerMessageBean);
                }else{
                    // hide the modal
                    hideProgressDialog();
                    // Run the validation of the user
                    runRoutineOfUserValidation(userFound);
                }
            }else{
                ControllerMessageBean controllerMessageBean = new ControllerMessageBean();
                controllerMessageBean.setCode(LoginController.ERROR_LOGIN);
                controllerMessageBean.setMessage(getContext().getString(R.string.pin_code_invalid));
                onControllerResponseListener.onActivityDone(LoginController.ERROR_LOGIN, controllerMessageBean);
            }
        }else{
            ControllerMessageBean controllerMessageBean = new ControllerMessageBean();
            controllerMessageBean.setCode(LoginController.ERROR_LOGIN);
            controllerMessageBean.setMessage(getContext().getString(R.string.no_network_available));
            onControllerResponseListener.onActivityDone(LoginController.ERROR_LOGIN, controllerMessageBean);
        }
    }

    /**
     * Reached only from processSecurityObject when the card's access type is 3 and no local user
     * matched. Both ids must be non-null, because loadRFIDLoginParameters unboxes them.
     */
    private void loginWithRFID(Integer userId, Long cardId){
        // Validate that we have internet connection
        if(GGUtil.isNetworkAvailable(getContext())){
            if(userId != null && cardId != null){
                //show dialog to the front
                showProgressDialog(getContext().getString(R.string.progress_login_dialog_message));

                // Runs when the server replies: the dialog is hidden first, then the JSON is
                // parsed into ApiResponse<LoginObject> using the generic type captured by
                // TypeToken.
                Response.Listener<JSONObject> jsonObjectListener = new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // hide the modal
                        hideProgressDialog();
                        // Parsing the response from the server
                        Type responseType = new TypeToken<ApiResponse<LoginObject>>() {
                        }.getType();
                        final ApiResponse<LoginObject> apiResponse = (ApiResponse<LoginObject>) JsonUtil.getEntityFromJSON(jsonObject, responseType);
                        // A success code with an empty or null object list counts as a failed
                        // login; any other code passes the server's own message to the activity.
                        if (apiResponse.getReaxiumResponse().getCode() == GGGlobalValues.SUCCESSFUL_API_RESPONSE_CODE) {
                            // Only the first LoginObject is used; any further entries in the list
                            // are ignored.
                            if (apiResponse.getReaxiumResponse().getObject() != null && !apiResponse.getReaxiumResponse().getObject().isEmpty()) {
                                // the JSON has a value inside
                                LoginObject loginObject = apiResponse.getReaxiumResponse().getObject().get(0);
                                // Validating if the user have been returned by the server
                                runRoutineOfUserValidation(loginObject.getUser());
                            } else {
                                // Apply the failure screen
                                ControllerMessageBean controllerMessageBean = new ControllerMessageBean();
                                controllerMessageBean.setCode(LoginController.ERROR_LOGIN);
                                controllerMessageBean.setMessage(getContext().getString(R.string.invalid_authentication));
                                onControllerResponseListener.onActivityDone(LoginController.ERROR_LOGIN, controllerMessageBean);
                            }
                        } else {
                            // The card is not assigned in the reaxium system
                            ControllerMessageBean controllerMessageBean = new ControllerMessageBean();
                            controllerMessageBean.setCode(LoginController.ERROR_LOGIN);
                            controllerMessageBean.setMessage(apiResponse.getReaxiumResponse().getMessage());
                            onControllerResponseListener.onActivityDone(LoginController.ERROR_LOGIN, controllerMessageBean);
                        }
                    }
                };

                // On a transport error this path only logs and shows a toast with the Volley
                // message; the activity listener is not notified, unlike the credentials login.
                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // hide the modal
                        hideProgressDialog();
                        Log.i(TAG, "", volleyError);
                        GGUtil.showAToast(getContext(), volleyError.getMessage());
                    }
                };

                // Same endpoint as the credentials login; the server tells the two apart by
                // access_type_id in the body (3 here, 1 there).
                JsonObjectRequestUtil jsObjRequest = new JsonObjectRequestUtil(
                        Request.Method.POST,
                        APPEnvironment.createURL("UserAccess/validateAccessInDevice"),
                        loadRFIDLoginParameters(userId, cardId),
                        jsonObjectListener,
                        errorListener);

                // Caching is turned off so Volley never answers a login from a stored response;
                // each attempt reaches the server.
                jsObjRequest.setShouldCache(false);
                MySingletonUtil.getInstance(getContext()).addToRequestQueue(jsObjRequest);

            }else{
                ControllerMessageBean controllerMessageBean = new ControllerMessageBean();
                controllerMessageBean.setCode(LoginController.ERROR_LOGIN);
                controllerMessageBean.setMessage(getContext().getString(R.string.no_user_id_found_in_this_card));
                onControllerResponseListener.onActivityDone(LoginController.ERROR_LOGIN, controllerMessageBean);
            }
        }else{
            ControllerMessageBean controllerMessageBean = new ControllerMessageBean();
            controllerMessageBean.setCode(LoginController.ERROR_LOGIN);
            controllerMessageBean.setMessage(getContext().getString(R.string.no_network_available));
            onControllerResponseListener.onActivityDone(LoginController.ERROR_LOGIN, controllerMessageBean);
        }
    }

    /**
     * Shared by the credentials path only. It repeats the network check because the caller's
     * earlier check may be stale by the time the local lookup has finished.
     */
    private void callLoginInServerWithUserAndPassword(String userName, String userPassword) {
        // Validating network availability
        if(GGUtil.isNetworkAvailable(getContext())){
            //show dialog to the front
            showProgressDialog(getContext().getString(R.string.progress_login_dialog_message));
            // Do the call for the endpoint and verify if the user exist
            Response.Listener<JSONObject> jsonObjectListener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    // hide the modal
                    hideProgressDialog();
                    // Parsing the response from the server
                    Type responseType = new TypeToken<ApiResponse<LoginObject>>() {
                    }.getType();
                    final ApiResponse<LoginObject> apiResponse = (ApiResponse<LoginObject>) JsonUtil.getEntityFromJSON(jsonObject, responseType);

                    // A success code with no LoginObject reports invalid_user_info_data, while a
                    // non-success code reports the message text the server sent.
                    if (apiResponse.getReaxiumResponse().getCode() == GGGlobalValues.SUCCESSFUL_API_RESPONSE_CODE) {
                        if (apiResponse.getReaxiumResponse().getObject() != null && !apiResponse.getReaxiumResponse().getObject().isEmpty()) {
                            // the JSON has a value inside
                            LoginObject loginObject = apiResponse.getReaxiumResponse().getObject().get(0);
                            // Run the routine of validation the user
                            runRoutineOfUserValidation(loginObject.getUser());
                        } else {
                            // Apply the failure screen
                            ControllerMessageBean controllerMessageBean = new ControllerMessageBean();
                            controllerMessageBean.setCode(LoginController.ERROR_LOGIN);
                            controllerMessageBean.setMessage(getContext().getString(R.string.invalid_user_info_data));
                            onControllerResponseListener.onActivityDone(LoginController.ERROR_LOGIN, controllerMessageBean);
                        }
                    } else {
                        // Report the message returned by the server
                        ControllerMessageBean controllerMessageBean = new ControllerMessageBean();
                        controllerMessageBean.setCode(LoginController.ERROR_LOGIN);
                        controllerMessageBean.setMessage(apiResponse.getReaxiumResponse().getMessage());
                        onControllerResponseListener.onActivityDone(LoginController.ERROR_LOGIN, controllerMessageBean);
                    }
                }
            };

            // A transport failure here is reported to the activity as bad_connection_message, so
            // the login screen can react rather than only showing a toast.
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // hide the modal
                    hideProgressDialog();
                    Log.i(TAG, "", volleyError);
                    ControllerMessageBean controllerMessageBean = new ControllerMessageBean();
                    controllerMessageBean.setCode(LoginController.ERROR_LOGIN);
                    controllerMessageBean.setMessage(getContext().getString(R.string.bad_connection_message));
                    onControllerResponseListener.onActivityDone(LoginController.ERROR_LOGIN, controllerMessageBean);
                }
            };

            JsonObjectRequestUtil jsObjRequest = new JsonObjectRequestUtil(
                    Request.Method.POST,
                    APPEnvironment.createURL("UserAccess/validateAccessInDevice"),
                    loadLoginWithCredentialsParameters(userName, userPassword),
                    jsonObjectListener,
                    errorListener);

            jsObjRequest.setShouldCache(false);
            MySingletonUtil.getInstance(getContext()).addToRequestQueue(jsObjRequest);
        }else{
            ControllerMessageBean controllerMessageBean = new ControllerMessageBean();
            controllerMessageBean.setCode(LoginController.ERROR_LOGIN);
            controllerMessageBean.setMessage(getContext().getString(R.string.no_network_available));
            onControllerResponseListener.onActivityDone(LoginController.ERROR_LOGIN, controllerMessageBean);
        }
    }

    /**
     * Builds the body {"ReaxiumParameters":{"UserAccess":{"device_serial":..., "access_type_id":1,
     * "username":..., "password":...}}}. If a put throws, the error is only logged and the outer
     * object is still returned, possibly without ReaxiumParameters, so the request is sent with an
     * incomplete body rather than cancelled.
     */
    private JSONObject loadLoginWithCredentialsParameters(String userName, String userPassword) {
        JSONObject jsonObject = null;
        try{
            jsonObject = new JSONObject();
            JSONObject dataObjectParameters = new JSONObject();

            JSONObject userAccessData = new JSONObject();
            userAccessData.put("device_serial", GGUtil.getDeviceSerial(getContext()));
            userAccessData.put("access_type_id",1);
            userAccessData.put("username", userName);
            userAccessData.put("password", userPassword);

            dataObjectParameters.put("UserAccess", userAccessData);
            jsonObject.put("ReaxiumParameters", dataObjectParameters);

        }catch (Exception ex){
            Log.e(TAG, "Error logint to the reaxium device", ex);
        }
        return jsonObject;
    }

    /**
     * Builds the same envelope as the credentials body but with userId, card_code and
     * access_type_id 3. For example, userId 12 and cardId 40001 give
     * {"UserAccess":{"userId":12,"access_type_id":3,"device_serial":...,"card_code":40001}}. A
     * failure here also shows the functionality_problem toast before the partly built object is
     * returned.
     */
    private JSONObject loadRFIDLoginParameters(Integer userId, Long cardId) {
        JSONObject jsonObject = null;
        try{
            jsonObject = new JSONObject();
            JSONObject dataObjectParameters = new JSONObject();
            JSONObject userAccessData = new JSONObject();
            userAccessData.put("userId", userId.intValue());
            userAccessData.put("access_type_id",3); // RFID type
            userAccessData.put("device_serial", GGUtil.getDeviceSerial(getContext()));
            userAccessData.put("card_code", cardId.longValue());

            dataObjectParameters.put("UserAccess", userAccessData);
            jsonObject.put("ReaxiumParameters", dataObjectParameters);

        }catch (Exception ex){
            GGUtil.showAToast(getContext(), R.string.functionality_problem);
            Log.e(TAG, "Error logint to the reaxium device", ex);
        }
        return jsonObject;
    }


    /**
     * Method that runs the validation of the logged user and routes it by user type
     */
    private void runRoutineOfUserValidation(User user){
        // A null user (from the server or the security object) plays the failure sound and shows a
        // fixed toast; the activity listener is not called.
        if(user != null){
            // Store the user in session
            storeUserLogin(user);

            // Routing by type id: 1, 5 and 7 open the admin screen, and 4 opens the driver screen.
            // Any other id is refused. getUserType() must be non-null here, or this line throws.
            switch (user.getUserType().getUserTypeId()){

                case 1:
                case 5:
                case 7:
                    GGUtil.showAShortToast(getContext(), String.format(getContext().getString(R.string.welcome_message_to_the_admin_user),
                            user.getFirstName() + " " + user.getFirstLastName()));
                    goToAdminScreen();
                    break;
                case 4: // Driver
                    // A driver is let in only when the device has a non-empty configured id;
                    // otherwise a toast explains that no device is configured, and no screen is
                    // opened.
                    if(!GGUtil.getDeviceId(getContext()).equals("")){
                        goToDriverScreen(user);
                    }else{
                        GGUtil.showAToast(getContext(), R.string.no_device_configured);
                    }
                    break;
                default:
                    // Insufficient privileges
                    FailureAccessPlayerSingleton.getInstance(getContext()).initRingTone();
                    GGUtil.showAShortToast(getContext(), getContext().getString(R.string.insufficient_privileges));
                    break;
            }

        }else{
            // Invalid user info data
            FailureAccessPlayerSingleton.getInstance(getContext()).initRingTone();
            GGUtil.showAShortToast(getContext(), "Invalid user information, contact with Reaxium Support");
        }
    }

    /**
     * Sets businessMasterId to 1 on the user before serializing it under USER_IN_SESSION. A
     * serialization failure is swallowed, so the three plain keys below are still written even
     * when the full object was not. The caller must pass a non-null user with a non-null user
     * type.
     */
    private void storeUserLogin(User user){
        try{
            user.setBusinessMasterId(1);
            sharedPreferences.writeObject(getContext(), "USER_IN_SESSION", user);
        }catch (Exception ex){
            // EXCEPTION when trying to serialize the object
        }
        sharedPreferences.save("USER_ID_IN_SESSION", user.getUserId());
        sharedPreferences.saveString("USER_FULL_NAME_IN_SESSION", user.getFirstName()+" "+user.getFirstLastName());
        sharedPreferences.saveString("USER_FULL_TYPE_IN_SESSION", user.getUserType().getUserTypeName());
    }

    /**
     * The admin screen is opened with no extras; it has only the shared preferences written by
     * storeUserLogin to learn who is logged in.
     */
    private void goToAdminScreen(){
        // play success sound
        SuccessfulAccessPlayerSingleton.getInstance(getContext()).initRingTone();
        GGUtil.goToScreen(getContext(), null, AdminActivity.class);
    }

    /**
     * Unlike the admin route, the driver screen also gets the User object as a Serializable extra
     * under "USER_VALUE". It reuses the admin welcome string for the greeting toast.
     */
    private void goToDriverScreen(User user){
        SuccessfulAccessPlayerSingleton.getInstance(getContext()).initRingTone();
        GGUtil.showAShortToast(getContext(), String.format(getContext().getString(R.string.welcome_message_to_the_admin_user),
                user.getFirstName() + " " + user.getFirstLastName()));
        Bundle bundle = new Bundle();
        bundle.putSerializable("USER_VALUE", user);
        GGUtil.goToScreen(getContext(), bundle, MainActivity.class);
    }

    /**
     * Method to get the Admin user and drivers with biometrics codes
     */
    public List<UserAccessData> getAdminUsersAndDriversWithBiometricAccessInSystem(){
        // Load the biometric info in the system
        List<BiometricData> biometricDataList = reaxiumUsersDAO
                .getUsersByTypeWithBiometricData(UserType.ADMINISTRATOR.userType());
        // The first DAO list is extended in place, so it must be a mutable list. The result order
        // is administrators, teachers, drivers, then clients, and a user returned under more than
        // one type appears more than once.
        biometricDataList.addAll(reaxiumUsersDAO
                .getUsersByTypeWithBiometricData(UserType.TEACHER.userType()));
        biometricDataList.addAll(reaxiumUsersDAO
                .getUsersByTypeWithBiometricData(UserType.DRIVER.userType()));
        biometricDataList.addAll(reaxiumUsersDAO
                .getUsersByTypeWithBiometricData(UserType.CLIENT.userType()));

        // Loading the user access data
        List<UserAccessData> userAccessDatas = new ArrayList<>();
        UserAccessData userAccessData;
        // Each biometric record becomes one UserAccessData holding only the user id and biometric
        // code; an empty store gives an empty list, not null.
        for (BiometricData biometricData: biometricDataList) {
            userAccessData = new UserAccessData();
            userAccessData.setUserId(biometricData.getUserId());
            userAccessData.setBiometricCode(biometricData.getBiometricCode());
            userAccessDatas.add(userAccessData);
        }
        return userAccessDatas;
    }

    /**
     * Method use to load security object from the access control
     */
    public void processSecurityObject(SecurityObject securityObject){
        // A null security object is reported to the activity as an RFID that is not configured in
        // the system.
        if(securityObject != null){
            // Processing the access control information
            User user = GGUtil.getTheUserFromTheSecurityObject(securityObject, reaxiumUsersDAO);
            if(user != null){
                runRoutineOfUserValidation(user);
            }else{
                // Type 2 means the card or print is not assigned to anyone and fails at once; type
                // 3 falls back to the server RFID check. Any other access type does nothing and
                // reports nothing.
                switch (securityObject.getAccessType()){
                    case 2: // access not assigned
                        FailureAccessPlayerSingleton.getInstance(getContext()).initRingTone();
                        GGUtil.showAShortToast(getContext(), R.string.user_not_registered_in_reaxium);
                        break;
                    case 3: // RFID access
                        loginWithRFID(securityObject.getUserId(), securityObject.getCardId() );
                        break;
                }
            }
        }else{
            // RFID not configured in reaxium
            ControllerMessageBean controllerMessageBean = new ControllerMessageBean();
            controllerMessageBean.setCode(LoginController.ERROR_LOGIN);
            controllerMessageBean.setMessage(getContext().getString(R.string.rfid_not_configured_in_reaxium));
            onControllerResponseListener.onActivityDone(LoginController.ERROR_LOGIN, controllerMessageBean);
        }
    }

    /**
     * Opens the password recovery screen with no extras; no login state is read or changed.
     */
    public void forgotPassword() {
        GGUtil.goToScreen(getContext(), null, RecoveryPasswordActivity.class);
    }
}
