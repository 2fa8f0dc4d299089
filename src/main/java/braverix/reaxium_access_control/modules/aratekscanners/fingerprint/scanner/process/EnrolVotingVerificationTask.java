/*
 * Runs a one-to-many fingerprint check against a list of voting users and reports the outcome
 * through the scanner controller. task prepares the scanner and polls capture until one usable
 * capture arrives. runFingerprintFeatureValidation then extracts a feature, capturing again on
 * poor quality, and findFingerOnDataBase compares it with both stored templates of every user. A
 * match and a no-match both end as a success notification, while a failed extraction or an
 * exception ends as an error. The capture field is shared, so retry captures made inside the
 * validation overwrite the one task read.
 */
package braverix.reaxium_access_control.modules.aratekscanners.fingerprint.scanner.process;

import android.util.Log;

import cn.com.pelnofen.fp.FingerprintScanner;

import com.loopj.android.http.Base64;

import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.controller.FingerprintScannerController;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.model.Finger;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.model.FingerprintScannerProcessRequest;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.model.FingerprintScannerProcessResponse;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.model.VerificationResult;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.values.FingerprintScannerStatus;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.values.FingerprintUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EnrolVotingVerificationTask extends FingerprintTask {

    /**
     * Holds the latest capture: task sets it, and runFingerprintFeatureValidation replaces it on
     * each retry capture.
     */
    private cn.com.pelnofen.util.Result fingerprintCaptureResult;
    private FingerprintScannerProcessResponse fingerprintScannerProcessResponse;

    public EnrolVotingVerificationTask(FingerprintScanner fingerprintScanner,
                                       FingerprintScannerController fingerprintScannerController) {
        super(fingerprintScanner, fingerprintScannerController);
        this.taskName = EnrolVotingVerificationTask.class.getName();
    }

    @Override
    public void task(FingerprintScannerProcessRequest fingerprintScannerProcessRequest) {
        try {
            // The scanner is prepared once before polling; if this throws, the catch below reports
            // the failure.
            this.getFingerprintScanner().prepare();
            // Both branches after a usable capture set iamDone, so one call processes at most one
            // usable capture, while unusable captures only wait 800 ms and poll again.
            do {
                this.fingerprintCaptureResult = this.getFingerprintScanner().capture();
                if (isOk(this.fingerprintCaptureResult)) {
                    this.getFingerprintScannerController().notifyAction("SHOW_PROGRESS_DIALOG", "SCAN_TASK","");
                    long startTime = System.currentTimeMillis();

                    /*Validate the image quality*/
                    Finger finger = runFingerprintFeatureValidation(this.fingerprintCaptureResult, 4,
                            fingerprintScannerProcessRequest.getVotingUsersToIdentify());

                    long endTime = System.currentTimeMillis();
                    // Integer division truncates to whole seconds, e.g. 2700 ms gives 2 and
                    // anything under 1000 ms gives 0.
                    long totalTime = (endTime - startTime) / 1000L;
                    this.getFingerprintScannerController().notifyAction("EXECUTION_TIME", "SCAN_TASK", totalTime + "");

                    // Error code 0 means a match, and FINGER_NOT_FOUND_IN_BD means a good feature
                    // matched no user; both count as success here, so in the second case the
                    // response carries the "No User Found" message.
                    if (finger != null && (finger.getErrorCode() == 0 || finger.getErrorCode() == FingerprintScannerStatus.FINGER_NOT_FOUND_IN_BD)) {
                        this.fingerprintScannerProcessResponse = new FingerprintScannerProcessResponse();
                        this.fingerprintScannerProcessResponse.setCode("SCAN_PROCESS_END_SUCCESSFULLY");
                        this.fingerprintScannerProcessResponse.setMessage(finger.getMessage());
                        this.fingerprintScannerProcessResponse.setDocumentIdFound(finger.getDocumentId());
                        this.fingerprintScannerProcessResponse.setFingerprintFeat(finger.getFeature());
                        this.fingerprintScannerProcessResponse.setFingerprintImage(finger.getImage());
                        this.getFingerprintScannerController().notifyAction("CLOSE_PROGRESS_DIALOG", "SCAN_TASK","");
                        this.getFingerprintScannerController().notifySuccess(this.fingerprintScannerProcessResponse);
                        this.iamDone = true;
                    } else {
                        // Reached when extraction still failed after the retries; the dialog is
                        // closed before the error is sent.
                        this.getFingerprintScannerController().notifyAction("CLOSE_PROGRESS_DIALOG", "SCAN_TASK","");
                        Exception exception = new Exception(finger.getMessage());
                        this.getFingerprintScannerController().notifyError("ERROR_IN_FINGERPRINT_SCAN_PROCESS",
                                "ERROR_BAD_QUALITY_IMAGE", exception);
                        this.iamDone = true;
                    }
                } else {
                    /*Sleep time*/
                    giveMeABreak(800L);
                }
            } while (!iamDone);
        } catch (Exception ex) {
            // Any exception from prepare, capture, decoding or matching ends the task here,
            // closing the dialog and reporting NOT_HANDLED_EXCEPTION.
            Log.e(GGGlobalValues.TRACE_ID, "Finger not found " + ex.getMessage());
            this.getFingerprintScannerController().notifyAction("CLOSE_PROGRESS_DIALOG", "SCAN_TASK","");
            this.getFingerprintScannerController().notifyError("ERROR_IN_FINGERPRINT_VERIFICATION_PROCESS",
                    "NOT_HANDLED_EXCEPTION", ex);
        }
    }

    /*This method is used to validate the fingerprint feature. NOTE: This method is iterative*/
    private Finger runFingerprintFeatureValidation(cn.com.pelnofen.util.Result resultFeatureTaken,
                                                   int maxNumberOfRetries,
                                                   List<User> votingUsersToIdentifies) {
        // The first capture is checked with the GOOD_QUALITY_FINGERPRINT_IMAGE threshold, and only
        // a zero error code leads straight to matching.
        Finger finger = getFingerDataFromFingerprintScannerResult(resultFeatureTaken, FingerprintUtil.GOOD_QUALITY_FINGERPRINT_IMAGE);
        if (finger.getErrorCode() == 0) {
            finger = findFingerOnDataBase(finger, votingUsersToIdentifies);
        } else {
            int retries = 0;
            int badCaptures = 0;
            // A usable capture that still fails raises retries, an unusable one raises
            // badCaptures, and a good one is matched and forces retries to the limit so the loop
            // ends. With the limit of 4 passed by task, the sequence fail, unusable, fail,
            // unusable stops after four captures and returns the last failed Finger, whose
            // non-zero code task reports as an error.
            do {
                this.fingerprintCaptureResult = this.getFingerprintScanner().capture();
                if (isOk(this.fingerprintCaptureResult)) {
                    finger = getFingerDataFromFingerprintScannerResult(this.fingerprintCaptureResult, FingerprintUtil.GOOD_QUALITY_FINGERPRINT_IMAGE);
                    if (finger.getErrorCode() == 0) {
                        finger = findFingerOnDataBase(finger, votingUsersToIdentifies);
                        retries = maxNumberOfRetries;
                    } else {
                        retries++;
                    }
                } else {
                    badCaptures++;
                }
            } while ((retries < maxNumberOfRetries) && (badCaptures < 2));
        }
        return finger;
    }

    /*This method is used to validate the fingerprint feature. NOTE: This method is iterative*/
    private Finger runFingerprintFeatureValidation(cn.com.pelnofen.util.Result resultFeatureTaken, int maxNumberOfRetries) {
        Finger finger = getFingerDataFromFingerprintScannerResult(resultFeatureTaken, FingerprintUtil.GOOD_QUALITY_FINGERPRINT_IMAGE);
        if (finger.getErrorCode() == 0) {
            return finger;
        }
        int retries = 0;
        int badCaptures = 0;
        do {
            this.fingerprintCaptureResult = this.getFingerprintScanner().capture();
            if (isOk(this.fingerprintCaptureResult)) {
                // Retries use the one-argument extraction, without the quality threshold given for
                // the first capture.
                finger = getFingerDataFromFingerprintScannerResult(this.fingerprintCaptureResult);
                if (finger.getErrorCode() == 0) {
                    retries = maxNumberOfRetries;
                } else {
                    retries++;
                }
            } else {
                badCaptures++;
            }
        } while ((retries < maxNumberOfRetries) && (badCaptures < 2));

        return finger;
    }


    /**
     * A non-null result from verifyTwoFingers counts as a match, so each user adds up to two
     * entries, one per stored template. E.g. with three users where user 2's template A and user
     * 3's template B match, the two entries are sorted and the first one is returned. An empty
     * user list or no match marks the captured Finger FINGER_NOT_FOUND_IN_BD, and it keeps its
     * feature and image.
     */
    private Finger findFingerOnDataBase(Finger finger, List<User> votingUsersToIdentify) {

        List<Finger> successFulFingerPrints = new ArrayList<>();

        /*Set the originalTemplateFeature array*/
        for (User votingCompareUser : votingUsersToIdentify) {

            /*Validate with finger A*/
            byte[] originalTemplateFeaturea = Base64.decode(votingCompareUser.getFingerPrintAFeature(), Base64.DEFAULT);
            VerificationResult verificationResultA = this.verifyTwoFingers(finger.getFeature(), originalTemplateFeaturea);
            if (verificationResultA != null) {
                Finger compareFinger = new Finger();
                compareFinger.setDocumentId(votingCompareUser.getDocumentId());
                compareFinger.setScore(verificationResultA.getScore());
                compareFinger.setErrorCode(0);
                compareFinger.setMessage("Successful Match");
                successFulFingerPrints.add(compareFinger);
            }

            /*Validate with finger B*/
            byte[] originalTemplateFeatureb = Base64.decode(votingCompareUser.getFingerPrintBFeature(), Base64.DEFAULT);
            VerificationResult verificationResultB = this.verifyTwoFingers(finger.getFeature(), originalTemplateFeatureb);
            if (verificationResultB != null) {
                Finger compareFinger = new Finger();
                compareFinger.setDocumentId(votingCompareUser.getDocumentId());
                compareFinger.setScore(verificationResultB.getScore());
                compareFinger.setErrorCode(0);
                compareFinger.setMessage("Successful Match");
                successFulFingerPrints.add(compareFinger);
            }
        }

        if (!successFulFingerPrints.isEmpty()) {
            Collections.sort(successFulFingerPrints);
            // The returned match Finger carries only the document id, score, code and message set
            // above.
            finger = successFulFingerPrints.get(0);
        }else{
            finger.setErrorCode(FingerprintScannerStatus.FINGER_NOT_FOUND_IN_BD);
            finger.setMessage("No User Found");
        }

        return finger;

    }




    /**
     * Announces the start to the controller.
     */
    @Override
    public void beforeTask() {
        this.getFingerprintScannerController().notifyAction("IDENTIFICATION_PROCESS_HAS_STARTED",
                "VERIFICATION_TASK",
                "Starting the Enrol task process");
    }

    @Override
    public void afterTask() {
        // Completion is handed to the inherited iamDoneHere.
        this.iamDoneHere();
    }
}
