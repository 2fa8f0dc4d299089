// Stand-in for android.device.ScanManager of the Urovo scanner SDK (device firmware, which no registry serves):
// the built-in barcode scanner. A decoded code is handed in by the run or the test (putCode) and, while the
// scanner is open and set to intent output, broadcast as android.intent.ACTION_DECODE_DATA with the code under
// the extra "barcode_string".
package android.device;

import android.content.Context;
import android.content.Intent;
import android.device.scanner.configuration.Triggering;
import android.util.Log;

/**
 * Handle on the device's one barcode scanner: every instance drives the same scanner.
 */
public class ScanManager {

    private static final String TAG = "ScanManager";

    public static final String ACTION_DECODE = "android.intent.ACTION_DECODE_DATA";
    public static final String BARCODE_STRING_TAG = "barcode_string";

    /**
     * Output mode in which decoded codes are sent as a broadcast intent.
     */
    private static final int OUTPUT_MODE_INTENT = 0;

    private static boolean opened;
    private static int outputMode = OUTPUT_MODE_INTENT;
    private static Triggering triggerMode = Triggering.PULSE;

    public ScanManager() {
    }

    /**
     * Chooses where decoded codes go: 0 = broadcast intent.
     */
    public boolean switchOutputMode(int mode) {
        synchronized (ScanManager.class) {
            outputMode = mode;
        }
        return true;
    }

    public void setTriggerMode(Triggering mode) {
        synchronized (ScanManager.class) {
            triggerMode = mode;
        }
    }

    /**
     * True while the scanner is open.
     */
    public boolean getScannerState() {
        synchronized (ScanManager.class) {
            return opened;
        }
    }

    public boolean openScanner() {
        synchronized (ScanManager.class) {
            opened = true;
        }
        return true;
    }

    public boolean closeScanner() {
        synchronized (ScanManager.class) {
            opened = false;
        }
        return true;
    }

    /**
     * Starts a decode session, as the trigger key does; false when the scanner is closed.
     */
    public boolean startDecode() {
        return getScannerState();
    }

    public boolean stopDecode() {
        return getScannerState();
    }

    /**
     * The scanner reads a code: it is broadcast when the scanner is open in intent output mode. Returns whether
     * it was sent.
     */
    public static boolean putCode(Context context, String code) {
        synchronized (ScanManager.class) {
            if (!opened || outputMode != OUTPUT_MODE_INTENT) {
                Log.i(TAG, "Code not sent, scanner " + (opened ? "not in intent output mode" : "closed"));
                return false;
            }
            Log.i(TAG, "Decoded (" + triggerMode + "): " + code);
        }
        Intent intent = new Intent(ACTION_DECODE);
        intent.putExtra(BARCODE_STRING_TAG, code);
        context.sendBroadcast(intent);
        return true;
    }
}
