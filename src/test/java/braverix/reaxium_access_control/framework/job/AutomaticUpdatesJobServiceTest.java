/*
 * Exercises AutomaticUpdatesJobService against the StubServer. Each test starts the server and
 * prepares the device, then either runs the job once or restarts the application and inspects
 * JobScheduler. runJob builds the service, calls onStartJob directly and pumps the main looper
 * until the shadow records the job as finished, failing after 60 seconds. Outcomes are read from
 * the users table, the stored last-sync date and the pending job list.
 */
package braverix.reaxium_access_control.framework.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.work.impl.background.systemjob.SystemJobService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowJobService;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import braverix.reaxium_access_control.Host;
import braverix.reaxium_access_control.framework.database.ReaxiumDbHelper;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.framework.util.SharedPreferenceUtil;
import braverix.reaxium_access_control.modules.crixis_module.job.CrisisIdentificationSyncDataJobService;
import braverix.reaxium_access_control.modules.crixis_module.job.CrisisReunificationSyncDataJobService;
import braverix.reaxium_access_control.modules.seating_chart.job.SeatingChartSyncJobService;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AutomaticUpdatesJobServiceTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // startServer binds port 0, so each test gets a free port and sets the reaxium.server
        // property to that URL.
        server = Host.startServer();
        // Empties the app's tables and drops a WorkManager built on an earlier test's application,
        // so each test starts from an empty device.
        app = Host.prepareDevice();
    }

    @After
    public void tearDown() {
        // Runs even when an assertion fails, so the server's port and thread do not outlive the
        // test.
        server.stop();
    }

    /** The periodic update downloads all of device 101's data and stores it in the local tables. */
    @Test
    public void automaticUpdateDownloadsAndStoresTheDeviceData() {
        // 101 is the device the server's seed holds data for.
        SharedPreferenceUtil.getInstance(app).save("DEVICE_ID", 101L);
        // Without an earlier date, the later assertNotNull can only pass if this run writes the
        // date.
        SharedPreferenceUtil.getInstance(app).removeValue("LAST_SYNCHRONIZATION_DATE");
        SQLiteDatabase db = ReaxiumDbHelper.getInstance(app).getWritableDatabase();
        // With reaxium_users empty, a count of one for user 1201 can only come from this download.
        db.delete("reaxium_users", null, null);

        ShadowJobService job = runJob();

        // Exactly one row is required, so a duplicated insert of user 1201 fails as surely as a
        // missing one.
        assertEquals(1, count(db, "SELECT COUNT(*) FROM reaxium_users WHERE user_id = 1201"));
        assertNotNull(GGUtil.getLastSynchronizationDate(app));
        assertTrue(job.getIsJobFinished());
    }

    /** A device not configured yet downloads nothing and the job ends at once. */
    @Test
    public void automaticUpdateWithoutDeviceIdEndsWithoutDownload() {
        // With no DEVICE_ID stored, the service has no device to download data for.
        SharedPreferenceUtil.getInstance(app).removeValue("DEVICE_ID");
        SharedPreferenceUtil.getInstance(app).removeValue("LAST_SYNCHRONIZATION_DATE");

        ShadowJobService job = runJob();

        assertTrue(job.getIsJobFinished());
        // The date staying unset shows that no sync completed.
        assertEquals(null, GGUtil.getLastSynchronizationDate(app));
    }

    /** Once the application has started, JobScheduler holds its periodic job services beside WorkManager's seven jobs. */
    @Test
    public void applicationSchedulesItsJobsBesideWorkManagersJobs() {
        app.onCreate(); // Host.prepareDevice let go of the WorkManager of an earlier test, so the start queues the work again
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The count must be exactly 7. Scheduling finishes asynchronously, so the check polls for
        // up to 20 seconds, idling the main looper between tries, instead of reading once.
        Host.waitFor(() -> services(scheduler).stream().filter(SystemJobService.class.getName()::equals).count() == 7, 20);

        // containsAll ignores order and extra entries, so it only requires these four app job
        // services to be pending alongside WorkManager's.
        assertTrue(services(scheduler).containsAll(Arrays.asList(AutomaticUpdatesJobService.class.getName(),
                CrisisIdentificationSyncDataJobService.class.getName(), CrisisReunificationSyncDataJobService.class.getName(),
                SeatingChartSyncJobService.class.getName())));
    }

    private static List<String> services(JobScheduler scheduler) {
        // Maps each pending job to its service class name; duplicates are kept, which the count of
        // seven in the test relies on.
        return scheduler.getAllPendingJobs().stream().map(job -> job.getService().getClassName()).collect(Collectors.toList());
    }

    private ShadowJobService runJob() {
        // create runs only onCreate; the job itself is started by hand on the next line.
        AutomaticUpdatesJobService service = Robolectric.buildService(AutomaticUpdatesJobService.class).create().get();
        // Passes null JobParameters, since no scheduler is involved in starting this run.
        service.onStartJob(null);
        ShadowJobService shadow = Shadows.shadowOf(service);
        // Throws an AssertionError if the service has not called jobFinished within 60 seconds.
        Host.waitFor(shadow::getIsJobFinished, 60);
        return shadow;
    }

    private static int count(SQLiteDatabase db, String sql) {
        try (Cursor cursor = db.rawQuery(sql, null)) {
            // COUNT(*) always yields one row, so moveToFirst needs no check; try-with-resources
            // closes the cursor.
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }
}
