/*
 * Callback contract for three outcomes (success, error and action), each passing a message and an
 * AppBean payload.
 */
package braverix.reaxium_access_control.modules.rfid.listener;

import braverix.reaxium_access_control.modules.rfid.model.AppBean;

public interface OnRFIDControllerResponse {

    void onSuccess(String message, AppBean appBean);

    void onError(String message, AppBean appBean);

    void onAction(String message, AppBean appBean);

}
