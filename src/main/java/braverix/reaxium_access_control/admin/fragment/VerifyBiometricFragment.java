/*
 * Screen for testing fingerprint identification against sample data: it lists biometric samples
 * read from the biometrictest.json asset and, on a tap, asks the scanner to identify the tapped
 * sample. Opening the scanner in onResume starts a callback chain in the response handler: the
 * scanner opens, its data is cleared, and then each administrator, teacher, driver and client that
 * the DAO returns with biometric data is enrolled in one ENROLL task. A successful identification
 * returns a user id, which is resolved through ReaxiumUsersDAO and shown in a toast. The scanner
 * is closed in onPause, so the whole clear-and-enroll chain reruns on every resume.
 */
package braverix.reaxium_access_control.admin.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.Base64;

import braverix.reaxium_access_control.GGMainFragment;
import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.admin.adapter.BiometricDataListAdapter;
import braverix.reaxium_access_control.admin.holder.BiometricInfoData;
import braverix.reaxium_access_control.beans.AppBean;
import braverix.reaxium_access_control.beans.BiometricData;
import braverix.reaxium_access_control.beans.BiometricDataList;
import braverix.reaxium_access_control.beans.SecurityObject;
import braverix.reaxium_access_control.beans.User;
import braverix.reaxium_access_control.beans.UserAccessData;
import braverix.reaxium_access_control.database.ReaxiumUsersDAO;
import braverix.reaxium_access_control.dialog.ConsoleScreenDialog;
import braverix.reaxium_access_control.enums.UserType;
import braverix.reaxium_access_control.listeners.OnItemSelected;
import braverix.reaxium_access_control.modules.fingerprint.controller.FingerprintScannerController;
import braverix.reaxium_access_control.modules.fingerprint.listener.OnFingerprintControllerResponse;
import braverix.reaxium_access_control.modules.fingerprint.model.EnrollRequest;
import braverix.reaxium_access_control.modules.fingerprint.model.FingerprintScannerProcessRequest;
import braverix.reaxium_access_control.modules.fingerprint.model.FingerprintScannerProcessResponse;
import braverix.reaxium_access_control.util.FailureAccessPlayerSingleton;
import braverix.reaxium_access_control.util.GGUtil;
import braverix.reaxium_access_control.util.JsonUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class VerifyBiometricFragment extends GGMainFragment {

    BiometricDataListAdapter biometricDataListAdapter;
    /**
     * Filled from the asset JSON in setViews and handed to the adapter as the same list.
     */
    List<BiometricInfoData> biometricInfoDataList;

    LinearLayoutManager linearLayoutManager;
    RecyclerView recyclerView;

    ReaxiumUsersDAO reaxiumUsersDAO;
    /**
     * Created in initControllers, which setViews calls; onResume and onPause use it, so setViews
     * must have run before them.
     */
    FingerprintScannerController fingerprintScannerController;

    @Override public String getMyTag() {
        return VerifyBiometricFragment.class.getName();
    }

    @Override public Integer getToolbarTitle() {
        return R.string.verify_biometric;
    }

    @Override protected Integer getFragmentLayout() {
        return R.layout.verify_biometric_fragment;
    }

    @Override public Boolean onBackPressed() {
        return Boolean.FALSE;
    }

    @Override protected void setViews(View view) {
        initControllers();

        // The asset text is parsed with Gson type information into a BiometricDataList, and its
        // inner list becomes the rows.
        String biometricDataJson = GGUtil.getFileContentFromAssest(getActivity(), "biometrictest.json");
        Type biometricDataType = new TypeToken<BiometricDataList>() {}.getType();
        BiometricDataList biometricDataList = (BiometricDataList) JsonUtil.getObjectFromJSONString(biometricDataJson, biometricDataType, getActivity());
        biometricInfoDataList = biometricDataList.getBiometricInfoDataList();

        this.recyclerView = (RecyclerView) view.findViewById(R.id.biometricList);
        this.linearLayoutManager = new LinearLayoutManager(getActivity());
        this.recyclerView.setLayoutManager(this.linearLayoutManager);
        this.biometricDataListAdapter = new BiometricDataListAdapter(getActivity(), biometricInfoDataList, new OnItemSelected() {
            @Override public void onItemSelected(AppBean objectSelected) {
                BiometricInfoData biometricInfoData = (BiometricInfoData) objectSelected;
                // Each tap builds a new request, so taps share no request state.
                FingerprintScannerProcessRequest request = new FingerprintScannerProcessRequest();
                request.setTaskName("IDENTIFY");
                // The row's biometric string is Base64 text, decoded with NO_WRAP into the raw
                // feature bytes the IDENTIFY request carries; the handler below reacts to
                // SUCCESSFUL_FINGERPRINT_IDENTIFY_PROCESS or
                // ERROR_IN_FINGERPRINT_IDENTIFY_PROCESS.
                final byte[] featureToValidate = Base64.decode(biometricInfoData.getBiometricInfo(), Base64.NO_WRAP);
                request.setFeatureToIdentify(featureToValidate);
                fingerprintScannerController.start(request);
            }
        });

        // The adapter is set last, so the list is already filled when rows are first bound.
        this.recyclerView.setAdapter(this.biometricDataListAdapter);
    }

    @Override protected void setViewsEvents() {
    }

    @Override public void clearAllViewComponents() {

    }

    @Override public void onResume() {
        super.onResume();
        // Opening here, rather than once in setViews, pairs each open with the close in onPause
        // and restarts the clear-and-enroll chain each time the screen returns.
        initBiometricScanner();
    }

    @Override public void onPause() {
        super.onPause();
        closeBiometricScanner();
    }

    private void initControllers() {
        reaxiumUsersDAO = ReaxiumUsersDAO.getInstance(getActivity());
        fingerprintScannerController = new FingerprintScannerController(getActivity(), getFingerprintScannerResponseHandler());
    }

    private void initBiometricScanner() {
        fingerprintScannerController.openScanner();
    }

    private void closeBiometricScanner() {
        fingerprintScannerController.closeScanner();
    }

    /**
     * Collects users of four types in a fixed order (administrators, teachers, drivers, then
     * clients) by appending to the first DAO result, so that list must be mutable. A user returned
     * by more than one query appears once per query. Only the user id and biometric code are
     * copied into each new UserAccessData, which is all the enrollment step reads.
     */
    private List<UserAccessData> getAdminUsersAndDriversWithBiometricAccessInSystem() {
        final List<BiometricData> biometricDataList = reaxiumUsersDAO.getUsersByTypeWithBiometricData(UserType.ADMINISTRATOR.userType());
        biometricDataList.addAll(reaxiumUsersDAO.getUsersByTypeWithBiometricData(UserType.TEACHER.userType()));
        biometricDataList.addAll(reaxiumUsersDAO.getUsersByTypeWithBiometricData(UserType.DRIVER.userType()));
        biometricDataList.addAll(reaxiumUsersDAO.getUsersByTypeWithBiometricData(UserType.CLIENT.userType()));
        final List<UserAccessData> userAccessDatas = new ArrayList<UserAccessData>();

        for (BiometricData biometricData : biometricDataList) {
            final UserAccessData userAccessData = new UserAccessData();
            userAccessData.setUserId(biometricData.getUserId());
            userAccessData.setBiometricCode(biometricData.getBiometricCode());
            userAccessDatas.add(userAccessData);
        }

        return userAccessDatas;
    }

    /**
     * GGUtil looks up the found user from the security object and the DAO, and the toast shows the
     * id, first name and first last name.
     */
    private void processSecurityObject(final SecurityObject securityObject) {
        final User user = GGUtil.getTheUserFromTheSecurityObject(securityObject, reaxiumUsersDAO);
        GGUtil.showAShortToast(getActivity(), "Usuario Encontrado: " + user.getUserId() + " " + user.getFirstName() + " " + user.getFirstLastName());
    }

    public OnFingerprintControllerResponse getFingerprintScannerResponseHandler() {
        return new OnFingerprintControllerResponse() {

            // Handler state shared across callbacks: the request used for enrollment, replaced on
            // each BIONE_CLEARED_SUCCESSFULLY.
            FingerprintScannerProcessRequest fingerprintScannerProcessRequest

                    = new FingerprintScannerProcessRequest();

            // Latest response, overwritten by every callback before its switch reads it.
            FingerprintScannerProcessResponse fingerprintScannerProcessResponse = null;

            @Override public void onSuccess(final String taskId, final braverix.reaxium_access_control.modules.fingerprint.model.AppBean bean) {
                Log.i(TAG, taskId);
                fingerprintScannerProcessResponse = (FingerprintScannerProcessResponse) bean;
                switch (taskId) {
                    case "THE_FINGERPRINT_SCANNER_IS_OPEN_NOW":
                        // Clearing comes first because enrollment only starts from the
                        // BIONE_CLEARED_SUCCESSFULLY callback below.
                        fingerprintScannerController.clearBioneData();
                        break;
                    case "BIONE_CLEARED_SUCCESSFULLY":
                        // A fresh request per run is needed because enroll requests are added to
                        // its list; reusing it on a second resume would send the earlier users
                        // again.
                        fingerprintScannerProcessRequest = new FingerprintScannerProcessRequest();
                        final List<UserAccessData> userAccessDataList = getAdminUsersAndDriversWithBiometricAccessInSystem();
                        for (UserAccessData userAccessData : userAccessDataList) {
                            final EnrollRequest enrollRequest = new EnrollRequest();
                            // User ids are narrowed to int, and every code is marked encrypted, as
                            // in FingerprintEnrollController.
                            enrollRequest.setId(userAccessData.getUserId().intValue());
                            enrollRequest.setEncrypted(true);
                            enrollRequest.setEncryptedFingerFeature(userAccessData.getBiometricCode());
                            fingerprintScannerProcessRequest.getEnrollRequests().add(enrollRequest);
                        }

                        fingerprintScannerProcessRequest.setTaskName("ENROLL");
                        fingerprintScannerController.start(fingerprintScannerProcessRequest);
                        break;
                    case "ENROLL_PROCESS_SUCCESSFULLY":
                        // Each returned value goes on its own line after a newline; values "a" and
                        // "b" give the text "\na\nb" for the console dialog.
                        final StringBuffer buffer = new StringBuffer();
                        for (String data : fingerprintScannerProcessResponse.getValues()) {
                            buffer.append("\n" + data);
                        }
                        // Shown full screen with no title bar, using the platform theme.
                        final ConsoleScreenDialog consoleScreenDialog = new ConsoleScreenDialog(getContext(), android.R.style.Theme_NoTitleBar_Fullscreen, buffer.toString());
                        consoleScreenDialog.show();
                        GGUtil.showAShortToast(getActivity(), "Everything all right");
                        break;
                    case "SUCCESSFUL_FINGERPRINT_IDENTIFY_PROCESS":
                        final SecurityObject securityObject = new SecurityObject();
                        // Access type 2 is the same id FingerprintEnrollController filters on as
                        // biometric; the user id is the one the scanner reported.
                        securityObject.setAccessType(2);
                        securityObject.setUserId(fingerprintScannerProcessResponse.getUserIdFound());
                        processSecurityObject(securityObject);
                        break;
                    default:
                        break;
                }
            }

            @Override public void onError(final String taskId, final braverix.reaxium_access_control.modules.fingerprint.model.AppBean bean) {
                Log.e(TAG, taskId, ((FingerprintScannerProcessResponse) bean).getException());
                fingerprintScannerProcessResponse = (FingerprintScannerProcessResponse) bean;

                switch (taskId) {
                    case "ERROR_IN_FINGERPRINT_IDENTIFY_PROCESS":
                        // Identification and scanner-open errors play the failure tone; enrollment
                        // and busy errors below only toast and log.
                        FailureAccessPlayerSingleton.getInstance(getActivity()).initRingTone();
                        // Each error toast shows the response exception's message, so these cases
                        // need the response to carry an exception.
                        GGUtil.showAShortToast(getActivity(), fingerprintScannerProcessResponse.getException().getMessage());
                        FirebaseCrash.log(fingerprintScannerProcessResponse.getException().getMessage());
                        break;
                    case "ERROR_OPENING_THE_FINGERPRINT_SCANNER":
                        FailureAccessPlayerSingleton.getInstance(getActivity()).initRingTone();
                        GGUtil.showAShortToast(getActivity(), fingerprintScannerProcessResponse.getException().getMessage());
                        FirebaseCrash.log(fingerprintScannerProcessResponse.getException().getMessage());
                        break;
                    case "ENROLL_PROCESS_ERROR":
                        GGUtil.showAShortToast(getActivity(), fingerprintScannerProcessResponse.getException().getMessage());
                        FirebaseCrash.log(fingerprintScannerProcessResponse.getException().getMessage());
                        break;
                    // After toasting and logging, this falls into default, which does nothing
                    // more.
                    case "ERROR_ANOTHER_THREAD_ALREADY_RUNNING":
                        GGUtil.showAShortToast(getActivity(), fingerprintScannerProcessResponse.getException().getMessage());
                        FirebaseCrash.log(fingerprintScannerProcessResponse.getException().getMessage());
                    default:
                        break;
                }
            }

            @Override public void onAction(final String taskId, final braverix.reaxium_access_control.modules.fingerprint.model.AppBean bean) {
                Log.i(TAG, taskId);
                fingerprintScannerProcessResponse = (FingerprintScannerProcessResponse) bean;
                switch (taskId) {
                    case "SHOW_PROGRESS_DIALOG":
                        // A progress dialog appears only for IDENTIFY_TASK and OPEN_TASK; any
                        // other task name shows none, while CLOSE_PROGRESS_DIALOG hides it
                        // whatever the task.
                        switch (fingerprintScannerProcessResponse.getTaskIdName()) {
                            case "IDENTIFY_TASK":
                            case "OPEN_TASK":
                                showProgressDialog(fingerprintScannerProcessResponse.getMessage());
                                break;
                            default:
                                break;
                        }
                        break;
                    case "CLOSE_PROGRESS_DIALOG":
                        hideProgressDialog();
                        break;
                    // Execution-time reports are only logged.
                    case "EXECUTION_TIME":
                    default:
                        break;
                }
            }
        };
    }

}
