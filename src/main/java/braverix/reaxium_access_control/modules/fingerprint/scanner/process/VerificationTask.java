/*
 * Declares a verification task on the FingerprintTask base whose constructor only records its
 * class name as taskName. Its beforeTask, task and afterTask take no action, so running it sends
 * the controller no notifications.
 */
package braverix.reaxium_access_control.modules.fingerprint.scanner.process;

import cn.com.pelnofen.fp.FingerprintScanner;

import braverix.reaxium_access_control.modules.fingerprint.controller.FingerprintScannerController;
import braverix.reaxium_access_control.modules.fingerprint.model.FingerprintScannerProcessRequest;

public class VerificationTask extends FingerprintTask {

    public VerificationTask(FingerprintScanner fingerprintScanner, FingerprintScannerController fingerprintScannerController) {
        super(fingerprintScanner, fingerprintScannerController);
        taskName = VerificationTask.class.getName();
    }

    @Override
    public void beforeTask() {

    }

    @Override
    public void task(FingerprintScannerProcessRequest request) {

    }

    @Override
    public void afterTask() {

    }
}
