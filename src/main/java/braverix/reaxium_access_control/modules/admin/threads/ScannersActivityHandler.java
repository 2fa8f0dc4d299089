package braverix.reaxium_access_control.modules.admin.threads;

import android.os.Handler;
import android.os.Message;

import cn.com.pelnofen.fp.FingerprintImage;

import braverix.reaxium_access_control.model.AppBean;
import braverix.reaxium_access_control.model.FingerPrint;

/**
 * Handler the scanner threads use to hand their results to the user interface thread. Subclasses
 * execute in the thread that created them (the user interface thread).
 */
public abstract class ScannersActivityHandler extends Handler {

    /**
     * A fingerprint image was captured; obj is the FingerprintImage.
     */
    public static final int FINGERPRINT_IMAGE_CAPTURED = 1001;

    /**
     * A fingerprint is ready to be saved; obj is the FingerPrint.
     */
    public static final int FINGERPRINT_TO_SAVE = 1002;

    /**
     * A scanner identified a credential; obj is the SecurityObject (an AppBean).
     */
    public static final int SCANNER_RESULT = 1003;

    /**
     * A scanner failed or found nobody; obj is the message String.
     */
    public static final int SCANNER_ERROR = 1004;

    /**
     * Messages with any other what value are ignored.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case FINGERPRINT_IMAGE_CAPTURED:
                updateFingerPrintImageHolder((FingerprintImage) msg.obj);
                break;
            case FINGERPRINT_TO_SAVE:
                saveFingerPrint((FingerPrint) msg.obj);
                break;
            case SCANNER_RESULT:
                validateScannerResult((AppBean) msg.obj);
                break;
            case SCANNER_ERROR:
                errorRoutine((String) msg.obj);
                break;
        }
    }

    /**
     * Actions to execute in the user interface thread with the credential a scanner read.
     */
    protected abstract void validateScannerResult(AppBean appBean);

    /**
     * Actions to execute in the user interface thread when a scanner reports an error.
     */
    protected abstract void errorRoutine(String errorMessage);

    /**
     * Actions to execute in the user interface thread with a fingerprint to save.
     */
    protected abstract void saveFingerPrint(FingerPrint fingerPrint);

    /**
     * Actions to execute in the user interface thread with the last fingerprint image captured.
     */
    protected abstract void updateFingerPrintImageHolder(FingerprintImage fingerprintImage);

}
