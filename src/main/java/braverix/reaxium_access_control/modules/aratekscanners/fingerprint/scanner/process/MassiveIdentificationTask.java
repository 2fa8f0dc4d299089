/*
 * Repeatedly captures fingerprints and, for each good capture, gathers a batch of extra samples.
 * Each usable sample is identified against stored templates, and the first matching user id or a
 * not-found error is reported to the controller. task() owns the capture loop and the dialog and
 * timing notifications, while collectFingerFeatures() takes the extra captures and shares the
 * fingerprintCaptureResult field with it. The scanner is prepared once, the loop runs until the
 * inherited iamDone flag is true, and any exception ends the loop with a single
 * NOT_HANDLED_EXCEPTION error.
 */
package braverix.reaxium_access_control.modules.aratekscanners.fingerprint.scanner.process;

import cn.com.pelnofen.fp.FingerprintScanner;
import cn.com.pelnofen.util.Result;

import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.controller.FingerprintScannerController;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.model.Finger;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.model.FingerprintScannerProcessRequest;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.model.FingerprintScannerProcessResponse;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.values.FingerprintUtil;

import java.util.ArrayList;
import java.util.List;

public class MassiveIdentificationTask extends FingerprintTask {

	/**
	 * Overwritten by both task() and collectFingerFeatures(), so after a batch it holds that
	 * batch's last capture rather than the base one.
	 */
	private Result fingerprintCaptureResult;
	private FingerprintScannerProcessResponse fingerprintScannerProcessResponse;

	public MassiveIdentificationTask(FingerprintScanner fingerprintScanner
			, FingerprintScannerController fingerprintScannerController) {
		super(fingerprintScanner, fingerprintScannerController);
		taskName = MassiveIdentificationTask.class.getName();
	}

	@Override
	public void task(FingerprintScannerProcessRequest fingerprintScannerProcessRequest) {
		try {
			
			getFingerprintScanner().prepare();
			
			do {

				this.fingerprintCaptureResult = getFingerprintScanner()
						.capture();

				if (isOk(this.fingerprintCaptureResult)) {

					// Reset for every good capture; it stays false unless some sample in this
					// batch matches, and that decides whether the not-found error is sent.
					boolean match = false;
					this.getFingerprintScannerController()
					.notifyAction(
							"SHOW_PROGRESS_DIALOG"
							, "IDENTIFICATION_TASK", "");
				
					long t0 = System.currentTimeMillis();
					List<Finger> list = collectFingerFeatures(
							this.fingerprintCaptureResult
							, FingerprintUtil.FEATURES_REQUIRED_TO_MASSIVE_IDENTIFICATION
							);
					long t1 = System.currentTimeMillis();
					// Whole seconds by integer division, so t1 - t0 = 2999 ms reports 2.
					long elapsedSeconds = (t1-t0)/1000;
					this.getFingerprintScannerController()
					.notifyAction(
							"EXECUTION_TIME"
							, "IDENTIFICATION_TASK", ""+elapsedSeconds);

					if (list != null && !list.isEmpty()) {
						
						
						// Samples are tried in list order with the base capture first, and any
						// sample with a nonzero error code is skipped. The first match wins
						// through break, so later samples in the batch are never identified.
						for (Finger fingerprintData : list) {
							if (fingerprintData.getErrorCode() == 0) {

								int resultId = identifyTheFinger(fingerprintData.getFeature());

								if (this.match(resultId)) {
									
									match = true;
									fingerprintScannerProcessResponse = new FingerprintScannerProcessResponse();
									fingerprintScannerProcessResponse
											.setCode("SUCCESSFUL_FINGERPRINT_IDENTIFICATION_PROCESS");
									fingerprintScannerProcessResponse
											.setUserIdFound(resultId);
									this.getFingerprintScannerController()
											.notifyAction(
													"CLOSE_PROGRESS_DIALOG"
													, "IDENTIFICATION_TASK", "");
									this.getFingerprintScannerController()
											.notifySuccess(
													fingerprintScannerProcessResponse);
									giveMeABreak(1000);
									break;
								}
							}
						}
						
						// Reached when no sample with error code 0 matched, including when no
						// sample had error code 0 at all.
						if (!match) {
							this.getFingerprintScannerController()
							.notifyAction(
									"CLOSE_PROGRESS_DIALOG"
									, "IDENTIFICATION_TASK", "");
							Exception exception = new Exception(
									"No user found");
							this.getFingerprintScannerController()
									.notifyError(
											"ERROR_IN_FINGERPRINT_IDENTIFICATION_PROCESS"
											, "ERROR_NO_FINGER_FOUND"
											, exception);
							giveMeABreak(1000);
						}
						
						

					} else {
						// The error text is looked up through FingerprintUtil for code -2005,
						// using the controller's context.
						this.getFingerprintScannerController()
						.notifyAction(
								"CLOSE_PROGRESS_DIALOG"
								, "IDENTIFICATION_TASK", "");
						Exception exception = new Exception(
								FingerprintUtil
										.getFingerprintErrorString(
												this.getFingerprintScannerController()
												.getContext()
												, -2005));
						this.getFingerprintScannerController().notifyError(
								"ERROR_IN_FINGERPRINT_IDENTIFICATION_PROCESS"
								, "ERROR_NO_FINGER_FOUND"
										, exception);
						giveMeABreak(1000);
					}

				} else {
					// A failed capture is retried after giveMeABreak(1000), with no dialog or
					// error sent.
					giveMeABreak(1000);
				}

			} while (!iamDone);

		} catch (Exception e) {
			this.getFingerprintScannerController().notifyError(
					"ERROR_IN_FINGERPRINT_IDENTIFICATION_PROCESS"
					, "NOT_HANDLED_EXCEPTION",
					e);
		}

	}

	/**
	 * Builds the batch from the base result plus one entry per successful extra capture, so the
	 * list holds between 1 and numberOfSamples + 1 entries. For example, numberOfSamples 3 with
	 * one failed capture gives 3 entries.
	 */
	private List<Finger> collectFingerFeatures(Result baseFp,
			int numberOfSamples) {

		List<Finger> list = new ArrayList<Finger>();
		list.add(getFingerDataFromFingerprintScannerResult(baseFp));
		for (int i = 0; i < numberOfSamples; i++) {
			this.fingerprintCaptureResult = this.getFingerprintScanner()
					.capture();
			if (isOk(this.fingerprintCaptureResult)) {
				list.add(getFingerDataFromFingerprintScannerResult(this.fingerprintCaptureResult));
			}
			// Runs after every attempt, whether the capture succeeded or failed.
			giveMeABreak(200);
		}
		

		return list;
	}

	@Override
	public void beforeTask() {
		this.getFingerprintScannerController().notifyAction(
				"IDENTIFICATION_PROCESS_HAS_STARTED"
				, "IDENTIFICATION_TASK",
				"Starting the Enrol task process");

	}

	@Override
	public void afterTask() {
		iamDoneHere();
	}

}
