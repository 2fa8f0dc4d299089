/*
 * Robolectric test of the run list: it previews the route on the map and then starts it from the
 * list. The default time zone is saved in setUp and restored in tearDown, because the test sets
 * the device's local hour before starting. A stub server runs for the length of the test.
 */
package braverix.reaxium_access_control.modules.schoolbus.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.SupportMapFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

import braverix.reaxium_access_control.Host;
import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.modules.schoolbus.DriverDevice;
import braverix.reaxium_access_control.modules.schoolbus.activity.SchoolBusActivity;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RoutesScreenFragmentTest {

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

    /** The run list previews a run on the map with its directions, and starts it. */
    @Test
    public void chooseARun() throws Exception {
        SchoolBusActivity home = DriverDevice.home();
        DriverDevice.preview(home, DriverDevice.ROUTE);
        RoutesScreenFragment routes = (RoutesScreenFragment) DriverDevice.screen(home);
        // The map is a child fragment of the routes screen, so it is looked up through that
        // fragment's child manager.
        SupportMapFragment map = (SupportMapFragment) routes.getChildFragmentManager().findFragmentById(R.id.map);
        // The directions are checked through the polylines drawn on the map, which the callback
        // receives once the map is ready.
        map.getMapAsync(googleMap -> assertFalse(googleMap.getPolylines().isEmpty()));

        // The local hour is set to 8 before Start; tearDown restores the saved time zone so the
        // change does not leak into other tests.
        DriverDevice.localHour(8);
        home.findViewById(R.id.startRoute).performClick();
        assertTrue(DriverDevice.screen(home) instanceof SchoolBusScreenFragment);
    }
}
