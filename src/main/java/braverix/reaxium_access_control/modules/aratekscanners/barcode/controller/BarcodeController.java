package braverix.reaxium_access_control.modules.aratekscanners.barcode.controller;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import cn.com.pelnofen.qrc.CodeScanner;
import cn.com.pelnofen.util.Result;

import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.values.FingerprintUtil;

/**
 * Drives the Pelnofen barcode scanner (CodeScanner). Opening, reading and closing block, so each
 * runs on its own thread and reports to the handler given in the constructor as a message whose
 * what is one of the codes below and whose obj is always a String (the read text or the reason of
 * an error) or null.
 */
public class BarcodeController {

    private static final String TAG = GGGlobalValues.TRACE_ID;

    public static final int BARCODE_SCANNER_OPEN = 1;
    public static final int BARCODE_SCANNER_CLOSED = 2;
    public static final int BARCODE_READ = 3;
    public static final int ERROR_OPENING_THE_SCANNER = 4;
    public static final int ERROR_CLOSING_THE_SCANNER = 5;
    public static final int EXCEPTION_OPENING_THE_SCANNER = 6;
    public static final int ERROR_READING_A_BARCODE = 7;
    public static final int READY_TO_READ = 8;
    public static final int EXCEPTION_CLOSING_THE_SCANNER = 9;
    public static final int READING_A_BARCODE = 10;

    private Context context;
    private Handler barcodeHandler;
    private CodeScanner codeScanner;
    /**
     * True from a successful open until the scanner is closed. Reads are refused while false.
     */
    private boolean scannerOpen = false;

    public BarcodeController(Context context, Handler barcodeHandler) {
        this.context = context;
        this.barcodeHandler = barcodeHandler;
    }

    //**********************************************************************************************

    /**
     * Powers the scanner on and opens it. A failing return code is sent as 4 with its text, an
     * exception (also a device library that cannot be loaded) as 6 with its message, and success
     * as 1.
     */
    public void openBarcodeScanner() {
        new Thread() {
            @Override
            public void run() {
                synchronized (BarcodeController.this) {
                    try {
                        codeScanner = CodeScanner.getInstance(context);
                        int ret = codeScanner.powerOn();
                        if (ret != CodeScanner.RESULT_OK) {
                            notifyToHandler(ERROR_OPENING_THE_SCANNER, getErrorString(ret));
                            return;
                        }
                        ret = codeScanner.open();
                        if (ret != CodeScanner.RESULT_OK) {
                            codeScanner.powerOff();
                            notifyToHandler(ERROR_OPENING_THE_SCANNER, getErrorString(ret));
                            return;
                        }
                        scannerOpen = true;
                        notifyToHandler(BARCODE_SCANNER_OPEN, null);
                    } catch (Exception | LinkageError e) {
                        Log.e(TAG, "Error opening the barcode scanner", e);
                        notifyToHandler(EXCEPTION_OPENING_THE_SCANNER, e.getMessage());
                    }
                }
            }
        }.start();
    }

    //**********************************************************************************************

    /**
     * Closes the scanner and powers it off. Both steps are tried; a failing return code is sent as
     * 5, an exception as 9, and a clean close as 2. A scanner that never opened is only reported
     * closed.
     */
    public void closeBarcodeScanner() {
        new Thread() {
            @Override
            public void run() {
                synchronized (BarcodeController.this) {
                    if (!scannerOpen) {
                        notifyToHandler(BARCODE_SCANNER_CLOSED, null);
                        return;
                    }
                    try {
                        scannerOpen = false;
                        boolean closedWithoutErrors = true;
                        int ret = codeScanner.close();
                        if (ret != CodeScanner.RESULT_OK) {
                            closedWithoutErrors = false;
                            notifyToHandler(ERROR_CLOSING_THE_SCANNER, getErrorString(ret));
                        }
                        ret = codeScanner.powerOff();
                        if (ret != CodeScanner.RESULT_OK) {
                            closedWithoutErrors = false;
                            notifyToHandler(ERROR_CLOSING_THE_SCANNER, getErrorString(ret));
                        }
                        if (closedWithoutErrors) {
                            notifyToHandler(BARCODE_SCANNER_CLOSED, null);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Error closing the barcode scanner", e);
                        notifyToHandler(EXCEPTION_CLOSING_THE_SCANNER, e.getMessage());
                    }
                }
            }
        }.start();
    }

    //**********************************************************************************************

    /**
     * Reads one barcode. 10 is sent when the read starts; then 3 with the decoded text followed by
     * 8 (ready to read again), only 8 when the read timed out without a code, or 7 with the reason
     * of a failure.
     */
    public void scanBarcode() {
        new Thread() {
            @Override
            public void run() {
                synchronized (BarcodeController.this) {
                    if (!scannerOpen) {
                        notifyToHandler(ERROR_READING_A_BARCODE, getErrorString(CodeScanner.DEVICE_NOT_OPEN));
                        return;
                    }
                    notifyToHandler(READING_A_BARCODE, null);
                    try {
                        Result result = codeScanner.read();
                        if (result.error == CodeScanner.RESULT_OK) {
                            notifyToHandler(BARCODE_READ, (String) result.data);
                            notifyToHandler(READY_TO_READ, null);
                        } else if (result.error == CodeScanner.TIMEOUT) {
                            notifyToHandler(READY_TO_READ, null);
                        } else {
                            notifyToHandler(ERROR_READING_A_BARCODE, getErrorString(result.error));
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Error reading a barcode", e);
                        notifyToHandler(ERROR_READING_A_BARCODE, e.getMessage());
                    }
                }
            }
        }.start();
    }

    //**********************************************************************************************

    private void notifyToHandler(int what, String message) {
        barcodeHandler.sendMessage(barcodeHandler.obtainMessage(what, message));
    }

    /**
     * The scanner returns the same device codes (-1000 to -1013) as the fingerprint scanner, so
     * their text comes from the same table.
     */
    private String getErrorString(int errorCode) {
        return FingerprintUtil.getFingerprintErrorString(context, errorCode);
    }
}
