/*
 * Robolectric test of the summary shown when a run ends, and of leaving it. The run reaches its
 * first stop from two GPS fixes, one student taps a card, and the run is ended; the summary's name
 * and count labels are then checked. Closing the summary starts a new activity, which must show
 * the driver home and no run in progress. The default time zone is saved in setUp and restored in
 * tearDown, and the stub server runs only for the test.
 */
package braverix.reaxium_access_control.modules.schoolbus.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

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
public class RouteSummaryFragmentTest {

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

    /** The summary of an ended run names the run and counts its riders; closing it goes back to the driver home. */
    @Test
    public void routeSummaryBackToTheDriverHome() throws Exception {
        SchoolBusActivity home = DriverDevice.home();
        DriverDevice.startRun(home, DriverDevice.ROUTE);
        // The first fix places the bus near the stop; the second places it at the stop.
        DriverDevice.gps(home, 27.1960, -80.2540);
        DriverDevice.gps(home, 27.1975, -80.2528);
        // The test waits until the arrival is stored before the card is tapped, so that the
        // boarding falls at the first stop.
        Host.waitFor(() -> Host.stored(server, "trips").toString().contains("{\"stop_id\":5011,\"traffic_type_id\":15"), 10);
        DriverDevice.card(home, 3005112001L);
        // The summary replaces the run screen in the same activity, since its labels are read from
        // home straight after.
        DriverDevice.endRun(home);
        assertTrue(((TextView) home.findViewById(R.id.routeName)).getText().toString().contains("North AM pick-up"));
        // the counts of this run: the one student who boarded at its first stop
        assertEquals("1 TOTAL RIDERS ON BOARD", ((TextView) home.findViewById(R.id.totalPassengers)).getText().toString());
        // No rider was flagged and no alarm was sent during this run, so both counts stay at 0.
        assertEquals("0 TOTAL RIDERS FLAGGED", ((TextView) home.findViewById(R.id.totalPassengersFlagged)).getText().toString());
        assertEquals("0 TOTAL ALARMS SENT", ((TextView) home.findViewById(R.id.totalAlarms)).getText().toString());

        home.findViewById(R.id.closeRouteSummaryBtn).performClick();
        // Closing the summary starts another activity; Host.next returns it, and the assertions
        // that follow read from it, not from home.
        Activity next = Host.next(home);
        assertTrue(DriverDevice.screen((SchoolBusActivity) next) instanceof DriverScreenFragment);
        // The in-progress run is cleared to 0 once the summary closes, so Go on the new home does
        // not offer to continue the run.
        assertEquals(0L, braverix.reaxium_access_control.framework.util.SharedPreferenceUtil.getInstance(next).getLong("ROUTE_IN_PROGRESS"));
    }
}
