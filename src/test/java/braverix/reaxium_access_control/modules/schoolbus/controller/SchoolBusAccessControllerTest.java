package braverix.reaxium_access_control.modules.schoolbus.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.TimeZone;

import braverix.reaxium_access_control.Host;
import braverix.reaxium_access_control.framework.database.BusStatusDAO;
import braverix.reaxium_access_control.modules.schoolbus.DriverDevice;
import braverix.reaxium_access_control.modules.schoolbus.activity.SchoolBusActivity;
import braverix.reaxium_access_control.modules.schoolbus.dialog.MinimumTimeBetweenAccessNoMetDialog;
import braverix.reaxium_access_control.modules.schoolbus.dialog.UserINFoundDialog;
import braverix.reaxium_access_control.modules.schoolbus.dialog.WarningUserAccessDialog;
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
        Host.waitFor(() -> DriverDevice.store(server, "trips").contains("\"traffic_type_id\":15"), 10);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        server.stop();
    }

    /** Job 33: a student of the run boards at its stop with its card; the server records the boarding. */
    @Test
    public void boardByCard() {
        DriverDevice.card(home, 3005112001L);
        Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UserINFoundDialog, 10);
        Host.waitFor(() -> DriverDevice.store(server, "accesses").contains("\"user_id\":2001,\"traffic_type\":\"1\""), 10);
    }

    /** An unknown card boards no student: it counts as an anonymous rider and nothing goes to the server. */
    @Test
    public void unknownCardBoardsNoStudent() {
        DriverDevice.card(home, 3005119999L);
        BusStatusDAO busStatus = BusStatusDAO.getInstance(home);
        Host.waitFor(() -> busStatus.getBusStatus(DriverDevice.ROUTE).getUserCount() == 1, 10);
        assertEquals("", DriverDevice.store(server, "accesses"));
    }

    /** A student of another run boards with a warning, and the access is sent as not related to the route. */
    @Test
    public void studentOfAnotherRunIsWarned() {
        DriverDevice.card(home, 3005112004L);
        Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof WarningUserAccessDialog, 10);
        Host.waitFor(() -> DriverDevice.store(server, "accesses").contains("\"user_id\":2004"), 10);
        assertTrue(DriverDevice.store(server, "accesses").contains("\"access_situation_id\":2"));
    }

    /** The same card again within fifteen seconds is refused with its own warning, and only one access is kept. */
    @Test
    public void secondAccessTooEarlyIsRefused() {
        DriverDevice.card(home, 3005112001L);
        Host.waitFor(() -> DriverDevice.store(server, "accesses").contains("\"user_id\":2001"), 10);
        DriverDevice.card(home, 3005112001L);
        Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MinimumTimeBetweenAccessNoMetDialog, 10);
        assertEquals(1, DriverDevice.store(server, "accesses").split("\"user_id\"").length - 1);
    }
}
