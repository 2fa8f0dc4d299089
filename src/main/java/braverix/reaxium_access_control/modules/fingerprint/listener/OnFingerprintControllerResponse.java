package braverix.reaxium_access_control.modules.fingerprint.listener;

import braverix.reaxium_access_control.modules.fingerprint.model.AppBean;

/**
 * Interface to manage the notifications and the responses from the Fingerprint Controller
 */
public interface OnFingerprintControllerResponse {
    /**
     * Method to notify when process was done successfully
     * @param code
     * @param appBean
     */
    void onSuccess(String code, AppBean appBean);

    /**
     * Method to notify when process failed
     * @param code
     * @param appBean
     */
    void onError(String code, AppBean appBean);

    /**
     * Method to notify every time that some action happen
     * @param code
     * @param appBean
     */
    void onAction(String code, AppBean appBean);
}
