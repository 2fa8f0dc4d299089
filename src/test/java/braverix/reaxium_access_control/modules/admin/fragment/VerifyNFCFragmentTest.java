package braverix.reaxium_access_control.modules.admin.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import braverix.reaxium_access_control.Host;
import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.modules.admin.AdminDevice;
import braverix.reaxium_access_control.modules.admin.activity.AdminActivity;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class VerifyNFCFragmentTest {

    private static final long ADMIN_CARD = 3005117001L;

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
     * Validate and reset an NFC card: a card the device does not hold is checked on the server and its owner
     * shown; an unknown card is refused with the server's answer; a reset takes the card from its owner on the server,
     * after which the same card is refused too.
     */
    @Test
    public void checkAndResetNfcCards() throws Exception {
        AdminActivity admin = AdminDevice.home();
        assertTrue(AdminDevice.choose(admin, R.id.action_menu_verify_nfc) instanceof VerifyNFCFragment);
        View userInfo = admin.findViewById(R.id.user_info_container);

        answer(admin, ADMIN_CARD, DialogInterface.BUTTON_POSITIVE);
        Host.waitFor(() -> userInfo.getVisibility() == View.VISIBLE, 10);
        assertEquals("ADM1001", ((TextView) admin.findViewById(R.id.user_document_id)).getText().toString());
        assertEquals("" + ADMIN_CARD, ((TextView) admin.findViewById(R.id.cardIdNumber)).getText().toString());

        answer(admin, 3005119999L, DialogInterface.BUTTON_POSITIVE);
        Host.waitFor(() -> "Card not assigned".equals(ShadowToast.getTextOfLatestToast()), 10);

        answer(admin, ADMIN_CARD, DialogInterface.BUTTON_NEGATIVE);
        Host.waitFor(() -> userInfo.getVisibility() == View.GONE, 10);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Card " + ADMIN_CARD + " removed from"));
        String users = new String(new URL(server.url() + "/__standin__/store/users").openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertFalse(users.contains("" + ADMIN_CARD));

        answer(admin, ADMIN_CARD, DialogInterface.BUTTON_POSITIVE);
        Host.waitFor(() -> "Card not assigned".equals(ShadowToast.getTextOfLatestToast()), 10);
        assertEquals(View.GONE, userInfo.getVisibility());
    }

    /** Taps the card and answers the Check (positive) / Reset (negative) dialog it opens. */
    private static void answer(AdminActivity admin, long card, int button) {
        ShadowToast.reset();
        AdminDevice.tap(admin, card);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
    }
}
