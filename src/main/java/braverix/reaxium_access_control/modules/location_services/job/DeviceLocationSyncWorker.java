/*
 * Uploads every stored location not yet synced, as one bulk request, from a WorkManager background
 * thread. doWork reads the unsynced rows through the DAO, hands them to DeviceLocationController,
 * then blocks on a one-count latch. The success callback marks those rows synced and prunes older
 * synced rows, and the error callback only logs. Each exit path counts the latch down, so doWork
 * returns once the upload outcome is known.
 */
package braverix.reaxium_access_control.modules.location_services.job;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.listeners.OnApiServiceResponse;
import braverix.reaxium_access_control.framework.util.ReaxiumErrorReporter;
import braverix.reaxium_access_control.modules.location_services.controller.DeviceLocationController;
import braverix.reaxium_access_control.modules.location_services.database.DeviceLocationsDAO;
import braverix.reaxium_access_control.modules.location_services.model.DeviceLocation;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public class DeviceLocationSyncWorker extends Worker
{
    private DeviceLocationsDAO deviceLocationsDAO;
    /**
     * A count of one means the first countDown releases the waiting doWork; a later countDown has
     * no effect.
     */
    private final CountDownLatch countDownLatch = new CountDownLatch(1);
    private final Context context;

    public DeviceLocationSyncWorker(Context context, WorkerParameters workerParams)
    {
        super(context, workerParams);
        this.context = context;
    }

    @NonNull
    @Override
    public Result doWork()
    {
        Log.d(GGGlobalValues.TRACE_ID, "WORKER: DeviceLocationSyncWorker started");
        // Only an interrupted wait replaces this value, so the worker reports success even after
        // an upload error, and WorkManager does not retry.
        Result[] result = new Result[]{ Result.success()};
        try{
            DeviceLocationController deviceLocationController = new DeviceLocationController(context);
            deviceLocationsDAO = DeviceLocationsDAO.getInstance(context);
            // This list is also what gets flagged on success, so rows stored while the upload runs
            // stay unsynced until a later run.
            List<DeviceLocation> deviceLocations = deviceLocationsDAO.getLocationsNotSynced();
            deviceLocationController.bulkOfflineDeviceLocations(deviceLocations, new OnApiServiceResponse()
            {
                @Override
                public void onSuccess(List<?> responseObject)
                {
                    Log.d(GGGlobalValues.TRACE_ID, "WORKER: DeviceLocationSyncWorker synced");
                    try{
                        // Flagging must come before pruning, since the delete removes only rows
                        // already marked synced and older than the newest fix.
                        deviceLocationController.flagDeviceLocationAsSynced(deviceLocations);
                        deviceLocationController.deleteOlderAndSyncedDeviceLocations();
                    }catch (Exception commandExc){
                        // A failure while flagging or pruning is reported, and the latch is still
                        // released below.
                        ReaxiumErrorReporter.reportAnErrorOffLine(context, commandExc);
                    }
                    countDownLatch.countDown();
                }

                @Override
                public void onError(String message)
                {
                    Log.e(GGGlobalValues.TRACE_ID, "WORKER: DeviceLocationSyncWorker error: "+ message);
                    // An upload error only logs and releases the latch; the rows stay unsynced for
                    // the next run.
                    countDownLatch.countDown();
                }

                @Override
                public void inProgress()
                {

                }
            });

        }catch (Throwable t){
            // Releasing the latch here keeps the await below from blocking when setup throws
            // before any callback is registered.
            Log.e(GGGlobalValues.TRACE_ID, "WORKER: DeviceLocationSyncWorker ERROR", t);
            countDownLatch.countDown();
        }

        // await has no timeout, so doWork returns only after a callback or the catch above counts
        // down.
        try
        {
            // If interrupted, the worker asks WorkManager to retry.
            this.countDownLatch.await();
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
            Thread.currentThread().interrupt();
            result[0] = Result.retry();
        }

        Log.d(GGGlobalValues.TRACE_ID, "WORKER: DeviceLocationSyncWorker ended");
        return result[0];
    }
}
