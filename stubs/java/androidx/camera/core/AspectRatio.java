// Stand-in for androidx.camera.core.AspectRatio (CameraX, which no registry serves): aspect ratios a use case can ask
// the camera for.
package androidx.camera.core;

/**
 * Aspect ratios of camera output.
 */
public final class AspectRatio {

    public static final int RATIO_16_9 = 1;

    private AspectRatio() {
    }
}
