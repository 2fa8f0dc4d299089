/*
 * Keeps the scanner identifying fingers in a loop until the stop flag is raised. Each pass
 * captures an image, checks its quality, extracts an ISO template and searches the scanner
 * database. Every outcome is reported through the controller: success carries the matching id, and
 * errors cover no match, failed extraction and poor quality. Each report is followed by a pause
 * before the next capture.
 */
package braverix.reaxium_access_control.modules.aratekscanners.fingerprint.scanner.process;

import cn.com.pelnofen.fp.FingerprintImage;
import cn.com.pelnofen.fp.FingerprintScanner;
import cn.com.pelnofen.util.Result;

import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.controller.FingerprintScannerController;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.model.FingerprintScannerProcessRequest;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.model.FingerprintScannerProcessResponse;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.values.FingerprintUtil;

/**
 * This class helps to execute the identification process of each fingerprint detected as long as there is a match in some
 * position of the database for the scanner.
 *
 */
public class IdentificationTask extends FingerprintTask {

    /**
     * Holds the capture result first and is then overwritten with the feature extraction result
     * within the same pass.
     */
    private Result fingerprintCaptureResult;
    private FingerprintImage fingerprintImage;
    private FingerprintScannerProcessResponse fingerprintScannerProcessResponse;

    public IdentificationTask(FingerprintScanner fingerprintScanner, FingerprintScannerController fingerprintScannerController) {
        super(fingerprintScanner, fingerprintScannerController);
        this.taskName = IdentificationTask.class.getName();
    }

    @Override
    public void task(FingerprintScannerProcessRequest fingerprintScannerProcessRequest) {

        try {

            // NOTE: init scanner
            getFingerprintScanner().prepare();

            // prepare runs once before the loop. The do-while makes at least one capture attempt
            // even if the stop flag is already set, and the flag is read only after a whole pass,
            // pauses included.
            do {

                // NOTE: capture finger
                fingerprintCaptureResult = getFingerprintScanner().capture();

                // A failed capture shows no dialog and sends no notification; the loop retries
                // after a 1000 ms pause.
                if (isOk(fingerprintCaptureResult)) {

                    getFingerprintScannerController().notifyAction("SHOW_PROGRESS_DIALOG", "IDENTIFICATION_TASK", "");

                    fingerprintImage = (FingerprintImage) fingerprintCaptureResult.data;

                    if (isAGoodQuality(fingerprintImage, FingerprintUtil.MODERATE_QUALITY_FINGERPRINT_IMAGE)) {

                        // From here on, fingerprintCaptureResult holds the extraction result, so
                        // its data is the template bytes that identifyTheFinger casts.
                        fingerprintCaptureResult = extractFeatureFromTheImage(fingerprintImage);

                        // NOTE: validate if we could extract the fingerprint information from the image
                        if (isOk(fingerprintCaptureResult)) {

                            getFingerprintScannerController().notifyAction("VALIDATION_PROCESS_STARTING", "IDENTIFICATION_TASK", "");

                            int response = identifyTheFinger(fingerprintCaptureResult);

                            // A positive response is the id found in the scanner database and is
                            // passed on as userIdFound.
                            if (match(response)) {

                                fingerprintScannerProcessResponse = new FingerprintScannerProcessResponse();
                                fingerprintScannerProcessResponse.setCode("SUCCESSFUL_FINGERPRINT_IDENTIFICATION_PROCESS");
                                fingerprintScannerProcessResponse.setUserIdFound(response);

                                // Each branch closes the progress dialog before notifying, so the
                                // dialog opened after a good capture is dismissed on every handled
                                // outcome.
                                getFingerprintScannerController().notifyAction("CLOSE_PROGRESS_DIALOG", "IDENTIFICATION_TASK", "");
                                getFingerprintScannerController().notifySuccess(fingerprintScannerProcessResponse);
                                // The 1500 ms pause holds off the next capture after a result; if
                                // a stop request is raised during it, the loop still ends only
                                // after the pause and the while check.
                                giveMeABreak(1500);
                            } else {
                                getFingerprintScannerController().notifyAction("CLOSE_PROGRESS_DIALOG", "IDENTIFICATION_TASK", "");
                                Exception e = new Exception("No user found");
                                getFingerprintScannerController().notifyError("ERROR_IN_FINGERPRINT_IDENTIFICATION_PROCESS", "ERROR_NO_FINGER_FOUND", e);
                                giveMeABreak(1500);
                            }


                        } else {

                            getFingerprintScannerController().notifyAction("CLOSE_PROGRESS_DIALOG", "IDENTIFICATION_TASK", "");
                            // The library error code from extraction is turned into a readable
                            // message for the error notification.
                            Exception e = new Exception(FingerprintUtil.getFingerprintErrorString(getFingerprintScannerController().getContext(), fingerprintCaptureResult.error));
                            getFingerprintScannerController().notifyError("ERROR_IN_FINGERPRINT_IDENTIFICATION_PROCESS", "ERROR_EXTRACTING_THE_FEATURE_FROM_FINGERPRINT", e);
                            giveMeABreak(1500);

                        }
                    } else {

                        getFingerprintScannerController().notifyAction("CLOSE_PROGRESS_DIALOG", "IDENTIFICATION_TASK", "");
                        Exception e = new Exception("Bad quality image, please clean the optical screen and try it again.");
                        getFingerprintScannerController().notifyError("ERROR_IN_FINGERPRINT_IDENTIFICATION_PROCESS", "ERROR_BAD_QUALITY_IMAGE", e);
                        giveMeABreak(1500);
                    }
                } else {
                    // NOTE: any error, we are going to try it again
                    giveMeABreak(1000);
                }

            } while (!iamDone);

        } catch (Exception e) {
            // Any exception from prepare, capture or the library ends the loop for good; the task
            // then returns and afterTask runs.
            getFingerprintScannerController().notifyError("ERROR_IN_FINGERPRINT_IDENTIFICATION_PROCESS", "NOT_HANDLED_EXCEPTION", e);
        }
    }

    @Override
    public void beforeTask() {
        getFingerprintScannerController().notifyAction("IDENTIFICATION_PROCESS_HAS_STARTED", "IDENTIFICATION_TASK", "Starting the Enrol task process");
    }

    @Override
    public void afterTask() {
        iamDoneHere();
    }
}
