/*
 * Wraps a native code scanner library in one shared Java object, in the same way as the ID card
 * reader: libraries load at class initialization, the constructor passes a Context to native
 * settings loading, and getInstance caches the single instance. Device control and reading go
 * straight to native methods, which report through int codes or Result objects.
 */
package cn.com.pelnofen.qrc;

import android.content.Context;

import cn.com.pelnofen.util.Result;

public class CodeScanner {

    /**
     * These are the same values as the ID card reader's codes, but without its card-specific -3000
     * range.
     */
    public static final int RESULT_OK               = 0;
    public static final int RESULT_FAIL             = -1000;
    public static final int WRONG_CONNECTION        = -1001;
    public static final int DEVICE_BUSY             = -1002;
    public static final int DEVICE_NOT_OPEN         = -1003;
    public static final int TIMEOUT                 = -1004;
    public static final int NO_PERMISSION           = -1005;
    public static final int WRONG_PARAMETER         = -1006;
    public static final int DECODE_ERROR            = -1007;
    public static final int INIT_FAIL               = -1008;
    public static final int UNKNOWN_ERROR           = -1009;
    public static final int NOT_SUPPORT             = -1010;
    public static final int NOT_ENOUGH_MEMORY       = -1011;
    public static final int DEVICE_NOT_FOUND        = -1012;
    public static final int DEVICE_REOPEN           = -1013;
    protected static CodeScanner scanner;

    static {
        System.loadLibrary("xml2");
        System.loadLibrary("usb-1.0");
        System.loadLibrary("AraBMApiDev");
        System.loadLibrary("AraBMApiQrc");
    }

    private native void loadSettings(Context context);

    public native int open();
    public native int close();

    public native int powerOn();
    public native int powerOff();

    public native Result read();
    public native Result getSN();

    public native Result getDriverVersion();

    protected CodeScanner(Context context) {
        loadSettings(context);
    }

    /**
     * Only the first call's context reaches loadSettings; later calls return the cached scanner.
     */
    public static CodeScanner getInstance(Context context) {
        if (scanner != null) {
            return scanner;
        }
        scanner = new CodeScanner(context);
        return scanner;
    }

    public static CodeScanner getInstance() {
        return getInstance(null);
    }
}
