/*
 * Takes a single fingerprint reading per run instead of looping. It prepares the scanner, captures
 * once, checks image quality, extracts a feature template, and sends the controller a response
 * carrying both the feature bytes and the image. Each stage that fails closes the progress dialog
 * and reports its own error code instead of going on. Any exception is reported as
 * NOT_HANDLED_EXCEPTION after the dialog is closed. The three fields hold the latest capture
 * result, image and response between these steps.
 */
package braverix.reaxium_access_control.modules.fingerprint.scanner.process;

import cn.com.pelnofen.fp.FingerprintImage;
import cn.com.pelnofen.fp.FingerprintScanner;
import cn.com.pelnofen.util.Result;

import braverix.reaxium_access_control.modules.fingerprint.controller.FingerprintScannerController;
import braverix.reaxium_access_control.modules.fingerprint.model.FingerprintScannerProcessRequest;
import braverix.reaxium_access_control.modules.fingerprint.model.FingerprintScannerProcessResponse;
import braverix.reaxium_access_control.modules.fingerprint.values.FingerprintUtil;

public class ScanTask extends FingerprintTask {

    private Result fingerprintCaptureResult;
    private FingerprintImage fingerprintImage;
    private FingerprintScannerProcessResponse fingerprintScannerProcessResponse;

    public ScanTask(FingerprintScanner fingerprintScanner, FingerprintScannerController fingerprintScannerController) {
        super(fingerprintScanner, fingerprintScannerController);
        taskName = ScanTask.class.getName();
    }

    @Override
    public void beforeTask() {
        getFingerprintScannerController().notifyAction("SCAN_PROCESS_HAS_STARTED", "SCAN_TASK", "Starting the Enrol task process");
    }

    @Override
    public void task(FingerprintScannerProcessRequest request) {

        try {
            getFingerprintScanner().prepare();

            //get the fingerprint capture result
            fingerprintCaptureResult = getFingerprintScanner().capture();
            if (isOk(fingerprintCaptureResult)) {

                getFingerprintScannerController().notifyAction("SHOW_PROGRESS_DIALOG", "SCAN_TASK", "");
                // The data of an accepted capture is cast to FingerprintImage; if it held another
                // type, the cast would throw and land in the catch block.
                fingerprintImage = (FingerprintImage) fingerprintCaptureResult.data;

                if(isAGoodQuality(fingerprintImage)){
                    // Reuses fingerprintCaptureResult for the extraction result, so the capture's
                    // Result is no longer held after this line. Its data is read as byte[] below.
                    fingerprintCaptureResult = extractFeatureFromTheImage(fingerprintImage);
                    if(isOk(fingerprintCaptureResult)){
                        //build the response
                        fingerprintScannerProcessResponse = new FingerprintScannerProcessResponse();
                        fingerprintScannerProcessResponse.setFingerprintFeat( (byte[]) fingerprintCaptureResult.data);
                        fingerprintScannerProcessResponse.setFingerprintImage(fingerprintImage);
                        fingerprintScannerProcessResponse.setCode("SCAN_PROCESS_END_SUCCESSFULLY");

                        getFingerprintScannerController().notifyAction("CLOSE_PROGRESS_DIALOG", "SCAN_TASK", "");
                        getFingerprintScannerController().notifySuccess(fingerprintScannerProcessResponse);
                    }else{
                        getFingerprintScannerController().notifyAction("CLOSE_PROGRESS_DIALOG", "SCAN_TASK", "");
                        // The extraction result's error code is turned into message text by
                        // FingerprintUtil, using the controller's context.
                        Exception exception = new Exception(FingerprintUtil.getFingerprintErrorString(getFingerprintScannerController().getContext(), fingerprintCaptureResult.error));
                        getFingerprintScannerController().notifyError("ERROR_IN_FINGERPRINT_SCAN_PROCESS", "ERROR_EXTRACTING_THE_FEATURE_FROM_FINGERPRINT", exception);
                    }
                }else{
                    getFingerprintScannerController().notifyAction("CLOSE_PROGRESS_DIALOG", "SCAN_TASK", "");
                    Exception exception = new Exception("Bad quality image, please clean the optical screen and try it again.");
                    getFingerprintScannerController().notifyError("ERROR_IN_FINGERPRINT_SCAN_PROCESS", "ERROR_BAD_QUALITY_IMAGE", exception);
                }
            }else {
                getFingerprintScannerController().notifyAction("CLOSE_PROGRESS_DIALOG", "SCAN_TASK", "");
                Exception exception = new Exception("No finger found");
                getFingerprintScannerController().notifyError("ERROR_IN_FINGERPRINT_SCAN_PROCESS", "ERROR_BAD_QUALITY_IMAGE", exception);
            }
        }catch (Exception e){
            getFingerprintScannerController().notifyAction("CLOSE_PROGRESS_DIALOG", "SCAN_TASK", "");
            getFingerprintScannerController().notifyError("ERROR_IN_FINGERPRINT_SCAN_PROCESS", "NOT_HANDLED_EXCEPTION", e);
        }
    }

    @Override
    public void afterTask() {
        iamDoneHere();
    }
}
