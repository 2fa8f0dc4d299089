// Stand-in for com.google.mlkit.vision.barcode.BarcodeScanning (ML Kit barcode-scanning, whose decoder is an
// Android-native library that cannot run in Robolectric): the scanners here decode with zxing from the luminance
// (Y) plane of the image, on a background thread of their own.
package com.google.mlkit.vision.barcode;

import android.media.Image;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Makes barcode scanners.
 */
public class BarcodeScanning {

    private BarcodeScanning() {
    }

    public static BarcodeScanner getClient(BarcodeScannerOptions options) {
        return new ZxingBarcodeScanner(options.formats);
    }

    /**
     * Scanner over zxing. Finds QR codes in any orientation, so the image's rotation is not applied.
     */
    private static final class ZxingBarcodeScanner implements BarcodeScanner {

        private final int formats;
        private final Executor executor = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "barcode-scanner");
            thread.setDaemon(true);
            return thread;
        });

        private volatile boolean closed;

        ZxingBarcodeScanner(int formats) {
            this.formats = formats;
        }

        @Override
        public void close() {
            // Only sets a flag that makes later process calls fail; the worker thread keeps
            // running, unlike ML Kit, whose close frees the detector's resources.
            closed = true;
        }

        @Override
        public Task<List<Barcode>> process(InputImage image) {
            if (closed) {
                return Tasks.forException(new IllegalStateException("This detector is already closed!"));
            }
            int width = image.getWidth();
            int height = image.getHeight();
            byte[] luminance;
            try {
                luminance = luminance(image.getMediaImage(), width, height);
            } catch (RuntimeException e) {
                return Tasks.forException(e);
            }
            TaskCompletionSource<List<Barcode>> result = new TaskCompletionSource<>();
            executor.execute(() -> {
                try {
                    result.setResult(decode(luminance, width, height));
                } catch (RuntimeException e) {
                    result.setException(e);
                }
            });
            return result.getTask();
        }

        private List<Barcode> decode(byte[] luminance, int width, int height) {
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            if (formats != Barcode.FORMAT_ALL_FORMATS) {
                List<BarcodeFormat> wanted = new ArrayList<>();
                // Only the QR code flag is mapped to a zxing format; any other format flag, which
                // ML Kit would honour, is dropped here.
                if ((formats & Barcode.FORMAT_QR_CODE) != 0) {
                    wanted.add(BarcodeFormat.QR_CODE);
                }
                hints.put(DecodeHintType.POSSIBLE_FORMATS, wanted);
            }
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false)));
            Result[] results;
            try {
                results = new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(bitmap, hints);
            } catch (NotFoundException e) {
                return Collections.emptyList();
            }
            List<Barcode> barcodes = new ArrayList<>();
            for (Result result : results) {
                // Each barcode keeps only its decoded text, whereas ML Kit's Barcode also reports
                // its format and bounding box.
                barcodes.add(new Barcode(result.getText()));
            }
            return barcodes;
        }

        /**
         * The Y plane of the frame, row by row without padding.
         */
        private static byte[] luminance(Image image, int width, int height) {
            Image.Plane plane = image.getPlanes()[0];
            ByteBuffer buffer = plane.getBuffer();
            int rowStride = plane.getRowStride();
            int pixelStride = plane.getPixelStride();
            byte[] luminance = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    luminance[y * width + x] = buffer.get(y * rowStride + x * pixelStride);
                }
            }
            return luminance;
        }
    }
}
