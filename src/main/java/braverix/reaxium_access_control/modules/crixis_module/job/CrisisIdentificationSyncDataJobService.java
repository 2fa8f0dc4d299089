/*
 * Runs as a platform JobService that brings crisis identification data back in sync when the
 * controller reports it out of sync. onStartJob posts the job parameters as message 1 to a
 * Handler, and returning true tells the system the work continues after the method returns. The
 * Handler callback builds a fresh controller and checks the sync state. The job is then finished
 * at once if nothing is out of sync, or later from the controller's response callback.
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

public class CrisisIdentificationSyncDataJobService extends JobService {

  private static final String TAG = GGGlobalValues.TRACE_ID;
  private CrisisPersonIdentificationController crisisPersonIdentificationController;

  /**
   * The Handler is built during construction, so it uses the looper of the thread that creates the
   * service. Message obj must be the JobParameters, since the callback casts it.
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
    Log.d(TAG,"Crisis Identification JOB Started");

    mJobHandler.sendMessage(Message.obtain(mJobHandler,1,_params));

    return true;
  }

  @Override
  public boolean onStopJob(JobParameters _params) {
    Log.d(TAG,"Crisis Identification JOB Stopped");
    // This drops a start request that has not been handled yet. A sync already running is not
    // cancelled and may still call jobFinished. Returning false asks the system not to reschedule.
    mJobHandler.removeMessages(1);
    return false;
  }

  private void initControllersAndValues (){
    crisisPersonIdentificationController = new CrisisPersonIdentificationController(CrisisIdentificationSyncDataJobService.this);
  }

  private void synchronizeData(final JobParameters _params){
    Log.i(TAG,"Crisis Identification Sync process is running");

    if(crisisPersonIdentificationController.isIdentificationProcessOutOfSync()){

      crisisPersonIdentificationController.syncIdentificationProcess(new OnResponse() {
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
   * needsReschedule is false, so a completed or failed sync is not retried through this call. Any
   * exception thrown by jobFinished is swallowed, and the end log line is skipped in that case.
   */
  private void killTheJob(JobParameters _params){
    try {
      jobFinished(_params, false);
      Log.i(TAG,"Crisis Identification Sync process has ended");
    } catch (Exception ex) {}
  }

}
