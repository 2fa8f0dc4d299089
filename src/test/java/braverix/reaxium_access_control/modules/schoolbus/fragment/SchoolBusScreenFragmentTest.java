package braverix.reaxium_access_control.modules.schoolbus.fragment;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.TimeZone;

import braverix.reaxium_access_control.Host;
import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.modules.schoolbus.DriverDevice;
import braverix.reaxium_access_control.modules.schoolbus.activity.SchoolBusActivity;
import braverix.reaxium_access_control.modules.schoolbus.dialog.FullScreenSkipConfirmationDialog;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SchoolBusScreenFragmentTest {

    private StubServer server;
    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        zone = TimeZone.getDefault();
    }

    @After
    public void tearDown() {
        DriverDevice.leave();
        TimeZone.setDefault(zone);
        server.stop();
    }

    /** Job 31: the run begins on the server, GPS fixes bring the bus to its first stop, and ending it closes the trip. */
    @Test
    public void runOneRoute() throws Exception {
        SchoolBusActivity home = DriverDevice.home();
        DriverDevice.startRun(home, DriverDevice.ROUTE);
        Host.waitFor(() -> DriverDevice.store(server, "trips").contains("\"status\":\"STARTED\""), 10);

        DriverDevice.gps(home, 27.1960, -80.2540);
        DriverDevice.gps(home, 27.1975, -80.2528);
        Host.waitFor(() -> DriverDevice.store(server, "trips").contains("\"stops\":[{\"stop_id\":5011,\"traffic_type_id\":15"), 10);

        DriverDevice.endRun(home);
        Host.waitFor(() -> DriverDevice.store(server, "trips").contains("\"status\":\"ENDED\""), 10);
    }

    /** Skip a stop: on the way to the first stop, the options panel's skip, confirmed, passes it and tells the server. */
    @Test
    public void skipAStop() throws Exception {
        SchoolBusActivity home = DriverDevice.home();
        DriverDevice.startRun(home, DriverDevice.ROUTE);
        DriverDevice.gps(home, 27.1960, -80.2540);
        home.findViewById(R.id.optionsPanelButton).performClick();
        DriverDevice.press(R.id.skipStop);
        assertTrue(ShadowDialog.getLatestDialog() instanceof FullScreenSkipConfirmationDialog);
        DriverDevice.press(R.id.yes);
        Host.waitFor(() -> DriverDevice.store(server, "notifications").contains("sendManualSkippedStopNotification"), 10);
        assertTrue(DriverDevice.store(server, "notifications").contains("\"stop_id\":5011"));
    }

    /** Ending the run with a student aboard asks to interrupt it; yes closes the trip as interrupted. */
    @Test
    public void interruptWithAStudentAboard() throws Exception {
        SchoolBusActivity home = DriverDevice.home();
        DriverDevice.startRun(home, DriverDevice.ROUTE);
        DriverDevice.gps(home, 27.1960, -80.2540);
        DriverDevice.gps(home, 27.1975, -80.2528);
        DriverDevice.card(home, 3005112001L);
        Host.waitFor(() -> DriverDevice.store(server, "accesses").contains("\"user_id\":2001"), 10);

        DriverDevice.endRun(home);
        Host.waitFor(() -> DriverDevice.store(server, "trips").contains("\"status\":\"INTERRUPTED\""), 10);
    }
}
