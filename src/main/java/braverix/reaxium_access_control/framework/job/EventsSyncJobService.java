/*
 * Uploads the events registered on the device through EventsController when the scheduler fires.
 * onStartJob posts the job parameters to a handler. The handler builds a controller whose response
 * listener finishes the job.
 */
package braverix.reaxium_access_control.framework.job;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import braverix.reaxium_access_control.framework.controller.EventsController;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;

public class EventsSyncJobService extends JobService {

  private static final String TAG = GGGlobalValues.TRACE_ID;

  private EventsController eventsController;

  private Handler mJobHandler = new Handler(msg -> {
    synchronizeData((JobParameters) msg.obj);
    return true;
  });

  @Override
  public boolean onStartJob(JobParameters jobParameters) {

    Log.d(TAG, "Events sync JOB Starts");

    Message m = Message.obtain(mJobHandler, 1, jobParameters);
    this.mJobHandler.sendMessage(m);

    return true;
  }

  @Override
  public boolean onStopJob(JobParameters jobParameters) {

    Log.d(TAG, "Events sync JOB Stops");

    // Uses the same message code as onStartJob, so it removes only a start that has not yet run.
    this.mJobHandler.removeMessages(1);
    return false;
  }

  public void synchronizeData(final JobParameters jobParameters) {

    Log.i(TAG, "Events sync Daemon process is running");

    // Any response ends the job, and the response object is ignored. A new controller is built on
    // each run, so the listener captures that run's parameters.
    this.eventsController = new EventsController(this, responseObject -> killTheJob(jobParameters));

    this.eventsController.uploadTheEventRegisteredInSystem();

  }

  public void killTheJob(JobParameters jobParameters){
    try {
      jobFinished(jobParameters, false);
      Log.i(TAG, "Events sync  Daemon process has ended");
    } catch (Exception e){
      //fail silently
    }
  }

}
