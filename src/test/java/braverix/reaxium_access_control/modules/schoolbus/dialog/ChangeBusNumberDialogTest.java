/*
 * Robolectric tests that open the bus-number dialog from the driver home and save a typed number,
 * with a stub server started before each test and stopped after it. The helper typeBusNumber opens
 * the dialog, types the number and saves it. Each test then polls with Host.waitFor, because the
 * result reaches the view, the toast or the server only after the save completes. tearDown calls
 * DriverDevice.leave before stopping the server.
 */
package braverix.reaxium_access_control.modules.schoolbus.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import braverix.reaxium_access_control.Host;
import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.modules.schoolbus.DriverDevice;
import braverix.reaxium_access_control.modules.schoolbus.activity.SchoolBusActivity;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ChangeBusNumberDialogTest {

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

    /**
     * Clicks the bus-number container, checks that the newest dialog is a ChangeBusNumberDialog,
     * types the number and presses save. The dialog is returned whether or not it has closed, so
     * each test can decide which outcome to expect.
     */
    private static Dialog typeBusNumber(SchoolBusActivity home, String number) {
        home.findViewById(R.id.editBusNumberContainer).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ChangeBusNumberDialog);
        ((EditText) dialog.findViewById(R.id.bus_number)).setText(number);
        dialog.findViewById(R.id.saveBusInformation).performClick();
        return dialog;
    }

    /** The driver changes the device's bus number; the server and the driver home take the new one. */
    @Test
    public void changeTheBusNumber() throws Exception {
        SchoolBusActivity home = DriverDevice.home();
        Dialog dialog = typeBusNumber(home, "102");
        TextView busNumber = home.findViewById(R.id.bus_number_input);
        // A successful save has to both close the dialog and show 102 on the driver home, so the
        // wait ends only when both hold.
        Host.waitFor(() -> !dialog.isShowing() && "102".equals(busNumber.getText().toString()), 10);
        // The stored record is matched as JSON text, so the number must be stored as the string
        // "102" and not as a numeric value.
        assertTrue(Host.stored(server, "bus_changes").toString().contains("\"bus_number\":\"102\""));
    }

    /** A bus the district does not have is refused: the dialog stays open and the device keeps its bus. */
    @Test
    public void unknownBusIsRefused() throws Exception {
        SchoolBusActivity home = DriverDevice.home();
        Dialog dialog = typeBusNumber(home, "999");
        // The refusal is shown only as a toast; the text is lower-cased before the match so that
        // any capitalisation of "not found" passes.
        Host.waitFor(() -> ShadowToast.getLatestToast() != null && ShadowToast.getTextOfLatestToast().toLowerCase().contains("not found"), 10);
        assertTrue(dialog.isShowing());
        // 101 is the bus the device starts with, which the driverHome test also expects.
        assertEquals("101", ((TextView) home.findViewById(R.id.bus_number_input)).getText().toString());
    }
}
