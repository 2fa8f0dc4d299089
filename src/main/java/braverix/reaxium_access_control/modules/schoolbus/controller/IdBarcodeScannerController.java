/*
 * Connects a Urovo barcode scanner to the given scan listener and exposes it as a ScannerAPI, so
 * callers can control the scanner without depending on the concrete class.
 */
package braverix.reaxium_access_control.modules.schoolbus.controller;

import android.content.Context;

import braverix.reaxium_access_control.framework.scannerapi.ScannerAPI;
import braverix.reaxium_access_control.modules.schoolbus.listeners.OnScanEvent;
import braverix.reaxium_access_control.modules.urovoscanners.controller.UrovoBarcodeScanner;

public class IdBarcodeScannerController {

    private ScannerAPI scannerAPI;

    public IdBarcodeScannerController(Context context, OnScanEvent onScanEvent) {
        // The method reference binds onScanEvent here, so a null listener fails at construction
        // rather than at the first scan.
        this.scannerAPI = new UrovoBarcodeScanner(context, onScanEvent::onEvent);
    }

    public ScannerAPI getScannerAPI() {
        return scannerAPI;
    }

}
