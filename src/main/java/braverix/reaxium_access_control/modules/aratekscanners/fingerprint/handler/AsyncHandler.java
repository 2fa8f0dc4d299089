/*
 * Routes messages posted to an Android Handler into three typed callbacks. The message's what code
 * picks handleSuccessful, handleError or handleAction, and obj is cast unchecked to
 * WORKING_OBJECT, so a sender must put an object of that type in obj.
 */
package braverix.reaxium_access_control.modules.aratekscanners.fingerprint.handler;

import android.os.Handler;
import android.os.Message;

public abstract class AsyncHandler<WORKING_OBJECT> extends Handler {

    public static final int SUCCESSFUL_PROCESS = 1;
    public static final int ERROR_PROCESS = 2;
    public static final int ACTION_PROCESS = 3;

    @Override
    public void handleMessage(Message msg) {
        // Any what value other than the three constants falls through the switch, and the message
        // is dropped silently.
        switch (msg.what) {
            case SUCCESSFUL_PROCESS:
                this.handleSuccessful((WORKING_OBJECT) msg.obj);
                break;
            case ERROR_PROCESS:
                this.handleError((WORKING_OBJECT) msg.obj);
                break;
            case ACTION_PROCESS:
                this.handleAction((WORKING_OBJECT) msg.obj);
                break;
        }
    }

    public abstract void handleSuccessful(WORKING_OBJECT workingObject);

    public abstract void handleError(WORKING_OBJECT workingObject);

    public abstract void handleAction(WORKING_OBJECT workingObject);
}
