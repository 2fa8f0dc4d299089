// Stand-in for androidx.camera.core.Camera (CameraX, which no registry serves): the camera use cases are bound to.
package androidx.camera.core;

/**
 * A bound camera: its controls and its state.
 */
public interface Camera {

    CameraControl getCameraControl();

    CameraInfo getCameraInfo();
}
