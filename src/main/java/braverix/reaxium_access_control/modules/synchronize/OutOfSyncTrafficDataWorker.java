/*
 * Uploads locally stored access, anonymous-access and device-traffic rows that have not yet been
 * sent to the server, as a WorkManager job. The constructor fetches the three DAOs and a
 * SynchronizeController. doWork reads the unsent rows of each table, passes all three lists to a
 * single bulk upload, and blocks on a one-shot latch until the upload callback reports its
 * outcome. On success those same lists are marked as registered, and outside a route the tables
 * are cleared once no unsent rows remain. A missing device id, no network, nothing to send, or a
 * thrown error each release the latch straight away.
 */
package braverix.reaxium_access_control.modules.synchronize;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import braverix.reaxium_access_control.framework.database.AccessControlDAO;
import braverix.reaxium_access_control.framework.database.AnonymousStudentAccessControlDAO;
import braverix.reaxium_access_control.framework.database.DeviceTrafficDAO;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.framework.util.ReaxiumErrorReporter;
import braverix.reaxium_access_control.framework.util.SharedPreferenceUtil;
import braverix.reaxium_access_control.modules.synchronize.controller.FastSyncController;
import braverix.reaxium_access_control.modules.synchronize.controller.SynchronizeController;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public class OutOfSyncTrafficDataWorker extends Worker {
    private static final String TAG = GGGlobalValues.TRACE_ID;

    private final Context context;

    /**
     * One-shot latch shared between synchronizeData and the upload callback, which may run on
     * another thread.
     */
    private final CountDownLatch countDownLatch = new CountDownLatch(1);

    private SynchronizeController synchronizeController;
    private AccessControlDAO accessControlDAO;
    private AnonymousStudentAccessControlDAO anonymousStudentAccessControlDAO;
    private DeviceTrafficDAO deviceTrafficDAO;
    private SharedPreferenceUtil sharedPreferenceUtil;

    public OutOfSyncTrafficDataWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
        // Runs in the constructor so that every field is set before WorkManager calls doWork.
        initControllersAndValues();
    }

    @NonNull
    @Override
    public Result doWork() {
        return synchronizeData();
    }

    private void initControllersAndValues() {
        synchronizeController = new SynchronizeController(context);
        accessControlDAO = AccessControlDAO.getInstance(context);
        anonymousStudentAccessControlDAO = AnonymousStudentAccessControlDAO.getInstance(context);
        deviceTrafficDAO = DeviceTrafficDAO.getInstance(context);
        sharedPreferenceUtil = SharedPreferenceUtil.getInstance(context);
    }

    /**
     * Every branch counts the latch down at least once so the await below returns; the result is
     * success on every path, failures included, except an interruption of the wait, which asks
     * WorkManager to retry.
     */
    private Result synchronizeData() {
        Log.d(TAG, "WORKER: OutOfSyncTrafficDataWorker starting");

        Result result = Result.success();

        // A null device id or no network skips the upload. Both cases only release the latch, so
        // the job still reports success.
        String deviceId = GGUtil.getDeviceId(context);

        if (deviceId != null) {
            if (GGUtil.isNetworkAvailable(context)) {
                try {
                    // The callback below captures these three lists, so only the rows read here
                    // get marked as registered, not rows written during the upload.
                    List accessOutOfSync = accessControlDAO.getAllAccessOutOfSync();
                    List anonymousAccessOutOfSync = anonymousStudentAccessControlDAO.getAnonymousAccessOutOfSync();
                    List deviceTrafficOutOFSync = deviceTrafficDAO.getDeviceTrafficOutOFSync();

                    // The upload starts if any one of the tables has unsent rows. If all three are
                    // empty, the latch is released at once.
                    if (!accessOutOfSync.isEmpty() || !anonymousAccessOutOfSync.isEmpty() || !deviceTrafficOutOFSync.isEmpty()) {

                        synchronizeController.bulkOutDatedDataOnServer(context, (flag, httpBean) -> {

                            // Only these two flags release the latch. A callback with any other
                            // flag leaves the await waiting for a later call.
                            switch (flag) {
                                case FastSyncController.SynchronizationEnded:
                                    // During a route the sent rows are kept and only marked as
                                    // registered; otherwise they are marked the same way and the
                                    // three tables are emptied only when no unsent rows remain.
                                    if (isARouteInProgress()) {
                                        accessControlDAO.markAsRegisteredInCloudAsBulk(accessOutOfSync);
                                        deviceTrafficDAO.markAsRegisteredInCloudAsBulk(deviceTrafficOutOFSync);
                                        anonymousStudentAccessControlDAO.markAsRegisteredInCloudAsBulk(anonymousAccessOutOfSync);
                                    } else {
                                        accessControlDAO.markAsRegisteredInCloudAsBulk(accessOutOfSync);
                                        deviceTrafficDAO.markAsRegisteredInCloudAsBulk(deviceTrafficOutOFSync);
                                        anonymousStudentAccessControlDAO.markAsRegisteredInCloudAsBulk(anonymousAccessOutOfSync);
                                        // Queries again after marking. If a row was written after
                                        // the lists above were read, for example a new access
                                        // recorded during the upload, that row is still unsent and
                                        // all three tables are kept.
                                        if (accessControlDAO.getAllAccessOutOfSync().isEmpty()
                                                && anonymousStudentAccessControlDAO.getAnonymousAccessOutOfSync().isEmpty()
                                                && deviceTrafficDAO.getDeviceTrafficOutOFSync().isEmpty()) {
                                            accessControlDAO.deleteAllValuesFromAccessControlTable();
                                            anonymousStudentAccessControlDAO.deleteAllValuesFromAnonymousStudentAccessControlTable();
                                            deviceTrafficDAO.deleteAllValuesFromDeviceTrafficTable();
                                        }
                                    }

                                    Log.d(TAG, "WORKER: OutOfSyncTrafficDataWorker SynchronizationEnded successfully");
                                    countDownLatch.countDown();
                                    break;

                                case FastSyncController.SynchronizationEndedWithErrors:
                                    Log.e(TAG, "WORKER: OutOfSyncTrafficDataWorker ending with ERRORS");
                                    countDownLatch.countDown();
                                    break;
                            }

                        }, accessOutOfSync, anonymousAccessOutOfSync, deviceTrafficOutOFSync);
                    } else {
                        countDownLatch.countDown();
                    }

                } catch (Throwable t) {
                    // Any Throwable from the queries or from starting the upload is reported and
                    // releases the latch, so the job ends with success rather than failure.
                    Log.e(TAG, "WORKER: OutOfSyncTrafficDataWorker ending with ERRORS", t);
                    ReaxiumErrorReporter.reportAnError(context, t);
                    countDownLatch.countDown();
                }
            } else {
                countDownLatch.countDown();
            }
        } else {
            countDownLatch.countDown();
        }

        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
            result = Result.retry();
        }

        Log.d(TAG, "WORKER: OutOfSyncTrafficDataWorker ending");

        return result;
    }

    /**
     * Reads the ROUTE_IN_PROGRESS long, and any value above 0 counts as a route in progress. If
     * the read throws, the default of 1 is kept, so an unreadable value is treated as an active
     * route and the tables are kept. A stored 0 or negative value lets the tables be cleared.
     */
    private boolean isARouteInProgress() {
        long routeId = 1;

        try {
            routeId = sharedPreferenceUtil.getLong("ROUTE_IN_PROGRESS");
        } catch (Exception e) {
            routeId = 1;
        }

        return routeId > 0;
    }
}
