/*
 * Tests employee clock-in and clock-out from the teacher home, both by password and by NFC card,
 * in a landscape 1280 by 800 dp configuration. setUp starts the stub server, prepares and syncs
 * the device, declares the NFC feature and empties the employee_attendance table. The tests log
 * the teacher in through the login screen and open the attendance dialog. They then find the
 * attendance type chooser by its fragment tag, and check the records in the local repository and
 * on the server.
 */
package braverix.reaxium_access_control.modules.employee_attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.device.ScanManager;
import android.nfc.NfcAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import braverix.reaxium_access_control.Host;
import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.database.ReaxiumDbHelper;
import braverix.reaxium_access_control.modules.employee_attendance.controller.EmployeeAttendanceController;
import braverix.reaxium_access_control.modules.employee_attendance.dialog.EmployeeAttendanceTypeChooser;
import braverix.reaxium_access_control.modules.employee_attendance.model.EmployeeAttendance;
import braverix.reaxium_access_control.modules.employee_attendance.repository.EmployeeAttendanceRepository;
import braverix.reaxium_access_control.modules.login.activity.LoginActivity;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class EmployeeClockInOutTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        app = Host.prepareDevice();
        // Declares NFC as a system feature, so NFC checks in the app under test find it on the
        // shadow package manager.
        Shadows.shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        Host.sync(app);
        // The database helper is shared by the tests of this run: start with no clock records.
        ReaxiumDbHelper.getInstance(app).getWritableDatabase().delete("employee_attendance", null, null);
    }

    @After
    public void tearDown() {
        // Closes the scanner through a new ScanManager before the server stops.
        new ScanManager().closeScanner();
        server.stop();
    }

    /**
     * The teacher's login clocks her in; from the teacher home the employee attendance dialog refuses an
     * empty password, clocks the staff member in on a field trip by password and out by his card.
     */
    @Test
    public void employeeClockInAndOut() {
        ActivityController<Activity> teachers = teacherHome();
        EmployeeAttendanceRepository records = new EmployeeAttendanceRepository(app);
        // The login alone has to leave the teacher's latest record at traffic type 1, before the
        // dialog is ever opened.
        assertEquals(1, records.getLastAttendanceByUserId(1101L).getTrafficTypeId());

        teachers.get().findViewById(R.id.startEmployeeAttendanceButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The list of employees on attendance fills asynchronously; the search walks its views for
        // a text containing "Tina".
        Host.waitFor(() -> text(dialog.findViewById(R.id.employeesOnAttendanceRecyclerView), "Tina") != null, 5);

        dialog.findViewById(R.id.accessWithUserAndPasswordContainer).performClick();
        // With both fields empty, the press shows "User not found" and opens no chooser.
        dialog.findViewById(R.id.accessWithUserAndPasswordButton).performClick();
        assertTrue(ShadowToast.showedToast("User not found"));
        assertNull(chooser(teachers.get()));

        ((EditText) dialog.findViewById(R.id.username_input)).setText("staff");
        ((EditText) dialog.findViewById(R.id.password_input)).setText("staff123");
        dialog.findViewById(R.id.accessWithUserAndPasswordButton).performClick();
        Host.waitFor(() -> chooser(teachers.get()) != null, 5);
        // Field trip is picked for the staff member, so his clock-in record has type 1 and
        // attendance type FIELD_TRIP.
        chooser(teachers.get()).requireView().findViewById(R.id.fieldTripButton).performClick();
        EmployeeAttendance in = records.getLastAttendanceByUserId(1004L);
        assertEquals(1, in.getTrafficTypeId());
        assertEquals("FIELD_TRIP", in.getAttendanceType());
        Host.waitFor(() -> text(dialog.findViewById(R.id.employeesOnAttendanceRecyclerView), "Sam") != null, 5);

        // A new tag intent carrying the staff member's card opens the chooser again, this time for
        // clocking out.
        teachers.newIntent(card(3005117004L));
        Host.waitFor(() -> chooser(teachers.get()) != null, 5);
        chooser(teachers.get()).requireView().findViewById(R.id.clockOutButton).performClick();
        // Keyed by local ID, so the values come out in ascending ID order; only user 1004's
        // out-of-sync records are kept.
        Map<Integer, String> staff = new TreeMap<>(); // in the order recorded
        for (EmployeeAttendance record : records.getEmployeeAttendanceOutOFSync()) {
            if (record.getUserId() == 1004L) {
                staff.put(record.getLocalID(), record.getTrafficTypeId() + " " + record.getAttendanceType());
            }
        }
        assertEquals(Arrays.asList("1 FIELD_TRIP", "2 CLOCK_OUT"), new ArrayList<>(staff.values()));

        new EmployeeAttendanceController(app).syncEmployeeAttendance(response -> { });
        Host.waitFor(() -> records.getEmployeeAttendanceOutOFSync().isEmpty(), 10);
        // Three records: the teacher's login clock-in, plus the staff member's clock-in and
        // clock-out.
        assertEquals(3, Host.stored(server, "employee_attendance").size());
    }

    /** The attendance type chooser closes when the screen is recreated (a rotation) and records nothing. */
    @Test
    public void theChooserClosesOnARecreation() {
        ActivityController<Activity> teachers = teacherHome();
        teachers.get().findViewById(R.id.startEmployeeAttendanceButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.accessWithUserAndPasswordContainer).performClick();
        ((EditText) dialog.findViewById(R.id.username_input)).setText("staff");
        ((EditText) dialog.findViewById(R.id.password_input)).setText("staff123");
        dialog.findViewById(R.id.accessWithUserAndPasswordButton).performClick();
        Host.waitFor(() -> chooser(teachers.get()) != null, 5);

        // Recreation must dismiss the chooser, and no record may exist for the staff member, who
        // never picked a type.
        teachers.recreate();
        assertNull(chooser(teachers.get()));
        assertNull(new EmployeeAttendanceRepository(app).getLastAttendanceByUserId(1004L));
    }

    private static DialogFragment chooser(Activity activity) {
        // Idling the main looper first commits any pending fragment transactions, so the tag
        // lookup sees the chooser once it is shown.
        ShadowLooper.idleMainLooper();
        return (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag(EmployeeAttendanceTypeChooser.TAG);
    }

    private static Intent card(long uid) {
        // The UID goes in as four big-endian bytes; the int cast keeps all 32 bits, so 3005117004
        // becomes -1289850292 but its bytes stay the same.
        byte[] id = ByteBuffer.allocate(4).putInt((int) uid).array();
        return new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_ID, id);
    }

    /**
     * Depth-first search that returns the first TextView whose text contains the given string, or
     * null when none does.
     */
    private static View text(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = text(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The teacher logs in, which clocks her in; returns the teacher home. */
    private static ActivityController<Activity> teacherHome() {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        ((EditText) login.get().findViewById(R.id.username_input)).setText("teacher");
        ((EditText) login.get().findViewById(R.id.password_input)).setText("teacher123");
        login.get().findViewById(R.id.button_login).performClick();
        // Host.open takes the login controller after its button press and returns the controller
        // of the teacher home.
        return Host.open(login);
    }
}
