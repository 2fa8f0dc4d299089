/*
 * Wraps a UrovoBarcodeScanner behind the ScannerAPI type and forwards each scan event it reports
 * to the OnScanEvent listener given at construction; callers reach the scanner only through
 * getScannerAPI.
 */
package braverix.reaxium_access_control.modules.login.controller;

import android.content.Context;

import braverix.reaxium_access_control.framework.scannerapi.ScannerAPI;
import braverix.reaxium_access_control.modules.schoolbus.listeners.OnScanEvent;
import braverix.reaxium_access_control.modules.urovoscanners.controller.UrovoBarcodeScanner;

public class DocumentIDBarcodeScannerController {

    private ScannerAPI scannerAPI;

    public DocumentIDBarcodeScannerController(Context context, OnScanEvent onScanEvent) {
        this.scannerAPI = new UrovoBarcodeScanner(context,  onScanEvent::onEvent );
    }

    public ScannerAPI getScannerAPI() {
       return this.scannerAPI;
    }
}
