package braverix.reaxium_access_control.modules.admin.threads;

import android.os.Handler;
import android.os.Message;

import braverix.reaxium_access_control.model.AppBean;

/**
 * Handler used by background jobs to inform the user interface thread of results or errors. Subclasses execute in the user interface thread.
 */
public abstract class JobActivityHandler extends Handler {

    /**
     * Constant print telling the user interface thread that the action was successfully.
     */
    public static final int JOB_SUCCESSFULLY_RESULT = 1000;

    /**
     * Constant print telling the user interface thread that the action failed and gave an error.
     */
    public static final int JOB_ERROR_RESULT = 1001;

    /**
     * To listen to the thread that sends a specific value.
     * @param msg
     */
    @Override
    public void handleMessage(Message msg) {
        // Only the two result codes are handled; a message with any other `what` value is silently
        // ignored.
        switch (msg.what) {
            case JOB_SUCCESSFULLY_RESULT:
                // The sender must put an AppBean in `obj` for this code, or the cast throws
                // ClassCastException on the UI thread.
                execute((AppBean) msg.obj);
                break;
            case JOB_ERROR_RESULT:
                // The sender must put a String (or null) in `obj` for this code.
                errorRoutine((String) msg.obj);
                break;
        }
    }

    /**
     * Actions to execute in the user interface thread the response or result of the background job.
     * @param result
     */
    protected abstract void execute(AppBean result);

    /**
     * Actions to execute in the user interface thread if the background job ends with an error.
     * @param message
     */
    protected abstract void errorRoutine(String message);

}
