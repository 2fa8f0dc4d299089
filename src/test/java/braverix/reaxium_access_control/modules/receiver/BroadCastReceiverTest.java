/*
 * Sends the app's remote-command broadcast twice and checks its effects. With "SYNC", a job for
 * SynchronizeJobService must be pending in the JobScheduler. With "configure" and param "101", the
 * device must fetch its settings from the stub server and save them to shared preferences. A new
 * stub server is started for the test and stopped afterwards.
 */
package braverix.reaxium_access_control.modules.receiver;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import braverix.reaxium_access_control.Host;
import braverix.reaxium_access_control.framework.job.SynchronizeJobService;
import braverix.reaxium_access_control.framework.util.SharedPreferenceUtil;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BroadCastReceiverTest {

    private static final String REMOTE_COMMAND = "braverix.reaxium_access_control.REMOTE_COMMAND";

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        app = Host.prepareDevice();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The remote command "sync" schedules the upload job, and "configure" stores the device's configuration from the server. */
    @Test
    public void remoteCommandsScheduleTheSyncAndConfigureTheDevice() {
        app.sendBroadcast(new Intent(REMOTE_COMMAND).putExtra("event", "SYNC"));
        // Delivers the broadcast to its receiver before the pending jobs are read.
        ShadowLooper.idleMainLooper();

        List<JobInfo> jobs = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
        assertTrue(jobs.stream().anyMatch(job -> job.getService().getClassName().equals(SynchronizeJobService.class.getName())));

        // Resets the first-time flag so that the wait below ends only once configure has saved it
        // again; a stale true would end it at once.
        SharedPreferenceUtil.getInstance(app).save("SETTINGS_FIRST_TIME_SET", false);
        app.sendBroadcast(new Intent(REMOTE_COMMAND).putExtra("event", "configure").putExtra("param", "101"));
        Host.waitFor(() -> SharedPreferenceUtil.getInstance(app).getBoolean("SETTINGS_FIRST_TIME_SET"), 20);

        // The RFID control flag is one setting the server's configuration is expected to switch
        // on.
        assertTrue(SharedPreferenceUtil.getInstance(app).getBoolean("RFID_CONTROL_INNOFF"));
    }
}
