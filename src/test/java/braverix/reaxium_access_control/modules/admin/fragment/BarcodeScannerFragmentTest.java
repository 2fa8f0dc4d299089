/*
 * Opens the barcode tester from the admin menu and checks how it reports a scanner that fails to
 * open on this host. The admin logs in through AdminDevice, and the menu choice must yield a
 * BarcodeScannerFragment. The content text is polled because the error appears only after the
 * screen has tried to open the scanner.
 */
package braverix.reaxium_access_control.modules.admin.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import braverix.reaxium_access_control.Host;
import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.modules.admin.AdminDevice;
import braverix.reaxium_access_control.modules.admin.activity.AdminActivity;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BarcodeScannerFragmentTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The barcode test: the screen opens the device's barcode scanner; where its native driver cannot load (this
     * host), the screen tells why and keeps the scan button off.
     */
    @Test
    public void barcodeTesterReportsAScannerThatCannotOpen() throws Exception {
        AdminActivity admin = AdminDevice.home();
        assertTrue(AdminDevice.choose(admin, R.id.action_menu_barcode_tester) instanceof BarcodeScannerFragment);
        TextView content = admin.findViewById(R.id.barcodeContentText);

        // Only the start of the text is matched, so the rest of the error message may vary.
        Host.waitFor(() -> content.getText().toString().startsWith("Error Opening the Scanner"), 10);
        // The scan button must stay disabled after the failed open, so no scan can start without a
        // scanner.
        assertFalse(admin.findViewById(R.id.barcodeScanButton).isEnabled());
    }
}
