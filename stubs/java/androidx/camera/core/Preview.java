// Stand-in for androidx.camera.core.Preview (CameraX, which no registry serves): the use case that shows the camera
// on screen. The stand-in camera draws no preview.
package androidx.camera.core;

/**
 * Shows the camera's output on the surface its SurfaceProvider gives.
 */
public final class Preview extends UseCase {

    /**
     * Gives the surface the preview is drawn on.
     */
    public interface SurfaceProvider {
    }

    private SurfaceProvider surfaceProvider;

    private Preview() {
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
    }

    public static final class Builder {

        public Preview build() {
            return new Preview();
        }
    }
}
