package braverix.reaxium_access_control.modules.aratekscanners.fingerprint.controller;

import android.content.Context;

import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.listener.OnFingerprintControllerResponse;

/**
 * Holds the context and the result callback shared by fingerprint controllers. Subclasses lock on
 * the returned context, so it must stay the same object.
 */
@SuppressWarnings("unused")
public class FPMasterController {

    private OnFingerprintControllerResponse controllerResponse;
    private Context context;

    /**
     * Constructor
     *
     * @param context            Context
     * @param controllerResponse OnFingerprintControllerResponse
     */
    public FPMasterController(Context context, OnFingerprintControllerResponse controllerResponse) {
        this.controllerResponse = controllerResponse;
        this.context = context;
    }

    /**
     * Get the Callback where the Controller will return the result
     *
     * @return OnFingerprintControllerResponse
     */
    public OnFingerprintControllerResponse getControllerResponse() {
        return controllerResponse;
    }

    /**
     * Get the Context of the Controller
     *
     * @return Context
     */
    public Context getContext() {
        return context;
    }

}
