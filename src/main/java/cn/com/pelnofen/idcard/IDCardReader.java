/*
 * Wraps a native ID card reader library in one shared Java object: libraries load at class
 * initialization, the constructor passes a Context to native settings loading, and getInstance
 * caches the single instance. read chains readRaw into decode, readID turns the raw id bytes into
 * a long, and results come back as Result objects whose error field holds one of the codes below.
 */
package cn.com.pelnofen.idcard;

import android.content.Context;

import cn.com.pelnofen.util.Result;

public class IDCardReader {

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
    /**
     * Codes from -3000 are about the card itself and are kept apart from the -1000 range of device
     * and call failures.
     */
    public static final int NO_CARD                 = -3000;
    public static final int INVALID_CARD            = -3001;
    public static final int INVALID_DECODE_LIB      = -3002;
    protected static IDCardReader reader;

    static {
        // These load when the class initializes, so a missing library fails class loading with
        // UnsatisfiedLinkError before any native method can run.
        System.loadLibrary("wlt2bmp");
        System.loadLibrary("xml2");
        System.loadLibrary("usb-1.0");
        System.loadLibrary("AraBMApiDev");
        System.loadLibrary("AraBMApiIdcard");
    }

    private native void loadSettings(Context context);

    public native int open();
    public native int close();

    public native int powerOn();
    public native int powerOff();

    public native Result readRaw();
    public native Result decode(byte[] photo);
    public native Result getId();
    public native int find();
    public native int select();
    public native Result getSN();

    public native Result getDriverVersion();

    protected IDCardReader(Context context) {
        loadSettings(context);
    }

    /**
     * Only the first call builds the instance, so only that call's context reaches loadSettings;
     * later calls ignore their argument.
     */
    public static IDCardReader getInstance(Context context) {
        if (reader != null) {
            return reader;
        }
        reader = new IDCardReader(context);
        return reader;
    }

    public static IDCardReader getInstance() {
        return getInstance(null);
    }

    public Result read() {
        // A failed readRaw result is returned unchanged; on success its data must be the byte
        // array that decode expects.
        Result result = readRaw();
        if (result.error != RESULT_OK) {
            return result;
        }

        return decode((byte[])result.data);
    }

    public Result readID() {
        Result result = getId();
        if (result.error != RESULT_OK) {
            return new Result(result.error, null);
        }

        byte[] temp = (byte[])result.data;
        // Null or any length other than 8 gives UNKNOWN_ERROR.
        if (temp == null || temp.length != 8) {
            return new Result(UNKNOWN_ERROR, null);
        }

        // Pack the 8 ID bytes big-endian into a long.
        long id = 0;
        // Bytes 00 00 00 00 00 00 01 02 give 0x0102, which is 258; the 0xFF mask stops negative
        // bytes from sign-extending into the higher bits.
        for (int i = 0; i < 8; ++i) {
            id |= ((long)(temp[i] & 0xFF) << ((7 - i) * 8));
        }
        return new Result(result.error, id);
    }
}
