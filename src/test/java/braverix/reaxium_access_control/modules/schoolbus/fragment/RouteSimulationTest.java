package braverix.reaxium_access_control.modules.schoolbus.fragment;

import static org.junit.Assert.assertFalse;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import braverix.reaxium_access_control.Host;
import braverix.reaxium_access_control.modules.schoolbus.DriverDevice;
import braverix.reaxium_access_control.modules.schoolbus.ShadowTestProviderLocationManager;
import braverix.reaxium_access_control.modules.schoolbus.activity.SchoolBusActivity;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTestProviderLocationManager.class)
public class RouteSimulationTest {

    private StubServer server;
    private SchoolBusScreenFragment run;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        DriverDevice.leave();
        if (run != null) run.stopSimulation();
        server.stop();
    }

    /** A long press on the selected run simulates it; the mock GPS drives the bus to its first stop and on. */
    @Test
    public void simulateARoute() throws Exception {
        SchoolBusActivity home = DriverDevice.home();
        RecyclerView list = DriverDevice.preview(home, DriverDevice.ROUTE);
        DriverDevice.row(list, DriverDevice.ROUTE).performLongClick();
        Host.waitFor(() -> DriverDevice.screen(home) instanceof SchoolBusScreenFragment, 10);
        run = (SchoolBusScreenFragment) DriverDevice.screen(home);
        DriverDevice.startLocationService(home);
        arrives("\"stops\":[{\"stop_id\":5011,\"traffic_type_id\":15");
        // nobody boards: the bus leaves the stop on the road's path and drives on to the next; reaching its stops in order, it skipped none
        arrives("{\"stop_id\":5011,\"traffic_type_id\":16");
        arrives("{\"stop_id\":5012,\"traffic_type_id\":15");
        assertFalse(Host.stored(server, "notifications").toString().contains("sendSkippedStopNotification"));
    }

    /** Lets the simulation run until the server's trips hold the text. */
    private void arrives(String trip) {
        // the simulator pushes a point every 2.8 s: the device's clock moves on with it
        Host.waitFor(() -> {
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            return Host.stored(server, "trips").toString().contains(trip);
        }, 60);
    }
}
