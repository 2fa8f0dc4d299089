/*
 * Enrolls the biometric entries of a list of user access records into the fingerprint scanner,
 * driven by scanner callbacks rather than by direct calls. runEnrollProcess stores the list and
 * opens the scanner. Only when the scanner reports "THE_FINGERPRINT_SCANNER_IS_OPEN_NOW" does
 * enrollProcess run on the stored list. enrollProcess keeps access type 2 entries, turns each into
 * an encrypted EnrollRequest and starts an "ENROLL" task, or closes the scanner when none remain.
 * The scanner is closed again after "ENROLL_PROCESS_SUCCESSFULLY", while errors are only logged,
 * toasted or reported.
 */
package braverix.reaxium_access_control.admin.controller;

import android.content.Context;
import android.util.Log;

import com.google.firebase.crash.FirebaseCrash;

import braverix.reaxium_access_control.beans.UserAccessControl;
import braverix.reaxium_access_control.global.GGGlobalValues;
import braverix.reaxium_access_control.modules.fingerprint.controller.FingerprintScannerController;
import braverix.reaxium_access_control.modules.fingerprint.listener.OnFingerprintControllerResponse;
import braverix.reaxium_access_control.modules.fingerprint.model.AppBean;
import braverix.reaxium_access_control.modules.fingerprint.model.EnrollRequest;
import braverix.reaxium_access_control.modules.fingerprint.model.FingerprintScannerProcessRequest;
import braverix.reaxium_access_control.modules.fingerprint.model.FingerprintScannerProcessResponse;
import braverix.reaxium_access_control.util.GGUtil;

import java.util.ArrayList;
import java.util.List;

public class FingerprintEnrollController {

    /**
     * Held between runEnrollProcess and the scanner-open callback; if the scanner opens before any
     * list was stored, this is null, and enrollProcess takes the empty branch and closes the
     * scanner.
     */
    private List<UserAccessControl> userAccessData;

    private FingerprintScannerController fingerprintScannerController;
    private Context mContext;

    public FingerprintEnrollController(Context context) {
        this.mContext = context;
        // The response listener is built once here and reads userAccessData only when the scanner
        // opens, so a second runEnrollProcess before that point replaces the list to enroll.
        this.fingerprintScannerController = new FingerprintScannerController(mContext, getFingerprintControllerResponse());
    }

    /**
     * Returns a new list that is never null: null or empty input yields an empty list, and the
     * kept entries stay in their input order.
     */
    private List<UserAccessControl> filterAccessListOnlyBiometrics(final List<UserAccessControl> userAccessData) {
        final List<UserAccessControl> biometricAccess = new ArrayList<UserAccessControl>();

        if (null != userAccessData && !userAccessData.isEmpty()) {
            for (final UserAccessControl userAccessControl : userAccessData) {
                // access type 2 is biometric
                if (userAccessControl.getUserAccessData().getAccessType().getAccessTypeId().longValue() == 2L) {
                    biometricAccess.add(userAccessControl);
                }
            }
        }

        return biometricAccess;
    }

    public void runEnrollProcess(final List<UserAccessControl> userAccessData) {
        this.userAccessData = userAccessData;
        fingerprintScannerController.openScanner();
    }

    private void enrollProcess(final List<UserAccessControl> userAccessData) {
        final List<UserAccessControl> list = this.filterAccessListOnlyBiometrics(userAccessData);
        if (null != list && !list.isEmpty()) {
            final FingerprintScannerProcessRequest fingerprintScannerProcessRequest = new FingerprintScannerProcessRequest();

            for (UserAccessControl userAccessControl : list) {
                final EnrollRequest enrollRequest = new EnrollRequest();
                enrollRequest.setEncrypted(Boolean.TRUE);
                // The stored biometric code is sent as an already encrypted finger feature,
                // matching setEncrypted(TRUE) above; the user id is narrowed from Long to int by
                // intValue.
                enrollRequest.setEncryptedFingerFeature(userAccessControl.getUserAccessData().getBiometricCode());
                enrollRequest.setId(userAccessControl.getUserAccessData().getUserId().intValue());
                fingerprintScannerProcessRequest.getEnrollRequests().add(enrollRequest);
            }

            fingerprintScannerProcessRequest.setTaskName("ENROLL");
            // All entries go to the scanner as one request; for example, three type-2 users give
            // one ENROLL task with three EnrollRequests.
            fingerprintScannerController.start(fingerprintScannerProcessRequest);
        } else {
            Log.i(GGGlobalValues.TRACE_ID, "No biometric data to store");
            // Closing here balances the openScanner call in runEnrollProcess when there is nothing
            // to enroll.
            fingerprintScannerController.closeScanner();
        }
    }

    private OnFingerprintControllerResponse getFingerprintControllerResponse() {
        return new OnFingerprintControllerResponse() {
            @Override public void onSuccess(final String taskId, final AppBean bean) {
                final FingerprintScannerProcessResponse response = (FingerprintScannerProcessResponse) bean;
                Log.i(GGGlobalValues.TRACE_ID, taskId);
                switch (taskId) {
                    case "THE_FINGERPRINT_SCANNER_IS_OPEN_NOW":
                        GGUtil.showAShortToast(mContext, "enrolment process started");
                        enrollProcess(userAccessData);
                        break;
                    case "ENROLL_PROCESS_SUCCESSFULLY":
                        GGUtil.showAShortToast(mContext, "successfully biometric enrolment process");
                        fingerprintScannerController.closeScanner();
                        break;
                    default:
                        break;
                }
            }

            @Override public void onError(final String taskId, final AppBean bean) {
                final FingerprintScannerProcessResponse fingerprintScannerProcessResponse = (FingerprintScannerProcessResponse) bean;
                Log.e(GGGlobalValues.TRACE_ID, taskId, fingerprintScannerProcessResponse.getException());
                switch (taskId) {
                    case "ERROR_ANOTHER_THREAD_ALREADY_RUNNING":
                        GGUtil.showAShortToast(mContext, "Another process running");
                        break;
                    // A missing finger is logged above but shows no toast.
                    case "ERROR_NO_FINGER_FOUND":
                        break;
                    // After reporting the exception to Firebase Crash, this falls through into
                    // default, which only breaks.
                    case "NOT_HANDLED_EXCEPTION":
                        GGUtil.showAShortToast(mContext, "Error running the enrolment process");
                        FirebaseCrash.report(fingerprintScannerProcessResponse.getException());
                    default:
                        break;
                }
            }

            // Actions are only logged; every listed case, like default, does nothing further.
            @Override public void onAction(final String taskId, final AppBean bean) {
                final FingerprintScannerProcessResponse response = (FingerprintScannerProcessResponse) bean;
                Log.i(GGGlobalValues.TRACE_ID, taskId);
                switch (taskId) {
                    case "BIONE_CLEARED_SUCCESSFULLY":
                        break;
                    case "SHOW_PROGRESS_DIALOG":
                        break;
                    case "CLOSE_PROGRESS_DIALOG":
                        break;
                    default:
                        break;
                }
            }
        };
    }

}
