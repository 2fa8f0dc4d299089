package braverix.reaxium_access_control.modules.fingerprint.scanner.process;

import android.os.AsyncTask;

import cn.com.pelnofen.fp.Bione;
import cn.com.pelnofen.fp.FingerprintImage;
import cn.com.pelnofen.fp.FingerprintScanner;

import braverix.reaxium_access_control.modules.fingerprint.controller.FingerprintScannerController;
import braverix.reaxium_access_control.modules.fingerprint.model.Finger;
import braverix.reaxium_access_control.modules.fingerprint.model.FingerprintScannerProcessRequest;
import braverix.reaxium_access_control.modules.fingerprint.values.FingerprintUtil;

/**
 * Base for scanner jobs run as an AsyncTask. beforeTask runs on the main thread, task runs on a
 * background thread, and afterTask runs back on the main thread. iamDone stops the capture loops;
 * waitForDone lasts until the task has finished.
 */
public abstract class FingerprintTask extends AsyncTask<FingerprintScannerProcessRequest, Integer, Void> {

    public final static String ENROLL = "ENROLL";
    public final static String SCAN = "SCAN";
    public final static String IDENTIFY = "IDENTIFY";
    public final static String MASSIVE_IDENTIFICATION = "MASSIVE_IDENTIFICATION";
    public final static String IDENTIFICATION = "IDENTIFICATION";
    public final static String PERSISTENT_IDENTIFICATION = "PERSISTENT_IDENTIFICATION";
    public final static String VERIFICATION = "VERIFICATION";
    public volatile boolean iamDone;

    /**
     * Fingerprints Scanner from PELNOFEN
     */
    private FingerprintScanner fingerprintScanner;

    /**
     * Fingerprint Scanner Controller in charge of notify all that happen by this task process
     */
    private FingerprintScannerController fingerprintScannerController;

    public String taskName;

    public FingerprintTask(FingerprintScanner fingerprintScanner, FingerprintScannerController fingerprintScannerController) {
        this.fingerprintScanner = fingerprintScanner;
        this.fingerprintScannerController = fingerprintScannerController;
    }

    @Override
    protected void onPreExecute() {
        beforeTask();
    }

    @Override
    protected Void doInBackground(FingerprintScannerProcessRequest... request) {
        // Only the first request is used and any extra ones are ignored. Calling execute with no
        // request throws ArrayIndexOutOfBoundsException.
        task(request[0]);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        afterTask();
    }


    /**
     * Method to wait the job until it will be done
     */
    public void waitForDone(){
        // Polls every 50 ms until the task has finished; iamDone is also the stop request, so it is
        // set before the task ends. An interruption is printed and ignored. The task finishes on
        // the main thread, so calling this from the main thread would never return.
        while(getStatus() != Status.FINISHED){
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Abstract method to implement all that we want and need to do in devices background
     */
    public abstract void task(FingerprintScannerProcessRequest request);

    /**
     * Preparing the required Data before all
     */
    public abstract void beforeTask();

    /**
     * Necessary actions when the process is done
     */
    public abstract void afterTask();

    /**
     * If the result successful of some process
     * @param result
     * @return
     */
    public boolean isOk(cn.com.pelnofen.util.Result result){
        boolean resultOfOperation = false;
        // An error of 0 means success. Every other value counts as failure.
        if(result.error == 0){
            resultOfOperation = true;
        }
        return resultOfOperation;
    }

    /**
     * Check the error because a person did not put its finger in the device
     * @param result
     * @return
     */
    public boolean noFingerFound(cn.com.pelnofen.util.Result result){
        boolean isNoFinger = false;

        // Only error -2005 counts as no finger, and every other error returns false.
        if(result.error == -2005){
            isNoFinger = true;
        }
        return isNoFinger;
    }

    /**
     * Extract de feature of the captured image
     * @param fingerprintImage
     * @return
     */
    public cn.com.pelnofen.util.Result extractFeatureFromTheImage(FingerprintImage fingerprintImage){
        cn.com.pelnofen.util.Result fingerPrintFeatureResult = Bione.extractFeature(fingerprintImage);
        return fingerPrintFeatureResult;
    }

    /**
     * Method to identify the user by its finger
     * @param result
     * @return
     */
    public int identifyTheFinger(cn.com.pelnofen.util.Result result){
        // Expects the byte array from a successful extractFeature result. Any other type in data
        // throws ClassCastException.
        byte[] fingerprintFeature = (byte[])result.data;
        int userIdFound = Bione.identify(fingerprintFeature);
        return userIdFound;
    }

    /**
     * Method to identify the user by its finger
     * @param fingerFeature
     * @return
     */
    public int identifyTheFinger(byte[] fingerFeature){
        int userIdFound = Bione.identify(fingerFeature);
        return userIdFound;
    }

    /**
     * Method to validate if there was an user found
     * @param result
     * @return
     */
    public boolean match(int result){
        boolean test = false;
        // Only ids above zero count as a match. Zero and negative results from identify mean no
        // match.
        if(result > 0){
            test = true;
        }
        return test;
    }

    /**
     * Method to evaluate when the user deliver the finger and take care about the quality of the finger image to speed up the process
     * @param fingerprintImage to evaluate
     * @return
     */
    public boolean isAGoodQuality(FingerprintImage fingerprintImage){
        boolean isAGoodQuality = false;
        int quality = Bione.getFingerprintQuality(fingerprintImage);

        // The threshold is fixed at 50 and inclusive: quality 50 passes, 49 fails. The overload
        // below takes the threshold as a parameter.
        if(quality >= 50){
            isAGoodQuality = true;
        }
        return isAGoodQuality;
    }

    /**
     * Method to evaluate when the user deliver the finger and take care about the quality of the finger image to speed up the process
     * @param fingerprintImage to evaluate
     * @return
     */
    public boolean isAGoodQuality(FingerprintImage fingerprintImage,int qualityScoreRequired){
        boolean isAGoodQuality = false;
        int quality = getQualityOfTheImage(fingerprintImage);

        if(quality >= qualityScoreRequired){
            isAGoodQuality = true;
        }

        return isAGoodQuality;
    }

    /**
     * Fingerprint Metadata from the Pelnofen Lib
     * @param result
     * @return
     */
    public Finger getFingerDataFromFingerprintScannerResult(cn.com.pelnofen.util.Result result){
        Finger finger = new Finger();

        try {
            // result.data must be a FingerprintImage. The feature is set only when extraction
            // succeeds, but the error code and message are always copied from the extraction
            // result.
            finger.setImage((FingerprintImage)result.data);
            cn.com.pelnofen.util.Result featureExtractionFromTheImageRequestResult = extractFeatureFromTheImage(finger.getImage());

            finger.setFeatureExtractionResult(featureExtractionFromTheImageRequestResult);

            if(isOk(finger.getFeatureExtractionResult())){
                finger.setFeature((byte[])finger.getFeatureExtractionResult().data);
            }
            finger.setErrorCode(finger.getFeatureExtractionResult().error);
            finger.setMessage(FingerprintUtil.getFingerprintErrorString(getFingerprintScannerController().getContext(), finger.getFeatureExtractionResult().error));

        }catch (Exception e){
            // Any exception, including a wrong data type, is reported as -1009 with the exception
            // message, and the feature stays unset.
            finger.setErrorCode(-1009);
            finger.setMessage(e.getMessage());
        }


        return finger;
    }

    /**
     * integer that resumes the quality of the image
     * @param fingerprintImage to evaluate the quality
     * @return
     */
    public int getQualityOfTheImage(FingerprintImage fingerprintImage){
        int quality = Bione.getFingerprintQuality(fingerprintImage);
        return quality;
    }

    /**
     * Method to make a pause or small break to the task to provide some answer for the user
     * that is interacting with the application or just to reduce the CPU load
     * @param mills
     */
    public void giveMeABreak(long mills){
        try {
            // An interruption is swallowed, so the pause may end early without notice.
            Thread.sleep(mills);
        } catch (Exception e) {
            //nothing
        }
    }

    public FingerprintScanner getFingerprintScanner() {
        return fingerprintScanner;
    }

    public FingerprintScannerController getFingerprintScannerController() {
        return fingerprintScannerController;
    }

    public void iamDoneHere(){
        // Ends the IdentificationTask loop at its next check.
        iamDone = Boolean.TRUE;
    }
}
