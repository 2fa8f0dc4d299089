/*
 * Performs the same attendance sync as a WorkManager worker, blocking its background thread until
 * the sync ends. It creates a controller and deletes records already synced, logging a failed
 * cleanup and continuing. It then either starts the upload, whose callback counts down a one-count
 * latch, or counts the latch down at once when nothing is pending. doWork awaits the latch and
 * returns success, or retry if interrupted while waiting.
 */
package braverix.reaxium_access_control.modules.synchronize;

import android.content.Context;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.modules.employee_attendance.controller.EmployeeAttendanceController;

import java.util.concurrent.CountDownLatch;

public class EmployeeAttendanceSyncWorker extends Worker {

    /**
     * A count of 1 fits because exactly one branch counts down once, which releases the await
     * below.
     */
    private final CountDownLatch countDownLatch = new CountDownLatch(1);

    /**
     * Kept to build the controller inside doWork.
     */
    private Context context;

    public EmployeeAttendanceSyncWorker(Context context, WorkerParameters params) {
        super(context, params);
        this.context = context;
    }


    @Override
    public Result doWork() {
        Log.d(GGGlobalValues.TRACE_ID, "WORKER: EmployeeAttendanceSyncWorker starting");
        // Held in an array so the lambda could set it. An interrupt while waiting changes it to
        // retry; otherwise the result is success.
        final Result[] workResult = {Result.success()};

        EmployeeAttendanceController employeeAttendanceController = new EmployeeAttendanceController(context);
        try {
            employeeAttendanceController.removeAlreadySyncedData();
        } catch (Exception e) {
            Log.e(GGGlobalValues.TRACE_ID, "WORKER: EmployeeAttendanceSyncWorker cleanup failed", e);
        }

        // The await has no timeout, so doWork returns only once the upload callback counts down or
        // the thread is interrupted.
        if (employeeAttendanceController.isEmployeeAttendanceOutOfSync()) {
            employeeAttendanceController.syncEmployeeAttendance(object -> {
                Log.d(GGGlobalValues.TRACE_ID, "WORKER: EmployeeAttendanceSyncWorker synced");
                countDownLatch.countDown();
            });
        } else {
            Log.d(GGGlobalValues.TRACE_ID, "WORKER: EmployeeAttendanceSyncWorker nothing to sync");
            countDownLatch.countDown();
        }

        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            Log.e(GGGlobalValues.TRACE_ID, "WORKER: EmployeeAttendanceSyncWorker error ", e);
            // Restores the interrupt flag that the exception cleared, so callers up the stack
            // still see the interruption; retry asks WorkManager to run the work again later.
            Thread.currentThread().interrupt();
            workResult[0] = Result.retry();
        }
        Log.d(GGGlobalValues.TRACE_ID, "WORKER: EmployeeAttendanceSyncWorker ending");
        // Success is returned without checking the object passed to the upload callback.
        return workResult[0];
    }

}
