/*
 * Drives the Urovo built-in scanner through ScanManager and forwards decoded barcodes to an
 * OnScannerEvents listener. One of the initialize methods must run first, because it creates the
 * ScanManager that startReading, stopReading, stopScanner and reset all use; it also switches
 * output to intents and picks the trigger mode. registerForScanEvents attaches a receiver for the
 * decode broadcast, which drops reads closer than 1.5 seconds apart and passes the rest on as
 * NEW_DATA_SCANNED. stopScanner undoes both the registration and the open.
 */
package braverix.reaxium_access_control.modules.urovoscanners.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.device.ScanManager;
import android.device.scanner.configuration.Triggering;
import android.util.Log;

import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.scannerapi.ScannerAPI;
import braverix.reaxium_access_control.modules.urovoscanners.events.ScannerEvents;
import braverix.reaxium_access_control.modules.urovoscanners.listeners.OnScannerEvents;

import java.util.Date;

public class UrovoBarcodeScanner implements ScannerAPI {

    private static final String TAG = GGGlobalValues.TRACE_ID;
    private static final String ACTION_DECODE = "android.intent.ACTION_DECODE_DATA";
    private static final String BARCODE_STRING_TAG = "barcode_string";
    private static final int SCANNER_OUTPUT_MODE_INTENT = 0;

    private final Context context;
    private final OnScannerEvents onScannerEvents;

    private ScanManager scanManager;
    /**
     * Time of the last accepted scan; it starts at construction time, so reads within the first
     * 1.5 seconds after construction are dropped as well.
     */
    private Date lastScan;
    /**
     * Keeps the same receiver from being registered twice or unregistered while not registered;
     * stopScanner clears it so a later registerForScanEvents attaches again.
     */
    private boolean isReceiverRegistered = false;


    /**
     * BroadcastReceiver to handle SDK results
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            /*
             * broadcasts arriving too soon after the previous accepted scan are ignored
             * */
            if (expectedDelayBetweenScanReached(lastScan)) {
                lastScan = new Date();
                // The decoded text comes from the intent's barcode_string extra; if that extra is
                // absent the listener receives null.
                String barcodeString = intent.getStringExtra(BARCODE_STRING_TAG);
                onScannerEvents.onEvent(ScannerEvents.NEW_DATA_SCANNED, barcodeString);
            }
        }
    };

    public UrovoBarcodeScanner(Context context, OnScannerEvents onScannerEvents) {
        this.context = context;
        this.onScannerEvents = onScannerEvents;
        this.lastScan = new Date();
    }

    @Override
    public void initializeForSingleRead() {
        try {
            scanManager = new ScanManager();
            // Intent output mode is what lets the broadcast receiver below see decode results.
            scanManager.switchOutputMode(SCANNER_OUTPUT_MODE_INTENT);
            scanManager.setTriggerMode(Triggering.PULSE);
            // A scanner that is already on is reported as open without reopening; otherwise the
            // result of openScanner chooses between the open and failure events.
            if (!scanManager.getScannerState()) {
                if (!scanManager.openScanner()) {
                    onScannerEvents.onEvent(ScannerEvents.SCANNER_CANNOT_BE_TURNED_ON, null);
                } else {
                    onScannerEvents.onEvent(ScannerEvents.SCANNER_IS_OPEN, null);
                }
            } else {
                onScannerEvents.onEvent(ScannerEvents.SCANNER_IS_OPEN, null);
            }
        } catch (Exception ex) {
            onScannerEvents.onEvent(ScannerEvents.SCANNER_CANNOT_BE_TURNED_ON, null);
        }
    }

    @Override
    public void initializeForContinuousReading() {
        try {
            scanManager = new ScanManager();
            scanManager.switchOutputMode(SCANNER_OUTPUT_MODE_INTENT);
            // Same sequence as the single-read setup, but with continuous triggering instead of
            // pulse.
            scanManager.setTriggerMode(Triggering.CONTINUOUS);
            if (!scanManager.getScannerState()) {
                if (!scanManager.openScanner()) {
                    onScannerEvents.onEvent(ScannerEvents.SCANNER_CANNOT_BE_TURNED_ON, null);
                } else {
                    onScannerEvents.onEvent(ScannerEvents.SCANNER_IS_OPEN, null);
                }
            } else {
                onScannerEvents.onEvent(ScannerEvents.SCANNER_IS_OPEN, null);
            }
        } catch (Exception ex) {
            onScannerEvents.onEvent(ScannerEvents.SCANNER_CANNOT_BE_TURNED_ON, null);
        }
    }

    @Override
    public void startReading() {
        try {
            scanManager.startDecode();
        } catch (Exception ex) {
            // Failures are only logged, at verbose level; the caller gets no event.
            Log.v(TAG, "Error starting barcode reader", ex);
        }
    }

    @Override
    public void stopReading() {
        try {
            scanManager.stopDecode();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void registerForScanEvents() {
        if (!isReceiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_DECODE);
            getContext().registerReceiver(broadcastReceiver, filter);
            this.isReceiverRegistered = true;
        }
    }

    @Override
    public void stopScanner() {
        try {
            // Unregistering comes first, so no decode broadcast reaches the listener while the
            // scanner is being closed.
            if (this.isReceiverRegistered) {
                getContext().unregisterReceiver(broadcastReceiver);
                this.isReceiverRegistered = false;
            }
            scanManager.stopDecode();
            scanManager.closeScanner();
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Receiver not registered error: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Error stopping the scanner: " + e.getMessage());
        }
    }

    @Override
    public void reset() {
        try {
            scanManager.stopDecode();
            scanManager.closeScanner();
            // The event is sent after the reopen whatever openScanner returns; any exception skips
            // it and is only logged.
            scanManager.openScanner();
            onScannerEvents.onEvent(ScannerEvents.SCAN_STOPPED_FOR_REINITIALIZATION, null);
        } catch (Exception ex) {
            Log.e(TAG, "", ex);
        }
    }

    private boolean expectedDelayBetweenScanReached(Date lastScan) {
        long durationBetweenScansInMilliseconds = new Date().getTime() - lastScan.getTime();
        // Elapsed time is counted in 1.5-second steps rounded up, so a scan is accepted only when
        // more than 1500 ms have passed. For example, 1000 ms gives ceil(0.67)=1 and is dropped,
        // exactly 1500 ms gives 1 and is dropped, and 1600 ms gives ceil(1.07)=2 and is accepted.
        long secondsOfDifferenceFromLastScan = (long) Math.ceil(durationBetweenScansInMilliseconds / 1500.0);
        Log.i(TAG, "secondsOfDifferenceFromLastScan " + secondsOfDifferenceFromLastScan);
        return secondsOfDifferenceFromLastScan > 1;
    }

    public Context getContext() {
        return context;
    }
}
