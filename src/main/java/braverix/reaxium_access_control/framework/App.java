package braverix.reaxium_access_control.framework;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.util.Log;

import androidx.work.Configuration;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.job.AutomaticUpdatesJobService;
import braverix.reaxium_access_control.modules.crixis_module.job.CrisisIdentificationSyncDataJobService;
import braverix.reaxium_access_control.modules.crixis_module.job.CrisisReunificationSyncDataJobService;
import braverix.reaxium_access_control.modules.housekeeping.HouseKeepingWorker;
import braverix.reaxium_access_control.modules.location_services.job.DeviceLocationSyncWorker;
import braverix.reaxium_access_control.modules.location_services.job.DeviceLocationWorker;
import braverix.reaxium_access_control.modules.seating_chart.job.SeatingChartSyncJobService;
import braverix.reaxium_access_control.modules.synchronize.CrashEventsSyncWorker;
import braverix.reaxium_access_control.modules.synchronize.EmployeeAttendanceSyncWorker;
import braverix.reaxium_access_control.modules.synchronize.OutOfSyncTrafficDataWorker;
import braverix.reaxium_access_control.modules.synchronize.receiver.NetworkChangesListener;
import braverix.reaxium_access_control.modules.update_check.VersionCheckWorker;

import java.util.concurrent.TimeUnit;

import cn.com.pelnofen.fp.FingerprintScanner;

/**
 * The application. It keeps the application context for classes that have none of their own, and
 * the fingerprint scanner while it is open. It starts the background work and gives WorkManager
 * its configuration, with which WorkManager initialises on demand.
 */
public class App extends Application implements Configuration.Provider {

    private static final String TAG = GGGlobalValues.TRACE_ID;

    /**
     * The background work runs every 15 minutes, the shortest period JobScheduler and WorkManager
     * allow.
     */
    private static final long BACKGROUND_PERIOD_MINUTES = 15;

    private static Context context;

    /**
     * The open fingerprint scanner, null while it is closed. Set by GGUtil.startFingerScannerService
     * and cleared by GGUtil.closeFingerPrint.
     */
    public static FingerprintScanner fingerprintScanner;

    //***************************************************************************************

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        registerNetworkChangesListener();
        scheduleBackgroundJobs();
        scheduleBackgroundWork();
    }

    //***************************************************************************************

    /**
     * Connectivity changes reach only receivers registered at run time (API 24 and later), so the
     * listener that queues the upload of pending data when the network returns lives as long as
     * the application.
     */
    private void registerNetworkChangesListener() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(new NetworkChangesListener(), filter);
    }

    //***************************************************************************************

    /**
     * The periodic job services that have no worker doing the same: data refresh, crisis
     * identifications and reunifications, and seating chart. Each id is its position in the list;
     * a job already scheduled is kept.
     */
    private void scheduleBackgroundJobs() {
        JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        Class<?>[] jobServices = {AutomaticUpdatesJobService.class, CrisisIdentificationSyncDataJobService.class,
                CrisisReunificationSyncDataJobService.class, SeatingChartSyncJobService.class};
        for (int jobId = 1; jobId <= jobServices.length; jobId++) {
            if (jobScheduler.getPendingJob(jobId) != null) {
                continue;
            }
            JobInfo jobInfo = new JobInfo.Builder(jobId, new ComponentName(this, jobServices[jobId - 1]))
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setPeriodic(TimeUnit.MINUTES.toMillis(BACKGROUND_PERIOD_MINUTES))
                    .build();
            jobScheduler.schedule(jobInfo);
        }
    }

    //***************************************************************************************

    /**
     * The periodic workers: uploads of bus traffic, crash events, employee attendance and offline
     * locations, the location ping, the check for a newer version and the housekeeping. Each is
     * unique by its class name and is kept when already queued; the first run comes one period
     * after the start.
     */
    private void scheduleBackgroundWork() {
        try {
            WorkManager workManager = WorkManager.getInstance(this);
            Constraints network = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
            Class<?>[] uploads = {OutOfSyncTrafficDataWorker.class, CrashEventsSyncWorker.class,
                    EmployeeAttendanceSyncWorker.class, DeviceLocationSyncWorker.class, DeviceLocationWorker.class};
            for (Class<?> worker : uploads) {
                enqueuePeriodicWork(workManager, worker, network);
            }
            enqueuePeriodicWork(workManager, VersionCheckWorker.class, network);
            enqueuePeriodicWork(workManager, HouseKeepingWorker.class, Constraints.NONE);
        } catch (Exception e) {
            Log.e(TAG, "The background work could not be scheduled", e);
        }
    }

    //***************************************************************************************

    @SuppressWarnings("unchecked")
    private void enqueuePeriodicWork(WorkManager workManager, Class<?> worker, Constraints constraints) {
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder((Class<? extends ListenableWorker>) worker,
                BACKGROUND_PERIOD_MINUTES, TimeUnit.MINUTES)
                .setConstraints(constraints)
                .setInitialDelay(BACKGROUND_PERIOD_MINUTES, TimeUnit.MINUTES)
                .build();
        workManager.enqueueUniquePeriodicWork(worker.getSimpleName(), ExistingPeriodicWorkPolicy.KEEP, request);
    }

    //***************************************************************************************

    /**
     * The work runs in the application's only process, the one named after the package. WorkManager's
     * JobScheduler ids start above those of scheduleBackgroundJobs, so its jobs do not replace them.
     */
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().setDefaultProcessName(getPackageName())
                .setJobSchedulerJobIdRange(1000, Integer.MAX_VALUE).build();
    }

    //***************************************************************************************

    /**
     * The application context, null before the application is created.
     */
    public static Context getContext() {
        return context;
    }

}
