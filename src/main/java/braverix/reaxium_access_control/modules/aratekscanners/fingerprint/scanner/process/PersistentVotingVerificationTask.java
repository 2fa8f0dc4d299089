/*
 * Runs a one-to-many fingerprint search against a supplied list of voters and reports the outcome
 * to the scanner controller. task() captures until the scanner returns a usable image.
 * runFingerprintFeatureValidation then extracts features, recapturing a limited number of times if
 * extraction fails. findFingerOnDataBase compares the features against both stored fingerprints of
 * every voter. The fingerprintCaptureResult field is shared by task() and the recapture loop, so a
 * recapture replaces the result task() began with. A progress dialog is opened before the search
 * and closed on every exit path before success or error is notified.
 */
package braverix.reaxium_access_control.modules.aratekscanners.fingerprint.scanner.process;

import android.util.Log;

import cn.com.pelnofen.fp.FingerprintScanner;
import cn.com.pelnofen.util.Result;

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

public class PersistentVotingVerificationTask extends FingerprintTask {

    /**
     * Latest capture result; overwritten by each capture in task() and in
     * runFingerprintFeatureValidation.
     */
    private Result fingerprintCaptureResult;

    private FingerprintScannerProcessResponse fingerprintScannerProcessResponse;

    //***************************************************************************************

    public PersistentVotingVerificationTask(FingerprintScanner fingerprintScanner, FingerprintScannerController fingerprintScannerController) {
        super(fingerprintScanner, fingerprintScannerController);
        taskName = PersistentVotingVerificationTask.class.getName();
    }

    //***************************************************************************************

    @Override
    public void task(FingerprintScannerProcessRequest fingerprintScannerProcessRequest) {
        try {
            // The scanner is prepared once, before any capture in the loop below.
            getFingerprintScanner().prepare();
            // Keeps capturing until one capture succeeds; both outcomes of a good capture set
            // iamDone, so only failed captures repeat the loop.
            do {
                fingerprintCaptureResult = getFingerprintScanner().capture();
                if (isOk(fingerprintCaptureResult)) {
                    getFingerprintScannerController().notifyAction("SHOW_PROGRESS_DIALOG", "VERIFICATION_TASK", "");
                    long startTime = System.currentTimeMillis();
                    // The request's voter list is the whole search space; nothing outside it can
                    // match.
                    Finger finger = runFingerprintFeatureValidation(fingerprintCaptureResult, FingerprintUtil.RETRIES_IN_IDENTIFICATION, fingerprintScannerProcessRequest.getVotingUsersToIdentify());
                    // Elapsed time in whole seconds by integer division, e.g. 2500 ms gives 2.
                    long executionTime = (System.currentTimeMillis() - startTime) / 1000;
                    getFingerprintScannerController().notifyAction("EXECUTION_TIME", "VERIFICATION_TASK", "" + executionTime);
                    // An error code of 0 means features were extracted and at least one voter
                    // fingerprint produced a verification result.
                    if (finger != null && finger.getErrorCode() == 0) {
                        fingerprintScannerProcessResponse = new FingerprintScannerProcessResponse();
                        fingerprintScannerProcessResponse.setCode("SUCCESSFUL_FINGERPRINT_IDENTIFICATION_PROCESS");
                        fingerprintScannerProcessResponse.setMessage(finger.getMessage());
                        fingerprintScannerProcessResponse.setDocumentIdFound(finger.getDocumentId());
                        fingerprintScannerProcessResponse.setFingerprintFeat(finger.getFeature());
                        fingerprintScannerProcessResponse.setFingerprintImage(finger.getImage());
                        // Marks the response as coming from a one-to-many search rather than a
                        // single-user comparison.
                        fingerprintScannerProcessResponse.setOneToMany(true);
                        getFingerprintScannerController().notifyAction("CLOSE_PROGRESS_DIALOG", "VERIFICATION_TASK", "");
                        getFingerprintScannerController().notifySuccess(fingerprintScannerProcessResponse);
                        iamDone = true;
                    } else {
                        Log.e(GGGlobalValues.TRACE_ID, "Finger not found");
                        getFingerprintScannerController().notifyAction("CLOSE_PROGRESS_DIALOG", "VERIFICATION_TASK", "");
                        Exception exceptionThrown = new Exception(finger.getMessage());
                        getFingerprintScannerController().notifyError("ERROR_IN_FINGERPRINT_VERIFICATION_PROCESS", "ERROR_NO_FINGER_FOUND", exceptionThrown, true);
                        iamDone = true;
                    }
                } else {
                    // An unusable capture is not an error; the task calls giveMeABreak(800) and
                    // tries again.
                    giveMeABreak(800);
                }
            } while (!iamDone);
        } catch (Exception e) {
            // Any exception ends the task, and the progress dialog is closed so the screen is not
            // left blocked.
            Log.e(GGGlobalValues.TRACE_ID, "Finger not found " + e.getMessage());
            getFingerprintScannerController().notifyAction("CLOSE_PROGRESS_DIALOG", "VERIFICATION_TASK", "");
            getFingerprintScannerController().notifyError("ERROR_IN_FINGERPRINT_VERIFICATION_PROCESS", "NOT_HANDLED_EXCEPTION", e);
        }
    }

    //***************************************************************************************

    private Finger runFingerprintFeatureValidation(Result features, int attemps, List<User> votingPersonsToIdentify) {
        // The first extraction applies the good-quality threshold; recaptures below use the
        // overload without it.
        Finger fingerFound = getFingerDataFromFingerprintScannerResult(features, FingerprintUtil.GOOD_QUALITY_FINGERPRINT_IMAGE);
        if (fingerFound.getErrorCode() == 0) {
            fingerFound = findFingerOnDataBase(fingerFound, votingPersonsToIdentify);
        } else {
            // Two limits apply: counter counts extraction failures up to attemps, and
            // counterCaptureFail stops the loop after two failed captures.
            int counterCaptureFail = 0;
            int counter = 0;
            do {
                fingerprintCaptureResult = getFingerprintScanner().capture();
                if (isOk(fingerprintCaptureResult)) {
                    fingerFound = getFingerDataFromFingerprintScannerResult(fingerprintCaptureResult);
                    if (fingerFound.getErrorCode() == 0) {
                        fingerFound = findFingerOnDataBase(fingerFound, votingPersonsToIdentify);
                        // Forcing counter to attemps ends the loop after the first extraction that
                        // succeeds. For example, with attemps = 3, two failed extractions followed
                        // by a good one lead to a single database search.
                        counter = attemps;
                    } else {
                        counter++;
                    }
                } else {
                    counterCaptureFail++;
                }
            } while (counter < attemps && counterCaptureFail < 2);
        }
        // If every retry fails, this is the last extraction result with its non-zero error code,
        // so the caller takes the not-found path.
        return fingerFound;
    }

    //***************************************************************************************

    private Finger findFingerOnDataBase(Finger finger, List<User> votingPersonsToIdentify) {
        // Each voter can add up to two candidates, one per stored fingerprint.
        List<Finger> listOfScores = new ArrayList<>();
        for (User user : votingPersonsToIdentify) {
            // Stored features are Base64 text decoded with flag 0 before comparison.
            byte[] fingerA = Base64.decode(user.getFingerPrintAFeature(), 0);
            VerificationResult evaluationScoreA = verifyTwoFingers(finger.getFeature(), fingerA);
            // Only comparisons for which verifyTwoFingers returns a non-null result become
            // candidates.
            if (evaluationScoreA != null) {
                Finger fingerFoundA = new Finger();
                fingerFoundA.setDocumentId(user.getDocumentId());
                fingerFoundA.setScore(evaluationScoreA.getScore());
                fingerFoundA.setErrorCode(0);
                fingerFoundA.setMessage("Successful Match");
                listOfScores.add(fingerFoundA);
            }
            byte[] fingerB = Base64.decode(user.getFingerPrintBFeature(), 0);
            VerificationResult evaluationScoreB = verifyTwoFingers(finger.getFeature(), fingerB);
            if (evaluationScoreB != null) {
                Finger fingerFoundB = new Finger();
                fingerFoundB.setDocumentId(user.getDocumentId());
                fingerFoundB.setScore(evaluationScoreB.getScore());
                fingerFoundB.setErrorCode(0);
                fingerFoundB.setMessage("Successful Match");
                listOfScores.add(fingerFoundB);
            }
        }
        Finger verifiedFinger = null;
        if (!listOfScores.isEmpty()) {
            // The order comes from Finger's own comparison; the first element after sorting is
            // reported as the match.
            Collections.sort(listOfScores);
            verifiedFinger = listOfScores.get(0);
        } else {
            // With no candidates, the probe finger is returned with the not-found code, so the
            // caller still has the captured image and features.
            finger.setErrorCode(FingerprintScannerStatus.FINGER_NOT_FOUND_IN_BD);
            finger.setMessage("No User Found");
            verifiedFinger = finger;
        }
        // Capture data from the probe is copied onto the chosen result, including its score, which
        // replaces the candidate's score set above.
        verifiedFinger.setFeature(finger.getFeature());
        verifiedFinger.setImage(finger.getImage());
        verifiedFinger.setQualityImage(finger.getQualityImage());
        verifiedFinger.setScore(finger.getScore());
        verifiedFinger.setFeatureExtractionResult(finger.getFeatureExtractionResult());
        return verifiedFinger;
    }

    //***************************************************************************************

    @Override
    public void beforeTask() {
        // Tells the controller the identification has begun before task() starts capturing.
        getFingerprintScannerController().notifyAction("IDENTIFICATION_PROCESS_HAS_STARTED", "VERIFICATION_TASK", "Starting the Enrol task process");
    }

    //***************************************************************************************

    @Override
    public void afterTask() {
        // Signals completion to the base task once task() has returned.
        iamDoneHere();
    }

    //***************************************************************************************
}
