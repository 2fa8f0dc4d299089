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

    /** Job 35: the summary of an ended run names the run; closing it goes back to the driver home. */
    @Test
    public void routeSummaryBackToTheDriverHome() throws Exception {
        SchoolBusActivity home = DriverDevice.home();
        DriverDevice.startRun(home, DriverDevice.ROUTE);
        DriverDevice.endRun(home);
        assertTrue(((TextView) home.findViewById(R.id.routeName)).getText().toString().contains("North AM pick-up"));

        home.findViewById(R.id.closeRouteSummaryBtn).performClick();
        Activity next = Host.next(home);
        assertTrue(DriverDevice.screen((SchoolBusActivity) next) instanceof DriverScreenFragment);
        assertEquals(0L, braverix.reaxium_access_control.framework.util.SharedPreferenceUtil.getInstance(next).getLong("ROUTE_IN_PROGRESS"));
    }
}
