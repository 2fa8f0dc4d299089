// Stand-in for androidx.camera.core.ImageProxy (CameraX, which no registry serves): a camera frame handed to an
// analyzer.
package androidx.camera.core;

import android.media.Image;

/**
 * A frame from the camera. It must be closed once used; the next frame is analyzed only then.
 */
public interface ImageProxy extends AutoCloseable {

    Image getImage();

    ImageInfo getImageInfo();

    @Override
    void close();
}
