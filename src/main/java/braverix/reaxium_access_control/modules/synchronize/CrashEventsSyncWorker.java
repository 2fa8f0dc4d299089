/*
 * Runs a one-off upload of the events recorded on the device as a WorkManager job. doWork builds
 * an EventsController whose callback counts down a one-shot latch, then starts the upload. It then
 * blocks the worker thread on that latch, so the job ends only after the callback has fired.
 */
package braverix.reaxium_access_control.modules.synchronize;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import braverix.reaxium_access_control.framework.controller.EventsController;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;

import java.util.concurrent.CountDownLatch;

public class CrashEventsSyncWorker extends Worker {
    /**
     * The count is one, so a single callback invocation releases the await. Any later countDown
     * calls have no effect.
     */
    private final CountDownLatch countDownLatch = new CountDownLatch(1);
    private Context context;

    public CrashEventsSyncWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    @NonNull
    @Override
    public Result doWork() {
        Log.v(GGGlobalValues.TRACE_ID, "WORKER: CrashEventsSyncWorker starting");

        // Returned when the upload callback has run; an interruption before that asks WorkManager
        // to retry the work.
        Result result = Result.success();

        final EventsController eventController = new EventsController(context, httpBean -> {
            Log.v(GGGlobalValues.TRACE_ID, "WORKER: CrashEventsSyncWorker synced.");
            countDownLatch.countDown();
        });

        eventController.uploadTheEventRegisteredInSystem();

        try {
            // There is no timeout, so the thread stays here until the callback runs or the thread
            // is interrupted.
            countDownLatch.await();
        } catch (InterruptedException e) {
            Log.e(GGGlobalValues.TRACE_ID, "WORKER: CrashEventsSyncWorker error ", e);
            // Restores the interrupt flag that catching InterruptedException cleared, so the
            // calling thread can still see it.
            Thread.currentThread().interrupt();
            result = Result.retry();
        }

        Log.v(GGGlobalValues.TRACE_ID, "WORKER: CrashEventsSyncWorker ending");

        return result;
    }
}
