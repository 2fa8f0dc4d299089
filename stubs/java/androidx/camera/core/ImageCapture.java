// Stand-in for androidx.camera.core.ImageCapture (CameraX, which no registry serves): the photo-taking use case,
// only named as a field type by the app.
package androidx.camera.core;

/**
 * Takes pictures.
 */
public final class ImageCapture extends UseCase {

    private ImageCapture() {
    }
}
