/*
 * Base for classes that turn a received message string into local broadcasts inside the app.
 * Subclasses implement processMessage and must call initBroadCast before sendCustomBroadCast. The
 * payload travels as a Serializable extra under "BROADCAST_PARAM", with the given type as the
 * intent action.
 */
package braverix.reaxium_access_control.framework.controller;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.Serializable;

/**
 * Base controller that processes received messages and forwards them as local broadcasts
 */
public abstract class MessagesReceivedController {

    private Context context;
    private LocalBroadcastManager mLocalBroadcastManager;

    public MessagesReceivedController(Context context) {
        this.context = context;
    }


    protected void initBroadCast(){
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this.context);
    }
    
    /**
     * Until initBroadCast has run, the manager is null and the broadcast is dropped without any
     * error.
     */
    protected void sendCustomBroadCast(Serializable object, String TYPE){
        if(mLocalBroadcastManager != null){
            Intent i = new Intent(TYPE);
            i.putExtra("BROADCAST_PARAM", object);
            mLocalBroadcastManager.sendBroadcast(i);
        }
    }

    public Context getContext() {
        return context;
    }

    public abstract void processMessage(String message);
}
