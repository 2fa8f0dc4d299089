package braverix.reaxium_access_control.modules.schoolbus.dialog;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;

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
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OnRouteOptionsPanelDialogTest {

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

    /** Job 34: during a run, the options panel's SOS sends an emergency alarm for the run's students to the server. */
    @Test
    public void sosFromTheOptionsPanel() throws Exception {
        SchoolBusActivity home = DriverDevice.home();
        DriverDevice.startRun(home, DriverDevice.ROUTE);
        DriverDevice.gps(home, 27.1975, -80.2528);
        Host.waitFor(() -> DriverDevice.store(server, "trips").contains("\"traffic_type_id\":15"), 10);

        home.findViewById(R.id.optionsPanelButton).performClick();
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel instanceof OnRouteOptionsPanelDialog);
        panel.findViewById(R.id.sosButton).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof FullScreenAlertConfirmationDialog);
        DriverDevice.press(R.id.yes);
        Host.waitFor(() -> DriverDevice.store(server, "notifications").contains("\"notification_type\":8"), 10);
        assertTrue(DriverDevice.store(server, "notifications").contains("\"users_id\":[2001,2002]"));
    }
}
