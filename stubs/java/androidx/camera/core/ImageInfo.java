// Stand-in for androidx.camera.core.ImageInfo (CameraX, which no registry serves): metadata of a camera frame.
package androidx.camera.core;

/**
 * Metadata of a frame.
 */
public interface ImageInfo {

    /**
     * Clockwise rotation that makes the frame upright.
     */
    int getRotationDegrees();
}
