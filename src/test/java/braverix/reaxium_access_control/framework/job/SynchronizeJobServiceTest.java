/*
 * Runs SynchronizeJobService against the stub server and checks both the upload of queued bus
 * accesses and device traffic and the case with nothing queued. setUp stores a device id and a
 * route-in-progress value in shared preferences and clears the three offline tables, so no row
 * left by another test can be uploaded. runJob builds the service, starts the job and waits for
 * Robolectric's shadow to report the job finished. The tests then read what the server stored
 * under "accesses" and "trips".
 */
package braverix.reaxium_access_control.framework.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowJobService;

import java.util.Date;

import braverix.reaxium_access_control.Host;
import braverix.reaxium_access_control.framework.database.AccessControlDAO;
import braverix.reaxium_access_control.framework.database.AnonymousStudentAccessControlDAO;
import braverix.reaxium_access_control.framework.database.DeviceTrafficDAO;
import braverix.reaxium_access_control.framework.util.SharedPreferenceUtil;
import braverix.reaxium_access_control.model.AccessControl;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SynchronizeJobServiceTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        app = Host.prepareDevice();
        // Device id 101 matches the deviceId of the access and the device string passed with the
        // traffic row in the first test.
        SharedPreferenceUtil.getInstance(app).save("DEVICE_ID", 101L);
        // A value of 0 sets up the no-route-running case, which the first test's description
        // relies on for the tables to be emptied.
        SharedPreferenceUtil.getInstance(app).save("ROUTE_IN_PROGRESS", 0L);
        AccessControlDAO.getInstance(app).deleteAllValuesFromAccessControlTable();
        // The anonymous-student table is cleared too, so no row from an earlier test is present
        // when the job runs.
        AnonymousStudentAccessControlDAO.getInstance(app).deleteAllValuesFromAnonymousStudentAccessControlTable();
        DeviceTrafficDAO.getInstance(app).deleteAllValuesFromDeviceTrafficTable();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The job uploads the bus accesses and traffic kept offline; with no route running the tables are emptied. */
    @Test
    public void synchronizeJobUploadsTheBusTrafficKeptOffline() {
        AccessControl access = new AccessControl();
        access.setUserId(2001L);
        access.setRouteId(501);
        access.setStopId(5011L);
        // The access and the traffic row share this trace id, so each uploaded list can be matched
        // by its trace_id field.
        access.setTraceId("trace-45");
        access.setAccessType("IN");
        access.setUserAccessType("RFID");
        access.setAccessDate(new Date().getTime());
        access.setDeviceId(101L);
        AccessControlDAO.getInstance(app).insertUserAccessInABus(access);
        DeviceTrafficDAO.getInstance(app).insertDeviceTrafficData(1201L, 3, 501, 5011, "trace-45", new Date(), "101", "25.76", "-80.19");

        ShadowJobService job = runJob();

        // The job must report itself finished, not just return from onStartJob.
        assertTrue(job.getIsJobFinished());
        assertEquals("trace-45", Host.stored(server, "accesses").get(0).getAsJsonObject().get("trace_id").getAsString());
        assertEquals("trace-45", Host.stored(server, "trips").get(0).getAsJsonObject().get("trace_id").getAsString());
        // Empty out-of-sync lists show that the uploaded rows no longer count as waiting to be
        // sent.
        assertTrue(AccessControlDAO.getInstance(app).getAllAccessOutOfSync().isEmpty());
        assertTrue(DeviceTrafficDAO.getInstance(app).getDeviceTrafficOutOFSync().isEmpty());
    }

    /** With nothing kept offline the job ends without calling the server. */
    @Test
    public void synchronizeJobWithNothingToSendCallsNoServer() {
        ShadowJobService job = runJob();

        assertTrue(job.getIsJobFinished());
        // Zero stored entries under both keys show that the job made no upload when both queues
        // were empty.
        assertEquals(0, Host.stored(server, "accesses").size());
        assertEquals(0, Host.stored(server, "trips").size());
    }

    private ShadowJobService runJob() {
        // create() runs the service's onCreate before onStartJob, as the system would. Null is
        // passed for the job parameters because the test checks only the shadow's finished flag.
        SynchronizeJobService service = Robolectric.buildService(SynchronizeJobService.class).create().get();
        service.onStartJob(null);
        ShadowJobService shadow = Shadows.shadowOf(service);
        // The job finishes after onStartJob returns, so the shadow's finished flag is polled, with
        // 20 as the limit handed to Host.waitFor.
        Host.waitFor(shadow::getIsJobFinished, 20);
        return shadow;
    }
}
