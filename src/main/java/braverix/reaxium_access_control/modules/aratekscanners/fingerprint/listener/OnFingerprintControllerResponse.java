package braverix.reaxium_access_control.modules.aratekscanners.fingerprint.listener;

import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.model.AppBean;

/**
 * This interface defines the 3 responses of the fingerprint controller process
 * success - when the process is completed
 * action - when the process asks for an action
 * error - when the process is not completed because of an exception
 */
public interface OnFingerprintControllerResponse {

    /**
     * AppBean declares no fields, so a receiver has to cast appBean to the concrete bean it
     * expects before using it.
     */
    void onSuccess(String message, AppBean appBean);

    void onAction(String message, AppBean appBean);

    void onError(String message, AppBean appBean);
}
