/*
 * Adapts scanner-thread callbacks from ScannersActivityHandler to an OnHandlerResponse listener. A
 * scan result is cast to SecurityObject and passed to onResponse. An error message is wrapped in a
 * new SecurityObject and passed to onError. Fingerprint saving and image updates are accepted but
 * do nothing here.
 */
package braverix.reaxium_access_control.framework.handlers;

import android.content.Context;

import cn.com.pelnofen.fp.FingerprintImage;

import braverix.reaxium_access_control.framework.listeners.OnHandlerResponse;
import braverix.reaxium_access_control.model.AppBean;
import braverix.reaxium_access_control.model.FingerPrint;
import braverix.reaxium_access_control.model.SecurityObject;
import braverix.reaxium_access_control.modules.admin.threads.ScannersActivityHandler;

public class ScannersHandler extends ScannersActivityHandler {


    private Context context;

    private OnHandlerResponse onHandlerResponse;

    public ScannersHandler(final Context context, final OnHandlerResponse onHandlerResponse) {
        this.context = context;
        this.onHandlerResponse = onHandlerResponse;
    }

    @Override
    protected void saveFingerPrint(final FingerPrint fingerPrint) {

    }

    @Override
    protected void updateFingerPrintImageHolder(final FingerprintImage fingerprintImage) {

    }

    @Override
    protected void validateScannerResult(final AppBean appBean) {
        // The cast requires the scanner to deliver a SecurityObject; any other AppBean subtype
        // throws ClassCastException at this line.
        SecurityObject securityObject = (SecurityObject)appBean;
        this.onHandlerResponse.onResponse(securityObject);
    }

    @Override
    protected void errorRoutine(final String errorMessage) {
        SecurityObject securityObject = new SecurityObject();
        securityObject.setErrorMessage(errorMessage);
        this.onHandlerResponse.onError(securityObject);
    }

}
