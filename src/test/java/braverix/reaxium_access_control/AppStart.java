/*
 * Starts the StubServer and prepares the Robolectric device, then builds the chosen first
 * activity. Each screen that activity starts is built in turn until one starts nothing. That last
 * activity, its visible support fragments and the non-blank texts of its shown views are printed,
 * and the server is stopped in a finally block.
 */
package braverix.reaxium_access_control;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/**
 * The README's start command, not a test: starts the server stand-in, then the app in Robolectric from the
 * launcher (or from the manifest activity named by -Dactivity=...), follows the screens it opens and prints
 * what is on screen. Surefire leaves it out of the test run; `-Dtest=AppStart` runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer server = Host.startServer();
        try {
            Application app = Host.prepareDevice();
            String name = System.getProperty("activity", "framework.activity.PermissionAndAPPConfigurationActivity");
            // A name containing reaxium is taken as fully qualified. Any other name is put under
            // the app package: the default becomes
            // <package>.framework.activity.PermissionAndAPPConfigurationActivity, and .modules.x.Y
            // first loses its leading dot.
            Class<?> first = Class.forName(name.contains("reaxium") ? name : app.getPackageName() + "." + name.replaceFirst("^\\.", ""));
            // asSubclass throws if the named class is not an Activity.
            Activity activity = Robolectric.buildActivity(first.asSubclass(Activity.class)).setup().get();
            // Stops when the current activity started nothing, leaving activity on the last screen
            // of the chain.
            for (Activity next = Host.next(activity); next != null; next = Host.next(activity)) {
                activity = next;
            }
            // Runs pending main-looper work so posted UI updates land before anything is printed.
            ShadowLooper.idleMainLooper();
            System.out.println("== Activity: " + activity.getClass().getName());
            if (activity instanceof FragmentActivity) {
                for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                    if (f.isVisible()) System.out.println("== Fragment: " + f.getClass().getName());
                }
            }
            System.out.println("== Texts on screen:");
            print(activity.getWindow().getDecorView());
        } finally {
            server.stop();
        }
    }

    private static void print(View view) {
        // isShown is false when this view or any ancestor is not visible, so a hidden branch is
        // skipped whole.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println("  [" + view.getClass().getSimpleName() + "] " + text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        }
    }
}
