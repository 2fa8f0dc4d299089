/*
 * Runs a repeating identification loop on the fingerprint scanner. Each pass captures a finger,
 * gathers up to four more captures into a list of Finger samples, and tests each sample that
 * extracted cleanly against identification until one matches. The controller hears every stage
 * through notifyAction, notifySuccess or notifyError: the progress dialog opens after a good
 * capture and closes before each outcome is reported. The loop repeats while iamDone is false, and
 * any exception ends the whole task with one NOT_HANDLED_EXCEPTION error. The
 * fingerprintCaptureResult field is shared by task and collectFingerFeatures, which overwrites it
 * on each extra capture.
 */
package braverix.reaxium_access_control.modules.fingerprint.scanner.process;

import cn.com.pelnofen.fp.FingerprintScanner;
import cn.com.pelnofen.util.Result;

import braverix.reaxium_access_control.modules.fingerprint.controller.FingerprintScannerController;
import braverix.reaxium_access_control.modules.fingerprint.model.Finger;
import braverix.reaxium_access_control.modules.fingerprint.model.FingerprintScannerProcessRequest;
import braverix.reaxium_access_control.modules.fingerprint.model.FingerprintScannerProcessResponse;
import braverix.reaxium_access_control.modules.fingerprint.values.FingerprintUtil;

import java.util.ArrayList;
import java.util.List;

public class MassiveIdentificationTask extends FingerprintTask {

    //this is the fingerprintScannerResult
    private Result fingerprintCaptureResult;
    /**
     * Rebuilt on every match, so only the most recent success response is kept.
     */
    private FingerprintScannerProcessResponse fingerprintScannerProcessResponse;

    public MassiveIdentificationTask(FingerprintScanner fingerprintScanner, FingerprintScannerController fingerprintScannerController) {
        super(fingerprintScanner, fingerprintScannerController);
        // taskName becomes the fully qualified class name.
        taskName = MassiveIdentificationTask.class.getName();
    }

    @Override
    public void beforeTask() {
        getFingerprintScannerController().notifyAction("IDENTIFICATION_PROCESS_HAS_STARTED", "IDENTIFICATION_TASK", "Starting the Enrol task process");
    }

    @Override
    public void task(FingerprintScannerProcessRequest request) {

        try {
            // prepare is called once before the loop, not on each pass.
            getFingerprintScanner().prepare();

            // As a do-while, the body runs at least once even if iamDone is already true when task
            // starts, and iamDone is read only after a full pass.
            do { //I will keep running until the task is stopped
                // Reset on each pass so that an earlier match does not suppress the "No user
                // found" error of a later pass.
                boolean fingerFound = false;

                //get the fingerprint capture result
                fingerprintCaptureResult = getFingerprintScanner().capture();
                if (isOk(fingerprintCaptureResult)) {

                    getFingerprintScannerController().notifyAction("SHOW_PROGRESS_DIALOG", "IDENTIFICATION_TASK", "");
                    long timeBeforeReading = System.currentTimeMillis();
                    // The first sample plus four more capture attempts gives at most five Finger
                    // entries. Extra captures that isOk rejects are left out, so the list can hold
                    // as few as one.
                    List<Finger> fingerList = collectFingerFeatures(fingerprintCaptureResult, 4);

                    long timeAfterReading = System.currentTimeMillis();
                    // Integer division truncates to whole seconds: a 1999 ms collection reports 1,
                    // and anything under 1000 ms reports 0.
                    long secondsOfDiference = ((timeAfterReading - timeBeforeReading)/1000);

                    getFingerprintScannerController().notifyAction("EXECUTION_TIME", "IDENTIFICATION_TASK", ""+secondsOfDiference);
                    /*
                        Just one user is going to be returned.
                     */
                    if(fingerList != null && !fingerList.isEmpty()){
                        for (Finger finger : fingerList){

                            // Only samples with error code 0 reach identification; the others are
                            // passed over without any notification.
                            if(finger.getErrorCode() ==0){
                                // The int from identifyTheFinger is both tested by match and, when
                                // accepted, stored as the userIdFound of the response.
                                int processResult = identifyTheFinger(finger.getFeature());
                                if(match(processResult)){
                                    fingerFound = true; //there was something valid here

                                    //build the response
                                    fingerprintScannerProcessResponse = new FingerprintScannerProcessResponse();
                                    fingerprintScannerProcessResponse.setCode("SUCCESSFUL_FINGERPRINT_IDENTIFICATION_PROCESS");
                                    fingerprintScannerProcessResponse.setUserIdFound(processResult);

                                    //notify controller to clear the progress dialogue
                                    getFingerprintScannerController().notifyAction("CLOSE_PROGRESS_DIALOG", "IDENTIFICATION_TASK", "");

                                    getFingerprintScannerController().notifySuccess(fingerprintScannerProcessResponse);
                                    giveMeABreak(1000);
                                    // Stops at the first matching sample, so at most one success
                                    // is notified per pass, even if later samples would match
                                    // other users.
                                    break;//I found somebody...
                                }
                            }
                        }

                        // Reached when every sample either carried a nonzero error code or failed
                        // to match.
                        if(!fingerFound){
                            getFingerprintScannerController().notifyAction("CLOSE_PROGRESS_DIALOG", "IDENTIFICATION_TASK", "");
                            Exception exception = new Exception("No user found");
                            getFingerprintScannerController().notifyError("ERROR_IN_FINGERPRINT_IDENTIFICATION_PROCESS", "ERROR_NO_FINGER_FOUND", exception);
                            giveMeABreak(1000);
                        }
                    }else{
                        getFingerprintScannerController().notifyAction("CLOSE_PROGRESS_DIALOG", "IDENTIFICATION_TASK", "");
                        Exception exception = new Exception(FingerprintUtil.getFingerprintErrorString(getFingerprintScannerController().getContext(), -2005));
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
            getFingerprintScannerController().notifyError("ERROR_IN_FINGERPRINT_IDENTIFICATION_PROCESS", "NOT_HANDLED_EXCEPTION", e);
        }
    }

    /**
     * Builds the list from the capture already taken plus additionalFeaturesRequired further
     * capture attempts. With 4, it makes four more capture calls, and each is followed by
     * giveMeABreak(200) whether or not isOk accepted it.
     */
    private List<Finger> collectFingerFeatures(Result featureTaken, int additionalFeaturesRequired){

        List<Finger> fingerList = new ArrayList<>();
        Finger finger;

        finger = getFingerDataFromFingerprintScannerResult(featureTaken);
        fingerList.add(finger);

        for(int i=0; i<additionalFeaturesRequired; i++){
            fingerprintCaptureResult = getFingerprintScanner().capture();
            if (isOk(fingerprintCaptureResult)) {
                finger = getFingerDataFromFingerprintScannerResult(fingerprintCaptureResult);
                fingerList.add(finger);
            }
            giveMeABreak(200);
        }

        return fingerList;
    }

    @Override
    public void afterTask() {
        iamDoneHere();
    }
}
