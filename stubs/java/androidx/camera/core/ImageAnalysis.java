// Stand-in for androidx.camera.core.ImageAnalysis (CameraX, which no registry serves): the use case that hands
// camera frames to an analyzer. Frames come from the stand-in camera (ProcessCameraProvider.putFrame).
package androidx.camera.core;

import android.util.Log;

import java.util.concurrent.Executor;

/**
 * Hands each camera frame to the analyzer on its executor. With STRATEGY_KEEP_ONLY_LATEST a frame arriving while
 * the analyzer still holds one (not closed yet) waits, replacing any frame already waiting.
 */
public final class ImageAnalysis extends UseCase {

    private static final String TAG = "ImageAnalysis";

    public static final int STRATEGY_KEEP_ONLY_LATEST = 0;

    /**
     * Looks at camera frames; each frame must be closed when done with.
     */
    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    private Executor executor;
    private Analyzer analyzer;
    private ImageProxy analyzing;
    private ImageProxy waiting;

    private ImageAnalysis() {
    }

    public void setAnalyzer(Executor executor, Analyzer analyzer) {
        synchronized (this) {
            this.executor = executor;
            this.analyzer = analyzer;
        }
    }

    /**
     * A camera frame of width x height grey levels for this analysis; called by the camera it is bound to.
     */
    public void offerFrame(int width, int height, byte[] luminance) {
        ImageProxy next;
        synchronized (this) {
            if (analyzer == null) {
                return;
            }
            ImageProxy[] holder = new ImageProxy[1];
            holder[0] = new FrameProxy(width, height, luminance, () -> frameClosed(holder[0]));
            if (analyzing != null) {
                ImageProxy dropped = waiting;
                waiting = holder[0];
                if (dropped != null) {
                    Log.d(TAG, "Frame dropped, analyzer busy");
                }
                return;
            }
            analyzing = holder[0];
            next = analyzing;
        }
        dispatch(next);
    }

    private void frameClosed(ImageProxy frame) {
        ImageProxy next;
        synchronized (this) {
            if (frame != analyzing) {
                return;
            }
            analyzing = waiting;
            waiting = null;
            next = analyzing;
        }
        if (next != null) {
            dispatch(next);
        }
    }

    private void dispatch(ImageProxy frame) {
        Executor frameExecutor;
        Analyzer frameAnalyzer;
        synchronized (this) {
            frameExecutor = executor;
            frameAnalyzer = analyzer;
        }
        frameExecutor.execute(() -> frameAnalyzer.analyze(frame));
    }

    public static final class Builder {

        /**
         * Frames keep the size the camera hands them in.
         */
        public Builder setTargetAspectRatio(int aspectRatio) {
            return this;
        }

        /**
         * STRATEGY_KEEP_ONLY_LATEST, the one strategy there is.
         */
        public Builder setBackpressureStrategy(int strategy) {
            return this;
        }

        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }
}
