/*
 * Runs a scheduled download of sync data through FastSyncController, outside the onStartJob call
 * itself. onStartJob posts the job parameters in a handler message. The handler builds the
 * controller and starts the download. The job is finished once the download listener reports back
 * or starting the download throws. A device with no id ends the job without syncing.
 */
package braverix.reaxium_access_control.framework.job;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.modules.synchronize.controller.FastSyncController;

public class AutomaticUpdatesJobService extends JobService {

  private static final String TAG = GGGlobalValues.TRACE_ID;

  private FastSyncController fastSyncController;

  /**
   * Bound to the looper of the thread that constructs the service; a fresh controller is built for
   * each message before the update runs.
   */
  private Handler mJobHandler = new Handler(msg -> {
    initControllersAndValues();
    automaticUpdate((JobParameters) msg.obj);
    return true;
  });

  @Override
  public boolean onStartJob(JobParameters jobParameters) {
    Message m = Message.obtain(mJobHandler, 1, jobParameters);
    this.mJobHandler.sendMessage(m);

    // Work continues on the handler; true tells the scheduler it is still running until
    // killTheJob ends it.
    return true;
  }

  @Override
  public boolean onStopJob(JobParameters jobParameters) {
    // Drops only a start message not yet handled; a download already under way is not cancelled.
    // Returning false asks the scheduler not to reschedule.
    this.mJobHandler.removeMessages(1);
    return false;
  }

  private void initControllersAndValues() {
    fastSyncController = new FastSyncController(this);
  }

  private void automaticUpdate(final JobParameters jobParameters) {

    Log.d(TAG, "automaticUpdate process running");

    if (GGUtil.getDeviceId(this) != null) {
      try {
        fastSyncController.downloadSyncData((flag, bean) -> {
          Log.d(TAG, "automaticUpdate process result: " + flag);
          if (flag == FastSyncController.SynchronizationEnded) {
            Log.d(GGGlobalValues.TRACE_ID, "Device update were made successfully");
          } else if (flag == FastSyncController.SynchronizationEndedWithErrors) {
            Log.d(GGGlobalValues.TRACE_ID, "Device update fail");
          }
          // Every result flag ends the job, including flags other than the two logged above.
          killTheJob(jobParameters);
        });
      } catch (Exception e) {
        Log.e(TAG, "", e);
        killTheJob(jobParameters);
      }
    } else {
      killTheJob(jobParameters);
    }
  }

  private void killTheJob(JobParameters jobParameters) {
    try {
      jobFinished(jobParameters, false);
    } catch (Exception e) {
      //fail silently
    }
  }
}
