package braverix.reaxium_access_control.model;

import android.graphics.Bitmap;

/**
 * One captured finger: its template and its image.
 */
public class FingerPrint extends AppBean {

    private byte[] fingerPrintFeature;
    /**
     * Transient: a Bitmap is not serializable.
     */
    private transient Bitmap fingerPrintImage;

    public byte[] getFingerPrintFeature() {
        return fingerPrintFeature;
    }

    public void setFingerPrintFeature(byte[] fingerPrintFeature) {
        this.fingerPrintFeature = fingerPrintFeature;
    }

    public Bitmap getFingerPrintImage() {
        return fingerPrintImage;
    }

    public void setFingerPrintImage(Bitmap fingerPrintImage) {
        this.fingerPrintImage = fingerPrintImage;
    }
}
