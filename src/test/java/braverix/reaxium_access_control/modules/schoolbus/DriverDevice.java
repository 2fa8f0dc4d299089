package braverix.reaxium_access_control.modules.schoolbus;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.TimeZone;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import braverix.reaxium_access_control.Host;
import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.database.RouteStopUsersDAO;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.modules.login.activity.LoginActivity;
import braverix.reaxium_access_control.modules.schoolbus.activity.SchoolBusActivity;
import braverix.reaxium_access_control.modules.schoolbus.fragment.SchoolBusScreenFragment;

/**
 * The driver's way to the driver home, shared by the driver tests: the seeded driver logs in on the login screen
 * (which configures the device from its IMEI), then the driver home's sync button brings the bus's routes (route 501:
 * three stops, students 2001 and 2002).
 */
public final class DriverDevice {

    public static final long ROUTE = 501L;
    /** GPS fixes given so far; each is ten seconds after the one before, as the location filter wants. */
    private static int fixes;

    private DriverDevice() {
    }

    /** Logs the driver in and synchronises the device; returns the driver home. */
    public static SchoolBusActivity home() throws Exception {
        Host.prepareDevice();
        org.robolectric.android.controller.ActivityController<LoginActivity> started = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = started.get();
        ((EditText) login.findViewById(R.id.username_input)).setText("driver");
        ((EditText) login.findViewById(R.id.password_input)).setText("driver123");
        login.findViewById(R.id.button_login).performClick();
        Activity[] next = new Activity[1];
        Host.waitFor(() -> (next[0] = Host.next(login)) != null, 10);
        SchoolBusActivity home = (SchoolBusActivity) next[0];
        // the login screen goes to the background under the driver home, as on the device: its scanners stop
        started.pause().stop();
        home.findViewById(R.id.synchronize_device_main).performClick();
        Host.waitFor(() -> RouteStopUsersDAO.getInstance(home).getRoutesInfoById(ROUTE) != null, 15);
        return home;
    }

    /**
     * Leaves the bus screens still in front, as the system does when the device moves on: they and the dialogs still
     * open stop listening to the app's local broadcasts, whose manager outlives a test.
     */
    public static void leave() {
        for (android.app.Dialog open : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (open.isShowing()) open.dismiss();
        }
        ShadowLooper.idleMainLooper();
        for (Activity resumed : androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry.getInstance()
                .getActivitiesInStage(androidx.test.runner.lifecycle.Stage.RESUMED)) {
            androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(resumed);
        }
    }

    /** The fragment in the bus screens' container. */
    public static Fragment screen(SchoolBusActivity home) {
        ShadowLooper.idleMainLooper();
        return home.getSupportFragmentManager().findFragmentById(GGGlobalValues.FRAGMENT_CONTAINER);
    }

    /** From the driver home, Go opens the run list; waits until it lists the given route. */
    public static RecyclerView runList(SchoolBusActivity home, long routeId) {
        home.findViewById(R.id.go_button).performClick();
        Host.waitFor(() -> home.findViewById(R.id.route_list) != null && row(home.findViewById(R.id.route_list), routeId) != null, 10);
        return home.findViewById(R.id.route_list);
    }

    /** The row of the run list that shows the given route, or null. */
    public static View row(RecyclerView list, long routeId) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView info = row.findViewById(R.id.route_info);
            if (info != null && info.getText().toString().contains(" " + routeId + ",")) return row.findViewById(R.id.allContainer);
        }
        return null;
    }

    /** Starts the location service the bus screen asked for, as the system would. */
    public static void startLocationService(SchoolBusActivity home) {
        android.content.Intent started;
        while ((started = org.robolectric.Shadows.shadowOf(home).getNextStartedService()) != null) {
            if (started.getComponent() != null && started.getComponent().getClassName().endsWith("FusedLocationService")) {
                Robolectric.buildService(braverix.reaxium_access_control.modules.location_services.FusedLocationService.class, started).create().startCommand(0, 1);
                return;
            }
        }
        throw new AssertionError("the bus screen started no location service");
    }

    /** One GPS fix from the device's location provider. */
    public static void gps(SchoolBusActivity home, double latitude, double longitude) {
        ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.SECONDS);
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis() + 10_000L * ++fixes);
        fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        org.robolectric.Shadows.shadowOf((android.location.LocationManager) home.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
    }

    /** From the driver home: opens the run list and selects the route; waits for its directions. */
    public static RecyclerView preview(SchoolBusActivity home, long routeId) {
        RecyclerView list = runList(home, routeId);
        row(list, routeId).performClick();
        RecyclerView directions = home.findViewById(R.id.turnByTurnDirections);
        Host.waitFor(() -> directions.getAdapter().getItemCount() > 0, 10);
        return list;
    }

    /** From the driver home: opens the run list, selects the route and starts it in the morning. */
    public static SchoolBusScreenFragment startRun(SchoolBusActivity home, long routeId) {
        preview(home, routeId);
        localHour(8);
        home.findViewById(R.id.startRoute).performClick();
        Host.waitFor(() -> screen(home) instanceof SchoolBusScreenFragment, 10);
        startLocationService(home);
        return (SchoolBusScreenFragment) screen(home);
    }

    /** A card held to the device's NFC reader while the bus screen is in front. */
    public static void card(SchoolBusActivity home, long card) {
        android.content.Intent tag = new android.content.Intent(android.nfc.NfcAdapter.ACTION_TAG_DISCOVERED)
                .putExtra(android.nfc.NfcAdapter.EXTRA_ID, java.nio.ByteBuffer.allocate(4).putInt((int) card).array());
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(home, tag);
        ShadowLooper.idleMainLooper();
    }

    /** Presses a button of the dialog on screen. */
    public static void press(int button) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Ends the started run: the end dialog's yes opens the summary. */
    public static void endRun(SchoolBusActivity home) {
        home.findViewById(R.id.endRouteContainer).performClick();
        press(R.id.yes);
        Host.waitFor(() -> screen(home) instanceof braverix.reaxium_access_control.modules.schoolbus.fragment.RouteSummaryFragment, 10);
    }

    /** Sets the default time zone so that the local hour is the given one (the run list checks AM/PM runs). */
    public static void localHour(int hour) {
        int utc = java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).getHour();
        int offset = ((hour - utc + 36) % 24) - 12;
        TimeZone.setDefault(TimeZone.getTimeZone(java.time.ZoneOffset.ofHours(offset)));
    }
}
