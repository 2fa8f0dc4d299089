// Stand-in for com.google.mlkit.vision.barcode.BarcodeScannerOptions (ML Kit barcode-scanning, which cannot run in
// Robolectric): which barcode formats a scanner looks for.
package com.google.mlkit.vision.barcode;

/**
 * Formats a BarcodeScanner reports: Barcode.FORMAT_* flags or-ed together, FORMAT_ALL_FORMATS for all.
 */
public class BarcodeScannerOptions {

    final int formats;

    private BarcodeScannerOptions(int formats) {
        this.formats = formats;
    }

    public static class Builder {

        private int formats = Barcode.FORMAT_ALL_FORMATS;

        public Builder setBarcodeFormats(int format, int... moreFormats) {
            int all = format;
            for (int more : moreFormats) {
                all |= more;
            }
            this.formats = all;
            return this;
        }

        public BarcodeScannerOptions build() {
            return new BarcodeScannerOptions(formats);
        }
    }
}
