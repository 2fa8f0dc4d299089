/*
 * Sends the result or error of a passenger fetch to a controller response listener, casting both
 * to AppBean and calling the same onResponse method.
 */
package braverix.reaxium_access_control.modules.schoolbus.handler;

import braverix.reaxium_access_control.framework.controller.RedController;
import braverix.reaxium_access_control.framework.handlers.SimpleHandler;
import braverix.reaxium_access_control.model.AppBean;

public class PassengersFetchHandler extends SimpleHandler {

    private RedController.OnControllerResponseListener onControllerResponseListener;

    public PassengersFetchHandler(RedController.OnControllerResponseListener onControllerResponseListener){
        this.onControllerResponseListener=onControllerResponseListener;

    }

    @Override
    public void operationResult(Object result) {
        // A payload of any other type fails with ClassCastException before the listener runs.
        onControllerResponseListener.onResponse((AppBean)result);
    }

    @Override
    public void errors(Object error) {
        // Failures are not marked as such here; the listener sees them exactly like results.
        onControllerResponseListener.onResponse((AppBean)error);
    }
}
