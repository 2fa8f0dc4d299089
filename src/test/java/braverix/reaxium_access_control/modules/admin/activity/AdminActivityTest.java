/*
 * Checks the admin session on AdminActivity. AdminDevice.home logs the seeded admin in, and the
 * test checks the home fragment and the user fields in the header. It then chooses the menu's
 * logout item. Each test gets its own stub server from setUp, stopped in tearDown.
 */
package braverix.reaxium_access_control.modules.admin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import braverix.reaxium_access_control.Host;
import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.framework.util.SharedPreferenceUtil;
import braverix.reaxium_access_control.modules.admin.AdminDevice;
import braverix.reaxium_access_control.modules.admin.fragment.AdminFragment;
import braverix.reaxium_access_control.modules.login.activity.LoginActivity;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AdminActivityTest {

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
     * The admin tools: the admin's login opens AdminActivity on its home, which shows the admin in session; the menu's
     * logout ends the session and goes back to the login screen.
     */
    @Test
    public void adminLoginOpensTheAdminHomeAndLogoutLeavesIt() throws Exception {
        AdminActivity admin = AdminDevice.home();

        assertTrue(AdminDevice.onScreen(admin) instanceof AdminFragment);
        assertEquals("ADM1001", ((TextView) admin.findViewById(R.id.user_document_id)).getText().toString());
        // The expected full name is built with GGUtil from the user in session rather than written
        // out, so the check follows whatever name the seeded admin has.
        assertEquals(GGUtil.getUserFullName(GGUtil.getUserInSession(admin)),
                ((TextView) admin.findViewById(R.id.user_full_name)).getText().toString());

        AdminDevice.choose(admin, R.id.action_logout);
        // Host.next is taken as the activity the admin screen started, so a LoginActivity there
        // shows that logout went back to login.
        assertTrue(Host.next(admin) instanceof LoginActivity);
        // A null USER_IN_SESSION preference shows that the session itself was removed, not only
        // that the screen changed.
        assertNull(SharedPreferenceUtil.getInstance(admin).getString("USER_IN_SESSION"));
    }
}
