/*
 * Verifies that the out-of-sync traffic worker, run while a route is in progress, uploads a
 * pending access but keeps its row on the device flagged as registered in the cloud. setUp fixes
 * the device id at 101 and empties the access control and device traffic tables, so the counts
 * asserted come only from this test. tearDown saves ROUTE_IN_PROGRESS back to 0 so the route set
 * here does not carry into later tests that share the preferences.
 */
package braverix.reaxium_access_control.modules.synchronize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import androidx.work.WorkInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import braverix.reaxium_access_control.Host;
import braverix.reaxium_access_control.framework.database.AccessControlDAO;
import braverix.reaxium_access_control.framework.database.DeviceTrafficDAO;
import braverix.reaxium_access_control.framework.database.ReaxiumDbHelper;
import braverix.reaxium_access_control.framework.util.SharedPreferenceUtil;
import braverix.reaxium_access_control.model.AccessControl;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OutOfSyncTrafficDataWorkerTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        app = Host.prepareDevice();
        SharedPreferenceUtil.getInstance(app).save("DEVICE_ID", 101L);
        AccessControlDAO.getInstance(app).deleteAllValuesFromAccessControlTable();
        DeviceTrafficDAO.getInstance(app).deleteAllValuesFromDeviceTrafficTable();
    }

    @After
    public void tearDown() {
        server.stop();
        SharedPreferenceUtil.getInstance(app).save("ROUTE_IN_PROGRESS", 0L);
    }

    /** While a route runs, the uploaded accesses stay on the device marked as registered in the cloud (the bus screen still reads them). */
    @Test
    public void routeInProgressKeepsTheUploadedAccessesMarked() {
        // The route in progress is saved as 501, the same route id the access below carries.
        SharedPreferenceUtil.getInstance(app).save("ROUTE_IN_PROGRESS", 501L);
        AccessControl access = new AccessControl();
        access.setUserId(2002L);
        access.setRouteId(501);
        access.setTraceId("trace-route");
        access.setAccessType("IN");
        access.setUserAccessType("RFID");
        access.setAccessDate(new Date().getTime());
        AccessControlDAO.getInstance(app).insertUserAccessInABus(access);

        // The worker is run until it reaches a final state, with a limit of 30; only SUCCEEDED
        // passes.
        assertEquals(WorkInfo.State.SUCCEEDED, Host.runWorker(app, OutOfSyncTrafficDataWorker.class, 30));

        assertEquals(1, Host.stored(server, "accesses").size());
        // An empty out-of-sync list alone cannot tell a deleted row from a flagged one, so the
        // table is queried directly below.
        assertTrue(AccessControlDAO.getInstance(app).getAllAccessOutOfSync().isEmpty());
        try (Cursor rows = ReaxiumDbHelper.getInstance(app).getReadableDatabase()
                .rawQuery("SELECT registered_in_cloud FROM access_control", null)) {
            // moveToFirst returning true proves the row was kept, and the column value 1 shows it
            // was marked as uploaded; try-with-resources closes the cursor.
            assertTrue(rows.moveToFirst());
            assertEquals(1, rows.getInt(0));
        }
    }
}
