/*
 * Exercises the teacher home screen reached by logging in through CrisisDevice.teacherHome with a
 * username and password. The first test clicks each button in turn and checks the activity or
 * dialog it opens. Started activities are read one at a time from the shadow's queue, and the test
 * ends with back logging the session out to Login. The second test logs in as the crisis user and
 * checks which buttons are visible. The stub server is the only setup here and is stopped after
 * each test.
 */
package braverix.reaxium_access_control.modules.teachers_module.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import braverix.reaxium_access_control.Host;
import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.util.SharedPreferenceUtil;
import braverix.reaxium_access_control.modules.attendance.activity.ClassRoomAttendanceActivity;
import braverix.reaxium_access_control.modules.crixis_module.CrisisDevice;
import braverix.reaxium_access_control.modules.crixis_module.activity.CrisisTeachersModuleSelectionActivity;
import braverix.reaxium_access_control.modules.crixis_module.dialog.CrisisOptionsDialog;
import braverix.reaxium_access_control.modules.employee_attendance.dialog.EmployeeAttendanceDialog;
import braverix.reaxium_access_control.modules.login.activity.LoginActivity;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TeachersModuleSelectionActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The teacher's home opens attendance, crisis, employee attendance and options; back logs out to Login. */
    @Test
    public void teacherHome() throws Exception {
        TeachersModuleSelectionActivity home = CrisisDevice.teacherHome("teacher", "teacher123");
        // The document id shown must be the one the stub server holds for the teacher login.
        assertEquals("TCH1101", ((android.widget.TextView) home.findViewById(R.id.documentId)).getText().toString());

        CrisisDevice.click(home.findViewById(R.id.buttonA));
        // started consumes the next queued intent, so each click that opens an activity is read
        // exactly once; a skipped read would make later checks see the wrong intent.
        assertEquals(ClassRoomAttendanceActivity.class.getName(), started(home));
        CrisisDevice.click(home.findViewById(R.id.buttonB));
        assertEquals(CrisisTeachersModuleSelectionActivity.class.getName(), started(home));
        CrisisDevice.click(home.findViewById(R.id.startEmployeeAttendanceButton));
        assertTrue(ShadowDialog.getLatestDialog() instanceof EmployeeAttendanceDialog);
        // The employee attendance dialog is dismissed first so the next getLatestDialog returns
        // the dialog opened by buttonC.
        ShadowDialog.getLatestDialog().dismiss();
        CrisisDevice.click(home.findViewById(R.id.buttonC));
        Dialog options = ShadowDialog.getLatestDialog();
        assertTrue(options instanceof CrisisOptionsDialog);
        // The lookup runs on the dialog, so this backButton belongs to the options dialog and is
        // not the home screen's button with the same id.
        CrisisDevice.click(options.findViewById(R.id.backButton));
        assertTrue(!options.isShowing());

        // The home screen's back must start Login with FLAG_ACTIVITY_CLEAR_TASK set, finish this
        // activity and leave the session user id reading as 0.
        CrisisDevice.click(home.findViewById(R.id.backButton));
        Intent login = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(home.isFinishing());
        assertEquals(0L, SharedPreferenceUtil.getInstance(home).getLong("USER_ID_IN_SESSION"));
    }

    /** The crisis user (type 9) sees only the crisis button; attendance and employee attendance are hidden. */
    @Test
    public void crisisUserSeesOnlyTheCrisisButton() throws Exception {
        TeachersModuleSelectionActivity home = CrisisDevice.teacherHome("crisis", "crisis123");
        // Visibility is read right after login: buttonB stays VISIBLE while the two attendance
        // buttons are GONE, not merely INVISIBLE.
        assertEquals(View.VISIBLE, home.findViewById(R.id.buttonB).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.buttonA).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.startEmployeeAttendanceButton).getVisibility());
    }

    /**
     * Pops the next started intent and returns its target class name; if the click started
     * nothing, the intent is null and this throws.
     */
    private static String started(TeachersModuleSelectionActivity home) {
        Intent next = Shadows.shadowOf(home).getNextStartedActivity();
        return next.getComponent().getClassName();
    }
}
