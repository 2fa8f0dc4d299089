/*
 * Robolectric test of two runs merged on the run list: route 501 and route 503 start together, the
 * first stop is reached, the stop's riders dialog and its search are used, and both runs end
 * together. Every step that waits on the list, the screen or the server polls with Host.waitFor.
 * Progress is checked through the stub server's stored trips, which it is started and stopped
 * around the test.
 */
package braverix.reaxium_access_control.modules.schoolbus.fragment;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import braverix.reaxium_access_control.Host;
import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.modules.schoolbus.DriverDevice;
import braverix.reaxium_access_control.modules.schoolbus.activity.SchoolBusActivity;
import braverix.reaxium_access_control.modules.schoolbus.dialog.PassengersDialogMultipleRoute;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SchoolMultipleRunsBusScreenFragmentTest {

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

    /** Two runs merged on the run list begin together; a GPS fix at the first run's stop reaches it; they end together. */
    @Test
    public void runMergedRoutes() throws Exception {
        SchoolBusActivity home = DriverDevice.home();
        RecyclerView list = DriverDevice.runList(home, DriverDevice.ROUTE);
        // Merge mode is switched on before the rows are picked, so that the second pick adds to
        // the first instead of replacing it.
        home.findViewById(R.id.mergeBtn).performClick();
        DriverDevice.row(list, DriverDevice.ROUTE).performClick();
        // Row 503 may not be there straight after the first pick, so the test waits for it before
        // clicking.
        Host.waitFor(() -> DriverDevice.row(list, 503L) != null, 10);
        DriverDevice.row(list, 503L).performClick();
        // Start is enabled only once both picks have been taken.
        Host.waitFor(() -> home.findViewById(R.id.startRoute).isEnabled(), 10);
        home.findViewById(R.id.startRoute).performClick();
        Host.waitFor(() -> DriverDevice.screen(home) instanceof SchoolMultipleRunsBusScreenFragment, 10);
        // The location service is started only after the multi-run screen is showing.
        DriverDevice.startLocationService(home);
        // Each merged run stores its own trip, so both route ids must appear.
        Host.waitFor(() -> Host.stored(server, "trips").toString().contains("\"route_id\":501") && Host.stored(server, "trips").toString().contains("\"route_id\":503"), 10);

        DriverDevice.gps(home, 27.1960, -80.2540);
        DriverDevice.gps(home, 27.1975, -80.2528);
        Host.waitFor(() -> Host.stored(server, "trips").toString().contains("{\"stop_id\":5011,\"traffic_type_id\":15"), 10);
        // the stop's riders dialog lists the student who gets on there
        Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof PassengersDialogMultipleRoute
                && ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.passenger_list)).getAdapter().getItemCount() > 0, 10);
        // its search finds the student by name
        android.app.Dialog riders = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) riders.findViewById(R.id.passenger_name_or_id)).setText("Amy");
        // Typing "Amy" in the search filters the list down to exactly one rider.
        org.junit.Assert.assertEquals(1, ((RecyclerView) riders.findViewById(R.id.passenger_list)).getAdapter().getItemCount());

        // ending the merged runs ends each of them
        riders.dismiss();
        home.findViewById(R.id.endRouteContainer).performClick();
        DriverDevice.press(R.id.yes);
        // A split with limit -1 keeps trailing empty parts, so the number of parts is the count of
        // matches plus one: 3 parts means exactly two ENDED statuses, one per merged run.
        Host.waitFor(() -> Host.stored(server, "trips").toString().split("\"status\":\"ENDED\"", -1).length == 3, 10);
    }
}
