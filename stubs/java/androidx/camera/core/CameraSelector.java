// Stand-in for androidx.camera.core.CameraSelector (CameraX, which no registry serves): which camera to bind.
package androidx.camera.core;

/**
 * Chooses a camera by the way its lens faces.
 */
public final class CameraSelector {

    public static final int LENS_FACING_BACK = 1;

    private final Integer lensFacing;

    private CameraSelector(Integer lensFacing) {
        this.lensFacing = lensFacing;
    }

    /**
     * The lens facing required, or null for any camera.
     */
    public Integer getLensFacing() {
        return lensFacing;
    }

    public static final class Builder {

        private Integer lensFacing;

        public Builder requireLensFacing(int lensFacing) {
            this.lensFacing = lensFacing;
            return this;
        }

        public CameraSelector build() {
            return new CameraSelector(lensFacing);
        }
    }
}
