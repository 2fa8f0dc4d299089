// Stand-in for androidx.camera.core.CameraControl (CameraX, which no registry serves): the settings of a camera.
package androidx.camera.core;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * Changes the camera's settings.
 */
public interface CameraControl {

    /**
     * Sets the zoom ratio; the future fails with IllegalArgumentException when the ratio is out of the camera's range.
     */
    ListenableFuture<Void> setZoomRatio(float ratio);
}
