/*
 * Base for RFID controllers: it keeps the Android Context and the OnRFIDControllerResponse
 * listener, both set once in the constructor and exposed only through getters, which subclasses
 * such as RFIDController use to report results.
 */
package braverix.reaxium_access_control.modules.rfid.controller;

import android.content.Context;

import braverix.reaxium_access_control.modules.rfid.listener.OnRFIDControllerResponse;

public class Controller {
    private OnRFIDControllerResponse controllerResponse;
    private Context context;

    public Controller(Context context, OnRFIDControllerResponse controllerResponse) {
        this.controllerResponse = controllerResponse;
        this.context = context;
    }

    public OnRFIDControllerResponse getControllerResponse() {
        return controllerResponse;
    }

    public Context getContext() {
        return context;
    }
}
