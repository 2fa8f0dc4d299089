/*
 * Runs a JobScheduler job that stores a DownloadFile's sync data in the database through
 * FastSyncController. onStartJob passes the JobParameters to a Handler as message 1 and reports
 * that work is still pending. The handler callback then creates the controller, persists the data
 * and calls jobFinished without asking for a reschedule. onStopJob removes any message 1 not yet
 * handled and asks for no retry. The Handler is built without an explicit Looper, so its callback
 * runs on the looper of the thread that constructs the service.
 */
package braverix.reaxium_access_control.modules.synchronize.job;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.model.DownloadFile;
import braverix.reaxium_access_control.modules.synchronize.controller.FastSyncController;

public class SynchronizeJobService extends JobService {

    /*****************************************************************
     * Constants
     ******************************************************************/
    private static final String TAG = GGGlobalValues.TRACE_ID;

    /*****************************************************************
     * Variables
     ******************************************************************/
    private DownloadFile downloadFile;
    private FastSyncController fastSyncController;
    /**
     * The order matters: fastSyncController is null until initControllersAndValues runs, so
     * saveSyncData must come after it. killTheJob must come last so the job is reported finished
     * only after the save returns.
     */
    private Handler mJobHandler = new Handler(msg -> {
        initControllersAndValues();
        saveSyncData();
        killTheJob((JobParameters) msg.obj);
        return true;
    });

    /*****************************************************************
     * Constructor
     ******************************************************************/
    public SynchronizeJobService(DownloadFile downloadFile) {
        this.downloadFile = downloadFile;
    }

    /*****************************************************************
     * LifeCycle methods
     ******************************************************************/
    @Override
    public boolean onStartJob(JobParameters params) {
        Log.d(TAG, "SynchronizeJob Starts");
        // The message code 1 is the same value onStopJob removes, and the JobParameters ride in
        // msg.obj for the final jobFinished call.
        mJobHandler.sendMessage(Message.obtain(mJobHandler, 1, params));
        // Returning true reports that work is still running, so the system waits for the handler
        // message to finish the job.
        return true;
    }

    @Override
    public boolean onStopJob(final JobParameters params) {
        Log.d(TAG, "SynchronizeJob Stops");
        // This only drops a message that has not been handled yet; a save already running in the
        // callback is not interrupted. Returning false tells the system not to reschedule.
        mJobHandler.removeMessages(1);
        return false;
    }

    /*****************************************************************
     * Class methods
     ******************************************************************/
    private void initControllersAndValues() {
        fastSyncController = new FastSyncController(this);
    }

    private void saveSyncData() {
        fastSyncController.persistSyncDataOnDataBase(downloadFile);
    }

    /**
     * Passing false means no reschedule is requested. Any exception from jobFinished is ignored,
     * so the handler callback still returns true.
     */
    private void killTheJob(JobParameters jobParameters) {
        try {
            jobFinished(jobParameters, false);
        } catch (Exception ex) {
        }
    }
}
