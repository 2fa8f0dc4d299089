/*
 * Identifies one user from a feature already held in the request, with no scanner capture. It
 * shows a progress dialog, asks the library to identify the bytes, and reports either a success
 * carrying the found id or a "No user found" error. The dialog is closed on every path. afterTask
 * sets the done flag once the single attempt has returned.
 */
package braverix.reaxium_access_control.modules.fingerprint.scanner.process;

import cn.com.pelnofen.fp.FingerprintScanner;

import braverix.reaxium_access_control.modules.fingerprint.controller.FingerprintScannerController;
import braverix.reaxium_access_control.modules.fingerprint.model.FingerprintScannerProcessRequest;
import braverix.reaxium_access_control.modules.fingerprint.model.FingerprintScannerProcessResponse;

public class IdentifyTask extends FingerprintTask {
    private FingerprintScannerProcessResponse fingerprintScannerProcessResponse;

    public IdentifyTask(FingerprintScanner fingerprintScanner, FingerprintScannerController fingerprintScannerController) {
        super(fingerprintScanner, fingerprintScannerController);
        taskName = IdentifyTask.class.getName();
    }

    @Override
    public void task(FingerprintScannerProcessRequest request) {

        try {
            getFingerprintScannerController().notifyAction("SHOW_PROGRESS_DIALOG", "IDENTIFY_TASK", "");

            // Any exception from the lookup lands in the catch below, which reports
            // NOT_HANDLED_EXCEPTION and then closes the dialog.
            int userIdFound = identifyTheFinger(request.getFeatureToIdentify());
            // Only ids above 0 count as a match; for example, 12 succeeds and 0 goes to the error
            // branch.
            if(match(userIdFound)){
                fingerprintScannerProcessResponse = new FingerprintScannerProcessResponse();
                fingerprintScannerProcessResponse.setCode("SUCCESSFUL_FINGERPRINT_IDENTIFY_PROCESS");
                fingerprintScannerProcessResponse.setUserIdFound(userIdFound);
                getFingerprintScannerController().notifyAction("CLOSE_PROGRESS_DIALOG", "IDENTIFY_TASK", "");
                getFingerprintScannerController().notifySuccess(fingerprintScannerProcessResponse);
            }else{
                Exception exception = new Exception("No user found");
                // On failure the error is sent before the dialog is closed, the reverse of the
                // success order.
                getFingerprintScannerController().notifyError("ERROR_IN_FINGERPRINT_IDENTIFY_PROCESS", "ERROR_NO_FINGER_FOUND", exception);
                getFingerprintScannerController().notifyAction("CLOSE_PROGRESS_DIALOG", "IDENTIFY_TASK", "");
            }
        }catch (Exception e){
            getFingerprintScannerController().notifyError("ERROR_IN_FINGERPRINT_IDENTIFY_PROCESS", "NOT_HANDLED_EXCEPTION", e);
            getFingerprintScannerController().notifyAction("CLOSE_PROGRESS_DIALOG", "IDENTIFY_TASK", "");
        }
    }

    @Override
    public void beforeTask() {
        //nothing
    }

    @Override
    public void afterTask() {
        iamDoneHere();
    }

}
