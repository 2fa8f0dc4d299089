/*
 * Creates a Urovo barcode scanner whose callbacks go to the given OnScanEvent listener, and
 * exposes it to callers only as a ScannerAPI.
 */
package braverix.reaxium_access_control.modules.schoolbus.controller;

import android.content.Context;

import braverix.reaxium_access_control.framework.scannerapi.ScannerAPI;
import braverix.reaxium_access_control.modules.schoolbus.listeners.OnScanEvent;
import braverix.reaxium_access_control.modules.urovoscanners.controller.UrovoBarcodeScanner;

public class StudentIdBarcodeScannerController {

    private ScannerAPI scannerAPI;

    public StudentIdBarcodeScannerController(Context context, OnScanEvent onScanEvent) {
        // The scanner is built once, in the constructor, so getScannerAPI returns this same
        // instance on every call.
        this.scannerAPI = new UrovoBarcodeScanner(context, onScanEvent::onEvent);
    }

    public ScannerAPI getScannerAPI() {
        return scannerAPI;
    }
}
