package braverix.reaxium_access_control.modules.aratekscanners.rfid.controller;

import android.content.Context;

import braverix.reaxium_access_control.modules.aratekscanners.rfid.listener.OnRFIDControllerResponse;

/**
 *  Esta clase es la base para todos los controladores de intereacción con el scanner RFID Pelnofen Scanner.
 *  Cualquier controlador que necesitemos se debe extender de esta clase.
 *
 *  Permite administrar la respuesta del proceso utilizando el listener OnRFIDControllerResponse.
 */

public class Controller {

    /**
     * Both are fixed at construction with no null check. Subclasses reach them only through the
     * getters.
     */
    private OnRFIDControllerResponse controllerResponse;
    private Context context;

    public Controller(Context context, OnRFIDControllerResponse controllerResponse){
        this.controllerResponse = controllerResponse;
        this.context = context;
    }

    public OnRFIDControllerResponse getControllerResponse(){ return this.controllerResponse; }
    public Context getContext(){ return this.context; }
}
