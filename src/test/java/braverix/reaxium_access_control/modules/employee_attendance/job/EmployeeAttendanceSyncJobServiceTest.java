/*
 * Checks, under Robolectric and against a stub server, that a clock-out saved through
 * EmployeeAttendanceController is uploaded by EmployeeAttendanceSyncWorker. setUp starts the
 * server, prepares the device, stores device id 101 and empties the local employee_attendance
 * table. tearDown stops the server. The test reads the controller's out-of-sync flag before and
 * after the worker run, and the record the server stored.
 */
package braverix.reaxium_access_control.modules.employee_attendance.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import braverix.reaxium_access_control.Host;
import braverix.reaxium_access_control.framework.database.ReaxiumDbHelper;
import braverix.reaxium_access_control.framework.util.SharedPreferenceUtil;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.employee_attendance.controller.EmployeeAttendanceController;
import braverix.reaxium_access_control.modules.synchronize.EmployeeAttendanceSyncWorker;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EmployeeAttendanceSyncJobServiceTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        app = Host.prepareDevice();
        // Saved under the DEVICE_ID key in setUp, so it is in place before the controller or the
        // worker runs.
        SharedPreferenceUtil.getInstance(app).save("DEVICE_ID", 101L);
        // Emptying the table means the out-of-sync check at the start and the upload see only the
        // row this test saves.
        ReaxiumDbHelper.getInstance(app).getWritableDatabase().delete("employee_attendance", null, null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A driver's clock-out kept on the device goes to the employee attendance service and is then in sync. */
    @Test
    public void employeeAttendanceJobUploadsTheClockOut() {
        User driver = new User();
        driver.setUserId(1201L);
        EmployeeAttendanceController attendance = new EmployeeAttendanceController(app);
        attendance.saveEmployeeAttendanceForLogout(driver);
        assertTrue(attendance.isEmployeeAttendanceOutOfSync());

        // The last argument is the wait limit handed to Host.runWorker.
        Host.runWorker(app, EmployeeAttendanceSyncWorker.class, 20);

        JsonObject stored = Host.stored(server, "employee_attendance").get(0).getAsJsonObject();
        assertEquals(1201, stored.get("user_id").getAsInt());
        assertEquals(2, stored.get("traffic_type_id").getAsInt());
        // Checked after the server read, so the test passes only if the row reached the server and
        // is no longer out of sync on the device.
        assertFalse(attendance.isEmployeeAttendanceOutOfSync());
    }
}
