/*
 * Checks that leaving the teacher home by its back button clocks the teacher out, clears the
 * session and returns to the login screen. The test logs in through LoginActivity, opens the
 * teacher home and confirms the session user. It then presses back. After that it checks the
 * latest attendance record, the session preferences and the next started activity with its flags.
 */
package braverix.reaxium_access_control.modules.employee_attendance.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import braverix.reaxium_access_control.Host;
import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.database.ReaxiumDbHelper;
import braverix.reaxium_access_control.framework.util.SharedPreferenceUtil;
import braverix.reaxium_access_control.modules.employee_attendance.model.EmployeeAttendance;
import braverix.reaxium_access_control.modules.employee_attendance.repository.EmployeeAttendanceRepository;
import braverix.reaxium_access_control.modules.login.activity.LoginActivity;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LogOutTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        app = Host.prepareDevice();
        Host.sync(app);
        // The database helper is shared by the tests of this run: start with no clock records.
        ReaxiumDbHelper.getInstance(app).getWritableDatabase().delete("employee_attendance", null, null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The teacher logs in (clocked in), then leaves the teacher home by its back button: she is clocked
     * out, the session is cleared and the login opens on a cleared task.
     */
    @Test
    public void logOutClocksOutAndClearsTheSession() {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        ((EditText) login.get().findViewById(R.id.username_input)).setText("teacher");
        ((EditText) login.get().findViewById(R.id.password_input)).setText("teacher123");
        login.get().findViewById(R.id.button_login).performClick();
        ActivityController<Activity> teachers = Host.open(login);
        SharedPreferenceUtil preferences = SharedPreferenceUtil.getInstance(app);
        // The login has to store user 1101 as the session user before the logout is tested.
        assertEquals(1101L, preferences.getLong("USER_ID_IN_SESSION"));

        teachers.get().findViewById(R.id.backButton).performClick();

        EmployeeAttendance last = null; // the one recorded last
        // The record with the highest local ID for user 1101 is the one recorded last; it should
        // be the clock-out.
        for (EmployeeAttendance record : new EmployeeAttendanceRepository(app).getAttendance()) {
            if (record.getUserId() == 1101L && (last == null || record.getLocalID() > last.getLocalID())) {
                last = record;
            }
        }
        assertEquals(2, last.getTrafficTypeId());
        assertEquals("CLOCK_OUT", last.getAttendanceType());
        // Logout removes USER_IN_SESSION, and the session user ID reads back as 0.
        assertNull(preferences.getString("USER_IN_SESSION"));
        assertEquals(0L, preferences.getLong("USER_ID_IN_SESSION"));
        Intent next = Shadows.shadowOf(teachers.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The login intent has to carry FLAG_ACTIVITY_CLEAR_TASK, and the teacher home has to be
        // finishing, so back cannot return to it.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(teachers.get().isFinishing());
    }
}
