// Stand-in for androidx.camera.core.ZoomState (CameraX, which no registry serves): a camera's current zoom.
package androidx.camera.core;

/**
 * The zoom the camera is at.
 */
public interface ZoomState {

    float getZoomRatio();
}
