package braverix.reaxium_access_control.framework.handlers;

import android.os.Handler;
import android.os.Message;

/**
 * Simple handler that just takes on what to do with the message and the operation result
 */
public abstract class SimpleHandler extends Handler {


    public static final int THE_PROCESS_END = 1;
    public static final int THE_PROCESS_CRASH = 2;


    @Override
    public void handleMessage(Message msg)
    {
        // Any other what value is dropped. msg.obj is passed on unchecked, and subclasses must
        // cast it themselves.
        switch (msg.what)
        {
            case THE_PROCESS_END:
                this.operationResult(msg.obj);
                break;
            case THE_PROCESS_CRASH:
                this.errors(msg.obj);
                break;
        }
    }


    public abstract void operationResult(final Object obj);
    public abstract void errors(final Object obj);
}
