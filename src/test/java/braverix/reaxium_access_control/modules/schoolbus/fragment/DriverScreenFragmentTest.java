/*
 * Robolectric tests of the driver home screen against a stub server started before each test and
 * stopped after it. One test checks the fragment that the activity hosts and the bus and driver it
 * shows. The other marks a run as in progress in shared preferences, presses Go, confirms, and
 * checks that the bus screen opens on that run.
 */
package braverix.reaxium_access_control.modules.schoolbus.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import braverix.reaxium_access_control.Host;
import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.util.SharedPreferenceUtil;
import braverix.reaxium_access_control.model.Routes;
import braverix.reaxium_access_control.modules.schoolbus.DriverDevice;
import braverix.reaxium_access_control.modules.schoolbus.activity.SchoolBusActivity;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DriverScreenFragmentTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        DriverDevice.leave();
        server.stop();
    }

    /** The driver home shows the driver and the device's bus. */
    @Test
    public void driverHome() throws Exception {
        SchoolBusActivity home = DriverDevice.home();
        // The driver home is whichever fragment sits in the activity's FRAGMENT_CONTAINER.
        assertTrue(home.getSupportFragmentManager().findFragmentById(GGGlobalValues.FRAGMENT_CONTAINER) instanceof DriverScreenFragment);
        // 101 and DRV1201 are the bus and the driver document that the device has when the test
        // starts.
        assertEquals("101", ((TextView) home.findViewById(R.id.bus_number_input)).getText().toString());
        assertEquals("DRV1201", ((TextView) home.findViewById(R.id.user_document_id)).getText().toString());
    }

    /** With a run in progress, Go asks to continue it and yes opens the bus screen on that run. */
    @Test
    public void goContinuesTheRunInProgress() throws Exception {
        SchoolBusActivity home = DriverDevice.home();
        // Storing a route id under ROUTE_IN_PROGRESS makes the device look as though a run was
        // left unfinished, which is what makes Go ask to continue.
        SharedPreferenceUtil.getInstance(home).save("ROUTE_IN_PROGRESS", DriverDevice.ROUTE);
        home.findViewById(R.id.go_button).performClick();
        // The question is shown through the main looper, so the looper is drained before yes is
        // pressed.
        ShadowLooper.idleMainLooper();
        DriverDevice.press(R.id.yes);
        assertTrue(DriverDevice.screen(home) instanceof SchoolBusScreenFragment);
        // The bus screen gets its run as a serialized Routes under the "ROUTE" argument; the id is
        // boxed so that both sides compare as Long.
        assertEquals(Long.valueOf(DriverDevice.ROUTE), ((Routes) DriverDevice.screen(home).getArguments().getSerializable("ROUTE")).getRouteId());
    }
}
