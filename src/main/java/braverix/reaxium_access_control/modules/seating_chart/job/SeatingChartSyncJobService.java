/*
 * Runs a seating chart sync as a scheduled job. onStartJob posts the job parameters to a Handler
 * created with the service, which then starts a SeatingChartSyncController; because onStartJob
 * returns true, the job counts as running until the controller's callback calls jobFinished
 * through killTheJob. onStopJob only removes a message that has not run yet and asks for no retry.
 */
package braverix.reaxium_access_control.modules.seating_chart.job;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.modules.seating_chart.controller.SeatingChartSyncController;

public class SeatingChartSyncJobService extends JobService {
    private static final String TAG = GGGlobalValues.TRACE_ID;

    private SeatingChartSyncController seatingChartSyncController;

    /**
     * The no-argument Handler uses the looper of the thread creating the service, so
     * synchronizeData runs on that thread.
     */
    private Handler mJobHandler = new Handler(msg -> {
        synchronizeData((JobParameters) msg.obj);
        return true;
    });

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.d(TAG, "Seating chart sync JOB Starts");
        // The message uses what code 1 so onStopJob can remove it if it is still queued.
        mJobHandler.sendMessage(Message.obtain(mJobHandler, 1, params));
        return true; // Answers the question: "Is there still work going on?"
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.d(TAG, "Seating chart sync JOB Stops");
        // A sync already started is not cancelled here; returning false tells the scheduler not to
        // reschedule.
        mJobHandler.removeMessages(1);
        return false; // Answers the question: "Should this job be retried?"
    }

    public void synchronizeData(JobParameters params) {
        Log.i(TAG, "Seating chart sync  Daemon process is running");
        // Any callback result ends the job with needsReschedule false.
        seatingChartSyncController = new SeatingChartSyncController(this, bean -> killTheJob(params));
        seatingChartSyncController.syncSeatingChart();
    }

    public void killTheJob(JobParameters params) {
        // Exceptions from jobFinished are swallowed, so a failed finish only skips the end log.
        try {
            jobFinished(params, false);
            Log.i(TAG, "Seating chart sync  Daemon process has ended");
        } catch (Exception e) {
        }
    }

}
