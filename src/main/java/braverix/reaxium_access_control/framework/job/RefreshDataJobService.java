/*
 * Refreshes device data by downloading sync data through FastSyncController, from a handler
 * message posted in onStartJob. A controller is built per message, and a device without an id ends
 * the job at once. The download listener logs the result and finishes the job. On a failed sync it
 * first sends the collected error messages to ReaxiumErrorReporter.
 */
package braverix.reaxium_access_control.framework.job;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.framework.util.ReaxiumErrorReporter;
import braverix.reaxium_access_control.modules.synchronize.controller.FastSyncController;
import braverix.reaxium_access_control.modules.synchronize.model.SyncSaveProcessResult;

public class RefreshDataJobService extends JobService {

  private static final String TAG = GGGlobalValues.TRACE_ID;

  private FastSyncController fastSyncController;

  private Handler mJobHandler = new Handler(msg -> {
    initControllersAndValues();
    automaticUpdate((JobParameters) msg.obj);
    return true;
  });

  @Override
  public boolean onStartJob(JobParameters jobParameters) {

    Log.d(TAG, "RefreshDataJobService Starts");

    Message m = Message.obtain(mJobHandler, 1, jobParameters);
    this.mJobHandler.sendMessage(m);

    // True keeps the job running after this return; it ends only through killTheJob.
    return true;
  }

  @Override
  public boolean onStopJob(JobParameters jobParameters) {

    Log.d(TAG, "RefreshDataJobService Stops");

    this.mJobHandler.removeMessages(1);
    return false;
  }

  private void initControllersAndValues() {
    fastSyncController = new FastSyncController(this);
  }

  private void automaticUpdate(final JobParameters jobParameters) {

    Log.d(TAG, "RefreshDataJobService process running");

    if (GGUtil.getDeviceId(this) != null) {

      try {
        fastSyncController.downloadSyncData((flag, bean) -> {
          Log.d(TAG, "RefreshDataJobService process result: " + flag);
          SyncSaveProcessResult response = (SyncSaveProcessResult) bean;
          if (flag == FastSyncController.SynchronizationEnded) {
            Log.d(GGGlobalValues.TRACE_ID, "Device update were made successfully");
          } else if (flag == FastSyncController.SynchronizationEndedWithErrors) {
            Log.d(GGGlobalValues.TRACE_ID, "Device update fail " + response.getErrorMessages().toString());
            // Inside the lambda, this is still the service, so the service is the context passed
            // to the reporter; the error list becomes a single exception message.
            ReaxiumErrorReporter.reportAnError(this, new Exception(response.getErrorMessages().toString()));
          }
          killTheJob(jobParameters);
        });
      } catch (Exception e) {
        // Catches only failures thrown while starting the download; results reported later arrive
        // through the listener's flag.
        Log.e(TAG, "", e);
        killTheJob(jobParameters);
      }
    } else {
      killTheJob(jobParameters);
    }
  }

  private void killTheJob(JobParameters jobParameters) {
    try {
      // False tells the scheduler not to reschedule this run; a failure here is ignored.
      jobFinished(jobParameters, false);
    } catch (Exception e) {
      //fail silently
    }
  }
}
