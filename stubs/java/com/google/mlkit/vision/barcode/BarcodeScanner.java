// Stand-in for com.google.mlkit.vision.barcode.BarcodeScanner (ML Kit barcode-scanning, whose decoder is an
// Android-native library that cannot run in Robolectric; decoding is done with zxing here).
package com.google.mlkit.vision.barcode;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

import java.util.List;

/**
 * Finds barcodes in images.
 */
public interface BarcodeScanner {

    /**
     * The barcodes found in the image (an empty list when none), worked out off the main thread.
     */
    Task<List<Barcode>> process(InputImage image);

    /**
     * Releases the scanner; later calls to process fail.
     */
    void close();
}
