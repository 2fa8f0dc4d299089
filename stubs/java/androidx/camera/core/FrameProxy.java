// Part of the stand-in for CameraX (androidx.camera.core, which no registry serves): a camera frame built from the
// grey levels the run or the test hands to the camera, as the ImageProxy an analyzer gets. Its Image is
// YUV_420_888: the grey levels as the Y plane, neutral U and V planes.
package androidx.camera.core;

import android.graphics.ImageFormat;
import android.media.Image;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * One frame given to one analyzer; closing it tells the analysis it is free for the next frame.
 */
final class FrameProxy implements ImageProxy {

    private final FrameImage image;
    private final Runnable onClose;
    private boolean closed;

    FrameProxy(int width, int height, byte[] luminance, Runnable onClose) {
        this.image = new FrameImage(width, height, luminance);
        this.onClose = onClose;
    }

    @Override
    public Image getImage() {
        return image;
    }

    @Override
    public ImageInfo getImageInfo() {
        return () -> 0;
    }

    @Override
    public void close() {
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
        }
        image.close();
        onClose.run();
    }

    /**
     * The frame as an android.media.Image.
     */
    private static final class FrameImage extends Image {

        private final int width;
        private final int height;
        private final long timestamp = System.nanoTime();
        private Plane[] planes;

        FrameImage(int width, int height, byte[] luminance) {
            this.width = width;
            this.height = height;
            int chromaWidth = (width + 1) / 2;
            int chromaHeight = (height + 1) / 2;
            byte[] chroma = new byte[chromaWidth * chromaHeight];
            Arrays.fill(chroma, (byte) 128);
            planes = new Plane[]{
                    new FramePlane(Arrays.copyOf(luminance, width * height), width),
                    new FramePlane(chroma.clone(), chromaWidth),
                    new FramePlane(chroma, chromaWidth)};
            mIsImageValid = true;
        }

        @Override
        public int getFormat() {
            throwISEIfImageIsInvalid();
            return ImageFormat.YUV_420_888;
        }

        @Override
        public int getWidth() {
            throwISEIfImageIsInvalid();
            return width;
        }

        @Override
        public int getHeight() {
            throwISEIfImageIsInvalid();
            return height;
        }

        @Override
        public long getTimestamp() {
            throwISEIfImageIsInvalid();
            return timestamp;
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            throwISEIfImageIsInvalid();
            return planes.clone();
        }

        @Override
        public void close() {
            mIsImageValid = false;
            planes = null;
        }
    }

    private static final class FramePlane extends Image.Plane {

        private final byte[] bytes;
        private final int rowStride;

        FramePlane(byte[] bytes, int rowStride) {
            this.bytes = bytes;
            this.rowStride = rowStride;
        }

        @Override
        public int getRowStride() {
            return rowStride;
        }

        @Override
        public int getPixelStride() {
            return 1;
        }

        @Override
        public ByteBuffer getBuffer() {
            return ByteBuffer.wrap(bytes).asReadOnlyBuffer();
        }
    }
}
