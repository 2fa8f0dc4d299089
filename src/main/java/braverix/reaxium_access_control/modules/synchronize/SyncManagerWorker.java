/*
 * Runs one background pass that uploads locally stored records to the server and then prunes local
 * tables. doWork starts nine steps in a fixed order and, after each one, blocks on that step's own
 * one-count latch, so a step whose upload ends in a callback has finished before the next step
 * begins. Each step releases its latch from a success callback, an error callback or a catch
 * block. The DAO and preference fields a step sets are read later in that same step, as the
 * traffic callback and isARouteInProgress do. Most steps catch their own failures, log them and
 * release their latch, so the pass moves on.
 */
package braverix.reaxium_access_control.modules.synchronize;

import android.content.Context;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import braverix.reaxium_access_control.framework.controller.EventsController;
import braverix.reaxium_access_control.framework.database.AccessControlDAO;
import braverix.reaxium_access_control.framework.database.AnonymousStudentAccessControlDAO;
import braverix.reaxium_access_control.framework.database.DeviceTrafficDAO;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.listeners.OnApiServiceResponse;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.framework.util.ReaxiumErrorReporter;
import braverix.reaxium_access_control.framework.util.SharedPreferenceUtil;
import braverix.reaxium_access_control.modules.crixis_module.controller.CrisisPersonIdentificationController;
import braverix.reaxium_access_control.modules.employee_attendance.controller.EmployeeAttendanceController;
import braverix.reaxium_access_control.modules.inspection.controller.InspectionController;
import braverix.reaxium_access_control.modules.inspection.database.InspectionDAO;
import braverix.reaxium_access_control.modules.inspection.model.Inspection;
import braverix.reaxium_access_control.modules.location_services.controller.DeviceLocationController;
import braverix.reaxium_access_control.modules.location_services.database.DeviceLocationsDAO;
import braverix.reaxium_access_control.modules.seating_chart.controller.SeatingChartSyncController;
import braverix.reaxium_access_control.modules.synchronize.controller.FastSyncController;
import braverix.reaxium_access_control.modules.synchronize.controller.SynchronizeController;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;

/**
 * A WorkManager worker whose steps talk to each other only through the latches and the fields
 * below.
 */
public class SyncManagerWorker extends Worker {

    private static final String TAG = GGGlobalValues.TRACE_ID;
    /**
     * Each latch starts at one, so a single countDown releases the matching await in doWork. Any
     * further countDown calls on the same latch have no effect.
     */
    private final CountDownLatch crashEventsSyncIsReady = new CountDownLatch(1);
    private final CountDownLatch deviceTrafficSyncIsReady = new CountDownLatch(1);
    private final CountDownLatch deviceLocationSyncIsReady = new CountDownLatch(1);
    private final CountDownLatch employeeAttendanceSyncIsReady = new CountDownLatch(1);
    private final CountDownLatch seatingChartSyncIsReady = new CountDownLatch(1);
    private final CountDownLatch reunificationDataSyncIsReady = new CountDownLatch(1);
    private final CountDownLatch identificationDataSyncIsReady = new CountDownLatch(1);
    private final CountDownLatch inspectionDataSyncIsReady = new CountDownLatch(1);
    private final CountDownLatch cleanupInspectionTableIsReady = new CountDownLatch(1);
    /**
     * These fields are assigned inside the steps, not in the constructor, so they stay null until
     * their step runs.
     */
    private SynchronizeController synchronizeController;
    private AccessControlDAO accessControlDAO;
    private AnonymousStudentAccessControlDAO anonymousStudentAccessControlDAO;
    private DeviceTrafficDAO deviceTrafficDAO;
    private DeviceLocationsDAO deviceLocationsDAO;
    private InspectionController inspectionController;
    private InspectionDAO inspectionDAO;
    private Context context;
    /**
     * This is set by syncDeviceTrafficDataAndAccess and read by isARouteInProgress, so the route
     * check is only valid after that step has assigned it.
     */
    private SharedPreferenceUtil sharedPreferenceUtil;

    public SyncManagerWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    @Override
    public Result doWork() {
        Log.d(TAG, "WORKER: SyncManagerWorker starting");
        // This one-element array holds the result that is returned at the end. Only the interrupt
        // handler below replaces it.
        final Result[] result = {Result.success()};
        try {

            // Each step is started and then awaited before the next one begins, which gives the
            // order crash events, locations, traffic and access, attendance, seating chart, crisis
            // identification, reunification, inspection upload and then cleanup. await has no
            // timeout, so every path of a step must count its latch down, or doWork waits until
            // the thread is interrupted.
            syncCrashEvents();

            this.crashEventsSyncIsReady.await();

            syncDeviceLocations();

            this.deviceLocationSyncIsReady.await();

            syncDeviceTrafficDataAndAccess();

            this.deviceTrafficSyncIsReady.await();

            syncEmployeeAttendance();

            this.employeeAttendanceSyncIsReady.await();

            syncSeatingChartData();

            this.seatingChartSyncIsReady.await();

            syncCrisisIdentificationData();

            this.identificationDataSyncIsReady.await();

            syncCrisisReunificationData();

            this.reunificationDataSyncIsReady.await();

            syncInspectionData();

            this.inspectionDataSyncIsReady.await();

            cleanupInspectionTable();

            this.cleanupInspectionTableIsReady.await();

        } catch (InterruptedException interruptedException) {
            Log.e(TAG, "WORKER: SyncManagerWorker error ", interruptedException);
            // This restores the interrupt flag that await cleared, so that code above this worker
            // can still see the interruption.
            Thread.currentThread().interrupt();
            result[0] = Result.retry();
        } catch (Throwable throwable) {
            // An exception that escapes a step, for example from cleanupInspectionTable, which has
            // no catch of its own, skips every remaining step. The result still stays success.
            Log.e(TAG, "WORKER: SyncManagerWorker error ", throwable);
        }

        Log.d(TAG, "WORKER: SyncManagerWorker ends");
        // This is success unless a wait was interrupted, which asks WorkManager to retry. A
        // failing step is only logged, and WorkManager is not asked to retry.
        return result[0];
    }

    /**
     * Deletes already synced inspections older than three days.
     */
    private void cleanupInspectionTable(){

        Log.d(TAG, "WORKER: Cleanup inspection data started");

        // This local variable shadows the inspectionDAO field, so this step does not change the
        // field.
        InspectionDAO inspectionDAO =
                InspectionDAO.getInstance(this.context);

        Calendar calendar = Calendar.getInstance();
        // The cutoff is three days before the current time. For example, a run at noon on the 10th
        // passes a cutoff of noon on the 7th.
        calendar.add(Calendar.DAY_OF_MONTH, -3);

        List<Inspection> inspections =
                inspectionDAO.getInspectionsToDelete(calendar.getTimeInMillis());

        if(inspections != null && inspections.size() > 0){
            for(int i = 0; i < inspections.size(); i++){
                Inspection inspection = inspections.get(i);
                // Rows whose sync value is 0 are kept even when they are older than the cutoff.
                // Only rows with a non-zero value are deleted.
                if(inspection.getSync() != 0){
                    inspectionDAO.deleteInspection(inspection.getInspectionId());
                    Log.d(TAG, "WORKER: Cleanup inspection data is done");
                }
            }
        }

        // This runs after the loop whether or not any row was deleted. If the DAO throws, it is
        // never reached, and the exception goes to doWork's catch instead.
        this.cleanupInspectionTableIsReady.countDown();

        Log.d(TAG, "WORKER: Cleanup inspection data ends");
    }

    private void syncInspectionData(){

        Log.d(TAG, "WORKER: Synchronization inspection data started");

        this.inspectionDAO = InspectionDAO.getInstance(this.context);

        // When there is no network, the step releases its latch without reading any rows.
        if (GGUtil.isNetworkAvailable(this.context)) {
            List<Inspection> inspections = this.inspectionDAO.getInspectionToSync();
            if (inspections.size() > 0) {
                for (Inspection inspection : inspections) {
                    // A new controller is built for each inspection, with an empty callback. The
                    // upload is treated as done once saveInspection returns.
                    this.inspectionController = new InspectionController(
                            this.context,
                            appBean -> {
                            }, inspection, inspection
                            .getInspectionFormList()
                    );
                    try {
                        this.inspectionController.saveInspection();
                        // The latch is counted down after each inspection, success or failure, but
                        // only the first countDown has any effect.
                        this.inspectionDataSyncIsReady.countDown();
                        Log.d(TAG, "WORKER: Synchronization inspection data ended successfully");
                    } catch (JSONException exception) {
                        // A JSON failure on one inspection is logged, and the loop goes on to the
                        // next inspection.
                        Log.e(TAG, "WORKER: Synchronization inspection data ending with ERRORS", exception);
                        this.inspectionDataSyncIsReady.countDown();
                    }
                }
            } else {
                this.inspectionDataSyncIsReady.countDown();
            }
        } else {
            this.inspectionDataSyncIsReady.countDown();
        }
    }

    private void syncDeviceTrafficDataAndAccess() {

        Log.d(TAG, "WORKER: OutOfSyncTrafficDataWorker started");

        try {

            // All four collaborators are fetched before the guards below. The callback and
            // isARouteInProgress rely on them being set.
            this.synchronizeController = new SynchronizeController(this.context);

            this.accessControlDAO = AccessControlDAO.getInstance(this.context);
            this.anonymousStudentAccessControlDAO = AnonymousStudentAccessControlDAO.getInstance(this.context);
            this.deviceTrafficDAO = DeviceTrafficDAO.getInstance(this.context);
            this.sharedPreferenceUtil = SharedPreferenceUtil.getInstance(this.context);

            // Without a device id or a network, the step releases its latch without querying or
            // sending anything.
            if (GGUtil.getDeviceId(this.context) != null) {

                if (GGUtil.isNetworkAvailable(this.context)) {

                    try {
                        // The three out-of-sync lists are read once here and captured by the
                        // callback. The rows that are later marked as registered are exactly the
                        // rows that were sent, even if new rows arrive in the meantime.
                        List accessControlOutOfSync = this.accessControlDAO.getAllAccessOutOfSync();
                        List anonymousAccessControlOutOfSync = this.anonymousStudentAccessControlDAO.getAnonymousAccessOutOfSync();
                        List trafficDataOutOfSync = this.deviceTrafficDAO.getDeviceTrafficOutOFSync();

                        // A request is made only if at least one of the three lists has rows. For
                        // example, zero access rows, zero anonymous rows and two traffic rows
                        // still trigger one bulk upload that carries all three lists.
                        if (!accessControlOutOfSync.isEmpty() || !anonymousAccessControlOutOfSync.isEmpty() || !trafficDataOutOfSync.isEmpty()) {

                            this.synchronizeController.bulkOutDatedDataOnServer(this.context, (responseStatus, appBean) -> {

                                // Only the two statuses handled here release the latch. Any other
                                // status leaves doWork waiting on this step.
                                switch (responseStatus) {

                                    case FastSyncController.SynchronizationEnded:

                                        // While a route is in progress the rows are kept and
                                        // flagged as registered. Otherwise the sent rows are
                                        // flagged the same way, and the three tables are emptied
                                        // only when no unsent rows remain in any of them.
                                        if(isARouteInProgress()){
                                            accessControlDAO.markAsRegisteredInCloudAsBulk(accessControlOutOfSync);
                                            deviceTrafficDAO.markAsRegisteredInCloudAsBulk(trafficDataOutOfSync);
                                            anonymousStudentAccessControlDAO.markAsRegisteredInCloudAsBulk(anonymousAccessControlOutOfSync);
                                        }else {
                                            accessControlDAO.markAsRegisteredInCloudAsBulk(accessControlOutOfSync);
                                            deviceTrafficDAO.markAsRegisteredInCloudAsBulk(trafficDataOutOfSync);
                                            anonymousStudentAccessControlDAO.markAsRegisteredInCloudAsBulk(anonymousAccessControlOutOfSync);
                                            // The tables are queried again after marking. A row
                                            // added while the upload was in flight makes that
                                            // query non-empty, so all three tables are kept until
                                            // a later pass.
                                            if (accessControlDAO.getAllAccessOutOfSync().isEmpty()
                                                    && anonymousStudentAccessControlDAO.getAnonymousAccessOutOfSync().isEmpty()
                                                    && deviceTrafficDAO.getDeviceTrafficOutOFSync().isEmpty()) {
                                                accessControlDAO.deleteAllValuesFromAccessControlTable();
                                                anonymousStudentAccessControlDAO.deleteAllValuesFromAnonymousStudentAccessControlTable();
                                                deviceTrafficDAO.deleteAllValuesFromDeviceTrafficTable();
                                            }
                                        }

                                        Log.d(TAG, "WORKER: OutOfSyncTrafficDataWorker SynchronizationEnded successfully");

                                        // The latch is released only after the marking and
                                        // deleting are done, so the next step never overlaps these
                                        // table writes.
                                        this.deviceTrafficSyncIsReady.countDown();

                                        break;
                                    // On an upload error nothing is marked, so the same rows are
                                    // sent again on the next pass.
                                    case FastSyncController.SynchronizationEndedWithErrors:
                                        Log.e(TAG, "WORKER: OutOfSyncTrafficDataWorker ending with ERRORS");
                                        this.deviceTrafficSyncIsReady.countDown();
                                        break;
                                }
                            }, accessControlOutOfSync, anonymousAccessControlOutOfSync, trafficDataOutOfSync);

                        } else {
                            Log.d(TAG, "WORKER: OutOfSyncTrafficDataWorker Ending nothing to sync");
                            this.deviceTrafficSyncIsReady.countDown();
                        }
                    } catch (Throwable throwable) {
                        // Failures while reading the lists or starting the upload are reported as
                        // well as logged. The outer catch below only logs.
                        Log.e(TAG, "WORKER: OutOfSyncTrafficDataWorker ending with ERRORS", throwable);
                        ReaxiumErrorReporter.reportAnError(this.context, throwable);
                        this.deviceTrafficSyncIsReady.countDown();
                    }
                } else {
                    this.deviceTrafficSyncIsReady.countDown();
                }
            } else {
                this.deviceTrafficSyncIsReady.countDown();
            }

        } catch (Throwable throwable) {
            Log.e(TAG, "WORKER: OutOfSyncTrafficDataWorker ending with ERRORS", throwable);
            this.deviceTrafficSyncIsReady.countDown();
        }
    }

    private void syncDeviceLocations() {

        Log.d(TAG, "WORKER: DeviceLocationSyncWorker started");

        try {

            this.deviceLocationsDAO = DeviceLocationsDAO.getInstance(this.context);

            // The unsynced locations are sent even when the list is empty. This step has no
            // nothing-to-sync branch, so the latch waits on one of the two callbacks.
            List DeviceLocations = this.deviceLocationsDAO.getLocationsNotSynced();

            final DeviceLocationController deviceLocationController = new DeviceLocationController(this.context);

            deviceLocationController.bulkOfflineDeviceLocations(DeviceLocations, new OnApiServiceResponse() {
                @Override
                public void inProgress() {
                }

                @Override
                public void onSuccess(List<?> responseObject) {

                    Log.d(TAG, "WORKER: DeviceLocationSyncWorker synced");

                    try {
                        // The same list that was uploaded is flagged as synced. Older rows that
                        // are already synced are then deleted.
                        deviceLocationController.flagDeviceLocationAsSynced(DeviceLocations);
                        deviceLocationController.deleteOlderAndSyncedDeviceLocations();
                    } catch (Exception exception) {
                        // A failure while flagging or deleting is reported offline and not
                        // rethrown, so the latch below is still released.
                        ReaxiumErrorReporter.reportAnErrorOffLine(SyncManagerWorker.this.context, exception);
                    }

                    SyncManagerWorker.this.deviceLocationSyncIsReady.countDown();
                }

                // On an API error nothing is flagged, and the rows stay unsynced for the next
                // pass.
                @Override
                public void onError(String errorMessage) {
                    Log.d(TAG, "WORKER: DeviceLocationSyncWorker error: " + errorMessage);
                    SyncManagerWorker.this.deviceLocationSyncIsReady.countDown();
                }


            });

        } catch (Throwable throwable) {
            Log.d(TAG, "WORKER: DeviceLocationSyncWorker error: " + throwable);
            this.deviceLocationSyncIsReady.countDown();
        }
    }

    private void syncCrashEvents() {

        Log.d(TAG, "WORKER: CrashEventsSyncWorker started.");

        try {

            // The callback is the only place where the latch is released on the normal path. If
            // the controller never calls it, doWork keeps waiting.
            EventsController eventsController = new EventsController(this.context, appBean -> {

                Log.d(TAG, "WORKER: CrashEventsSyncWorker synced.");

                this.crashEventsSyncIsReady.countDown();
            });

            // This only starts the upload. The ending log line below may print before the callback
            // has run.
            eventsController.uploadTheEventRegisteredInSystem();

        } catch (Throwable throwable) {
            Log.e(TAG, "WORKER: CrashEventsSyncWorker ERRORS", throwable);
            this.crashEventsSyncIsReady.countDown();
        }

        Log.d(TAG, "WORKER: CrashEventsSyncWorker ending");

    }

    private void syncEmployeeAttendance() {
        Log.d(TAG, "WORKER: EmployeeAttendanceSyncWorker started");
        try {

            EmployeeAttendanceController employeeAttendanceController =
                    new EmployeeAttendanceController(this.context);

            // Already synced rows are removed before the out-of-sync check, so that check sees
            // only the rows that remain.
            employeeAttendanceController.removeAlreadySyncedData();

            // When nothing is out of sync, no request is made and the latch is released at once.
            if (employeeAttendanceController.isEmployeeAttendanceOutOfSync()) {

                employeeAttendanceController.syncEmployeeAttendance(responseObject -> {

                    Log.d(TAG, "WORKER: EmployeeAttendanceSyncWorker synced");

                    this.employeeAttendanceSyncIsReady.countDown();

                });
            } else {
                Log.d(TAG, "WORKER: EmployeeAttendanceSyncWorker nothing to sync");
                this.employeeAttendanceSyncIsReady.countDown();
            }

        } catch (Throwable throwable) {

            Log.e(TAG, "WORKER: EmployeeAttendanceSyncWorker ERRORS", throwable);
            this.employeeAttendanceSyncIsReady.countDown();
        }
    }

    private void syncSeatingChartData() {

        Log.d(TAG, "WORKER: syncSeatingChartData starting");

        try {

            // Like the crash-event step, this step has no nothing-to-sync branch. Only the
            // callback or the catch releases the latch.
            SeatingChartSyncController controller = new SeatingChartSyncController(this.context, appBean -> {
                Log.d(TAG, "WORKER: syncSeatingChartData synced");
                this.seatingChartSyncIsReady.countDown();
            });
            controller.syncSeatingChart();

        } catch (Throwable throwable) {
            Log.e(TAG, "WORKER: syncSeatingChartData ERRORS", throwable);
            this.seatingChartSyncIsReady.countDown();
        }
    }

    private void syncCrisisReunificationData() {

        Log.d(TAG, "WORKER: syncCrisisReunificationData starting");

        try {

            // A new controller is created here, apart from the one used for identification.
            // Because of the order in doWork, identification data is always synced before
            // reunification data.
            CrisisPersonIdentificationController controller =
                    new CrisisPersonIdentificationController(this.context);

            // The upload happens only if some reunification records are out of sync. Otherwise the
            // latch is released at once.
            if (controller.isReunificationProcessOutOfSync()) {
                controller.syncReunificationProcesses(responseObject -> {
                    Log.d(TAG, "WORKER: syncCrisisReunificationData synced");
                    this.reunificationDataSyncIsReady.countDown();
                });
            } else {
                Log.d(TAG, "WORKER: syncCrisisReunificationData ending nothing to sync");
                this.reunificationDataSyncIsReady.countDown();
            }

        } catch (Throwable throwable) {
            Log.e(TAG, "WORKER: syncCrisisReunificationData ERRORS", throwable);
            this.reunificationDataSyncIsReady.countDown();
        }
    }

    private void syncCrisisIdentificationData() {

        Log.d(TAG, "WORKER: syncCrisisIdentificationData starting");

        try {

            CrisisPersonIdentificationController controller =
                    new CrisisPersonIdentificationController(this.context);

            // The upload happens only if some identification records are out of sync. Otherwise
            // the latch is released at once.
            if (controller.isIdentificationProcessOutOfSync()) {
                controller.syncIdentificationProcess(responseObject -> {
                    Log.d(TAG, "WORKER: syncCrisisIdentificationData synced");
                    this.identificationDataSyncIsReady.countDown();
                });
            } else {
                Log.d(TAG, "WORKER: syncCrisisIdentificationData ending nothing to sync");
                this.identificationDataSyncIsReady.countDown();
            }

        } catch (Throwable throwable) {
            Log.e(TAG, "WORKER: syncCrisisIdentificationData ERRORS", throwable);
            this.identificationDataSyncIsReady.countDown();
        }
    }

    /**
     * Treats a route as in progress when the stored flag can't be read.
     */
    private boolean isARouteInProgress(){
        // The default of 1 is what makes a failed read count as a route in progress.
        long value = 1L;
        try {
            value = this.sharedPreferenceUtil.getLong("ROUTE_IN_PROGRESS");
        }catch (Exception e){

        }
        // Any stored value above zero means a route is in progress. For example, 0 or -1 gives
        // false, and 5 gives true.
        return (value > 0);
    }
}
