package braverix.reaxium_access_control.framework.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.security.Permission;

import braverix.reaxium_access_control.Host;
import braverix.reaxium_access_control.framework.activity.BeautifulErrorActivity;
import braverix.reaxium_access_control.framework.util.SharedPreferenceUtil;
import braverix.reaxium_access_control.modules.login.activity.LoginActivity;
import braverix.reaxium_access_control.modules.schoolbus.activity.SchoolBusActivity;
import stubserver.StubServer;

/**
 * The handler ends the process with System.exit after opening the next screen; here a security manager turns that
 * exit into a SecurityException so the test sees the screen it opened.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaxiumExceptionHandlerTest {

    private Thread.UncaughtExceptionHandler previous;
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        previous = Thread.getDefaultUncaughtExceptionHandler();
        server = Host.startServer();
        app = Host.prepareDevice();
    }

    @After
    public void tearDown() {
        server.stop();
        System.setSecurityManager(null);
        Thread.setDefaultUncaughtExceptionHandler(previous);
    }

    /** A crash while a driver runs a route reopens the school bus screen. */
    @Test
    public void crashDuringARouteReopensTheSchoolBusScreen() {
        Intent next = crash("SchoolBusScreenFragment");

        assertEquals(SchoolBusActivity.class.getName(), next.getComponent().getClassName());
    }

    /** A crash anywhere else opens the error screen with the error. */
    @Test
    public void crashElsewhereOpensTheErrorScreen() {
        Intent next = crash("LoginFragment");

        assertEquals(BeautifulErrorActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("boom", ((Throwable) next.getSerializableExtra("throwable")).getMessage());
    }

    private Intent crash(String screenOnDisplay) {
        Activity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        SharedPreferenceUtil.getInstance(app).saveString("CURRENT_SCREEN_FRAGMENT", screenOnDisplay);
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof ReaxiumExceptionHandler);
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        assertThrows(SecurityException.class, () -> handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom")));
        System.setSecurityManager(null);
        // The blocked exit throws into the handler's own fallback, which opens the error screen again: the screen
        // the handler chose is the first one started.
        Intent first = null;
        for (Intent next = Shadows.shadowOf(screen).getNextStartedActivity(); next != null; next = Shadows.shadowOf(screen).getNextStartedActivity()) {
            first = next;
        }
        return first;
    }
}
