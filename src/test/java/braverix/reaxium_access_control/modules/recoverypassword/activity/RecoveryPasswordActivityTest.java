/*
 * Walks password recovery from the login screen's forgot-password link. An empty e-mail field
 * gives the fill-in-fields toast. An unregistered address gives the server's "Email not
 * registered" toast. A registered address padded with spaces creates one password reset on the
 * stub server and shows a confirmation dialog, whose positive button returns to Login.
 */
package braverix.reaxium_access_control.modules.recoverypassword.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import braverix.reaxium_access_control.Host;
import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.modules.login.activity.LoginActivity;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RecoveryPasswordActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        Host.prepareDevice();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** From the login's link, the request for a registered e-mail is sent and the screen returns to Login. */
    @Test
    public void recoverAPassword() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        login.findViewById(R.id.link_forgot_pass).performClick();
        // Host.next gives the activity that the given one started, here the recovery screen.
        Activity recovery = Host.next(login);
        assertTrue(recovery instanceof RecoveryPasswordActivity);
        EditText email = recovery.findViewById(R.id.email_send);

        // With the field empty, the click is refused on the device and no request is sent.
        recovery.findViewById(R.id.button_send_email).performClick();
        assertEquals(recovery.getString(R.string.fill_input_fields), ShadowToast.getTextOfLatestToast());

        email.setText("nobody@palmgrove.example");
        recovery.findViewById(R.id.button_send_email).performClick();
        Host.waitFor(() -> "Email not registered".equals(ShadowToast.getTextOfLatestToast()), 10);

        // The spaces around the address must not stop it from matching the registered account.
        email.setText(" teacher@palmgrove.example ");
        recovery.findViewById(R.id.button_send_email).performClick();
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10);
        // Exactly one stored reset also shows that the unregistered address created none.
        JsonArray resets = Host.stored(server, "password_resets");
        assertEquals(1, resets.size());
        // The reset must belong to user 1101, the account the server holds for this address.
        assertEquals(1101L, resets.get(0).getAsJsonObject().get("user_id").getAsLong());

        AlertDialog confirmation = ShadowAlertDialog.getLatestAlertDialog();
        confirmation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.next(recovery) instanceof LoginActivity);
        // The login controller is paused and stopped so the login screen leaves the foreground
        // when the test ends.
        controller.pause().stop();
    }
}
