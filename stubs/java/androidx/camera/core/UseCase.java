// Stand-in for androidx.camera.core.UseCase (CameraX, which no registry serves): what can be bound to a camera.
package androidx.camera.core;

/**
 * Something done with the camera's output (preview, analysis, capture).
 */
public abstract class UseCase {

    UseCase() {
    }
}
