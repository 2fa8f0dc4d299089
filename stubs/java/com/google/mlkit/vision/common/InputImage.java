// Stand-in for com.google.mlkit.vision.common.InputImage (ML Kit vision-common; ML Kit's barcode decoding needs its
// Android-native library and cannot run in Robolectric, so ML Kit is left out of the build and stood in).
package com.google.mlkit.vision.common;

import android.graphics.ImageFormat;
import android.media.Image;

/**
 * An image given to an ML Kit detector, with the clockwise rotation that makes it upright.
 */
public class InputImage {

    private final Image mediaImage;
    private final int rotationDegrees;

    private InputImage(Image mediaImage, int rotationDegrees) {
        this.mediaImage = mediaImage;
        this.rotationDegrees = rotationDegrees;
    }

    /**
     * A camera frame; only YUV_420_888 frames are taken.
     */
    public static InputImage fromMediaImage(Image image, int rotationDegrees) {
        if (image.getFormat() != ImageFormat.YUV_420_888) {
            throw new IllegalArgumentException("Only YUV_420_888 is supported now");
        }
        if (rotationDegrees % 90 != 0) {
            throw new IllegalArgumentException("Invalid rotation. Only 0, 90, 180, 270 are supported currently.");
        }
        return new InputImage(image, rotationDegrees);
    }

    public Image getMediaImage() {
        return mediaImage;
    }

    public int getWidth() {
        return mediaImage.getWidth();
    }

    public int getHeight() {
        return mediaImage.getHeight();
    }

    public int getRotationDegrees() {
        return rotationDegrees;
    }
}
