/*
 * Robolectric tests of the bus screen during a single run, driven by GPS fixes, card taps and a
 * push message, with every result checked in the stub server's stored trips and notifications or
 * in the local database. Each test starts the run from the driver home and feeds the positions in
 * order. The default time zone is saved in setUp and restored in tearDown, and the server is
 * stopped after each test.
 */
package braverix.reaxium_access_control.modules.schoolbus.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.TimeZone;

import braverix.reaxium_access_control.Host;
import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.database.ReaxiumDbHelper;
import braverix.reaxium_access_control.framework.service.PushNotificationService;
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

    /** The run begins on the server, GPS fixes bring the bus to its first stop, and ending it closes the trip. */
    @Test
    public void runOneRoute() throws Exception {
        SchoolBusActivity home = DriverDevice.home();
        DriverDevice.startRun(home, DriverDevice.ROUTE);
        // The trip is stored as STARTED before any position is sent.
        Host.waitFor(() -> Host.stored(server, "trips").toString().contains("\"status\":\"STARTED\""), 10);

        // The first fix puts the bus on its way to the stop and the second puts it at the stop;
        // the arrival at stop 5011 must then be the first entry of the trip's stops.
        DriverDevice.gps(home, 27.1960, -80.2540);
        DriverDevice.gps(home, 27.1975, -80.2528);
        Host.waitFor(() -> Host.stored(server, "trips").toString().contains("\"stops\":[{\"stop_id\":5011,\"traffic_type_id\":15"), 10);

        DriverDevice.endRun(home);
        // Nobody boarded in this run, so ending it closes the trip as ENDED; compare
        // interruptWithAStudentAboard.
        Host.waitFor(() -> Host.stored(server, "trips").toString().contains("\"status\":\"ENDED\""), 10);
    }

    /** An UPDATE_ROUTE push reloads the run's stops from the server and stores them; the next fix moves the bus on to the next of the new stops, with its time. */
    @Test
    public void routeUpdatedDuringTheRun() throws Exception {
        SchoolBusActivity home = DriverDevice.home();
        DriverDevice.startRun(home, DriverDevice.ROUTE);
        DriverDevice.gps(home, 27.1960, -80.2540);
        DriverDevice.gps(home, 27.1975, -80.2528);
        // Route 501's stops in the local reaxium_stop table get the time 05:00:00, so the reload
        // can be detected: the wait below ends only when no stop of route 501 still has that time.
        ContentValues stale = new ContentValues();
        stale.put("stop_time", "05:00:00");
        ReaxiumDbHelper.getInstance(home).getWritableDatabase().update("reaxium_stop", stale, "id_route = ?", new String[]{"501"});
        // The push is delivered by calling onMessageReceived on a service that Robolectric built.
        // The "message" data holds the JSON that names UPDATE_ROUTE and route 501.
        Robolectric.buildService(PushNotificationService.class).create().get().onMessageReceived(new RemoteMessage.Builder("device-101")
                .addData("message", "{\"messageType\":\"UPDATE_ROUTE\",\"data\":{\"routeId\":501}}").build());
        Host.waitFor(() -> DatabaseUtils.queryNumEntries(ReaxiumDbHelper.getInstance(home).getReadableDatabase(), "reaxium_stop", "id_route = 501 AND stop_time = '05:00:00'") == 0, 10);

        // This fix moves the bus on from the first stop toward the next.
        DriverDevice.gps(home, 27.1983, -80.2516);
        TextView stop = home.findViewById(R.id.stopInformation);
        Host.waitFor(() -> stop.getText().toString().startsWith("Pine St"), 10);
        // The 06:40 in the label comes from the reloaded stops, not from the 05:00 written above,
        // which shows that the stops were stored before this fix was handled.
        assertEquals("Pine St & 3rd Ave,S2, #2, 06:40", stop.getText().toString());
    }

    /** Skip a stop: on the way to the first stop, the options panel's skip, confirmed, passes it and tells the server. */
    @Test
    public void skipAStop() throws Exception {
        SchoolBusActivity home = DriverDevice.home();
        DriverDevice.startRun(home, DriverDevice.ROUTE);
        // Only the approach fix is sent, so the bus has not yet reached stop 5011 when the skip is
        // pressed.
        DriverDevice.gps(home, 27.1960, -80.2540);
        home.findViewById(R.id.optionsPanelButton).performClick();
        DriverDevice.press(R.id.skipStop);
        assertTrue(ShadowDialog.getLatestDialog() instanceof FullScreenSkipConfirmationDialog);
        DriverDevice.press(R.id.yes);
        // The test waits for the manual-skip notification first, then checks that it names the
        // stop that was skipped.
        Host.waitFor(() -> Host.stored(server, "notifications").toString().contains("sendManualSkippedStopNotification"), 10);
        assertTrue(Host.stored(server, "notifications").toString().contains("\"stop_id\":5011"));
    }

    /** Ending the run with a student aboard asks to interrupt it; yes closes the trip as interrupted. */
    @Test
    public void interruptWithAStudentAboard() throws Exception {
        SchoolBusActivity home = DriverDevice.home();
        DriverDevice.startRun(home, DriverDevice.ROUTE);
        DriverDevice.gps(home, 27.1960, -80.2540);
        DriverDevice.gps(home, 27.1975, -80.2528);
        // The card boards a student, and the test waits until the server stores user 2001's
        // access, so the student counts as aboard before the run is ended.
        DriverDevice.card(home, 3005112001L);
        Host.waitFor(() -> Host.stored(server, "accesses").toString().contains("\"user_id\":2001"), 10);

        DriverDevice.endRun(home);
        // With a student aboard the trip closes as INTERRUPTED and not as ENDED.
        Host.waitFor(() -> Host.stored(server, "trips").toString().contains("\"status\":\"INTERRUPTED\""), 10);
    }
}
