/*
 * Runs as a platform JobService that brings crisis reunification data back in sync. onStartJob
 * hands the JobParameters to a Handler as message 1 and returns true, so the system treats the job
 * as still running. The Handler callback creates a new controller, asks whether reunification is
 * out of sync, and either starts syncReunificationProcesses or finishes the job right away. In the
 * first case the job is finished when the controller calls back.
 */
package braverix.reaxium_access_control.modules.crixis_module.job;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.modules.crixis_module.controller.CrisisPersonIdentificationController;
import braverix.reaxium_access_control.modules.employee_attendance.responsehandler.OnResponse;

public class CrisisReunificationSyncDataJobService extends JobService {

  private static final String TAG = GGGlobalValues.TRACE_ID;
  private CrisisPersonIdentificationController crisisPersonIdentificationController;

  /**
   * The Handler is created when the service object is constructed and runs on that thread's
   * looper. The callback expects msg.obj to hold the JobParameters.
   */
  private Handler mJobHandler = new Handler(new Handler.Callback(){
    @Override
    public boolean handleMessage(Message msg) {
      initControllersAndValues();
      synchronizeData((JobParameters) msg.obj);
      return true;
    }
  });

  @Override
  public boolean onStartJob(JobParameters _params) {
    Log.d(TAG,"Crisis Reunification JOB Starts");

    mJobHandler.sendMessage(Message.obtain(mJobHandler,1,_params));

    return true;
  }

  @Override
  public boolean onStopJob(JobParameters _params) {
    Log.d(TAG,"Crisis Reunification JOB Stops");
    // Only a queued, unhandled message 1 is removed; a sync already underway keeps going. False
    // means the system should not reschedule this job.
    mJobHandler.removeMessages(1);
    return false;
  }

  private void initControllersAndValues (){
    crisisPersonIdentificationController = new CrisisPersonIdentificationController(CrisisReunificationSyncDataJobService.this);
  }

  private void synchronizeData(final JobParameters _params){
    Log.i(TAG,"Crisis Reunification process is running");

    if(crisisPersonIdentificationController.isReunificationProcessOutOfSync()){

      crisisPersonIdentificationController.syncReunificationProcesses(new OnResponse() {
        @Override
        public void response(Object _object) {
          killTheJob(_params);
        }
      });
    } else {
      killTheJob(_params);
    }

  }

  /**
   * Passes needsReschedule as false, so the system is not asked to run the job again. An exception
   * from jobFinished is caught and ignored, and the log line is skipped when that happens.
   */
  private void killTheJob(JobParameters _params){
    try {
      jobFinished(_params, false);
      Log.i(TAG,"Crisis Reunification sync process has ended");
    } catch (Exception ex) {}
  }

}
