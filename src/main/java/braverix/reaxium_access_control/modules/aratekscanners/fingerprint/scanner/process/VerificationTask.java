/*
 * Declares a verification task that sets its taskName but whose task and hooks do nothing.
 */
package braverix.reaxium_access_control.modules.aratekscanners.fingerprint.scanner.process;

import cn.com.pelnofen.fp.FingerprintScanner;

import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.controller.FingerprintScannerController;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.model.FingerprintScannerProcessRequest;

public class VerificationTask extends FingerprintTask {

	public VerificationTask(FingerprintScanner fingerprintScanner,
			FingerprintScannerController fingerprintScannerController) {
		super(fingerprintScanner, fingerprintScannerController);
		taskName = VerificationTask.class.getName();
	}

	/**
	 * Empty body, so the request is ignored and neither success nor error reaches the controller.
	 */
	@Override
	public void task(
			FingerprintScannerProcessRequest fingerprintScannerProcessRequest) {
		
	}

	@Override
	public void afterTask() {

	}

	@Override
	public void beforeTask() {
	
	}

	

}
