/*
 * Runs one fingerprint job as an Android AsyncTask and gives subclasses shared helpers around the
 * Bione matching library. onPreExecute calls beforeTask and onPostExecute calls afterTask on the
 * main thread, while doInBackground hands only the first request to task on a worker thread. The
 * helpers wrap capture results, quality scoring, ISO feature extraction, one-to-many identify and
 * one-to-one verify, and results are reported through the controller given at construction. The
 * iamDone flag is the shared stop signal between the main thread and long-running task loops.
 */
package braverix.reaxium_access_control.modules.aratekscanners.fingerprint.scanner.process;

import android.os.AsyncTask;

import cn.com.pelnofen.fp.Bione;
import cn.com.pelnofen.fp.FingerprintImage;
import cn.com.pelnofen.fp.FingerprintScanner;
import cn.com.pelnofen.util.Result;

import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.controller.FingerprintScannerController;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.model.Finger;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.model.FingerprintScannerProcessRequest;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.model.VerificationResult;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.values.FingerprintUtil;

/**
 * This abstract class is the first abstraction for the fingerprint work using the Pelnofen scanner sdk.
 * Inside this class is all the logic required for identify, validate a fingerprint from the scanner
 */
public abstract class FingerprintTask extends AsyncTask<FingerprintScannerProcessRequest, Integer, Void> {

    /**
     * String keys naming the kinds of fingerprint job; nothing in this class branches on them.
     */
    public static final String SCAN = "SCAN";
    public static final String ENROLL = "ENROLL";
    public static final String PERSISTENT_VERIFICATION = "PERSISTENT_VERIFICATION";
    public static final String VERIFICATION = "VERIFICATION";
    public static final String PERSISTENT_IDENTIFICATION = "PERSISTENT_IDENTIFICATION";
    public static final String IDENTIFICATION = "IDENTIFICATION";
    public static final String IDENTIFY = "IDENTIFY";
    public static final String MASSIVE_IDENTIFICATION = "MASSIVE_IDENTIFICATION";

    private FingerprintScanner fingerprintScanner;
    private FingerprintScannerController fingerprintScannerController;
    /**
     * Set through iamDoneHere and polled by the capture loop in IdentificationTask.
     */
    public volatile boolean iamDone;
    /**
     * Set by each subclass constructor to its own fully qualified class name.
     */
    public  String taskName;

    public FingerprintTask(FingerprintScanner fingerprintScanner, FingerprintScannerController fingerprintScannerController) {
        this.fingerprintScanner = fingerprintScanner;
        this.fingerprintScannerController = fingerprintScannerController;
    }

    @Override
    protected void onPreExecute() {
        beforeTask();
    }

    @Override
    protected Void doInBackground(FingerprintScannerProcessRequest... fingerprintScannerProcessRequests) {
        // Only index 0 is read, so execute must be given at least one request; extra requests are
        // ignored, and a call with none throws ArrayIndexOutOfBoundsException.
        task(fingerprintScannerProcessRequests[0]);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        afterTask();
    }

    public abstract void beforeTask();

    public abstract void task(FingerprintScannerProcessRequest fingerprintScannerProcessRequest);

    public abstract void afterTask();

    /**
     * Blocks the calling thread, polling every 50 ms until the task has finished; iamDone is also
     * the stop request, so it is set before the task ends. The task finishes on the main thread,
     * so a call from the main thread would never return. An interrupt is printed and the wait
     * continues.
     */
    public void waitForDone() {
        while (getStatus() != Status.FINISHED) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isOk(Result scanResult) {
        // Bione reports success as error code 0; any other value, negative codes included, counts
        // as failure.
        return scanResult.error == 0;
    }

    public boolean noFingerFound(Result result) {
        return result.error == -2005;
    }

    public Result extractFeatureFromTheImage(FingerprintImage fingerprintImage){
        return Bione.extractIsoFeature(fingerprintImage);
    }

    /**
     * Casts the result's data to template bytes, so it expects a result from
     * extractFeatureFromTheImage, not a raw capture whose data is an image.
     */
    public int identifyTheFinger(Result fingerCaptureWithFeature) {
        return Bione.identify((byte[])fingerCaptureWithFeature.data);
    }

    public int identifyTheFinger(byte [] feature) {
        return Bione.identify(feature);
    }

    public boolean match(int response) {
        // Identify responses above zero are treated as a found id; zero and negative responses
        // mean no match.
        return response > 0;
    }

    public VerificationResult verifyTwoFingers(byte[] firstFeature, byte[] secondFeature) {
        // Stays null unless the comparison succeeded and reported a match, so callers must
        // null-check; a non-match and a library error both give null.
        VerificationResult verificationResult = null;

        Result result = Bione.verifyIsoFeature(firstFeature, secondFeature);
        if (result.error == 0 && (Boolean) result.data) {
            verificationResult = new VerificationResult();
            verificationResult.setMatch(true);
            // The score is taken from the verify result's arg1.
            verificationResult.setScore(result.arg1);
            verificationResult.setErrorCode(result.error);
        }
        return verificationResult;
    }

    public boolean isAGoodQuality(FingerprintImage fingerprintImage) {
        // Compares the library's quality score with GOOD_QUALITY_FINGERPRINT_IMAGE; the
        // two-argument overload lets callers pass a different bar, such as
        // MODERATE_QUALITY_FINGERPRINT_IMAGE.
        return Bione.getFingerprintQuality(fingerprintImage) >= FingerprintUtil.GOOD_QUALITY_FINGERPRINT_IMAGE;
    }

    public boolean isAGoodQuality(FingerprintImage fingerprintImage, int nesesaryQuality) {
        return getQualityOfTheImage(fingerprintImage) >= nesesaryQuality;
    }

    /**
     * This method extracts the data from the fingerprint captured
     */
    public Finger getFingerDataFromFingerprintScannerResult(Result fingerprintCaptureResult) {
        // Every path sets an error code and a message on the returned Finger; the feature is set
        // only when extraction returned code 0.
        Finger finger = new Finger();
        try {

            // A capture result whose data is not a FingerprintImage throws ClassCastException here
            // and ends in the catch with code -1009 and the exception message.
            finger.setImage((FingerprintImage) fingerprintCaptureResult.data);

            // Images scoring below MODERATE_QUALITY_FINGERPRINT_IMAGE skip extraction and get code
            // -2002 with a cleaning hint.
            if (isAGoodQuality(finger.getImage(), FingerprintUtil.MODERATE_QUALITY_FINGERPRINT_IMAGE)) {
                // The score is computed again here, so the library scores each accepted image
                // twice.
                finger.setQualityImage(getQualityOfTheImage(finger.getImage()));
                finger.setFeatureExtractionResult(extractFeatureFromTheImage(finger.getImage()));

                if (isOk(finger.getFeatureExtractionResult())) {
                    finger.setFeature((byte[]) finger.getFeatureExtractionResult().data);
                }

                finger.setErrorCode(finger.getFeatureExtractionResult().error);
                finger.setMessage(FingerprintUtil.getFingerprintErrorString(getFingerprintScannerController().getContext(), finger.getFeatureExtractionResult().error));

            } else {
                finger.setErrorCode(-2002);
                finger.setMessage("Bad quality image, please clean the optical screen and try it again");
            }

        } catch (Exception e) {
            finger.setErrorCode(-1009);
            finger.setMessage(e.getMessage());
        }
        return finger;
    }

    /**
     * This method extracts the data from the fingerprint captured, it requires the quality to define if it is a good fingerprint
     */
    public Finger getFingerDataFromFingerprintScannerResult(Result fingerprintCaptureResult, int qualityRequired) {
        // Follows the same steps as the one-argument overload, with the caller's qualityRequired
        // replacing the MODERATE_QUALITY_FINGERPRINT_IMAGE bar; only the wording of the
        // bad-quality message differs.
        Finger finger = new Finger();
        try {

            finger.setImage((FingerprintImage) fingerprintCaptureResult.data);

            if (isAGoodQuality(finger.getImage(), qualityRequired)) {
                finger.setQualityImage(getQualityOfTheImage(finger.getImage()));
                finger.setFeatureExtractionResult(extractFeatureFromTheImage(finger.getImage()));

                if (isOk(finger.getFeatureExtractionResult())) {
                    finger.setFeature((byte[]) finger.getFeatureExtractionResult().data);
                }

                finger.setErrorCode(finger.getFeatureExtractionResult().error);
                finger.setMessage(FingerprintUtil.getFingerprintErrorString(getFingerprintScannerController().getContext(), finger.getFeatureExtractionResult().error));

            } else {
                finger.setErrorCode(-2002);
                finger.setMessage("Bad quality image, please clean the fingerprint optical screen and try it again");
            }

        } catch (Exception e) {
            finger.setErrorCode(-1009);
            finger.setMessage(e.getMessage());
        }
        return finger;
    }

    public int getQualityOfTheImage(FingerprintImage fingerprintImage) {
        return Bione.getFingerprintQuality(fingerprintImage);
    }

    /**
     * Sleeps for the given milliseconds; an interruption cuts the pause short and is ignored, so
     * callers cannot tell a full pause from an interrupted one.
     */
    public void giveMeABreak(long millis){
        try {
            Thread.sleep(millis);
        } catch (Exception e) { }
    }

    public FingerprintScanner getFingerprintScanner() {
        return fingerprintScanner;
    }

    public FingerprintScannerController getFingerprintScannerController() {
        return fingerprintScannerController;
    }

    /**
     * Raises the stop flag; long-running loops see it only at their next check, not immediately.
     */
    public void iamDoneHere() {
        this.iamDone = true;
    }
}
