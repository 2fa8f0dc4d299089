package braverix.reaxium_access_control.modules.schoolbus.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.device.ScanManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.TimeZone;

import braverix.reaxium_access_control.Host;
import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.database.BusStatusDAO;
import braverix.reaxium_access_control.framework.util.SharedPreferenceUtil;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.values.FingerprintScannerStatus;
import braverix.reaxium_access_control.modules.employee_attendance.repository.EmployeeAttendanceRepository;
import braverix.reaxium_access_control.modules.schoolbus.DriverDevice;
import braverix.reaxium_access_control.modules.schoolbus.activity.SchoolBusActivity;
import braverix.reaxium_access_control.modules.schoolbus.dialog.MinimumTimeBetweenAccessNoMetDialog;
import braverix.reaxium_access_control.modules.schoolbus.dialog.UserINFoundDialog;
import braverix.reaxium_access_control.modules.schoolbus.dialog.WarningUserAccessDialog;
import braverix.reaxium_access_control.modules.schoolbus.fragment.SchoolBusScreenFragment;
import braverix.reaxium_access_control.modules.voting.VotingDevice;
import cn.com.pelnofen.fp.FingerprintScanner;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SchoolBusAccessControllerTest {

    private StubServer server;
    private TimeZone zone;
    private SchoolBusActivity home;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        zone = TimeZone.getDefault();
        home = DriverDevice.home();
        DriverDevice.startRun(home, DriverDevice.ROUTE);
        DriverDevice.gps(home, 27.1960, -80.2540);
        DriverDevice.gps(home, 27.1975, -80.2528);
        Host.waitFor(() -> Host.stored(server, "trips").toString().contains("\"traffic_type_id\":15"), 10);
    }

    @After
    public void tearDown() {
        DriverDevice.leave();
        TimeZone.setDefault(zone);
        server.stop();
    }

    /** A student of the run boards at its stop with its card; the server records the boarding. */
    @Test
    public void boardByCard() {
        DriverDevice.card(home, 3005112001L);
        Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UserINFoundDialog, 10);
        Host.waitFor(() -> Host.stored(server, "accesses").toString().contains("\"user_id\":2001,\"traffic_type\":\"1\""), 10);
    }

    /** By barcode: the student's id card read by the scanner boards it, sent as a barcode access. */
    @Test
    public void boardByBarcode() {
        // the scanner takes a code three seconds after the last one it took (or after it opened): the driver scans again
        Host.waitFor(() -> ScanManager.putCode(home, "STU2001") && Host.stored(server, "accesses").toString().contains("\"user_id\":2001"), 15);
        assertTrue(Host.stored(server, "accesses").toString().contains("\"access_situation_id\":14"));
        // a student's code is a bus access only: the driver's clock-in at login stays the only attendance
        assertEquals(null, new EmployeeAttendanceRepository(home).getLastAttendanceByUserId(2001));
    }

    /**
     * By fingerprint: with the reader switched on in the device settings, the options panel's scanners button opens
     * it; the student's finger matches the template the sync brought and boards it as a biometric access.
     */
    @Test
    public void boardByFingerprint() {
        SharedPreferenceUtil.getInstance(home).save("FINGERPRINT_CONTROL_INNOFF", true);
        home.findViewById(R.id.optionsPanelButton).performClick();
        DriverDevice.press(R.id.enableScanners);
        Host.waitFor(() -> FingerprintScannerStatus.IS_RUNNING, 10);
        FingerprintScanner.putFinger(VotingDevice.finger(2001));
        Host.waitFor(() -> Host.stored(server, "accesses").toString().contains("\"user_id\":2001"), 10);
        assertTrue(Host.stored(server, "accesses").toString().contains("\"access_type\":\"2\""));
        ((SchoolBusScreenFragment) DriverDevice.screen(home)).stopScanners();
        Host.waitFor(() -> !FingerprintScannerStatus.IS_RUNNING, 10);
    }

    /** Drop off all: at the school, the riders-on-board list gets everyone off at once; the server gets them in bulk. */
    @Test
    public void dropOffAll() {
        DriverDevice.card(home, 3005112001L);
        Host.waitFor(() -> Host.stored(server, "accesses").toString().contains("\"user_id\":2001"), 10);
        DriverDevice.gps(home, 27.1990, -80.2508);
        DriverDevice.gps(home, 27.2001, -80.2489);
        DriverDevice.gps(home, 27.2018, -80.2467);
        DriverDevice.gps(home, 27.2032, -80.2447);
        Host.waitFor(() -> Host.stored(server, "trips").toString().contains("\"stop_id\":5013,\"traffic_type_id\":15"), 10);
        home.findViewById(R.id.students_on_board_container).performClick();
        Dialog onBoard = ShadowDialog.getLatestDialog();
        Host.waitFor(() -> ((RecyclerView) onBoard.findViewById(R.id.passenger_list)).getAdapter().getItemCount() > 0, 10);
        onBoard.findViewById(R.id.dropOffButton).performClick();
        DriverDevice.press(R.id.updateBtn);
        Host.waitFor(() -> droppedOff(2001), 10);
        assertEquals(0, BusStatusDAO.getInstance(home).getBusStatus(DriverDevice.ROUTE).getUserCount());
    }

    /** Whether the server holds an OUT access of the user. */
    private boolean droppedOff(long userId) {
        for (com.google.gson.JsonElement access : Host.stored(server, "accesses")) {
            com.google.gson.JsonObject row = access.getAsJsonObject();
            if (row.get("user_id").getAsLong() == userId && row.get("traffic_type").getAsInt() == 2) return true;
        }
        return false;
    }

    /** By hand: the driver finds the student in the riders search and boards it; the access is sent as manual. */
    @Test
    public void boardByHand() {
        home.findViewById(R.id.searchContainer).performClick();
        Dialog search = ShadowDialog.getLatestDialog();
        RecyclerView riders = search.findViewById(R.id.passenger_list);
        Host.waitFor(() -> rider(riders, "STU2001") != null, 10);
        rider(riders, "STU2001").performClick();
        search.findViewById(R.id.pickUpContainer).performClick();
        Host.waitFor(() -> Host.stored(server, "accesses").toString().contains("\"user_id\":2001"), 10);
        assertTrue(Host.stored(server, "accesses").toString().contains("\"access_situation_id\":4"));
    }

    /** The clickable row of the riders list that shows the given text, or null. */
    private static View rider(RecyclerView riders, String text) {
        riders.measure(0, 0);
        riders.layout(0, 0, 1000, 4000);
        for (int i = 0; i < riders.getChildCount(); i++) {
            View row = riders.getChildAt(i);
            if (shows(row, text)) return row.findViewById(R.id.user_info_container);
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView) return ((TextView) view).getText().toString().contains(text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** An unknown card boards no student: it counts as an anonymous rider and nothing goes to the server. */
    @Test
    public void unknownCardBoardsNoStudent() {
        DriverDevice.card(home, 3005119999L);
        BusStatusDAO busStatus = BusStatusDAO.getInstance(home);
        Host.waitFor(() -> busStatus.getBusStatus(DriverDevice.ROUTE).getUserCount() == 1, 10);
        assertEquals(0, Host.stored(server, "accesses").size());
    }

    /** A student of another run boards with a warning, and the access is sent as not related to the route. */
    @Test
    public void studentOfAnotherRunIsWarned() {
        DriverDevice.card(home, 3005112004L);
        Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof WarningUserAccessDialog, 10);
        Host.waitFor(() -> Host.stored(server, "accesses").toString().contains("\"user_id\":2004"), 10);
        assertTrue(Host.stored(server, "accesses").toString().contains("\"access_situation_id\":2"));
    }

    /** The same card again within fifteen seconds is refused with its own warning, and only one access is kept. */
    @Test
    public void secondAccessTooEarlyIsRefused() {
        DriverDevice.card(home, 3005112001L);
        Host.waitFor(() -> Host.stored(server, "accesses").toString().contains("\"user_id\":2001"), 10);
        DriverDevice.card(home, 3005112001L);
        Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MinimumTimeBetweenAccessNoMetDialog, 10);
        assertEquals(1, Host.stored(server, "accesses").size());
    }
}
