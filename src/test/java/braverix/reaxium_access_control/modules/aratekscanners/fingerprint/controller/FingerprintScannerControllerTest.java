/*
 * Checks the order in which the fingerprint controller shuts down. An identification task is
 * started on an open scanner, and the scanner is closed while that task waits. The listener
 * records whether the controller still reports another process running at the moment the close
 * message arrives. The test asserts that it did not.
 */
package braverix.reaxium_access_control.modules.aratekscanners.fingerprint.controller;

import static org.junit.Assert.assertFalse;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import braverix.reaxium_access_control.Host;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.listener.OnFingerprintControllerResponse;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.model.AppBean;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.model.FingerprintScannerProcessRequest;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.scanner.process.FingerprintTask;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.values.FingerprintScannerStatus;

@RunWith(RobolectricTestRunner.class)
public class FingerprintScannerControllerTest {

    /** A screen that leaves while its identification loop waits for a finger closes the scanner only once the loop has ended. */
    @Test
    public void scannerClosesOnlyAfterTheRunningTaskEnds() throws Exception {
        Application app = Host.prepareDevice();
        // Starts as true, so the assertion also fails if the close message never arrives and
        // nothing overwrites it.
        boolean[] taskRunningWhenClosed = {true};
        // The controller sits in a one-element array because the listener must reach it. The
        // listener is built before the controller exists, and captured locals must be effectively
        // final.
        FingerprintScannerController[] scanner = {null};
        scanner[0] = new FingerprintScannerController(app, new OnFingerprintControllerResponse() {
            @Override
            public void onSuccess(String message, AppBean appBean) {
                if ("THE_FINGERPRINT_SCANNER_IS_CLOSE_NOW".equals(message)) {
                    taskRunningWhenClosed[0] = scanner[0].otherProcessRunning();
                }
            }

            @Override
            public void onAction(String message, AppBean appBean) {
            }

            @Override
            public void onError(String message, AppBean appBean) {
            }
        });
        scanner[0].openScanner();
        // Polls the static running flag until the open has finished, so the task is started on a
        // scanner that is already open.
        Host.waitFor(() -> FingerprintScannerStatus.IS_RUNNING, 10);
        FingerprintScannerProcessRequest identification = new FingerprintScannerProcessRequest();
        identification.setTaskName(FingerprintTask.IDENTIFICATION);
        scanner[0].start(identification);
        Thread.sleep(200); // the loop is waiting for a finger
        scanner[0].closeScanner();
        // The two waits let the close and the end of the task finish on their own threads before
        // the recorded value is checked.
        Host.waitFor(() -> !FingerprintScannerStatus.IS_RUNNING, 10);
        Host.waitFor(() -> !scanner[0].otherProcessRunning(), 10);

        assertFalse(taskRunningWhenClosed[0]);
    }
}
