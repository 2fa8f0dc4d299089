package braverix.reaxium_access_control.framework.job;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import braverix.reaxium_access_control.framework.database.AccessControlDAO;
import braverix.reaxium_access_control.framework.database.AnonymousStudentAccessControlDAO;
import braverix.reaxium_access_control.framework.database.DeviceTrafficDAO;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.listeners.OnServiceResponse;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.framework.util.SharedPreferenceUtil;
import braverix.reaxium_access_control.model.AppBean;
import braverix.reaxium_access_control.modules.synchronize.controller.FastSyncController;
import braverix.reaxium_access_control.modules.synchronize.controller.SynchronizeController;

import java.util.List;

public class SynchronizeJobService extends JobService {

  private static final String TAG = GGGlobalValues.TRACE_ID;

  private SynchronizeController synchronizeController;
  private AccessControlDAO accessControlDAO;
  private AnonymousStudentAccessControlDAO anonymousStudentAccessControlDAO;
  private DeviceTrafficDAO deviceTrafficDAO;
  private SharedPreferenceUtil sharedPreferenceUtil;

  /**
   * Runs on the thread that creates the service; the DAOs and controller are fetched again for
   * each run.
   */
  private Handler mJobHandler = new Handler(new Handler.Callback() {
    @Override
    public boolean handleMessage(Message msg) {
      initControllersAndValues();
      synchronizeData((JobParameters) msg.obj);
      return true;
    }
  });

  @Override
  public boolean onStartJob(JobParameters jobParameters) {

    Log.d(TAG, "SynchronizeJob Starts");

    Message m = Message.obtain(mJobHandler, 1, jobParameters);
    this.mJobHandler.sendMessage(m);

    return true;
  }

  @Override
  public boolean onStopJob(JobParameters jobParameters) {

    Log.d(TAG, "SynchronizeJob Stops");

    // Drops only a start message not yet handled.
    this.mJobHandler.removeMessages(1);
    return false;
  }

  private void initControllersAndValues() {
    this.synchronizeController = new SynchronizeController(this);
    this.accessControlDAO = AccessControlDAO.getInstance(this);
    this.anonymousStudentAccessControlDAO = AnonymousStudentAccessControlDAO.getInstance(this);
    this.deviceTrafficDAO = DeviceTrafficDAO.getInstance(this);
    this.sharedPreferenceUtil = SharedPreferenceUtil.getInstance(this);
  }

  private void synchronizeData(final JobParameters jobParameters) {

    Log.i(TAG, "Sync Daemon process running");

    // The device is not registered
    if (GGUtil.getDeviceId(this) == null) {
      killTheJob(jobParameters);
      return;
    }

    // Network is not available
    if (!GGUtil.isNetworkAvailable(this)) {
      killTheJob(jobParameters);
      return;
    }

    // The three lists are kept so that, after a successful upload, exactly the records sent are
    // marked, not ones stored afterwards.
    try {

      // Fetching the list of Access List that are out of sync
      final List outOfSyncAccessList = accessControlDAO.getAllAccessOutOfSync();
      // Fetching the list of Anonymous Access List that are out of sync
      final List anonymousAccessList =
        anonymousStudentAccessControlDAO.getAnonymousAccessOutOfSync();
      // Fetching the list of Device Traffic List that are out of sync
      final List deviceTrafficList = deviceTrafficDAO.getDeviceTrafficOutOFSync();

      // There are no records to process
      if (outOfSyncAccessList.isEmpty() && anonymousAccessList.isEmpty() && deviceTrafficList.isEmpty()) {
        // With nothing out of sync the server is not called. If any list has rows, all three are
        // sent, empty ones included.
        killTheJob(jobParameters);
        return;
      }

      synchronizeController.bulkOutDatedDataOnServer(this, new OnServiceResponse() {
        @Override
        public void doAction(int flagResponse, AppBean responseObject) {

          // On 100 the sent records are marked; when no route is in progress the three tables are
          // then cleared, but only if no rows stored after the lists were fetched are left unsent.
          // Other flags leave local data untouched.
          if (flagResponse == FastSyncController.SynchronizationEnded) {

            Log.d(GGGlobalValues.TRACE_ID, "Device Synchronization were made successfully");

            // There is a route in progress
            if (isARouteInProgress()) {
              // Mark data as synchronized in the cloud
              accessControlDAO.markAsRegisteredInCloudAsBulk(outOfSyncAccessList);
              deviceTrafficDAO.markAsRegisteredInCloudAsBulk(deviceTrafficList);
              anonymousStudentAccessControlDAO.markAsRegisteredInCloudAsBulk(anonymousAccessList);
            } else {
              // Here no route is in progress so the sent data are marked, and all the data are
              // erased from the database once no unsent rows are left
              accessControlDAO.markAsRegisteredInCloudAsBulk(outOfSyncAccessList);
              deviceTrafficDAO.markAsRegisteredInCloudAsBulk(deviceTrafficList);
              anonymousStudentAccessControlDAO.markAsRegisteredInCloudAsBulk(anonymousAccessList);
              if (accessControlDAO.getAllAccessOutOfSync().isEmpty()
                  && anonymousStudentAccessControlDAO.getAnonymousAccessOutOfSync().isEmpty()
                  && deviceTrafficDAO.getDeviceTrafficOutOFSync().isEmpty()) {
                accessControlDAO.deleteAllValuesFromAccessControlTable();
                anonymousStudentAccessControlDAO.deleteAllValuesFromAnonymousStudentAccessControlTable();
                deviceTrafficDAO.deleteAllValuesFromDeviceTrafficTable();
              }
            }

          } else if (flagResponse == FastSyncController.SynchronizationEndedWithErrors) {
            Log.d(GGGlobalValues.TRACE_ID, "Device Synchronization fail");
          }

          // Every flag ends the job without a reschedule.
          killTheJob(jobParameters);

        }
      }, outOfSyncAccessList, anonymousAccessList, deviceTrafficList);

    } catch (Exception e) {
      Log.e(TAG, "", e);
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

  private boolean isARouteInProgress() {
    // Defaults to 1, so if reading the preference throws, a route counts as in progress and data
    // is marked rather than deleted.
    long routeInProgress = 1;
    try {
      routeInProgress = sharedPreferenceUtil.getLong("ROUTE_IN_PROGRESS");
    } catch (Exception e) {
    }
    // Any positive value means a route is in progress; zero or a negative value means none.
    return routeInProgress > 0;
  }
}
