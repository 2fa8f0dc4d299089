/*
 * Enrolls a batch of finger templates into the scanner database, one per requested id, on the
 * background thread of a FingerprintTask. Progress-dialog actions bracket the work, and each
 * entry's outcome is appended as a text line to one response, which is reported through
 * notifySuccess after the loop. Only an empty batch or an exception escaping the loop is reported
 * through notifyError.
 */
package braverix.reaxium_access_control.modules.aratekscanners.fingerprint.scanner.process;

import cn.com.pelnofen.fp.Bione;
import cn.com.pelnofen.fp.FingerprintScanner;

import com.loopj.android.http.Base64;

import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.controller.FingerprintScannerController;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.model.EnrollRequest;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.model.FingerprintScannerProcessRequest;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.model.FingerprintScannerProcessResponse;

/**
 * this class executes the enroll process from a list of fingerprints
 */

public class EnrollInBulkTask extends FingerprintTask {

    public EnrollInBulkTask(FingerprintScanner fingerprintScanner, FingerprintScannerController fingerprintScannerController) {
        super(fingerprintScanner, fingerprintScannerController);
        this.taskName = EnrollInBulkTask.class.getName();
    }

    @Override
    public void task(FingerprintScannerProcessRequest fingerprintScannerProcessRequest) {

        try {

            getFingerprintScannerController().notifyAction("SHOW_PROGRESS_DIALOG", "ENROLL_IN_BULK_TASK", "");

            // getEnrollRequests creates an empty list when none was set, so an unset batch reaches
            // this branch through isEmpty rather than through the null check.
            if (fingerprintScannerProcessRequest.getEnrollRequests() == null || fingerprintScannerProcessRequest.getEnrollRequests().isEmpty()) {

                getFingerprintScannerController().notifyAction("CLOSE_PROGRESS_DIALOG", "ENROLL_IN_BULK_TASK", "");

                // NOTE: do nothing... return error
                Exception e = new Exception("No fingers to enroll");
                getFingerprintScannerController().notifyError("ENROLL_PROCESS_ERROR", "NOTHING_TO_ENROLL", e);

            } else {

                int id;
                // Collects one log line per step; the whole list is delivered at once in the
                // single success notification.
                FingerprintScannerProcessResponse response = new FingerprintScannerProcessResponse();
                response.getValues().add("REady to enroll " + fingerprintScannerProcessRequest.getEnrollRequests().size() + " ids" );

                for (EnrollRequest enrollRequest : fingerprintScannerProcessRequest.getEnrollRequests()) {

                    // The inner try isolates each entry: a decode or enroll exception adds an
                    // error line and the loop moves to the next entry, so the success code is
                    // still set when some or all entries failed.
                    try {
                        response.getValues().add("Running Enroll for user id: " + enrollRequest.getId());

                        if (enrollRequest.isEncrypted()) {
                            byte[] fingerData = Base64.decode(enrollRequest.getEncryptedFingerFeature(), 0);
                            enrollRequest.setFingerFeature(fingerData);
                        }

                        // An occupied id is deleted first so the enroll call can write the new
                        // template to the same slot; for example, re-sending id 7 replaces the
                        // template already stored under 7.
                        if (!Bione.isFreeID(enrollRequest.getId())) {
                            int result = Bione.delete(enrollRequest.getId());
                            response.getValues().add("El id ya existia se borrara " + result);
                        }

                        // The return value goes into a log line only; nothing branches on it.
                        id = Bione.enroll(enrollRequest.getId(), enrollRequest.getFingerFeature());
                        response.getValues().add("Added id: " + id);
                        response.getValues().add("With fEAT: " + enrollRequest.getEncryptedFingerFeature());

                    } catch (Exception e) {
                        response.getValues().add("Error enrolling the id: " + enrollRequest.getId() + " " + e.getMessage());
                    }

                }

                response.getValues().add("Enroll process end....");
                response.setCode("ENROLL_PROCESS_SUCCESSFULLY");
                getFingerprintScannerController().notifySuccess(response);
                getFingerprintScannerController().notifyAction("CLOSE_PROGRESS_DIALOG", "ENROLL_IN_BULK_TASK", "");
            }

        } catch (Exception e) {
            // Sends the close action on this path as well, so the dialog opened at the start is
            // dismissed before the error is reported.
            getFingerprintScannerController().notifyAction("CLOSE_PROGRESS_DIALOG", "ENROLL_IN_BULK_TASK", "");
            getFingerprintScannerController().notifyError("ENROLL_PROCESS_ERROR", "NOT_HANDLED_EXCEPTION", e);
        }
    }

    @Override
    public void beforeTask() {
        getFingerprintScannerController().notifyAction("ENROLL_PROCESS_HAS_STARTED", "ENROLL_IN_BULK_TASK", "Starting the Enrol task process");
    }

    @Override
    public void afterTask() {
        // Runs on the main thread after task returns and sets iamDone.
        iamDoneHere();
    }
}
