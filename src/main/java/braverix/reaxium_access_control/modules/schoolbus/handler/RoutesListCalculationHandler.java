/*
 * Sends the outcome of a routes list calculation to a controller response listener, casting
 * success and error payloads alike to AppBean and passing them to onResponse.
 */
package braverix.reaxium_access_control.modules.schoolbus.handler;

import braverix.reaxium_access_control.framework.controller.RedController;
import braverix.reaxium_access_control.framework.handlers.SimpleHandler;
import braverix.reaxium_access_control.model.AppBean;

public class RoutesListCalculationHandler extends SimpleHandler {

    private RedController.OnControllerResponseListener onControllerResponseListener;

    public RoutesListCalculationHandler(RedController.OnControllerResponseListener onControllerResponseListener){
        this.onControllerResponseListener=onControllerResponseListener;

    }

    @Override
    public void operationResult(Object operationResult) {
        // A non-AppBean result throws ClassCastException here, so the listener is never called for
        // it.
        onControllerResponseListener.onResponse((AppBean)operationResult);
    }

    @Override
    public void errors(Object operationError) {
        // Because errors share onResponse with results, the AppBean itself must carry whatever
        // tells the listener it is an error.
        onControllerResponseListener.onResponse((AppBean)operationError);
    }
}
