/*
 * Drives the classroom attendance flow end to end under Robolectric against a stub server. The
 * teacher logs in and picks a place and an activity through the search box. Students are then
 * checked in by NFC card, barcode and the roster dialog, and the session is closed. The helpers
 * text and click find views by their shown text. The server's stored rows are polled after each
 * step, since the uploads do not finish within the click.
 */
package braverix.reaxium_access_control.modules.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.nio.ByteBuffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.device.ScanManager;

import braverix.reaxium_access_control.Host;
import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.modules.attendance.activity.ClassRoomAttendanceActivity;
import braverix.reaxium_access_control.modules.attendance.fragment.AttendanceFragment;
import braverix.reaxium_access_control.modules.attendance.fragment.AttendanceSummaryFragment;
import braverix.reaxium_access_control.modules.attendance.fragment.PlacesFragment;
import braverix.reaxium_access_control.modules.login.activity.LoginActivity;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ClassroomAttendanceTest {

    private StubServer server;
    private Application app;

    /**
     * Each test gets a fresh stub server and a device prepared and synced against it, so places,
     * activities and students are on the device before the login.
     */
    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        app = Host.prepareDevice();
        Host.sync(app);
    }

    /**
     * Closes the barcode scanner and stops the server, so neither outlives the test.
     */
    @After
    public void tearDown() {
        new ScanManager().closeScanner();
        server.stop();
    }

    /**
     * The teacher logs in and opens attendance: place Room 101, activity Math; a card and a barcode check two
     * students in, an unknown card is refused, the roster checks a third in and one out by hand; finishing shows
     * the summary, and the server holds the four accesses and the closed session of the teacher.
     */
    @Test
    public void classroomAttendanceByCardBarcodeAndRoster() throws Exception {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        ((EditText) login.get().findViewById(R.id.username_input)).setText("teacher");
        ((EditText) login.get().findViewById(R.id.password_input)).setText("teacher123");
        login.get().findViewById(R.id.button_login).performClick();
        // Host.open takes up the activity that the given screen started and returns its
        // controller; buttonA on the teachers' screen leads on to attendance.
        ActivityController<Activity> teachers = Host.open(login);
        teachers.get().findViewById(R.id.buttonA).performClick();
        ActivityController<Activity> controller = Host.open(teachers);
        ClassRoomAttendanceActivity attendance = (ClassRoomAttendanceActivity) controller.get();

        // Turns the RFID reader on; the label check below proves the tap was taken before
        // attendance starts.
        attendance.findViewById(R.id.rfidZone).performClick();
        ShadowLooper.idleMainLooper(); // a tapped control takes the next tap once the UI thread is free
        assertEquals(app.getString(R.string.rifd_on), ((TextView) attendance.findViewById(R.id.rfidOnOffText)).getText().toString());
        attendance.findViewById(R.id.startAttendance).performClick();
        Host.waitFor(() -> onScreen(attendance) instanceof PlacesFragment, 5);
        View screen = attendance.getWindow().getDecorView();
        ((EditText) attendance.findViewById(R.id.searchInput)).setText("room");
        // The search filters places as the text changes. Waiting for "Library" to vanish shows the
        // filter has run before a place is chosen.
        Host.waitFor(() -> text(screen, "Library") == null, 5);
        click(screen, "Room 101");
        Host.waitFor(() -> text(screen, "Math") != null, 5);
        ((EditText) attendance.findViewById(R.id.searchInput)).setText("rea");
        Host.waitFor(() -> text(screen, "Math") == null, 5);
        assertNull(text(screen, "Reading")); // taught in the Library, so the search keeps it out
        ((EditText) attendance.findViewById(R.id.searchInput)).setText("mat");
        Host.waitFor(() -> text(screen, "Math") != null, 5);
        click(screen, "Math");
        Host.waitFor(() -> onScreen(attendance) instanceof AttendanceFragment, 5);

        // Cards arrive as new intents on the activity. The second card is not registered and
        // should only raise the toast.
        controller.newIntent(card(3005112001L));
        controller.newIntent(card(3005119999L));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.user_not_registered_in_reaxium)));
        Thread.sleep(3100); // the scanner takes a code at least 3 s after its last one
        assertTrue(ScanManager.putCode(app, "STU2002"));
        // Two accesses are expected, one from the known card and one from the barcode; the refused
        // card stores nothing.
        Host.waitFor(() -> Host.stored(server, "attendance").size() == 2, 10);

        attendance.findViewById(R.id.viewRoster).performClick();
        Dialog roster = ShadowDialog.getLatestDialog();
        // STU2003 is picked in the out list and checked in, then STU2002 is picked in the in list
        // and checked out, which brings the stored accesses to four.
        Host.waitFor(() -> text(roster.findViewById(R.id.attendanceListOUT), "STU2003") != null, 5);
        click(roster.findViewById(R.id.attendanceListOUT), "STU2003");
        roster.findViewById(R.id.checkInContainer).performClick();
        click(roster.findViewById(R.id.attendanceListIn), "STU2002");
        roster.findViewById(R.id.checkOutContainer).performClick();
        Host.waitFor(() -> Host.stored(server, "attendance").size() == 4, 10);
        roster.dismiss();

        attendance.findViewById(R.id.finishAttendance).performClick();
        // Finishing opens a confirmation dialog, and closeAttendance in it ends the session.
        ShadowDialog.getLatestDialog().findViewById(R.id.closeAttendance).performClick();
        Host.waitFor(() -> onScreen(attendance) instanceof AttendanceSummaryFragment, 5);
        // The counter shows 3 although one student was checked out again, so it counts check-ins
        // rather than students still present.
        assertEquals("3", ((TextView) attendance.findViewById(R.id.attendanceCounter)).getText().toString());
        Host.waitFor(() -> Host.stored(server, "attendance_sessions").size() == 1, 10);
        // The closed session belongs to user 1101, the teacher who logged in.
        assertEquals(1101, Host.stored(server, "attendance_sessions").get(0).getAsJsonObject().get("user_id").getAsInt());
    }

    /**
     * Packs the uid big-endian into four bytes as the tag id. The int cast keeps the low 32 bits,
     * so a uid above Integer.MAX_VALUE, such as 3005112001, still yields four bytes.
     */
    private static Intent card(long uid) {
        byte[] id = ByteBuffer.allocate(4).putInt((int) uid).array();
        return new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_ID, id);
    }

    /**
     * Returns the fragment now in the shared container, which tells which attendance step is
     * showing.
     */
    private static Fragment onScreen(ClassRoomAttendanceActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(GGGlobalValues.FRAGMENT_CONTAINER);
    }

    /** Clicks the nearest clickable ancestor of the view showing the given text. */
    private static void click(View root, String text) {
        // Climbs from the found text to the first ancestor with a click listener, because list
        // rows take the click on a container rather than on the text. It expects such an ancestor
        // to exist.
        View view = text(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * TextView whose text contains the string, or null. It matches substrings, so "Math" also
     * finds any longer text holding it.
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
}
