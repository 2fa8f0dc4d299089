/*
 * Enrolls a batch of fingerprint templates into the scanner's database in the background, one id
 * at a time. The task opens a progress dialog through the controller and walks the request list.
 * For each entry it decodes the Base64 feature when flagged, frees the id if it is already taken,
 * enrolls it and logs each step into one response. The collected log goes out as a single success,
 * and then the dialog is closed; afterTask then sets the shared done flag.
 */
package braverix.reaxium_access_control.modules.fingerprint.scanner.process;

import cn.com.pelnofen.fp.Bione;
import cn.com.pelnofen.fp.FingerprintScanner;

import com.loopj.android.http.Base64;

import braverix.reaxium_access_control.modules.fingerprint.controller.FingerprintScannerController;
import braverix.reaxium_access_control.modules.fingerprint.model.EnrollRequest;
import braverix.reaxium_access_control.modules.fingerprint.model.FingerprintScannerProcessRequest;
import braverix.reaxium_access_control.modules.fingerprint.model.FingerprintScannerProcessResponse;

/**
 * Task to enroll a lot of elements into the database to work in massive way
 */
public class EnrollInBulkTask extends FingerprintTask {

    public EnrollInBulkTask(FingerprintScanner fingerprintScanner, FingerprintScannerController fingerprintScannerController) {
        super(fingerprintScanner, fingerprintScannerController);
        taskName = EnrollInBulkTask.class.getName();
    }

    @Override
    public void task(FingerprintScannerProcessRequest request) {
        try {
            getFingerprintScannerController().notifyAction("SHOW_PROGRESS_DIALOG", "ENROLL_IN_BULK_TASK", "");
            // The getter turns an unset list into an empty one, so that case lands here too; the
            // dialog is closed before the error is sent.
            if (request.getEnrollRequests() == null || request.getEnrollRequests().isEmpty()) {
                getFingerprintScannerController().notifyAction("CLOSE_PROGRESS_DIALOG", "ENROLL_IN_BULK_TASK", "");
                Exception exception = new Exception("No fingers to enroll");
                getFingerprintScannerController().notifyError("ENROLL_PROCESS_ERROR", "NOTHING_TO_ENROLL", exception);
            } else {
                FingerprintScannerProcessResponse fingerprintScannerProcessResponse = new FingerprintScannerProcessResponse();
                // The response's values list works as a running log; for example, two requests
                // start it with a "2 ids" line followed by per-id lines.
                fingerprintScannerProcessResponse.getValues().add(("REady to enroll " + request.getEnrollRequests().size() + " ids"));
                for (EnrollRequest enrollRequest: request.getEnrollRequests()){
                    // Per-item try: a failure for one id, such as a bad Base64 string or an enroll
                    // exception, adds an error line and moves on to the next entry, so one bad
                    // entry does not stop the batch.
                    try {
                        fingerprintScannerProcessResponse.getValues().add(("Running Enroll for user id: " + enrollRequest.getId()));
                        if(enrollRequest.isEncrypted()){
                            // Flag 0 is Base64 DEFAULT decoding; the decoded bytes overwrite
                            // fingerFeature, so the raw field is ignored for encrypted requests.
                            enrollRequest.setFingerFeature(Base64.decode(enrollRequest.getEncryptedFingerFeature(), 0));
                        }

                        // An id that Bione.isFreeID reports as taken is deleted first and the
                        // delete result is logged, so the enroll below runs against a freed id.
                        if(!Bione.isFreeID(enrollRequest.getId())){
                            int result = Bione.delete(enrollRequest.getId());
                            fingerprintScannerProcessResponse.getValues().add("El id ya existia se borrara " + result);
                        }

                        // The returned code is only logged, not checked, so a failed enroll still
                        // goes into the success response.
                        int result = Bione.enroll(enrollRequest.getId(), enrollRequest.getFingerFeature());
                        fingerprintScannerProcessResponse.getValues().add(("Added id: " + result));
                        fingerprintScannerProcessResponse.getValues().add(("With fEAT: " + enrollRequest.getEncryptedFingerFeature()));

                    } catch (Exception e) {
                        fingerprintScannerProcessResponse.getValues().add("Error enrolling the id: " + enrollRequest.getId() + " " + e.getMessage());
                    }
                }
                fingerprintScannerProcessResponse.getValues().add("Enroll process end....");
                // The success code is set once the loop ends, even if every id logged an error;
                // callers must read the values to see per-id outcomes.
                fingerprintScannerProcessResponse.setCode("ENROLL_PROCESS_SUCCESSFULLY");
                getFingerprintScannerController().notifySuccess(fingerprintScannerProcessResponse);
                getFingerprintScannerController().notifyAction("CLOSE_PROGRESS_DIALOG", "ENROLL_IN_BULK_TASK", "");
            }
        } catch (Exception e) {
            // Any exception outside the per-item try, such as one from the controller, closes the
            // dialog and is reported as NOT_HANDLED_EXCEPTION.
            getFingerprintScannerController().notifyAction("CLOSE_PROGRESS_DIALOG", "ENROLL_IN_BULK_TASK", "");
            getFingerprintScannerController().notifyError("ENROLL_PROCESS_ERROR", "NOT_HANDLED_EXCEPTION", e);
        }
    }

    @Override
    public void beforeTask() {
        getFingerprintScannerController().notifyAction("ENROLL_PROCESS_HAS_STARTED", "ENROLL_IN_BULK_TASK",
                "Starting the Enrol task process");
    }

    /**
     * Runs only after task has returned; this task has no loop that reads the flag.
     */
    @Override
    public void afterTask() {
        // Runs from onPostExecute.
        iamDoneHere();
    }

}
