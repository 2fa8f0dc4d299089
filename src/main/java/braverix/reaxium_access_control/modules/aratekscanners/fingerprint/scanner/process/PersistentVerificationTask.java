/*
 * Repeatedly captures fingerprints and checks each usable sample one-to-one against the list of
 * users' stored templates carried in the request. It reports the selected match, or an error, to
 * the controller. task() drives the loop and timing, runFingerprintFeatureValidation() recaptures
 * until a sample has error code 0, and validateFinger() compares that sample with every user and
 * picks one by sorting the matches. The helper overwrites the shared fingerprintCaptureResult
 * field, and an exception ends the loop after the progress dialog is closed.
 */
package braverix.reaxium_access_control.modules.aratekscanners.fingerprint.scanner.process;

import cn.com.pelnofen.fp.FingerprintScanner;
import cn.com.pelnofen.util.Result;

import com.loopj.android.http.Base64;

import braverix.reaxium_access_control.model.UserAccessData;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.controller.FingerprintScannerController;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.model.Finger;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.model.FingerprintScannerProcessRequest;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.model.FingerprintScannerProcessResponse;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.model.VerificationResult;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.values.FingerprintUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PersistentVerificationTask extends FingerprintTask {

	private Result fingerprintCaptureResult;
	private FingerprintScannerProcessResponse fingerprintScannerProcessResponse;

	public PersistentVerificationTask(FingerprintScanner fingerprintScanner,
			FingerprintScannerController fingerprintScannerController) {
		super(fingerprintScanner, fingerprintScannerController);
		taskName = PersistentVerificationTask.class.getName();
	}

	@Override
	public void task(
			FingerprintScannerProcessRequest fingerprintScannerProcessRequest) {
		try {

			getFingerprintScanner().prepare();

			do {

				this.fingerprintCaptureResult = getFingerprintScanner()
						.capture();

				if (isOk(this.fingerprintCaptureResult)) {

					this.getFingerprintScannerController()
							.notifyAction(
									"SHOW_PROGRESS_DIALOG",
									"VERIFICATION_TASK", "");

					long t0 = System.currentTimeMillis();
					// The request's user list is passed on every pass, and each user's template is
					// decoded again for every sample checked.
					Finger fingerprintData = runFingerprintFeatureValidation(
							fingerprintCaptureResult, FingerprintUtil.RETRIES_IN_IDENTIFICATION,
							fingerprintScannerProcessRequest.getUsersToIdentify());
					long t1 = System.currentTimeMillis();
					// Whole seconds, truncated, so 1500 ms reports 1.
					long elapsedSeconds = (t1 - t0) / 1000;

					this.getFingerprintScannerController().notifyAction(
							"EXECUTION_TIME",
							"VERIFICATION_TASK", "" + elapsedSeconds);

					if (fingerprintData != null
							&& fingerprintData.getErrorCode() == 0) {

						this.fingerprintScannerProcessResponse = new FingerprintScannerProcessResponse();
						this.fingerprintScannerProcessResponse
								.setCode("SUCCESSFUL_FINGERPRINT_IDENTIFICATION_PROCESS");
						this.fingerprintScannerProcessResponse
								.setMessage(fingerprintData.getMessage());
						this.fingerprintScannerProcessResponse
								.setUserIdFound(fingerprintData.getUserId());
						this.getFingerprintScannerController().notifyAction(
								"CLOSE_PROGRESS_DIALOG",
								"VERIFICATION_TASK", "");
						this.getFingerprintScannerController()
								.notifySuccess(
										this.fingerprintScannerProcessResponse);
						giveMeABreak(1000);
					} else {
						this.getFingerprintScannerController()
								.notifyAction(
										"CLOSE_PROGRESS_DIALOG",
										"VERIFICATION_TASK", "");
						Exception exception = new Exception(
								fingerprintData.getMessage());
						this.getFingerprintScannerController()
								.notifyError(
										"ERROR_IN_FINGERPRINT_VERIFICATION_PROCESS",
										"ERROR_NO_FINGER_FOUND",
										exception);
						giveMeABreak(1000);
					}

				} else {
					giveMeABreak(1000);
				}

			} while (!iamDone);

		} catch (Exception e) {
			// Closes the dialog that may have been shown before the exception escaped mid-pass.
			this.getFingerprintScannerController().notifyAction(
					"CLOSE_PROGRESS_DIALOG",
					"VERIFICATION_TASK", "");
			this.getFingerprintScannerController().notifyError(
					"ERROR_IN_FINGERPRINT_VERIFICATION_PROCESS",
					"NOT_HANDLED_EXCEPTION", e);
		}

	}

	/**
	 * The recapture loop looks only at extraction error codes, and validateFinger() runs just
	 * once, on the first sample with code 0. If that sample matches no user, the not-found result
	 * is returned without further recaptures. With numberOfSamples 3, three unusable samples or
	 * two failed captures end the loop, and the last unusable sample is returned as is.
	 */
	private Finger runFingerprintFeatureValidation(Result baseFp,
			int numberOfSamples, List<UserAccessData> userAccessDataList) {
		
		Finger fingerprintData = getFingerDataFromFingerprintScannerResult(baseFp);
		
		if (fingerprintData.getErrorCode() == 0) {
			fingerprintData = validateFinger(fingerprintData, userAccessDataList);
		} else {

			int counter = 0;
			int tries = 0;

			do {

				this.fingerprintCaptureResult = this.getFingerprintScanner()
						.capture();

				if (isOk(this.fingerprintCaptureResult)) {

					fingerprintData = getFingerDataFromFingerprintScannerResult(fingerprintCaptureResult);

					if (fingerprintData.getErrorCode() == 0) {
						counter = numberOfSamples;

						fingerprintData = validateFinger(fingerprintData, userAccessDataList);

					} else {
						counter++;
					}

				} else {
					tries++;
				}

			} while (counter < numberOfSamples && tries < 2);
		}
		return fingerprintData;
	}

	/**
	 * Each user's biometric code is Base64-decoded with flags 0 and verified against the sample,
	 * and any non-null VerificationResult counts as a match carrying its score. When several users
	 * match, the first element after Collections.sort wins, so the choice follows Finger's
	 * compareTo ordering. An empty user list, or no match at all, yields a new Finger with -1000
	 * and a not-found message.
	 */
	private Finger validateFinger(Finger fingerprintData, 
			List<UserAccessData> userAccessDataList) {
		List<Finger> foundFingers = new ArrayList<Finger>();
		for (UserAccessData userAccessData : userAccessDataList) {
			
			byte[] biometricBytes = Base64.decode(userAccessData.getBiometricCode(), 0);
			
			VerificationResult verificationResult = verifyTwoFingers(
					fingerprintData.getFeature(), 
					biometricBytes
				);
			
			if ( verificationResult != null ) {
				Finger foundFinger = new Finger();
				foundFinger.setUserId(userAccessData.getUserId().intValue());
				foundFinger.setScore(verificationResult.getScore());
				foundFinger.setErrorCode(0);
				foundFinger.setMessage("Successful Match");
				foundFingers.add(foundFinger);
			}
		}
		
		Finger foundFingerTmp = null;
		
		if ( !foundFingers.isEmpty() ) {
			Collections.sort(foundFingers);
			foundFingerTmp = foundFingers.get(0);
		} else {
			foundFingerTmp = new Finger();
			foundFingerTmp.setErrorCode(-1000);
			foundFingerTmp.setMessage("No User Found");
		}
		
		return foundFingerTmp;
	}

	@Override
	public void beforeTask() {
		this.getFingerprintScannerController()
				.notifyAction(
						"IDENTIFICATION_PROCESS_HAS_STARTED",
						"VERIFICATION_TASK",
						"Starting the Enrol task process");

	}

	@Override
	public void afterTask() {
		iamDoneHere();
	}

}
