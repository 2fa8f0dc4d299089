/*
 * Runs a scheduled job that fetches one high-accuracy fix from the fused location provider and
 * passes it to DeviceLocationController. onStartJob starts a worker thread and returns at once;
 * that thread issues the request and registers success and failure listeners. Whichever listener
 * fires calls killTheJob, which ends the job without rescheduling. onStopJob interrupts the thread
 * if it is still running.
 */
package braverix.reaxium_access_control.modules.location_services.job;

import android.annotation.SuppressLint;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.OnTokenCanceledListener;

import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.modules.location_services.controller.DeviceLocationController;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class DeviceLocationFinderJobService extends JobService
{
    private DeviceLocationController deviceLocationController;
    private DeviceLocationTask deviceLocationTask;

    /**
     * Returning true tells the system the work goes on after this method returns, so the job stays
     * active until jobFinished is called.
     */
    @Override
    public boolean onStartJob(JobParameters jobParameters)
    {
        Log.i(GGGlobalValues.TRACE_ID, "Device Location JobService is Called");
        deviceLocationTask = new DeviceLocationTask(jobParameters);
        deviceLocationTask.start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters)
    {
        Log.d(GGGlobalValues.TRACE_ID, "Device Location JobService Stops");
        // The thread only issues the request and registers listeners, so it is usually finished by
        // now and the interrupt is skipped. Returning true asks the system to reschedule the
        // stopped job.
        if(deviceLocationTask.isAlive()){
            deviceLocationTask.interrupt();
        }
        return true;
    }

    /**
     * Passing false to jobFinished means the job is not rescheduled. Any exception thrown here is
     * swallowed, so a late second call does not crash the service.
     */
    private void killTheJob(JobParameters jobParameters)
    {
        try
        {
            this.jobFinished(jobParameters, false);
            Log.i(GGGlobalValues.TRACE_ID, "Device Location JobService have been killed");
        }
        catch (Exception commonExc)
        {
        }
    }

    /**
     * Keeps the job parameters so the location listeners can finish the right job.
     */
    private final class DeviceLocationTask extends Thread
    {
        private JobParameters jobParameters;

        public DeviceLocationTask(JobParameters jobParameters)
        {
            this.jobParameters = jobParameters;
        }

        @SuppressLint("MissingPermission")
        @Override
        public void run()
        {
            Log.i(GGGlobalValues.TRACE_ID, "Device Location Service Job has started");
            // run returns as soon as the request is issued; the listeners fire later, on the main
            // thread by default, after this thread may have ended.
            FusedLocationProviderClient fusedLocationProviderClient =  LocationServices.getFusedLocationProviderClient(DeviceLocationFinderJobService.this);
            // The controller is stored in the service field so the success listener can reach it.
            deviceLocationController = new DeviceLocationController(DeviceLocationFinderJobService.this);

            Log.i(GGGlobalValues.TRACE_ID, "Device Location Service Job: getting current location");
            // This token never reports cancellation. A registered cancel listener is never called,
            // and the token itself is returned.
            fusedLocationProviderClient.getCurrentLocation(LocationRequest.PRIORITY_HIGH_ACCURACY, new CancellationToken()
            {
                @Override
                public boolean isCancellationRequested()
                {
                    return false;
                }

                @NonNull
                @Override
                public CancellationToken onCanceledRequested(@NonNull OnTokenCanceledListener onTokenCanceledListener)
                {
                    Log.i(GGGlobalValues.TRACE_ID, "Location request cancel listener registered");
                    return this;
                }
            }).addOnSuccessListener(location ->
            {
              // getCurrentLocation can succeed with a null location when none is available, and
              // that null is passed to the controller unchanged.
              Log.i(GGGlobalValues.TRACE_ID, "Location received from the JobService");
              deviceLocationController.processNewLocation(location);
              killTheJob(jobParameters);
            }).addOnFailureListener(e ->
            {
               // A failed request also finishes the job, so the job never stays open waiting for a
               // location.
               killTheJob(jobParameters);
            });
        }
    }





}
