/*
 * Fetches one high-accuracy fix from the fused location provider in a WorkManager worker and hands
 * it to DeviceLocationController for processing and upload. doWork issues the request and then
 * blocks on a one-count latch until the success path's upload callback, the request's failure
 * listener or the setup catch releases it. The single-slot result array lets those callbacks
 * change the Result that doWork returns.
 */
package braverix.reaxium_access_control.modules.location_services.job;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.listeners.OnApiServiceResponse;
import braverix.reaxium_access_control.modules.location_services.controller.DeviceLocationController;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public class DeviceLocationWorker extends Worker {

    /**
     * Counted down exactly once on whichever path ends the work, releasing the await in doWork.
     */
    final CountDownLatch countDownLatch = new CountDownLatch(1);
    private final Context context;

    public DeviceLocationWorker(Context context, WorkerParameters workerParams)
    {
        super(context, workerParams);
        this.context = context;
    }

    @NonNull
    @Override
    public Result doWork()
    {
        // Lambdas and anonymous classes can only use effectively final locals, so the Result is
        // kept in an array slot they can overwrite.
        final Result[] result = new Result[]{ Result.success()};
        Log.d(GGGlobalValues.TRACE_ID, "Device Location WORKER has started");
        try
        {
            @SuppressLint("MissingPermission")
            FusedLocationProviderClient fusedLocationProviderClient =  LocationServices.getFusedLocationProviderClient(context);
            DeviceLocationController deviceLocationController = new DeviceLocationController(context);

            Log.d(GGGlobalValues.TRACE_ID, "Device Location WORKER: getting current location");
            // No cancellation token is given. The Task listeners run on the main thread, so they
            // can count down while doWork waits on its background thread.
            fusedLocationProviderClient.getCurrentLocation(LocationRequest.PRIORITY_HIGH_ACCURACY, null)
                    .addOnSuccessListener(location ->
                    {
                        Log.d(GGGlobalValues.TRACE_ID, "Location received from the WORKER");
                        // The location can be null when the provider has no fix; it is passed on
                        // as is, and the latch waits on this callback.
                        deviceLocationController.processNewLocationFromWorker(location, new OnApiServiceResponse()
                        {
                            @Override
                            public void onSuccess(List<?> responseObject)
                            {
                                Log.d(GGGlobalValues.TRACE_ID, "Location updated from WORKER");
                                countDownLatch.countDown();
                            }

                            @Override
                            public void onError(String message)
                            {
                                Log.d(GGGlobalValues.TRACE_ID, "Error at Location update from WORKER: " + message);
                                // Only an upload error reported by the controller sets failure on
                                // the success path.
                                result[0] = Result.failure();
                                countDownLatch.countDown();
                            }

                            @Override
                            public void inProgress()
                            {

                            }
                        });
                    })
                    .addOnFailureListener(e ->
                    {
                        Log.e(GGGlobalValues.TRACE_ID, "Error at getting new device location from WORKER", e);
                        // A failed location request releases the latch but leaves the result at
                        // success, so WorkManager records the run as successful.
                        countDownLatch.countDown();
                    });
        }catch (Throwable t){
            Log.d(GGGlobalValues.TRACE_ID, "Error: ", t);
            // An exception during setup returns failure, and releasing the latch keeps the await
            // from blocking forever.
            result[0] = Result.failure();
            countDownLatch.countDown();
        }

        try
        {
            // await has no timeout, so doWork blocks until one of the three release points runs.
            this.countDownLatch.await();
        }
        catch (InterruptedException e)
        {
            // If interrupted, the worker asks WorkManager to retry.
            e.printStackTrace();
            Thread.currentThread().interrupt();
            result[0] = Result.retry();
        }

        Log.d(GGGlobalValues.TRACE_ID, "Device Location WORKER has ended.");
        return result[0];
    }
}
