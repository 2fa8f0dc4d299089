package braverix.reaxium_access_control.modules.admin;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import java.nio.ByteBuffer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import braverix.reaxium_access_control.Host;
import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.modules.admin.activity.AdminActivity;
import braverix.reaxium_access_control.modules.login.activity.LoginActivity;

/**
 * The administrator's way to the admin tools, shared by the admin tests: the seeded admin logs in on the login screen
 * (which configures the device from its IMEI) and lands on AdminActivity; tools are chosen from its menu.
 */
public final class AdminDevice {

    private AdminDevice() {
    }

    /** Logs the seeded admin in; returns the admin screen. */
    public static AdminActivity home() throws Exception {
        Host.prepareDevice();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username_input)).setText("admin");
        ((EditText) login.findViewById(R.id.password_input)).setText("admin123");
        login.findViewById(R.id.button_login).performClick();
        Activity[] next = new Activity[1];
        Host.waitFor(() -> (next[0] = Host.next(login)) != null, 10);
        return (AdminActivity) next[0];
    }

    /** Chooses the item of the admin menu, as a tap on it does; returns the screen then in the container. */
    public static Fragment choose(AdminActivity admin, int menuItemId) {
        NavigationView menu = admin.findViewById(R.id.admin_nav_view);
        menu.getMenu().performIdentifierAction(menuItemId, 0);
        ShadowLooper.idleMainLooper();
        return onScreen(admin);
    }

    public static Fragment onScreen(AdminActivity admin) {
        return admin.getSupportFragmentManager().findFragmentById(GGGlobalValues.FRAGMENT_CONTAINER);
    }

    /** Taps the card on the reader: the system hands the read to the admin screen as a new intent. */
    public static void tap(AdminActivity admin, long number) {
        new Instrumentation().callActivityOnNewIntent(admin, card(number));
        ShadowLooper.idleMainLooper();
    }

    /** The intent of a card tapped on the NFC reader, its id read as the big-endian number of its four bytes. */
    public static Intent card(long number) {
        byte[] id = ByteBuffer.allocate(4).putInt((int) number).array();
        return new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_ID, id);
    }
}
