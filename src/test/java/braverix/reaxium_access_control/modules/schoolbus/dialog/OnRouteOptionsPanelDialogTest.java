/*
 * Robolectric tests of the on-route options panel, each starting from a run that has already
 * reached its first stop through runAtTheFirstStop. They press the panel's SOS, anonymous-rider,
 * volume and GPS buttons and check the server's stored notifications, the local bus status or the
 * media volume. setUp starts a stub server and saves the default time zone. tearDown leaves the
 * driver device, restores that time zone and stops the server, so a clock change made during a run
 * does not carry into later tests.
 */
package braverix.reaxium_access_control.modules.schoolbus.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.media.AudioManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.TimeZone;

import braverix.reaxium_access_control.Host;
import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.database.BusStatusDAO;
import braverix.reaxium_access_control.modules.schoolbus.DriverDevice;
import braverix.reaxium_access_control.modules.schoolbus.activity.SchoolBusActivity;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OnRouteOptionsPanelDialogTest {

    private StubServer server;
    /**
     * Default time zone captured in setUp and put back in tearDown.
     */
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

    /** During a run, the options panel's SOS sends an emergency alarm for the run's students to the server. */
    @Test
    public void sosFromTheOptionsPanel() throws Exception {
        SchoolBusActivity home = runAtTheFirstStop();
        home.findViewById(R.id.optionsPanelButton).performClick();
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel instanceof OnRouteOptionsPanelDialog);
        // SOS sends nothing right away: it first opens a full-screen confirmation, and only the
        // yes pressed after that sends the alarm.
        panel.findViewById(R.id.sosButton).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof FullScreenAlertConfirmationDialog);
        DriverDevice.press(R.id.yes);
        // The alarm is sent asynchronously, so the test waits for a stored notification of this
        // type before it checks who the alarm is for.
        Host.waitFor(() -> Host.stored(server, "notifications").toString().contains("\"notification_type\":8"), 10);
        // The check is on exact JSON text, so the students must be listed as 2001 then 2002, with
        // no spaces.
        assertTrue(Host.stored(server, "notifications").toString().contains("\"users_id\":[2001,2002]"));
    }

    /** The anonymous rider: the panel's anonymous button, confirmed, counts a rider aboard with no name. */
    @Test
    public void anonymousRider() throws Exception {
        SchoolBusActivity home = runAtTheFirstStop();
        home.findViewById(R.id.optionsPanelButton).performClick();
        DriverDevice.press(R.id.anonymousButton);
        // The anonymous button opens a confirmation; yes replaces it with the aboard dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AnonymousAccessDialog);
        DriverDevice.press(R.id.yes);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AnonymousAboardDialog);
        // The count is read from the local bus status of the route, not from the server: one
        // anonymous rider makes it 1.
        assertEquals(1, BusStatusDAO.getInstance(home).getBusStatus(DriverDevice.ROUTE).getUserCount());
    }

    /** The panel's volume buttons move the media volume a step each; its GPS button starts the location service again. */
    @Test
    public void volumeAndGpsRefresh() throws Exception {
        SchoolBusActivity home = runAtTheFirstStop();
        AudioManager audio = home.getSystemService(AudioManager.class);
        // Starting at 5 keeps both directions in range: one press up gives 6, and two presses down
        // from there give 4, one step per press.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        home.findViewById(R.id.optionsPanelButton).performClick();
        Dialog panel = ShadowDialog.getLatestDialog();
        panel.findViewById(R.id.volumeUp).performClick();
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        panel.findViewById(R.id.volumeDown).performClick();
        panel.findViewById(R.id.volumeDown).performClick();
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        panel.findViewById(R.id.refreshLocation).performClick();
        DriverDevice.startLocationService(home);
    }

    /** From the driver home: starts the run and brings the bus to its first stop. */
    private SchoolBusActivity runAtTheFirstStop() throws Exception {
        SchoolBusActivity home = DriverDevice.home();
        DriverDevice.startRun(home, DriverDevice.ROUTE);
        DriverDevice.gps(home, 27.1975, -80.2528);
        Host.waitFor(() -> Host.stored(server, "trips").toString().contains("\"traffic_type_id\":15"), 10);
        return home;
    }
}
