package braverix.reaxium_access_control.modules.fingerprint.handler;

import android.os.Handler;
import android.os.Message;

/**
 * Handler that dispatches the successful, error and action messages of a process
 * to the matching callback.
 *
 * @param <WORKING_OBJECT> is the Instance that we are wanting to work with
 */
public abstract class AsyncHandler<WORKING_OBJECT> extends Handler {
    /**
     * These are the msg.what values that senders must use. handleMessage drops any other value
     * without a callback.
     */
    public static final int SUCCESSFUL_PROCESS = 1;
    public static final int ERROR_PROCESS = 2;
    public static final int ACTION_PROCESS = 3;

    public AsyncHandler() {
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        // The cast of msg.obj is unchecked, so an object of the wrong type is not caught at this
        // point.
        switch (msg.what) {
            case SUCCESSFUL_PROCESS:
                handleSuccessful((WORKING_OBJECT) msg.obj);
                break;
            case ERROR_PROCESS:
                handleError((WORKING_OBJECT) msg.obj);
                break;
            case ACTION_PROCESS:
                handleAction((WORKING_OBJECT) msg.obj);
                break;
        }
    }

    public abstract void handleSuccessful(WORKING_OBJECT workingObject);

    public abstract void handleError(WORKING_OBJECT workingObject);

    public abstract void handleAction(WORKING_OBJECT workingObject);
}
