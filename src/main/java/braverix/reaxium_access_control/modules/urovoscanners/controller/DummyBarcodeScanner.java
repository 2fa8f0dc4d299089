/*
 * Implements ScannerAPI for devices without a built-in reader. Both initialize methods immediately
 * report SCANNER_CANNOT_BE_TURNED_ON with null data, and every other operation returns without
 * doing anything. Callers written against ScannerAPI therefore run unchanged and learn from that
 * event that no reading will happen.
 */
package braverix.reaxium_access_control.modules.urovoscanners.controller;

import android.content.Context;

import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.scannerapi.ScannerAPI;
import braverix.reaxium_access_control.modules.urovoscanners.events.ScannerEvents;
import braverix.reaxium_access_control.modules.urovoscanners.listeners.OnScannerEvents;

/**
 * this is for devices that do not have a built-in barcode scanner
 */
public class DummyBarcodeScanner implements ScannerAPI {

    private static String TAG = GGGlobalValues.TRACE_ID;

    private static final String ACTION_DECODE = "android.intent.ACTION_DECODE_DATA";
    private static final String BARCODE_STRING_TAG = "barcode_string";
    private static final int SCANNER_OUTPUT_MODE_INTENT = 0;

    private final Context context;

    private final OnScannerEvents onScannerEvents;

    public DummyBarcodeScanner(Context context, OnScannerEvents onScannerEvents) {
        this.context = context;
        this.onScannerEvents = onScannerEvents;
    }

    @Override
    public void initializeForSingleRead() {
        // No device is opened; the listener is told at once, on the caller's thread, that scanning
        // is unavailable, so its failure branch runs during initialization itself.
        onScannerEvents.onEvent(ScannerEvents.SCANNER_CANNOT_BE_TURNED_ON, null);
    }

    @Override
    public void initializeForContinuousReading() {
        onScannerEvents.onEvent(ScannerEvents.SCANNER_CANNOT_BE_TURNED_ON, null);
    }

    @Override
    public void startReading() {
        // does nothing
    }

    @Override
    public void stopReading() {
        // does nothing
    }

    @Override
    public void registerForScanEvents() {
        // does nothing
    }

    @Override
    public void stopScanner() {
        // does nothing
    }

    @Override
    public void reset() {
        // does nothing
    }

    /**
     * Returns the context given at construction; nothing else in this class reads it.
     */
    public Context getContext() {
        return context;
    }
}
