/*
 * Repeatedly captures fingerprints and identifies each good capture against all stored templates,
 * recapturing when the first sample is unusable or unmatched. It then reports the matched user id
 * and message, or an error, to the controller. task() drives the loop and the dialog
 * notifications, runFingerprintFeatureValidation() decides how many recaptures to take, and
 * validateFinger() turns the identify result into an error code and message on the Finger. The
 * helper overwrites the shared fingerprintCaptureResult field, the loop runs until iamDone is
 * true, and an exception ends it.
 */
package braverix.reaxium_access_control.modules.aratekscanners.fingerprint.scanner.process;

import cn.com.pelnofen.fp.FingerprintScanner;
import cn.com.pelnofen.util.Result;

import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.controller.FingerprintScannerController;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.model.Finger;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.model.FingerprintScannerProcessRequest;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.model.FingerprintScannerProcessResponse;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.values.FingerprintUtil;

public class PersistentIdentificationTask extends FingerprintTask {

	private Result fingerprintCaptureResult;
	private FingerprintScannerProcessResponse fingerprintScannerProcessResponse;

	public PersistentIdentificationTask(FingerprintScanner fingerprintScanner,
			FingerprintScannerController fingerprintScannerController) {
		super(fingerprintScanner, fingerprintScannerController);
		this.taskName = PersistentIdentificationTask.class.getName();
	}

	@Override
	public void task(FingerprintScannerProcessRequest fingerprintScannerProcessRequest) {
		try {

			getFingerprintScanner().prepare();

			do {

				this.fingerprintCaptureResult = getFingerprintScanner().capture();

				if (isOk(this.fingerprintCaptureResult)) {

					this.getFingerprintScannerController().notifyAction(
							"SHOW_PROGRESS_DIALOG", "IDENTIFICATION_TASK", "");

					// Returns the first sample that matched, or else the last sample tried, whose
					// message then becomes the error text.
					Finger fingerprintData = runFingerprintFeatureValidation(this.fingerprintCaptureResult, FingerprintUtil.RETRIES_IN_IDENTIFICATION);

					if (fingerprintData != null && fingerprintData.getErrorCode() == 0) {

						this.fingerprintScannerProcessResponse = new FingerprintScannerProcessResponse();
						this.fingerprintScannerProcessResponse
								.setCode("SUCCESSFUL_FINGERPRINT_IDENTIFICATION_PROCESS");
						this.fingerprintScannerProcessResponse.setMessage(fingerprintData.getMessage());
						this.fingerprintScannerProcessResponse.setUserIdFound(fingerprintData.getUserId());
						this.getFingerprintScannerController().notifyAction(
								"CLOSE_PROGRESS_DIALOG", "IDENTIFICATION_TASK", "");
						this.getFingerprintScannerController()
								.notifySuccess(this.fingerprintScannerProcessResponse);
						giveMeABreak(1000);
					} else {
						this.getFingerprintScannerController().notifyAction(
								"CLOSE_PROGRESS_DIALOG", "IDENTIFICATION_TASK", "");
						Exception exception = new Exception(fingerprintData.getMessage());
						this.getFingerprintScannerController().notifyError(
								"ERROR_IN_FINGERPRINT_IDENTIFICATION_PROCESS",
								"ERROR_NO_FINGER_FOUND", exception);
						giveMeABreak(1000);
					}

				} else {
					// A failed capture is retried after giveMeABreak(1000) without notifying the
					// controller.
					giveMeABreak(1000);
				}

			} while (!iamDone);

		} catch (Exception e) {
			this.getFingerprintScannerController().notifyError(
					"ERROR_IN_FINGERPRINT_IDENTIFICATION_PROCESS",
					"NOT_HANDLED_EXCEPTION", e);
		}

	}

	/**
	 * Stops as soon as a sample matches. Otherwise counter counts captured samples that did not
	 * match, both unusable ones and unmatched ones since validateFinger marks the latter -1000,
	 * and tries counts failed captures. With numberOfSamples 3, the loop ends after three such
	 * samples or two failed captures, whichever comes first, so at most four recaptures run.
	 */
	private Finger runFingerprintFeatureValidation(Result baseFp,
			int numberOfSamples) {
		Finger fingerprintData = validateFinger(getFingerDataFromFingerprintScannerResult(baseFp));
		if (fingerprintData.getErrorCode() == 0) {
			return fingerprintData;
		}
		int tries = 0;
		int counter = 0;
		do {
			this.fingerprintCaptureResult = this.getFingerprintScanner().capture();
			if (isOk(this.fingerprintCaptureResult)) {
				fingerprintData = validateFinger(getFingerDataFromFingerprintScannerResult(this.fingerprintCaptureResult));
				if (fingerprintData.getErrorCode() == 0) {
					// Setting counter to the limit makes the loop condition false, so this matched
					// sample is returned.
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

	/**
	 * Only samples whose error code is already 0 are identified; any other sample is returned
	 * unchanged, so its own error code and message stand. A match stores the user id and keeps
	 * code 0, while no match sets -1000 with a not-found message, which callers treat as failure.
	 */
	private Finger validateFinger(Finger fingerprintData) {
		if (fingerprintData.getErrorCode() == 0) {

			// Identify the finger against all stored fingerprints

			int resultId = identifyTheFinger(fingerprintData.getFeature());

			if (this.match(resultId)) {
				fingerprintData.setUserId(resultId);
				fingerprintData.setErrorCode(0);
				fingerprintData.setMessage("Successful Match");
			} else {
				fingerprintData.setErrorCode(-1000);
				fingerprintData.setMessage("No User Found");
			}

		}
		return fingerprintData;
	}

	@Override
	public void beforeTask() {
		this.getFingerprintScannerController().notifyAction(
				"IDENTIFICATION_PROCESS_HAS_STARTED", "IDENTIFICATION_TASK",
				"Starting the Enrol task process");

	}

	@Override
	public void afterTask() {
		iamDoneHere();
	}

}
