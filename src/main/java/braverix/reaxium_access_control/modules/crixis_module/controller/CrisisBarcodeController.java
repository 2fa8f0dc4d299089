/*
 * Turns document-ID barcode scans into SecurityObject values for the crisis screens. The
 * constructor creates a DocumentIDBarcodeScannerController bound to the onBarcodeScannedEvent
 * handler, and startBarcodeScanner and stopBarcodeScanner drive that scanner only when the global
 * barcode flag is on. When the scanner reports it is open, the handler registers for scan events.
 * Each scanned string is then wrapped with the DOCUMENT_ID access type, passed through
 * processSecurityObject, and forwarded raw to the optional OnBarcodeScannedListener.
 */
package braverix.reaxium_access_control.modules.crixis_module.controller;

import android.content.Context;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.enums.AccessType;
import braverix.reaxium_access_control.framework.controller.RedController;
import braverix.reaxium_access_control.framework.database.ReaxiumUsersDAO;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.util.FailureAccessPlayerSingleton;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.model.SecurityObject;
import braverix.reaxium_access_control.modules.login.controller.DocumentIDBarcodeScannerController;
import braverix.reaxium_access_control.modules.schoolbus.listeners.OnScanEvent;
import braverix.reaxium_access_control.modules.urovoscanners.events.ScannerEvents;

public class CrisisBarcodeController extends RedController {

    /**
     * Because it is a field initializer, this handler is already non-null when the constructor
     * passes it to the scanner controller; it reads barcodeController only when an event arrives,
     * not when it is created.
     */
    private final OnScanEvent onBarcodeScannedEvent = (event, barcodeData) -> {

        switch (event) {

            case ScannerEvents.SCANNER_CANNOT_BE_TURNED_ON: // the barcode scanner can't be opened.
                GGUtil.showAShortToast(getContext(), "The barcode scanner can't be opened");
                break;
            case ScannerEvents.SCANNER_IS_OPEN: // the barcode scanner is ready for scanning
                // Registration is done here, in response to the open event, rather than in
                // startBarcodeScanner.
                this.barcodeController.getScannerAPI().registerForScanEvents();
                break;
            case ScannerEvents.NEW_DATA_SCANNED: // barcode data received.
                // Scanned text is treated as a document ID, so the object carries
                // AccessType.DOCUMENT_ID and the raw barcode string.
                SecurityObject securityObject = new SecurityObject();

                securityObject.setAccessType(AccessType.DOCUMENT_ID.getAccessTypeId());

                securityObject.setDocumentId(barcodeData);

                processSecurityObject(securityObject);

                // The listener is optional: when it is null, notification is skipped. It receives
                // the raw barcode string, not the SecurityObject.
                if (this.barcodeScannedListener != null)
                    this.barcodeScannedListener.onBarcodeScanned(barcodeData);
                break;
            default:
                break;
        }
    };

    private OnBarcodeScannedListener barcodeScannedListener;
    private DocumentIDBarcodeScannerController barcodeController;
    private ReaxiumUsersDAO reaxiumUsersDAO;


    public CrisisBarcodeController(Context context, OnBarcodeScannedListener barcodeScannedListener) {
        super(context);
        this.barcodeScannedListener = barcodeScannedListener;
        reaxiumUsersDAO = ReaxiumUsersDAO.getInstance(getContext());
        barcodeController = new DocumentIDBarcodeScannerController(context, onBarcodeScannedEvent);
    }

    public void startBarcodeScanner() {
        // When GGGlobalValues.BARCODE_SCANNER_TURNED_ON is false, both start and stop do nothing,
        // so this controller never initializes the scanner.
        if(GGGlobalValues.BARCODE_SCANNER_TURNED_ON)
           barcodeController.getScannerAPI().initializeForSingleRead();
    }

    public void stopBarcodeScanner() {
        if(GGGlobalValues.BARCODE_SCANNER_TURNED_ON)
            barcodeController.getScannerAPI().stopScanner();
    }

    /**
     * Returns the object's document ID, which may itself be null. A null object plays the failure
     * tone, shows the not-configured toast and returns null. Scans always build a non-null object,
     * so that branch is reached only by direct callers.
     */
    public String processSecurityObject(SecurityObject securityObject) {

        String documentId = null;

        if (securityObject != null) {
            documentId = securityObject.getDocumentId();
        } else {
            FailureAccessPlayerSingleton.getInstance(getContext()).initRingTone();
            GGUtil.showAShortToast(getContext(), R.string.access_not_configured_in_reaxium);
        }

        return documentId;
    }

    /**
     * Callback for screens that need the raw scanned string; it runs after processSecurityObject
     * has handled the scan.
     */
    public interface OnBarcodeScannedListener {
        void onBarcodeScanned(String barcodeData);
    }

}
