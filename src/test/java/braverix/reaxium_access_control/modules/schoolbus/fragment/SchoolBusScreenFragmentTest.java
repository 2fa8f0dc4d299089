package braverix.reaxium_access_control.modules.schoolbus.fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

import braverix.reaxium_access_control.Host;
import braverix.reaxium_access_control.modules.schoolbus.DriverDevice;
import braverix.reaxium_access_control.modules.schoolbus.activity.SchoolBusActivity;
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
}
