// Stand-in for com.budiyev.android.codescanner.CodeScanner (the code-scanner library, which no registry serves):
// reads barcodes from the camera with zxing. The camera is a device: the run or the test hands it frames
// (putFrame, grey levels); the scanner whose preview is running decodes each with zxing in its formats and, on a
// read, stops its preview and passes the result to its DecodeCallback.
package com.budiyev.android.codescanner;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Barcode scanner shown in a CodeScannerView. One code is read per preview: after a read the preview stops until
 * startPreview() is called again.
 */
public class CodeScanner {

    private static final String TAG = "CodeScanner";

    public static final List<BarcodeFormat> ALL_FORMATS = Collections.unmodifiableList(Arrays.asList(BarcodeFormat.values()));

    /**
     * The scanner that holds the camera with its preview running, if any.
     */
    private static CodeScanner previewing;

    private volatile List<BarcodeFormat> formats = ALL_FORMATS;
    private volatile DecodeCallback decodeCallback;
    private boolean touchFocusEnabled;
    private boolean autoFocusEnabled;

    /**
     * A scanner for the camera preview shown in view.
     */
    public CodeScanner(@NonNull Context context, @NonNull CodeScannerView view) {
    }

    public void setTouchFocusEnabled(boolean enabled) {
        touchFocusEnabled = enabled;
    }

    public void setAutoFocusEnabled(boolean enabled) {
        autoFocusEnabled = enabled;
    }

    public void setDecodeCallback(DecodeCallback callback) {
        decodeCallback = callback;
    }

    /**
     * Formats looked for in the frames.
     */
    public void setFormats(@NonNull List<BarcodeFormat> formats) {
        this.formats = formats;
    }

    /**
     * Takes the camera and starts reading frames.
     */
    public void startPreview() {
        synchronized (CodeScanner.class) {
            previewing = this;
        }
        Log.i(TAG, "Preview started (auto focus " + autoFocusEnabled + ", touch focus " + touchFocusEnabled + ")");
    }

    /**
     * Stops the preview and lets the camera go.
     */
    public void releaseResources() {
        synchronized (CodeScanner.class) {
            if (previewing == this) {
                previewing = null;
            }
        }
    }

    /**
     * A camera frame of width x height grey levels (row by row) reaches the scanner whose preview runs. Returns
     * whether a code was read from it; the decode callback runs on the calling thread.
     */
    public static boolean putFrame(int width, int height, byte[] luminance) {
        CodeScanner scanner;
        synchronized (CodeScanner.class) {
            scanner = previewing;
        }
        if (scanner == null) {
            return false;
        }
        Result result = scanner.decode(width, height, luminance);
        if (result == null) {
            return false;
        }
        synchronized (CodeScanner.class) {
            if (previewing != scanner) {
                return false;
            }
            previewing = null;
        }
        DecodeCallback callback = scanner.decodeCallback;
        if (callback != null) {
            callback.onDecoded(result);
        }
        return true;
    }

    private Result decode(int width, int height, byte[] luminance) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false);
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (NotFoundException e) {
            return null;
        } finally {
            reader.reset();
        }
    }
}
