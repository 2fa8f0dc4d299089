/*
 * Runs a one-to-one fingerprint check of a capture against the two stored templates of a single
 * voting user and reports the outcome through the scanner controller. task prepares the scanner
 * and polls until one usable capture arrives. runFingerprintFeatureValidation extracts a feature
 * with quality retries and passes it to verifyFingers. Only a Finger with error code 0 is reported
 * as success, so a no-match goes out as an error. The capture field is shared with the retry loop,
 * which overwrites it.
 */
package braverix.reaxium_access_control.modules.aratekscanners.fingerprint.scanner.process;

import cn.com.pelnofen.fp.FingerprintScanner;

import com.loopj.android.http.Base64;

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

public class PersistentVotingIdentificationTask extends FingerprintTask {

    /**
     * Latest capture, replaced by each retry inside runFingerprintFeatureValidation.
     */
    private cn.com.pelnofen.util.Result fingerprintCaptureResult;
    private FingerprintScannerProcessResponse fingerprintScannerProcessResponse;

    public PersistentVotingIdentificationTask(FingerprintScanner fingerprintScanner,
                                              FingerprintScannerController fingerprintScannerController) {
        super(fingerprintScanner, fingerprintScannerController);
        this.taskName = PersistentVotingIdentificationTask.class.getName();
    }


    @Override
    public void task(FingerprintScannerProcessRequest fingerprintScannerProcessRequest) {
        try {
            // Prepared once before polling; a failure here is reported by the catch below.
            this.getFingerprintScanner().prepare();
            // Unusable captures wait 800 ms and poll again, and the first usable capture sets
            // iamDone in either branch, ending the loop.
            do {
                this.fingerprintCaptureResult = this.getFingerprintScanner().capture();
                if (this.isOk(this.fingerprintCaptureResult)) {
                    this.getFingerprintScannerController().notifyAction("SHOW_PROGRESS_DIALOG", "VERIFICATION_TASK","");
                    long startTime = System.currentTimeMillis();

                    /*Validate the image quality*/
                    Finger finger = runFingerprintFeatureValidation(this.fingerprintCaptureResult,
                            FingerprintUtil.RETRIES_IN_IDENTIFICATION,
                            fingerprintScannerProcessRequest.getVotingUserToIdentify());

                    long endTime = System.currentTimeMillis();
                    // Truncated to whole seconds, e.g. 999 ms gives 0.
                    long totalTime = (endTime - startTime) / 1000L;
                    this.getFingerprintScannerController().notifyAction("EXECUTION_TIME", "VERIFICATION_TASK", totalTime + "");

                    // Only a match counts here; FINGER_NOT_FOUND_IN_BD and failed extractions both
                    // fall to the error branch.
                    if (finger != null && finger.getErrorCode() == 0) {
                        this.fingerprintScannerProcessResponse = new FingerprintScannerProcessResponse();
                        this.fingerprintScannerProcessResponse.setCode("SUCCESSFUL_FINGERPRINT_IDENTIFICATION_PROCESS");
                        this.fingerprintScannerProcessResponse.setMessage(finger.getMessage());
                        this.fingerprintScannerProcessResponse.setDocumentIdFound(finger.getDocumentId());
                        this.fingerprintScannerProcessResponse.setFingerprintFeat(finger.getFeature());
                        this.fingerprintScannerProcessResponse.setFingerprintImage(finger.getImage());
                        // Marks the response as a one-to-one result.
                        this.fingerprintScannerProcessResponse.setOneToMany(false);
                        this.getFingerprintScannerController().notifyAction("CLOSE_PROGRESS_DIALOG", "VERIFICATION_TASK","");
                        this.getFingerprintScannerController().notifySuccess(this.fingerprintScannerProcessResponse);
                        this.iamDone = true;
                    } else {
                        this.getFingerprintScannerController().notifyAction("CLOSE_PROGRESS_DIALOG", "VERIFICATION_TASK","");
                        Exception exception = new Exception(finger.getMessage());
                        // Passes false as a fourth argument, unlike the generic failure reported
                        // in the catch below.
                        this.getFingerprintScannerController().notifyError("ERROR_IN_FINGERPRINT_VERIFICATION_PROCESS",
                                "ERROR_NO_FINGER_FOUND", exception, false);
                        this.iamDone = true;
                    }
                } else {
                    /*Sleep time*/
                    giveMeABreak(800L);
                }
            } while (!this.iamDone);
        } catch (Exception ex) {
            // Any exception from prepare, capture, decoding or verification closes the dialog and
            // is reported as NOT_HANDLED_EXCEPTION.
            this.getFingerprintScannerController().notifyAction("CLOSE_PROGRESS_DIALOG", "VERIFICATION_TASK","");
            this.getFingerprintScannerController().notifyError("ERROR_IN_FINGERPRINT_VERIFICATION_PROCESS",
                    "NOT_HANDLED_EXCEPTION", ex);
        }
    }

    /*This method is used to validate the fingerprint feature and the image quality. NOTE: This method is iterative*/
    private Finger runFingerprintFeatureValidation(cn.com.pelnofen.util.Result fingerPrintFirstCapture,
                                                   int maxNumberOfRetries,
                                                   User votingUserToIdentify) {
        // Only the first capture is checked against the GOOD_QUALITY_FINGERPRINT_IMAGE threshold.
        Finger finger = getFingerDataFromFingerprintScannerResult(fingerPrintFirstCapture, FingerprintUtil.GOOD_QUALITY_FINGERPRINT_IMAGE);
        if (finger.getErrorCode() == 0) {
            finger = verifyFingers(finger, votingUserToIdentify);
        } else {
            int retries = 0;
            int badCaptures = 0;
            // Each usable capture that fails extraction raises retries, and each unusable capture
            // raises badCaptures; two unusable captures end the loop early. A good extraction is
            // verified and sets retries to the limit to leave, e.g. fail then good gives retries 1
            // and then the limit, returning the verified Finger.
            do {
                this.fingerprintCaptureResult = this.getFingerprintScanner().capture();
                if (isOk(this.fingerprintCaptureResult)) {
                    // The retry extraction uses the one-argument call, without the quality
                    // threshold.
                    finger = getFingerDataFromFingerprintScannerResult(this.fingerprintCaptureResult);
                    if (finger.getErrorCode() == 0) {
                        finger = verifyFingers(finger, votingUserToIdentify);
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


    /*This method is to get the fingerprint feature and compare to the template user one*/
    private Finger verifyFingers(Finger finger, User votingUserToIdentify) {

        List<Finger> successFulFingerPrints = new ArrayList<>();

        // With a null user no comparison runs, and the result becomes FINGER_NOT_FOUND_IN_BD.
        if (votingUserToIdentify != null) {

            /*Validate with finger A*/
            byte[] originalTemplateFeaturea = Base64.decode(votingUserToIdentify.getFingerPrintAFeature(), Base64.DEFAULT);
            VerificationResult verificationResultA = this.verifyTwoFingers(finger.getFeature(), originalTemplateFeaturea);
            if (verificationResultA != null) {
                Finger compareFinger = new Finger();
                compareFinger.setDocumentId(votingUserToIdentify.getDocumentId());
                compareFinger.setScore(verificationResultA.getScore());
                compareFinger.setErrorCode(0);
                compareFinger.setMessage("Successful Match");
                successFulFingerPrints.add(compareFinger);
            }

            /*Validate with finger B*/
            byte[] originalTemplateFeatureb = Base64.decode(votingUserToIdentify.getFingerPrintBFeature(), Base64.DEFAULT);
            VerificationResult verificationResultB = this.verifyTwoFingers(finger.getFeature(), originalTemplateFeatureb);
            if (verificationResultB != null) {
                Finger compareFinger = new Finger();
                compareFinger.setDocumentId(votingUserToIdentify.getDocumentId());
                compareFinger.setScore(verificationResultB.getScore());
                compareFinger.setErrorCode(0);
                compareFinger.setMessage("Successful Match");
                successFulFingerPrints.add(compareFinger);
            }
        }

        Finger finalFinger;
        // Up to two matches (templates A and B) are sorted by Finger's natural ordering and the
        // first is kept; with none, a fresh Finger is marked not found.
        if (!successFulFingerPrints.isEmpty()) {
            Collections.sort(successFulFingerPrints);
            finalFinger = successFulFingerPrints.get(0);
        } else {
            finalFinger = new Finger();
            finalFinger.setErrorCode(FingerprintScannerStatus.FINGER_NOT_FOUND_IN_BD);
            finalFinger.setMessage("No User Found");
        }
        // Capture data is copied onto the result in both cases, so the response carries the
        // captured feature and image; setScore here replaces the match score with the captured
        // Finger's own score.
        finalFinger.setFeature(finger.getFeature());
        finalFinger.setImage(finger.getImage());
        finalFinger.setQualityImage(finger.getQualityImage());
        finalFinger.setScore(finger.getScore());
        finalFinger.setFeatureExtractionResult(finger.getFeatureExtractionResult());

        return finalFinger;
    }


    @Override
    public void beforeTask() {
        // Announces the start to the controller.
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
