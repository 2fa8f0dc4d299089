/*
 * Passes the outcome of a route selection operation to a controller response listener, sending
 * both success and error payloads through the one callback as AppBean.
 */
package braverix.reaxium_access_control.modules.schoolbus.handler;

import braverix.reaxium_access_control.framework.controller.RedController;
import braverix.reaxium_access_control.framework.handlers.SimpleHandler;
import braverix.reaxium_access_control.model.AppBean;

public class OnRouteSelectionHandler extends SimpleHandler {

    private RedController.OnControllerResponseListener onControllerResponseListener;

    public OnRouteSelectionHandler(RedController.OnControllerResponseListener onControllerResponseListener){
        this.onControllerResponseListener=onControllerResponseListener;

    }

    @Override
    public void operationResult(Object operationResult) {
        // A result that is not an AppBean throws ClassCastException here, before the listener is
        // reached.
        onControllerResponseListener.onResponse((AppBean)operationResult);
    }

    @Override
    public void errors(Object operationError) {
        // Errors use the same onResponse call as results, so the listener can only tell them apart
        // by inspecting the AppBean it receives.
        onControllerResponseListener.onResponse((AppBean)operationError);
    }
}
