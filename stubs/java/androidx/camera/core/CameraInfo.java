// Stand-in for androidx.camera.core.CameraInfo (CameraX, which no registry serves): the state of a camera.
package androidx.camera.core;

import androidx.lifecycle.LiveData;

/**
 * Reads the camera's state.
 */
public interface CameraInfo {

    LiveData<ZoomState> getZoomState();
}
