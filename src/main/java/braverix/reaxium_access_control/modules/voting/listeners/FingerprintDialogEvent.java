/*
 * Callback for a fingerprint dialog: one method receives the scanner's process response, the other
 * reports no accepted fingerprint.
 */
package braverix.reaxium_access_control.modules.voting.listeners;

import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.model.FingerprintScannerProcessResponse;

public interface FingerprintDialogEvent {
    void fingerprintAccepted(FingerprintScannerProcessResponse fingerprintScannerProcessResponse);

    void fingerprintNotAccepted();
}
