/*
 * Runs employee-attendance synchronization as a platform job. onStartJob posts the JobParameters
 * as message 1 to a Handler tied to the looper of the thread that creates the service. The
 * handler's callback builds a new controller and calls synchronizeData. synchronizeData deletes
 * records already synced, uploads pending attendance if there is any, and then calls jobFinished
 * without rescheduling. That finish happens either in the upload callback or right away when
 * nothing is pending. onStopJob drops a message 1 that has not yet been handled, so that job never
 * starts its work.
 */
package braverix.reaxium_access_control.modules.employee_attendance.job;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.modules.employee_attendance.controller.EmployeeAttendanceController;
import braverix.reaxium_access_control.modules.employee_attendance.responsehandler.OnResponse;

public class EmployeeAttendanceSyncJobService extends JobService {

    private static final String TAG = GGGlobalValues.TRACE_ID;
    private EmployeeAttendanceController employeeAttendanceController;
    /**
     * The callback is the only place the controller is created, so initControllersAndValues must
     * run before synchronizeData dereferences it.
     */
    private Handler mJobHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            initControllersAndValues();
            // msg.obj is the JobParameters passed in onStartJob; it travels on to killTheJob so
            // jobFinished closes this exact job.
            synchronizeData((JobParameters) msg.obj);

            return true;
        }

    });

    @Override
    public boolean onStartJob(JobParameters params) {

        Log.d(TAG, "Employee Attendance JOB Starts");

        // What value 1 matches removeMessages(1) in onStopJob. Returning true keeps the job open
        // after this method returns, until jobFinished is called.
        mJobHandler.sendMessage(Message.obtain(mJobHandler, 1, params));

        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.d(TAG, "Employee Attendance JOB Stops");
        mJobHandler.removeMessages(1);

        // false asks the system not to reschedule a job that was stopped.
        return false;
    }

    private void initControllersAndValues() {
        employeeAttendanceController = new EmployeeAttendanceController(EmployeeAttendanceSyncJobService.this);
    }

    private void synchronizeData(final JobParameters jobParameters){
        Log.i(TAG, "Employee Sync Daemon process is running");
        try {
            employeeAttendanceController.removeAlreadySyncedData();
        } catch (Exception e) {
            // A failed cleanup does not stop the upload of the attendance still out of sync.
            Log.e(TAG, "Error removing the employee attendance already synced", e);
        }

        // Both branches end in killTheJob. In the upload branch this happens only when the
        // OnResponse callback fires, and the callback ignores the response object.
        if (employeeAttendanceController.isEmployeeAttendanceOutOfSync()) {
            employeeAttendanceController.syncEmployeeAttendance(new OnResponse() {
                @Override
                public void response(Object object) {
                    killTheJob(jobParameters);
                }
            });
        }else{
            killTheJob(jobParameters);
        }
    }

    private void killTheJob(JobParameters jobParameters){
        try {
            // false marks the job done without asking for a reschedule.
            jobFinished(jobParameters, false);
            Log.i(TAG, "Employee Sync Daemon process has ended");
        }
        catch (Exception e){ }
    }
}
