/*
 * Performs a single capture-and-extract pass: it prepares the scanner, takes one capture and, if
 * that succeeds, tries to obtain a sample with error code 0. The sample's feature and image go to
 * the controller as a scan result. There is no outer loop, so each call ends with one success or
 * one error notification. runFingerprintFeatureValidation() extracts the base capture with the
 * GOOD_QUALITY_FINGERPRINT_IMAGE argument and uses plain extraction on recaptures.
 */
package braverix.reaxium_access_control.modules.aratekscanners.fingerprint.scanner.process;

import cn.com.pelnofen.fp.FingerprintImage;
import cn.com.pelnofen.fp.FingerprintScanner;
import cn.com.pelnofen.util.Result;

import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.controller.FingerprintScannerController;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.model.Finger;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.model.FingerprintScannerProcessRequest;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.model.FingerprintScannerProcessResponse;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.values.FingerprintUtil;

public class ScanTask extends FingerprintTask {

	private Result fingerprintCaptureResult;
	private FingerprintImage fingerprintImage;
	private FingerprintScannerProcessResponse fingerprintScannerProcessResponse;

	public ScanTask(FingerprintScanner fingerprintScanner, FingerprintScannerController fingerprintScannerController) {
		super(fingerprintScanner, fingerprintScannerController);
		taskName = ScanTask.class.getName();
	}

	@Override
	public void task(FingerprintScannerProcessRequest fingerprintScannerProcessRequest) {
		try {

			getFingerprintScanner().prepare();

			this.fingerprintCaptureResult = getFingerprintScanner().capture();

			if (isOk(this.fingerprintCaptureResult)) {

				this.getFingerprintScannerController().notifyAction(
						"SHOW_PROGRESS_DIALOG", "SCAN_TASK", "");

				// Allows up to four rejected samples before giving up; the helper sets the exact
				// limits.
				Finger fingerprintData = runFingerprintFeatureValidation(this.fingerprintCaptureResult, 4);

				if (fingerprintData != null && fingerprintData.getErrorCode() == 0) {

					this.fingerprintScannerProcessResponse = new FingerprintScannerProcessResponse();
					this.fingerprintScannerProcessResponse.setFingerprintFeat(fingerprintData.getFeature());
					this.fingerprintScannerProcessResponse.setFingerprintImage(fingerprintData.getImage());
					this.fingerprintScannerProcessResponse.setCode("SCAN_PROCESS_END_SUCCESSFULLY");
					this.getFingerprintScannerController().notifyAction(
							"CLOSE_PROGRESS_DIALOG", "SCAN_TASK", "");
					this.getFingerprintScannerController().notifySuccess(this.fingerprintScannerProcessResponse);
				
				} else {
					this.getFingerprintScannerController().notifyAction(
							"CLOSE_PROGRESS_DIALOG", "SCAN_TASK", "");
					Exception exception = new Exception(fingerprintData.getMessage());
					this.getFingerprintScannerController().notifyError(
							"ERROR_IN_FINGERPRINT_SCAN_PROCESS",
							"ERROR_BAD_QUALITY_IMAGE", exception);
				}

			} else {
				// A failed first capture is reported at once instead of retried, with the same
				// bad-quality code used for an unusable sample.
				this.getFingerprintScannerController().notifyAction(
						"CLOSE_PROGRESS_DIALOG", "SCAN_TASK", "");
				Exception exception = new Exception("No finger found");
				this.getFingerprintScannerController().notifyError(
						"ERROR_IN_FINGERPRINT_SCAN_PROCESS",
						"ERROR_BAD_QUALITY_IMAGE", exception);
			}

		} catch (Exception e) {
			this.getFingerprintScannerController().notifyAction(
					"CLOSE_PROGRESS_DIALOG", "SCAN_TASK", "");
			this.getFingerprintScannerController().notifyError(
					"ERROR_IN_FINGERPRINT_SCAN_PROCESS",
					"NOT_HANDLED_EXCEPTION", e);
		}

	}

	@Override
	public void beforeTask() {
		this.getFingerprintScannerController().notifyAction(
				"SCAN_PROCESS_HAS_STARTED", "SCAN_TASK", "Starting the Enrol task process");
	}

	@Override
	public void afterTask() {
		iamDoneHere();
	}
	/**
	 * Only the base capture is extracted with the GOOD_QUALITY_FINGERPRINT_IMAGE argument, while
	 * recaptures use the one-argument overload. With numberOfSamples 4, the loop ends at the first
	 * sample with code 0, after four unusable samples, or after two failed captures, so at most
	 * five recaptures run.
	 */
	private Finger runFingerprintFeatureValidation(Result baseFp,
			int numberOfSamples) {
		Finger fingerprintData = getFingerDataFromFingerprintScannerResult(baseFp, FingerprintUtil.GOOD_QUALITY_FINGERPRINT_IMAGE);
		if (fingerprintData.getErrorCode() == 0) {
			return fingerprintData;
		}

		int counter = 0;
		int tries = 0;
		do {

			this.fingerprintCaptureResult = this.getFingerprintScanner()
					.capture();

			if (isOk(this.fingerprintCaptureResult)) {

				fingerprintData = getFingerDataFromFingerprintScannerResult(this.fingerprintCaptureResult);

				if (fingerprintData.getErrorCode() == 0) {
					// Forces the loop condition false so this good sample is returned.
					counter = numberOfSamples;
				} else {
					counter++;
				}
				
			} else {
				tries++;
			}

		} while (counter < numberOfSamples && tries < 2);

		return fingerprintData;
	}
}
