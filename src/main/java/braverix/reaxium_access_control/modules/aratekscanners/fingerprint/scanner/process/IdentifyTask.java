/*
 * Identifies one already-extracted template, taken from the request's featureToIdentify, against
 * the scanner database without capturing from the sensor. A positive identify response is reported
 * as success with that id, while anything else, or an exception, is reported as an error. The
 * progress dialog is closed on every path.
 */
package braverix.reaxium_access_control.modules.aratekscanners.fingerprint.scanner.process;

import cn.com.pelnofen.fp.FingerprintScanner;

import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.controller.FingerprintScannerController;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.model.FingerprintScannerProcessRequest;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.model.FingerprintScannerProcessResponse;

/**
 * This class helps to execute the identification process of one fingerprint as long as there is a match in some
 * position of the database for the scanner.
 */

public class IdentifyTask extends FingerprintTask {

    private FingerprintScannerProcessResponse fingerprintScannerProcessResponse;

    public IdentifyTask(FingerprintScanner fingerprintScanner, FingerprintScannerController fingerprintScannerController) {
        super(fingerprintScanner, fingerprintScannerController);
        this.taskName = IdentifyTask.class.getName();
    }

    @Override
    public void beforeTask() {
        // Not implemented here
    }

    @Override
    public void task(FingerprintScannerProcessRequest fingerprintScannerProcessRequest) {

        try {
            getFingerprintScannerController().notifyAction("SHOW_PROGRESS_DIALOG", "IDENTIFY_TASK", "");

            // No capture or quality step runs here, so the caller must supply a template produced
            // by ISO feature extraction.
            int response = identifyTheFinger(fingerprintScannerProcessRequest.getFeatureToIdentify());

            if (match(response)) {

                fingerprintScannerProcessResponse = new FingerprintScannerProcessResponse();
                fingerprintScannerProcessResponse.setCode("SUCCESSFUL_FINGERPRINT_IDENTIFY_PROCESS");
                fingerprintScannerProcessResponse.setUserIdFound(response);

                getFingerprintScannerController().notifyAction("CLOSE_PROGRESS_DIALOG", "IDENTIFY_TASK", "");
                getFingerprintScannerController().notifySuccess(fingerprintScannerProcessResponse);

            } else {
                // Not match
                Exception e = new Exception("No user found");
                // On the failure paths the error is sent before the dialog close, the reverse of
                // the order on the success path.
                getFingerprintScannerController().notifyError("ERROR_IN_FINGERPRINT_IDENTIFY_PROCESS", "ERROR_NO_FINGER_FOUND", e);
                getFingerprintScannerController().notifyAction("CLOSE_PROGRESS_DIALOG", "IDENTIFY_TASK", "");
            }


        } catch (Exception e) {
            getFingerprintScannerController().notifyError("ERROR_IN_FINGERPRINT_IDENTIFY_PROCESS", "NOT_HANDLED_EXCEPTION", e);
            getFingerprintScannerController().notifyAction("CLOSE_PROGRESS_DIALOG", "IDENTIFY_TASK", "");
        }
    }

    @Override
    public void afterTask() {
        // Only sets the stop flag; as this task has no loop, the flag has no further effect on the
        // task itself.
        iamDoneHere();
    }
}
