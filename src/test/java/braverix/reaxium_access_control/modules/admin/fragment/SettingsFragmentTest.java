/*
 * Checks the admin scanner settings screen against shared preferences. The two switches start from
 * the device's configuration, and a click on each flips its stored boolean. Leaving for the home
 * item and choosing settings again then shows the new values. The test relies on
 * SharedPreferenceUtil being the store the switches both write to and read from.
 */
package braverix.reaxium_access_control.modules.admin.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import braverix.reaxium_access_control.Host;
import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.util.SharedPreferenceUtil;
import braverix.reaxium_access_control.modules.admin.AdminDevice;
import braverix.reaxium_access_control.modules.admin.activity.AdminActivity;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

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
     * The scanner settings: the screen shows the scanners as the device's configuration left them (card reader
     * on, fingerprint off); switching them is kept and shown the next time the screen opens.
     */
    @Test
    public void scannerSettingsAreShownAndKept() throws Exception {
        AdminActivity admin = AdminDevice.home();
        assertTrue(AdminDevice.choose(admin, R.id.action_menu_settings) instanceof SettingsFragment);
        SwitchCompat rfid = admin.findViewById(R.id.control_rfid_scanner_onoff);
        SwitchCompat fingerprint = admin.findViewById(R.id.control_fingerprint_scanner_onoff);
        assertTrue(rfid.isChecked());
        assertFalse(fingerprint.isChecked());

        rfid.performClick();
        fingerprint.performClick();
        SharedPreferenceUtil preferences = SharedPreferenceUtil.getInstance(admin);
        // The preferences are read right after the clicks, so each switch must save its value when
        // it is toggled, not when the screen closes.
        assertFalse(preferences.getBoolean("RFID_CONTROL_INNOFF"));
        assertTrue(preferences.getBoolean("FINGERPRINT_CONTROL_INNOFF"));

        // Going home first means the switches checked below belong to a settings screen shown
        // again, so their states must come from the stored values.
        AdminDevice.choose(admin, R.id.action_menu_home);
        AdminDevice.choose(admin, R.id.action_menu_settings);
        assertFalse(((SwitchCompat) admin.findViewById(R.id.control_rfid_scanner_onoff)).isChecked());
        assertTrue(((SwitchCompat) admin.findViewById(R.id.control_fingerprint_scanner_onoff)).isChecked());
    }
}
