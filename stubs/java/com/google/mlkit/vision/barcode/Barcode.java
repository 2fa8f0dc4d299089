// Stand-in for com.google.mlkit.vision.barcode.Barcode (ML Kit barcode-scanning, whose decoder is an Android-native
// library that cannot run in Robolectric; decoding is done with zxing here).
package com.google.mlkit.vision.barcode;

/**
 * A barcode found in an image.
 */
public class Barcode {

    public static final int FORMAT_ALL_FORMATS = 0;
    public static final int FORMAT_QR_CODE = 256;

    private final String rawValue;

    Barcode(String rawValue) {
        this.rawValue = rawValue;
    }

    /**
     * The barcode's value as encoded.
     */
    public String getRawValue() {
        return rawValue;
    }
}
