/*
 * Runs continuous fingerprint identification on a background thread. After preparing the scanner
 * it repeatedly captures an image, checks its quality, extracts a feature and looks up the
 * matching user id, reporting each outcome through the controller. Every attempt that gets an
 * image sends one success or one error and then pauses 1.5 s, while a failed capture pauses 1 s
 * silently. The loop stops when the shared iamDone flag is seen set after an attempt, or when an
 * exception escapes.
 */
package braverix.reaxium_access_control.modules.fingerprint.scanner.process;

import cn.com.pelnofen.fp.FingerprintImage;
import cn.com.pelnofen.fp.FingerprintScanner;

import braverix.reaxium_access_control.modules.fingerprint.controller.FingerprintScannerController;
import braverix.reaxium_access_control.modules.fingerprint.model.FingerprintScannerProcessRequest;
import braverix.reaxium_access_control.modules.fingerprint.model.FingerprintScannerProcessResponse;
import braverix.reaxium_access_control.modules.fingerprint.values.FingerprintUtil;

/**
 * Task of IDENTIFICATION that keeps capturing and identifying fingers in a loop until the task is done
 */
public class IdentificationTask extends FingerprintTask {

    /**
     * Reused for both the capture result and the extraction result, so after extraction its error
     * code belongs to the extraction.
     */
    private cn.com.pelnofen.util.Result result;
    private FingerprintImage fingerprintImage;
    private FingerprintScannerProcessResponse fingerprintScannerProcessResponse;

    public IdentificationTask(FingerprintScanner fingerprintScanner, FingerprintScannerController fingerprintScannerController) {
        super(fingerprintScanner, fingerprintScannerController);
        taskName = IdentificationTask.class.getName();
    }

    @Override
    public void task(FingerprintScannerProcessRequest request) {
        try {
            getFingerprintScanner().prepare();

            do {
                // A capture that is not ok goes to the 1000 ms pause branch without sending any
                // notification.
                result = getFingerprintScanner().capture();

                if(isOk(result)){
                    getFingerprintScannerController().notifyAction("SHOW_PROGRESS_DIALOG", "IDENTIFICATION_TASK", "");
                    fingerprintImage = (FingerprintImage) result.data;
                    //validate quality of the finger
                    if(isAGoodQuality(fingerprintImage, 25)){
                        result = extractFeatureFromTheImage(fingerprintImage);
                        if(isOk(result)){
                            getFingerprintScannerController().notifyAction("VALIDATION_PROCESS_STARTING", "IDENTIFICATION_TASK", "");
                            // identifyTheFinger casts result.data to the feature bytes; match
                            // accepts only ids above 0, so a return of 0 or below is reported as
                            // no user found.
                            int userIdFound = identifyTheFinger(result);
                            if(match(userIdFound)){
                                fingerprintScannerProcessResponse = new FingerprintScannerProcessResponse();
                                fingerprintScannerProcessResponse.setCode("SUCCESSFUL_FINGERPRINT_IDENTIFICATION_PROCESS");
                                fingerprintScannerProcessResponse.setUserIdFound(userIdFound);
                                getFingerprintScannerController().notifyAction("CLOSE_PROGRESS_DIALOG", "IDENTIFICATION_TASK", "");
                                getFingerprintScannerController().notifySuccess(fingerprintScannerProcessResponse);
                                // The 1500 ms pause after each outcome keeps the loop from
                                // capturing again at once.
                                giveMeABreak(1500);
                            }else{
                                getFingerprintScannerController().notifyAction("CLOSE_PROGRESS_DIALOG", "IDENTIFICATION_TASK", "");
                                Exception exception = new Exception("No user found");
                                getFingerprintScannerController().notifyError("ERROR_IN_FINGERPRINT_IDENTIFICATION_PROCESS", "ERROR_NO_FINGER_FOUND", exception);
                                giveMeABreak(1500);
                            }
                        }else{
                            getFingerprintScannerController().notifyAction("CLOSE_PROGRESS_DIALOG", "IDENTIFICATION_TASK", "");
                            // The message is built from the extraction error code, since result
                            // now holds the extraction result.
                            Exception exception = new Exception(FingerprintUtil.getFingerprintErrorString(getFingerprintScannerController().getContext(), result.error));
                            getFingerprintScannerController().notifyError("ERROR_IN_FINGERPRINT_IDENTIFICATION_PROCESS", "ERROR_EXTRACTING_THE_FEATURE_FROM_FINGERPRINT", exception);
                            giveMeABreak(1500);
                        }
                    }else{
                        getFingerprintScannerController().notifyAction("CLOSE_PROGRESS_DIALOG", "IDENTIFICATION_TASK", "");
                        Exception exception = new Exception("Bad quality image, please clean the optical screen and try it again.");
                        getFingerprintScannerController().notifyError("ERROR_IN_FINGERPRINT_IDENTIFICATION_PROCESS", "ERROR_BAD_QUALITY_IMAGE", exception);
                        giveMeABreak(1500);
                    }
                }else{
                    giveMeABreak(1000);
                }
            } while (!iamDone);

        } catch (Exception e) {
            // An exception ends the loop; it is reported as NOT_HANDLED_EXCEPTION and the task
            // returns.
            getFingerprintScannerController().notifyError("ERROR_IN_FINGERPRINT_IDENTIFICATION_PROCESS", "NOT_HANDLED_EXCEPTION", e);
        }
    }

    @Override
    public void beforeTask() {
        getFingerprintScannerController().notifyAction("IDENTIFICATION_PROCESS_HAS_STARTED", "IDENTIFICATION_TASK",
                "Starting the Enrol task process");
    }

    @Override
    public void afterTask() {
          // afterTask runs only once task has returned, so this call cannot end the loop; stopping
          // it needs iamDoneHere from another thread while task is still running.
          iamDoneHere();
    }
}
