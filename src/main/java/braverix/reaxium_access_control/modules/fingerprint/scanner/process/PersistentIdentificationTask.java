/*
 * Runs a repeating identification loop that judges one sample at a time. After a good capture,
 * runFingerprintFeatureValidation identifies it and, on failure, captures again until a match,
 * four failed identifications or two empty captures. validateFinger writes the outcome into the
 * Finger itself (user id, error code, message), and task reads it to build either a success
 * response or an error. The loop repeats until iamDone is set, and an exception closes the
 * progress dialog and ends the task with one error.
 */
package braverix.reaxium_access_control.modules.fingerprint.scanner.process;

import cn.com.pelnofen.fp.FingerprintScanner;
import cn.com.pelnofen.util.Result;

import braverix.reaxium_access_control.modules.fingerprint.controller.FingerprintScannerController;
import braverix.reaxium_access_control.modules.fingerprint.model.Finger;
import braverix.reaxium_access_control.modules.fingerprint.model.FingerprintScannerProcessRequest;
import braverix.reaxium_access_control.modules.fingerprint.model.FingerprintScannerProcessResponse;

public class PersistentIdentificationTask extends FingerprintTask {

    //this is the fingerprintScannerResult
    private Result fingerprintCaptureResult;
    /**
     * Recreated on each success and carries the message and user id set by validateFinger.
     */
    private FingerprintScannerProcessResponse fingerprintScannerProcessResponse;

    public PersistentIdentificationTask(FingerprintScanner fingerprintScanner, FingerprintScannerController fingerprintScannerController) {
        super(fingerprintScanner, fingerprintScannerController);
        taskName = PersistentIdentificationTask.class.getName();
    }

    @Override
    public void beforeTask() {
        getFingerprintScannerController().notifyAction("IDENTIFICATION_PROCESS_HAS_STARTED", "IDENTIFICATION_TASK", "Starting the Enrol task process");
    }

    @Override
    public void task(FingerprintScannerProcessRequest request) {

        try {
            getFingerprintScanner().prepare();

            do { //I will keep running until the task is stopped

                //get the fingerprint capture result
                fingerprintCaptureResult = getFingerprintScanner().capture();
                if (isOk(fingerprintCaptureResult)) {

                    getFingerprintScannerController().notifyAction("SHOW_PROGRESS_DIALOG", "IDENTIFICATION_TASK", "");
                    // The returned Finger is the last sample tried, so its error code reflects
                    // only the final attempt.
                    Finger finger = runFingerprintFeatureValidation(fingerprintCaptureResult, 4);

                    if(finger !=null  &&  finger.getErrorCode() ==0){
                        //build the response
                        fingerprintScannerProcessResponse = new FingerprintScannerProcessResponse();
                        fingerprintScannerProcessResponse.setCode("SUCCESSFUL_FINGERPRINT_IDENTIFICATION_PROCESS");
                        fingerprintScannerProcessResponse.setMessage(finger.getMessage());
                        fingerprintScannerProcessResponse.setUserIdFound(finger.getUserId());

                        //notify controller to clear the progress dialogue
                        getFingerprintScannerController().notifyAction("CLOSE_PROGRESS_DIALOG", "IDENTIFICATION_TASK", "");
                        getFingerprintScannerController().notifySuccess(fingerprintScannerProcessResponse);
                        giveMeABreak(1000);
                    }else{
                        // Covers both extraction codes carried over from
                        // getFingerDataFromFingerprintScannerResult and the -1000 no-match code;
                        // the Finger's message becomes the error text.
                        getFingerprintScannerController().notifyAction("CLOSE_PROGRESS_DIALOG", "IDENTIFICATION_TASK", "");
                        Exception exception = new Exception(finger.getMessage());
                        getFingerprintScannerController().notifyError("ERROR_IN_FINGERPRINT_IDENTIFICATION_PROCESS", "ERROR_NO_FINGER_FOUND", exception);
                        giveMeABreak(1000);
                    }
                }else {
                    //this means that no finger was captured...
                    giveMeABreak(1000);
                }
            }while (!this.iamDone);
        }catch (Exception e){
            //notify the exception
            getFingerprintScannerController().notifyAction("CLOSE_PROGRESS_DIALOG", "IDENTIFICATION_TASK", "");
            getFingerprintScannerController().notifyError("ERROR_IN_FINGERPRINT_IDENTIFICATION_PROCESS", "NOT_HANDLED_EXCEPTION", e);
        }
    }

    /**
     * Returns the first sample that validates, or else the last one that isOk accepted. With
     * retries 4, a failed first sample starts the loop: three failed matches bring retriesCounter
     * to 3, one empty capture brings noFingerFoundCounter to 1, and a fourth failed match reaches
     * 4 and ends the loop. Two empty captures end it early whatever retriesCounter is, and a
     * success sets retriesCounter to retries so it exits at once.
     */
    private Finger runFingerprintFeatureValidation(Result featureTaken, int retries){
        Finger finger = getFingerDataFromFingerprintScannerResult(featureTaken);
        finger = validateFinger(finger);

        if(finger.getErrorCode() != 0){
            int noFingerFoundCounter = 0 , retriesCounter=0;
            do{
                // Overwrites the capture field shared with task. A capture that isOk rejects
                // leaves finger holding the previous attempt.
                fingerprintCaptureResult = getFingerprintScanner().capture();
                if (isOk(fingerprintCaptureResult)) {
                    finger = getFingerDataFromFingerprintScannerResult(fingerprintCaptureResult);
                    finger = validateFinger(finger);

                    if(finger.getErrorCode() == 0){
                        retriesCounter=retries; //we got our user...
                    }else{
                        retriesCounter++;
                        //I will try again...
                    }
                }else{
                    noFingerFoundCounter++; //I don't find anything...
                }
            }while(retriesCounter < retries  && noFingerFoundCounter<2);

            return finger;
        }else{
            return finger;
        }
    }

    /**
     * Only samples whose extraction left error code 0 are sent to identification; any other code
     * passes through unchanged. A match stores the identification result as the user id, and a
     * miss sets -1000 with "No User Found".
     */
    private Finger validateFinger(Finger finger){
        if (finger.getErrorCode() == 0){
            int validationProcess = identifyTheFinger(finger.getFeature());

            if(match(validationProcess)){
                finger.setUserId(validationProcess);
                finger.setErrorCode(0);
                finger.setMessage("Successful Match");
            }else{
                finger.setErrorCode(-1000);
                finger.setMessage("No User Found");
            }
        }
        return finger;
    }

    @Override
    public void afterTask() {
        iamDoneHere();
    }
}
