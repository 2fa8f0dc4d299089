/*
 * Turns every login attempt on the device into a routed user session: NFC card reads, barcode
 * document scans, fingerprint matches and typed user name and password. Card, barcode and
 * fingerprint events become a SecurityObject handed to processSecurityObject, which tries the
 * local user database first and falls back to the server's UserAccess/validateAccessInDevice
 * endpoint for card and document logins. Any user found, locally or remotely, goes through
 * runRoutineOfUserValidation, which records attendance, writes the session preferences and opens a
 * screen chosen by user type. Scanner open and close events are reported to the response listener
 * as LoginControllerResponse objects. Callers pair startScanners with stopScanners around the
 * screen's active period.
 */
package braverix.reaxium_access_control.modules.login.controller;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.common.reflect.TypeToken;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.enums.AccessType;
import braverix.reaxium_access_control.environment.APPEnvironment;
import braverix.reaxium_access_control.framework.controller.RedController;
import braverix.reaxium_access_control.framework.database.ReaxiumUsersDAO;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.listeners.OnApiServiceResponse;
import braverix.reaxium_access_control.framework.nfc.NfcController;
import braverix.reaxium_access_control.framework.nfc.NfcRead;
import braverix.reaxium_access_control.framework.nfc.OnNFCRead;
import braverix.reaxium_access_control.framework.util.FailureAccessPlayerSingleton;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.framework.util.JsonUtil;
import braverix.reaxium_access_control.framework.util.SuccessfulAccessPlayerSingleton;
import braverix.reaxium_access_control.model.ApiResponse;
import braverix.reaxium_access_control.model.LoginObject;
import braverix.reaxium_access_control.model.SecurityObject;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.admin.activity.AdminActivity;
import braverix.reaxium_access_control.modules.admin.controller.ConfigureDeviceController;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.controller.FingerprintScannerController;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.listener.OnFingerprintControllerResponse;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.model.AppBean;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.model.FingerprintScannerProcessRequest;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.model.FingerprintScannerProcessResponse;
import braverix.reaxium_access_control.modules.aratekscanners.rfid.values.RFIDScannerStatus;
import braverix.reaxium_access_control.modules.employee_attendance.controller.EmployeeAttendanceController;
import braverix.reaxium_access_control.modules.login.activity.LoginActivity;
import braverix.reaxium_access_control.modules.login.model.LoginControllerResponse;
import braverix.reaxium_access_control.modules.schoolbus.activity.SchoolBusActivity;
import braverix.reaxium_access_control.modules.schoolbus.listeners.OnScanEvent;
import braverix.reaxium_access_control.modules.synchronize.controller.FastSyncController;
import braverix.reaxium_access_control.modules.synchronize.model.SyncSaveProcessResult;
import braverix.reaxium_access_control.modules.teachers_module.controller.TeachersModuleRunnerController;
import braverix.reaxium_access_control.modules.urovoscanners.events.ScannerEvents;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

/**
 * <h1>LoginController</h1>
 *
 * LoginController class is in charge of determine if you can have access or
 * not to the application and if not then it print a message notifying why
 * this happened. In addition, this class has methods to find specific users
 * this is done provided these ways:
 * <p>
 * -login with RFID: searching in the database with the RFID<br>
 * -login with Document: searching in the database with the document of the employee<br>
 * -login with fingerprint: searching in the database with the fingerprint of the employee<br>
 */

public class LoginController extends RedController {

    /**
     * User type ids used as case labels in runRoutineOfUserValidation next to the literals 1, 2,
     * 4, 5 and 7; 8 is routed with the admin types and 9 with type 7 to the teachers module.
     */
    public static final int DATA_ADMINISTRATOR = 8, DATA_CRISIS = 9;
    /**
     * Operation ids placed in the LoginControllerResponse sent to the listener when a scanner
     * opens or closes; the notify methods pair each of them with status code 0.
     */
    public static final int OPERATION_ID_FINGERPRINT_CLOSE = 1001;
    public static final int OPERATION_ID_RFID_CLOSE = 1002;
    public static final int OPERATION_ID_RFID_OPEN = 1003;
    public static final int OPERATION_ID_FINGERPRINT_OPEN = 1004;

    /**
     * Overwritten by each notify method with a new object just before it is passed to the
     * listener, so every event delivers its own instance.
     */
    private LoginControllerResponse loginControllerResponse;

    private NfcController nfcController;
    private PendingIntent pendingIntent; // Used to read the NFC
    private FingerprintScannerController fingerprintScannerController;
    private DocumentIDBarcodeScannerController barcodeController;

    private EmployeeAttendanceController employeeAttendanceController;
    private FastSyncController fastSyncController;
    private ReaxiumUsersDAO reaxiumUsersDAO;

    /**
     * The context must be a LoginActivity, because the PendingIntent setup casts it and would
     * throw ClassCastException otherwise. Construction only wires the scanners and enables NFC; no
     * reading starts until startScanners or one of the start methods runs.
     */
    public LoginController(Context context, OnControllerResponseListener OnResponseListener) {
        super(context, OnResponseListener);
        employeeAttendanceController = new EmployeeAttendanceController(context);
        fastSyncController = new FastSyncController(context);

        reaxiumUsersDAO = ReaxiumUsersDAO.getInstance(getContext());

        // Each card read is wrapped as an RFID SecurityObject carrying the card id, so NFC shares
        // the same local-then-server lookup as barcode and fingerprint input.
        nfcController = new NfcController(getContext(), new OnNFCRead() {
            @Override
            public void onRead(NfcRead nfcRead) {
                SecurityObject securityObject = new SecurityObject();
                securityObject.setAccessType(AccessType.RFID.getAccessTypeId());
                securityObject.setCardId(nfcRead.getCardIdAsReversedDecimal());
                processSecurityObject(securityObject);
            }
        });
        nfcController.enableNFC();

        // onBarcodeScannedEvent is a field initializer, and Java runs those after super() and
        // before the rest of this body, so the listener passed here is already assigned.
        barcodeController = new DocumentIDBarcodeScannerController(getContext(), this.onBarcodeScannedEvent );

        /**
         * Initialize the pendingIntent used by the NFC reading, it brings
         * the LoginActivity back on top when a card is read.
         */
        pendingIntent = PendingIntent.getActivity(
                getContext(),
                0,
                new Intent(getContext(), ((LoginActivity)getContext()).getClass()).addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP ),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0
        );

        // Created last; the callbacks it returns use reaxiumUsersDAO and
        // fingerprintScannerController, which are both assigned once the constructor finishes.
        fingerprintScannerController = new FingerprintScannerController(getContext(), getFingerprintControllerResponse());
    }

    /**
     * RFID and fingerprint start only when both the global flag and the matching shared preference
     * toggle are true; the barcode scanner depends only on its global flag. stopScanners re-reads
     * the same conditions when it runs rather than remembering what was started.
     */
    public void startScanners() {

        if (GGGlobalValues.RFID_SCANNER_ON && getSharedPreferenceUtil().getBoolean("RFID_CONTROL_INNOFF")) {
            startRFIDScanner();
        }

        if (GGGlobalValues.FINGERPRINT_SCANNER_ON && getSharedPreferenceUtil().getBoolean("FINGERPRINT_CONTROL_INNOFF")) {
            startFingerprintScanner();
        }

        if( GGGlobalValues.BARCODE_SCANNER_TURNED_ON ){
            // This only initializes the scanner; scan events are registered later, in
            // onBarcodeScannedEvent, when SCANNER_IS_OPEN arrives.
            barcodeController.getScannerAPI().initializeForSingleRead();
        }
    }

    /**
     * Only requests the open. Verification starts later in the fingerprint callback, when the
     * controller reports THE_FINGERPRINT_SCANNER_IS_OPEN_NOW.
     */
    public void startFingerprintScanner() {
        fingerprintScannerController.openScanner();
    }

    public void startRFIDScanner() {
        // The PendingIntent built in the constructor is flagged FLAG_MUTABLE from Android 12 on,
        // which lets the system add the tag data to the intent; with FLAG_ACTIVITY_SINGLE_TOP the
        // read is delivered to the running LoginActivity instead of a new one.
        nfcController.startReading( pendingIntent );
        // A static flag visible outside this class; it is set before notifying, so the listener
        // already sees the scanner as running.
        RFIDScannerStatus.IS_RUNNING = true;
        notifyTheNFCScannerIsOpen();
    }

    /**
     * onNFCIntent resolves the NFC intents received by the activity.
     * @param data the received intent
     */
    public void onNFCIntent(Intent data) {
        // The activity must forward the intents it receives from the PendingIntent to this method;
        // a recognised card then reaches the onRead callback set up in the constructor.
        nfcController.resolveNFCIntents(data);
    }

    /**
     * Uses the same flag and preference checks as startScanners. If a preference changes between
     * the two calls, a started scanner is not stopped here.
     */
    public void stopScanners() {
        if (GGGlobalValues.RFID_SCANNER_ON && getSharedPreferenceUtil().getBoolean("RFID_CONTROL_INNOFF")) {
            stopRFIDScanner();
        }

        if ( GGGlobalValues.FINGERPRINT_SCANNER_ON && getSharedPreferenceUtil().getBoolean("FINGERPRINT_CONTROL_INNOFF")) {
            stopFingerprintScanner();
        }

        if( GGGlobalValues.BARCODE_SCANNER_TURNED_ON ){
            barcodeController.getScannerAPI().stopScanner();
        }
    }

    public void stopRFIDScanner() {
        nfcController.stopReading();
        // Cleared after stopReading so the shared flag does not report a running scanner once
        // reading has been stopped.
        RFIDScannerStatus.IS_RUNNING = false;
        notifyTheNFCScannerIsClose();
    }

    public void stopFingerprintScanner() {
        // The running verification task is stopped before the device is closed.
        fingerprintScannerController.stopProcess();
        fingerprintScannerController.closeScanner();
    }

    ////////////////////////////////  END SCANNERS  ///////////////////////////////////////////
    /*-------------------------------------------------------------------------------------*/

    /**
     * This method is used when you need to perform a login using an user name and
     * password. It will make a search in the local database and if the user was not
     * found the the search goes to the server to find the user.
     */
    public void loginWithUserCredentials(String userName, String password) {
        // The local database is checked first; the server is called only when no user matches both
        // values.
        User user = reaxiumUsersDAO.getUserByUserAndPassword( userName, password );

        if (user == null) {
            JSONObject loginParameters = this.loadLoginParameters(userName, password);
            // The anonymous TypeToken subclass keeps the full generic type
            // ApiResponse<LoginObject>, which erasure would otherwise lose, so the response can be
            // parsed into LoginObject items.
            Type callbackListType = new TypeToken<ApiResponse<LoginObject>>() {
            }.getType();

            GGUtil.postApiCall(getContext(), APPEnvironment.createURL("UserAccess/validateAccessInDevice"), loginParameters, new OnApiServiceResponse() {
                @Override
                public void onSuccess(List<?> objects) {
                    // Relies on the server returning at least one LoginObject with a user; only
                    // the first element is read.
                    LoginObject loginObject = (LoginObject) objects.get(0);
                    // Both the remote branch and the local branch set USER_AND_PASSWORD as the
                    // access type, so attendance is saved with the way the user logged in.
                    loginObject.getUser().setAccessTypeId(AccessType.USER_AND_PASSWORD.getAccessTypeId());
                    runRoutineOfUserValidation(loginObject.getUser());
                }

                @Override
                public void onError(String Response) {
                    // Only the network-error code gets a toast; every error, including that one,
                    // plays the failure tone.
                    if ("NO_NETWORK_ERROR".equals(Response)) {
                        GGUtil.showAShortToast(getContext(), "No internet available");
                    }
                    Log.e(GGGlobalValues.TRACE_ID, "Error ");
                    FailureAccessPlayerSingleton.getInstance( getContext() ).initRingTone();
                }

                @Override
                public void inProgress() {
                }
            }, callbackListType, true);
        }else {
            user.setAccessTypeId( AccessType.USER_AND_PASSWORD.getAccessTypeId());
            runRoutineOfUserValidation( user );
        }
    }

    /**
     * Registers the attendance of the user, stores it in session and
     * routes it according to its user type.
     *
     * @param user The user that was found.
     */
    private void runRoutineOfUserValidation(User user) {

        // Attendance and session storage happen before routing, for every user type. For example,
        // a type 2 user gets attendance saved and a session stored, and only then hears the
        // failure tone and the insufficient privileges message.
        if (user != null) {

            // Register the attendance of the user.

            employeeAttendanceController.saveEmployeeAttendanceForLogin( user );

            /**
             * Store the user in session.
             */
            storeUserInSession( user );

            // Routing by user type id: 1, 5 and 8 open the admin screen; 7 and 9 start the
            // teachers module; 4 opens the school bus screen; 2 is refused; any other id only gets
            // the attendance toast. getUserType() must be non-null.
            switch (user.getUserType().getUserTypeId()) {
                case 1:
                case 5:
                case DATA_ADMINISTRATOR:
                    GGUtil.showAShortToast(getContext(), String.format(getContext().getString(R.string.welcome_message_to_the_admin_user), user.getFirstName() + " " + user.getFirstLastName()));
                    // Only the admin branch stops the scanners before leaving this screen; the
                    // teacher and driver branches leave them as they are.
                    stopScanners();
                    goToAdminScreen();
                break;

                case 7:
                case DATA_CRISIS:
                    SuccessfulAccessPlayerSingleton.getInstance( getContext() ).initRingTone();
                    TeachersModuleRunnerController teachersModuleRunnerController = new TeachersModuleRunnerController( getContext() );
                    teachersModuleRunnerController.startTeachersModule( user );
                break;

                case 4:
                    // A driver needs a configured device id. Unlike the card and document
                    // fallbacks, this branch does not configure the device; it only shows a toast.
                    if (GGUtil.getDeviceId( getContext() ) != null){
                        goToDriverScreen(user);
                    } else {
                        GGUtil.showAToast( getContext(), R.string.no_device_configured );
                    }
                break;

                case 2:
                     FailureAccessPlayerSingleton.getInstance( getContext() ).initRingTone();
                     GGUtil.showAShortToast( getContext(), getContext().getString(R.string.insufficient_privileges) );
                break;

                default:
                    // Any other user type only gets its attendance registered
                    GGUtil.showAShortToast(getContext(), "Attendance Registered for " + user.getFirstName() + " " + user.getFirstLastName());
                break;
            }

        } else {
            // Reached when a null user is passed in; lookups that find nothing are handled by
            // their callers and do not reach this branch.
            FailureAccessPlayerSingleton.getInstance( getContext() ).initRingTone();
            GGUtil.showAShortToast( getContext(), "Invalid user information, contact with Reaxium Support");
        }
    }

    /**
     * Overwrites five session keys from any earlier login. getUserId() and getBusiness() must be
     * non-null, or the unboxing and the business lookup throw.
     */
    private void storeUserInSession(User user) {
        // Store the user in session.

        String userJsonString = JsonUtil.getJsonString( user, getContext() );

        // The whole user is stored as a JSON string, and id, business, name and type are also
        // stored as separate values.
        getSharedPreferenceUtil().saveString("USER_IN_SESSION", userJsonString );
        getSharedPreferenceUtil().save("USER_ID_IN_SESSION", user.getUserId().longValue());
        getSharedPreferenceUtil().save("BUSINESS_ID_IN_SESSION", user.getBusiness().getBusinessId());

        getSharedPreferenceUtil().saveString("USER_FULL_NAME_IN_SESSION", user.getFirstName() + " " + user.getFirstLastName());
        getSharedPreferenceUtil().saveString("USER_FULL_TYPE_IN_SESSION", user.getUserType().getUserTypeName());
    }

    /**
     * This method is applied when a user was successfully validated and
     * the device needs to start the security menu.
     */
    private void goToAdminScreen() {
        // A success tone, then the admin screen opens with no extras.
        SuccessfulAccessPlayerSingleton.getInstance( getContext() ).initRingTone();
        GGUtil.goToScreen( getContext(), null, AdminActivity.class);
    }

    /**
     * This method is applied when a driver was successfully validated and
     * the device needs to start the school bus menu.
     */
    private void goToDriverScreen(User user) {
        SuccessfulAccessPlayerSingleton.getInstance( getContext() ).initRingTone();
        GGUtil.showAShortToast(getContext(), String.format(getContext().getString(R.string.welcome_message_to_the_admin_user), user.getFirstName() + " " + user.getFirstLastName()));
        Bundle bundle = new Bundle();
        // putSerializable only accepts a Serializable, so User must implement it; the school bus
        // screen receives the user under the key USER_VALUE.
        bundle.putSerializable( "USER_VALUE", user );
        GGUtil.goToScreen( getContext(), bundle, SchoolBusActivity.class );
    }

    /**
     * Builds {"ReaxiumParameters":{"UserAccess":{device_serial, access_type_id, username,
     * password}}}. jsonObject is created before the inner puts, so a failure while filling
     * UserAccess returns an empty object rather than null.
     */
    private JSONObject loadLoginParameters(String userName, String password) {
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject();
            JSONObject reaxiumParameters = new JSONObject();
            JSONObject userAccess = new JSONObject();

            userAccess.put("device_serial", GGUtil.getDeviceImeiNumber( getContext() ) );
            userAccess.put("access_type_id", AccessType.USER_AND_PASSWORD.getAccessTypeId() );
            userAccess.put("username", userName);
            userAccess.put("password", password);

            reaxiumParameters.put("UserAccess", userAccess );
            jsonObject.put("ReaxiumParameters", reaxiumParameters );

        } catch (Exception e) {
            Log.e(TAG, "Error logint to the reaxium device", e);
        }

        return jsonObject;
    }

    /**
     * This method is performed when you want to perform a login
     * using a RFID card.
     *
     * @param cardId The ID that will be used to search the user in
     *               the remote server.
     */
    private void loginWithRFID(Long cardId) {

        /**
         * Verify that the device has been configured into the business
         */
        if (GGUtil.getDeviceId( getContext() ) == null) {

            /**
             * If we are hare then the device was not configured so we need to
             * configure it before to do the RFID.
             */
            ConfigureDeviceController configureDeviceController = new ConfigureDeviceController(getContext(), bean -> {

                /**
                 * Continue with the login once the device has been configured.
                 */
                if ( GGUtil.getDeviceIdInt(getContext()) > 0) {
                    // The login goes ahead only if configuration stored a positive device id;
                    // otherwise this card read is dropped with no tone or toast.
                    doRFIDLogin(cardId);
                }
            });

            // Card logins on a device with no stored id first register the device with the server
            // by IMEI. The server login then runs from the configuration callback instead of right
            // away.
            configureDeviceController.configureDeviceInServerUsingIMEI( GGUtil.getDeviceImeiNumber( getContext() ) );
        } else {
            // The device is already configured, so the card is sent to the server directly.
            doRFIDLogin(cardId);
        }
    }

    /**
     * Same pattern as the card login: configure the device by IMEI if needed, then ask the server
     * about the document id. A configuration that leaves no positive device id drops the scan
     * silently.
     */
    private void loginWithDocumentIdForADriver(String documentId) {
        /**
         * Verify that the device has been configured into the business
         */
        if (GGUtil.getDeviceId( getContext() ) == null) {

            /**
             * If we are hare then the device was not configured so we need to
             * configure it before to do the document id login.
             */
            ConfigureDeviceController configureDeviceController = new ConfigureDeviceController(getContext(), bean -> {

                /**
                 * Continue with the login once the device has been configured.
                 */
                if ( GGUtil.getDeviceIdInt(getContext()) > 0) {
                    /**
                     * This method will verify if the user exists in the remote server.
                     */
                    loginWithDocumentIdInServer(documentId);
                }
            });

            // Starts the configuration whose callback goes on to the server document login.
            configureDeviceController.configureDeviceInServerUsingIMEI( GGUtil.getDeviceImeiNumber( getContext() ) );
        } else {
            /**
             * This method will verify if the user exists in the remote server.
             */
            loginWithDocumentIdInServer(documentId);
        }
    }

    /**
     * Posts the document id to the same validation endpoint as the card and credential logins. A
     * match is tagged DOCUMENT_ID and routed like any other user; an error only plays the failure
     * tone, with no toast.
     */
    private void loginWithDocumentIdInServer(String documentId) {
        JSONObject parameters = this.loadDocumentIdLoginParameters(documentId);

        Type callbackType = new TypeToken<ApiResponse<LoginObject>>() {
        }.getType();

        GGUtil.postApiCall( getContext(), APPEnvironment.createURL("UserAccess/validateAccessInDevice"), parameters, new OnApiServiceResponse() {
                    @Override
                    public void onSuccess(List<?> objects) {

                        LoginObject loginObject = (LoginObject) objects.get(0);
                        loginObject.getUser().setAccessTypeId( AccessType.DOCUMENT_ID.getAccessTypeId() );
                        runRoutineOfUserValidation(loginObject.getUser());
                    }

                    @Override
                    public void onError(String Response) {

                        FailureAccessPlayerSingleton.getInstance( getContext() ).initRingTone();
                    }

                    @Override
                    public void inProgress() {
                    }
                }, callbackType, true
        );
    }

    /**
     * Downloads sync data and only logs the result. syncBean is cast before the switch, so every
     * result delivered here must carry a SyncSaveProcessResult; result codes other than the two
     * listed are ignored.
     */
    private void synchronizationDevice() {

        try {
            /**
             * Synchronize the information by the server.
             */
            fastSyncController.downloadSyncData((syncResult, syncBean) -> {
                Log.d(TAG, "Synchronization process result: " + syncResult);
                SyncSaveProcessResult syncSaveProcessResult = (SyncSaveProcessResult) syncBean;

                switch ( syncResult ) {
                    case FastSyncController.SynchronizationEnded:
                        Log.d(GGGlobalValues.TRACE_ID, "Device update were made successfully");
                        break;
                    case FastSyncController.SynchronizationEndedWithErrors:
                        Log.d(GGGlobalValues.TRACE_ID, "Device update fail " + syncSaveProcessResult.getErrorMessages().toString() );
                    break;
                }
            });

        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * The server side of a card login. It is reached only once the device has an id, and it marks
     * the returned user as an RFID access before routing.
     */
    private void doRFIDLogin(Long cardId) {
        JSONObject parameters = this.loadRFIDLoginParameters(cardId);

        Type callbackType = new TypeToken<ApiResponse<LoginObject>>() {
        }.getType();

        GGUtil.postApiCall(getContext(), APPEnvironment.createURL("UserAccess/validateAccessInDevice"), parameters, new OnApiServiceResponse() {
                    @Override
                    public void onSuccess(List<?> objects) {

                        LoginObject loginObject = (LoginObject) objects.get(0);
                        loginObject.getUser().setAccessTypeId( AccessType.RFID.getAccessTypeId() );
                        runRoutineOfUserValidation(loginObject.getUser());
                    }

                    @Override
                    public void onError(String Response) {

                        FailureAccessPlayerSingleton.getInstance( getContext() ).initRingTone();
                    }

                    @Override
                    public void inProgress() {
                    }
                }, callbackType, true
        );
    }

    /**
     * Same JSON nesting as the credential parameters, with card_code sent as a number. A null
     * rfidCode throws on longValue() inside the try; the catch shows a toast and returns the empty
     * outer object, because the nested puts have not run yet.
     */
    private JSONObject loadRFIDLoginParameters(Long rfidCode) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            JSONObject reaxiumParameters = new JSONObject();
            JSONObject userAccess = new JSONObject();

            userAccess.put("access_type_id", AccessType.RFID.getAccessTypeId() );
            userAccess.put("device_serial", GGUtil.getDeviceImeiNumber( getContext() ) );
            userAccess.put("card_code", rfidCode.longValue());

            reaxiumParameters.put("UserAccess", userAccess );
            jsonObject.put("ReaxiumParameters", reaxiumParameters );

        } catch (Exception e) {
            GGUtil.showAToast( getContext(), R.string.functionality_problem );
            Log.e(TAG, "Error login to the reaxium device", e);
        }
        return jsonObject;
    }

    /**
     * Sends the scanned barcode text unchanged as document_id. With a null documentId,
     * JSONObject.put removes the key instead of storing a null value, so UserAccess goes out
     * without document_id.
     */
    private JSONObject loadDocumentIdLoginParameters(String documentId) {
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject();
            JSONObject reaxiumParameters = new JSONObject();
            JSONObject userAccess = new JSONObject();

            userAccess.put("access_type_id", AccessType.DOCUMENT_ID.getAccessTypeId() );
            userAccess.put("device_serial", GGUtil.getDeviceImeiNumber( getContext() ) );
            userAccess.put("document_id", documentId);

            reaxiumParameters.put("UserAccess", userAccess );
            jsonObject.put("ReaxiumParameters", reaxiumParameters );

        } catch (Exception e) {
            GGUtil.showAToast( getContext(), R.string.functionality_problem );
            Log.e(TAG, "Error login to the reaxium device", e);
        }

        return jsonObject;
    }

    /*--------------------------  ON RESPONSE SECTION --------------------------------*/

    private void notifyTheFingerprintScannerIsClose(){
        // Each notify method sends a new response with its operation id and status 0;
        // getOnResponseListener() must return a listener.
        loginControllerResponse = new LoginControllerResponse();
        loginControllerResponse.setOperationId( LoginController.OPERATION_ID_FINGERPRINT_CLOSE );
        loginControllerResponse.setStatusCode( 0 );
        getOnResponseListener().onResponse( loginControllerResponse );
    }

    private void notifyTheFingerprintScannerIsOpen(){
        loginControllerResponse = new LoginControllerResponse();
        loginControllerResponse.setOperationId( LoginController.OPERATION_ID_FINGERPRINT_OPEN );
        loginControllerResponse.setStatusCode( 0 );
        getOnResponseListener().onResponse( loginControllerResponse );
    }

    private void notifyTheNFCScannerIsClose(){
        loginControllerResponse = new LoginControllerResponse();
        loginControllerResponse.setOperationId( LoginController.OPERATION_ID_RFID_CLOSE );
        loginControllerResponse.setStatusCode( 0 );
        getOnResponseListener().onResponse( loginControllerResponse );
    }

    private void notifyTheNFCScannerIsOpen(){
        loginControllerResponse = new LoginControllerResponse();
        loginControllerResponse.setOperationId( LoginController.OPERATION_ID_RFID_OPEN );
        loginControllerResponse.setStatusCode( 0 );
        getOnResponseListener().onResponse( loginControllerResponse );
    }

    /**
     * One listener instance is created, in the constructor, so the request object and the last
     * response field persist across every open and close of the scanner.
     */
    private OnFingerprintControllerResponse getFingerprintControllerResponse() {
        return new OnFingerprintControllerResponse() {

            FingerprintScannerProcessResponse fingerprintScannerProcessResponse = null;
            // Reused on every open; the user list is reloaded from the database each time, so
            // admins or drivers added later are identifiable after the scanner is reopened.
            FingerprintScannerProcessRequest fingerprintScannerProcessRequest = new FingerprintScannerProcessRequest();

            @Override
            public void onSuccess(String taskPointerName, AppBean appBean) {
                // Every callback casts the bean; a bean of any other type would throw
                // ClassCastException.
                fingerprintScannerProcessResponse = (FingerprintScannerProcessResponse) appBean;

                switch ( taskPointerName ){

                    case "THE_FINGERPRINT_SCANNER_IS_OPEN_NOW":
                        // After notifying the listener, the callback loads the candidate users and
                        // starts a PERSISTENT_VERIFICATION task; an identified user comes back as
                        // SUCCESSFUL_FINGERPRINT_IDENTIFICATION_PROCESS.
                        notifyTheFingerprintScannerIsOpen();
                        /**
                         * Only the admin users and drivers with biometric access
                         * can be identified here.
                         */
                        fingerprintScannerProcessRequest.setUsersToIdentify( reaxiumUsersDAO.getAdminUsersAndDriversWithBiometricAccessInSystem() );
                        fingerprintScannerProcessRequest.setTaskName( "PERSISTENT_VERIFICATION" );

                        fingerprintScannerController.start( fingerprintScannerProcessRequest );
                        break;

                    case "THE_FINGERPRINT_SCANNER_IS_CLOSE_NOW":
                        notifyTheFingerprintScannerIsClose();
                        break;

                    case "SUCCESSFUL_FINGERPRINT_IDENTIFICATION_PROCESS":
                        SecurityObject securityObject = new SecurityObject();
                        // This access type has no case in the server fallback of
                        // processSecurityObject, so a fingerprint match that is not found locally
                        // is dropped.
                        securityObject.setAccessType( AccessType.BIOMETRIC.getAccessTypeId() );
                        // The matched user id from the last response is the only thing
                        // processSecurityObject receives for a fingerprint login.
                        securityObject.setUserId( fingerprintScannerProcessResponse.getUserIdFound() );
                        processSecurityObject( securityObject );
                        break;
                }
            }

            @Override
            public void onError(String taskPointerName, AppBean appBean){
                // Identification and verification errors play the failure tone and show the
                // exception message; a busy thread and an enroll error only show the message. Any
                // other task name is ignored.
                fingerprintScannerProcessResponse = (FingerprintScannerProcessResponse) appBean;

                switch ( taskPointerName ){
                    case "ERROR_ANOTHER_THREAD_ALREADY_RUNNING":
                        GGUtil.showAShortToast( getContext(), fingerprintScannerProcessResponse.getException().getMessage() );
                        break;

                    case "ERROR_IN_FINGERPRINT_IDENTIFICATION_PROCESS":
                        FailureAccessPlayerSingleton.getInstance( getContext() ).initRingTone();
                        GGUtil.showAShortToast( getContext(), fingerprintScannerProcessResponse.getException().getMessage() );
                        break;

                    case "ERROR_IN_FINGERPRINT_VERIFICATION_PROCESS":
                        FailureAccessPlayerSingleton.getInstance( getContext() ).initRingTone();
                        GGUtil.showAShortToast( getContext(), fingerprintScannerProcessResponse.getException().getMessage() );
                        break;

                    case "ENROLL_PROCESS_ERROR":
                        GGUtil.showAShortToast( getContext(), fingerprintScannerProcessResponse.getException().getMessage() );
                        break;
                }
            }

            @Override
            public void onAction(String taskPointerName, AppBean appBean) {
                // Progress dialogs are shown only for OPEN_TASK and VERIFICATION_TASK, each with
                // the response's message; CLOSE_PROGRESS_DIALOG hides whatever dialog is showing.
                fingerprintScannerProcessResponse = (FingerprintScannerProcessResponse) appBean;

                switch ( taskPointerName ){

                    /*=============       SHOW_PROGRESS_DIALOG    ================*/
                    case "SHOW_PROGRESS_DIALOG":
                        switch ( fingerprintScannerProcessResponse.getTaskIdName() ){
                            case "OPEN_TASK":
                                GGUtil.showMyProgressDialog(getContext(), fingerprintScannerProcessResponse.getMessage());
                                break;
                            case "VERIFICATION_TASK":
                                GGUtil.showMyProgressDialog(getContext(), fingerprintScannerProcessResponse.getMessage());
                                break;
                        }
                    break;

                    /*=============       CLOSE_PROGRESS_DIALOG    ================*/
                    case "CLOSE_PROGRESS_DIALOG":
                        GGUtil.hideMyProgressDialog(getContext());
                        break;
                }
            }
        };
    }

    /**
     * A scan becomes a DOCUMENT_ID SecurityObject carrying the scanned text, and takes the same
     * local-then-server path as a card read.
     */
    private OnScanEvent onBarcodeScannedEvent = (typeAction, code) -> {

        switch ( typeAction ){

            /*------------  SCANNER ERROR   ------------*/
            case ScannerEvents.SCANNER_CANNOT_BE_TURNED_ON:
                GGUtil.showAShortToast( getContext(), "The barcode scanner cant be opened");
            break;

            /*------------  SCANNER OPENED   ------------*/
            case ScannerEvents.SCANNER_IS_OPEN:
                /**
                 * The scanner is open, register for the scan events.
                 */
                barcodeController.getScannerAPI().registerForScanEvents();
            // Registration waits for this event, so scans are not delivered until the scanner
            // reports itself open.
            break;

            /*------------  BARCODE READ   ------------*/
            case ScannerEvents.NEW_DATA_SCANNED:
                /**
                 * Process the barcode information.
                 */
                SecurityObject securityObject = new SecurityObject();
                securityObject.setAccessType( AccessType.DOCUMENT_ID.getAccessTypeId() );
                securityObject.setDocumentId( code );
                processSecurityObject( securityObject );
            break;
        }
    };

    /**
     * Tries a local match for the SecurityObject first. Without one, the literal access type id
     * chooses the server fallback: 3 goes to the card login, 4 to the document login. Any other id
     * ends with no tone and no toast. A null object plays the failure tone and shows the
     * not-configured message.
     */
    private void processSecurityObject(SecurityObject securityObject) {
        if( securityObject != null ){

            User user  = GGUtil.getTheUserFromTheSecurityObject( securityObject, reaxiumUsersDAO );
            if( user != null ){
                runRoutineOfUserValidation( user );
            }else {
                switch ( securityObject.getAccessType() ) {
                    case 3:
                        loginWithRFID( securityObject.getCardId() );
                        break;

                    case 4:
                       loginWithDocumentIdForADriver( securityObject.getDocumentId() );
                        break;
                }
            }

        } else {
            FailureAccessPlayerSingleton.getInstance( getContext() ).initRingTone();
            GGUtil.showAShortToast( getContext(), R.string.access_not_configured_in_reaxium );
        }
    }
}
