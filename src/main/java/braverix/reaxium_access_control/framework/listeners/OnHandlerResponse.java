/*
 * Handler callback that delivers an AppBean either as a normal response or as an error.
 */
package braverix.reaxium_access_control.framework.listeners;

import braverix.reaxium_access_control.model.AppBean;

public interface OnHandlerResponse {

    void onResponse(AppBean bean);
    void onError(AppBean bean);

}
