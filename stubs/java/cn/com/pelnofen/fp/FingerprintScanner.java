// Stand-in for cn.com.pelnofen.fp.FingerprintScanner of the Pelnofen device SDK (no registry serves it): the
// optical fingerprint scanner. The run or the test places fingers on it (putFinger); capture() hands each one out
// once, waiting a short while for a finger like the device does.
package cn.com.pelnofen.fp;

import android.content.Context;

import cn.com.pelnofen.util.Result;

import java.util.ArrayDeque;

/**
 * The device's one fingerprint scanner. Calls answer 0 on success or an SDK error code.
 */
public class FingerprintScanner {

    public static final int RESULT_OK = 0;
    public static final int DEVICE_NOT_OPEN = -1003;
    public static final int DEVICE_NOT_FOUND = -1012;
    public static final int NO_FINGER = -2005;

    /**
     * How long capture() waits for a finger before answering NO_FINGER.
     */
    private static final long CAPTURE_TIMEOUT_MILLIS = 1000;

    private static final String SERIAL_NUMBER = "FP-STANDIN-0001";
    private static final String FIRMWARE_VERSION = "1.0.0";

    private static FingerprintScanner instance;

    /**
     * Fingers placed on the glass and not captured yet, oldest first.
     */
    private static final ArrayDeque<FingerprintImage> fingers = new ArrayDeque<>();

    private boolean powered;
    private boolean opened;

    private FingerprintScanner() {
    }

    public static synchronized FingerprintScanner getInstance(Context context) {
        if (instance == null) {
            instance = new FingerprintScanner();
        }
        return instance;
    }

    /**
     * Places a finger on the scanner: the next capture() returns its image.
     */
    public static void putFinger(FingerprintImage image) {
        synchronized (fingers) {
            fingers.addLast(image);
            fingers.notifyAll();
        }
    }

    public synchronized int powerOn() {
        powered = true;
        return RESULT_OK;
    }

    /**
     * Opens the powered scanner.
     */
    public synchronized int open() {
        if (!powered) {
            return DEVICE_NOT_FOUND;
        }
        opened = true;
        return RESULT_OK;
    }

    public synchronized int close() {
        opened = false;
        return RESULT_OK;
    }

    public synchronized int powerOff() {
        opened = false;
        powered = false;
        return RESULT_OK;
    }

    /**
     * Readies the sensor for capturing.
     */
    public synchronized int prepare() {
        return opened ? RESULT_OK : DEVICE_NOT_OPEN;
    }

    /**
     * Captures the finger on the glass: data is its FingerprintImage. Answers NO_FINGER when none is placed
     * within CAPTURE_TIMEOUT_MILLIS.
     */
    public Result capture() {
        synchronized (this) {
            if (!opened) {
                return new Result(DEVICE_NOT_OPEN, null);
            }
        }
        synchronized (fingers) {
            long deadline = System.currentTimeMillis() + CAPTURE_TIMEOUT_MILLIS;
            long left = CAPTURE_TIMEOUT_MILLIS;
            while (fingers.isEmpty() && left > 0) {
                try {
                    fingers.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
                left = deadline - System.currentTimeMillis();
            }
            FingerprintImage image = fingers.pollFirst();
            return image == null ? new Result(NO_FINGER, null) : new Result(RESULT_OK, image);
        }
    }

    public synchronized Result getSN() {
        return opened ? new Result(RESULT_OK, SERIAL_NUMBER) : new Result(DEVICE_NOT_OPEN, null);
    }

    public synchronized Result getFirmwareVersion() {
        return opened ? new Result(RESULT_OK, FIRMWARE_VERSION) : new Result(DEVICE_NOT_OPEN, null);
    }
}
