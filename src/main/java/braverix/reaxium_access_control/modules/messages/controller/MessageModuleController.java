/*
 * Opens a new full-screen MessagesModuleDialog on each call to show, using the Context given at
 * construction.
 */
package braverix.reaxium_access_control.modules.messages.controller;

import android.content.Context;

import braverix.reaxium_access_control.modules.messages.dialog.MessagesModuleDialog;

public class MessageModuleController {

    private Context context;

    public MessageModuleController(Context context) {
        this.context = context;
    }

    public void show(){
        new MessagesModuleDialog(context).show();
    }
}
