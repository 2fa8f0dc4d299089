package braverix.reaxium_access_control;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import braverix.reaxium_access_control.framework.util.SharedPreferenceUtil;
import braverix.reaxium_access_control.modules.synchronize.controller.FastSyncController;
import stubserver.StubServer;

/**
 * What the device and the outside world give the app in the tests: the server stand-in, the granted permissions,
 * the device's IMEI (the seeded device's) and media that plays. Shared by the tests and AppStart.
 */
public final class Host {

    public static final String IMEI = "356938035643809";

    private Host() {
    }

    /** Starts the server stand-in on a free port and points the app at it. */
    public static StubServer startServer() throws java.io.IOException {
        StubServer server = StubServer.start(0);
        System.setProperty("reaxium.server", server.url());
        return server;
    }

    /** Grants every permission of the manifest, sets this device's IMEI and lets the app's sounds load. */
    public static Application prepareDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        Shadows.shadowOf(app).grantPermissions(info.requestedPermissions);
        Shadows.shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei(IMEI);
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // A ButterKnife click turns clicks off until a runnable it posts has run; Robolectric drops that runnable
        // when a test ends, so without this the clicks of the next test would do nothing.
        try {
            java.lang.reflect.Field enabled = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        forgetOldWorkManager(app);
        emptyTheDatabase(app);
        Thread.setDefaultUncaughtExceptionHandler(null);
        return app;
    }

    /**
     * The app's database helper is a singleton that outlives a test and keeps the first test's database open: empty
     * its tables, so each test begins with a device that holds no data, as a new install does.
     */
    private static void emptyTheDatabase(Application app) {
        android.database.sqlite.SQLiteDatabase db =
                braverix.reaxium_access_control.framework.database.ReaxiumDbHelper.getInstance(app).getWritableDatabase();
        java.util.List<String> tables = new java.util.ArrayList<>();
        try (android.database.Cursor cursor = db.rawQuery(
                "SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT IN ('android_metadata', 'sqlite_sequence')", null)) {
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        }
        for (String table : tables) {
            db.delete(table, null, null);
        }
    }

    /**
     * WorkManager keeps its instance in statics, which outlive a test: drop one built on an earlier test's
     * application, so that the next use builds one on this application (through App's configuration) and its workers
     * get this application as context. The work this application queued at its start went to the old instance, so it
     * is queued again on the new one.
     */
    private static void forgetOldWorkManager(Application app) throws Exception {
        androidx.work.impl.WorkManagerImpl current = androidx.work.impl.WorkManagerImpl.getInstance();
        if (current == null || current.getApplicationContext() == app) {
            return;
        }
        for (String name : new String[]{"sDefaultInstance", "sDelegatedInstance"}) {
            java.lang.reflect.Field field = androidx.work.impl.WorkManagerImpl.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        java.lang.reflect.Method scheduleBackgroundWork = braverix.reaxium_access_control.framework.App.class.getDeclaredMethod("scheduleBackgroundWork");
        scheduleBackgroundWork.setAccessible(true);
        scheduleBackgroundWork.invoke(app);
    }

    /** Makes this the seeded device 101 and runs the app's fast sync, so the local tables hold the server's seed. */
    public static void sync(Context context) {
        SharedPreferenceUtil.getInstance(context).save("DEVICE_ID", 101L);
        boolean[] done = {false};
        new FastSyncController(context).downloadSyncData((option, result) -> done[0] = true);
        waitFor(() -> done[0], 60);
    }

    /** What the server stand-in stored in the given collection (GET /__standin__/store/<collection>), [] when none. */
    public static com.google.gson.JsonArray stored(StubServer server, String collection) {
        try (java.io.InputStream in = new java.net.URL(server.url() + "/__standin__/store/" + collection).openStream()) {
            return com.google.gson.JsonParser.parseReader(new java.io.InputStreamReader(in, "UTF-8")).getAsJsonArray();
        } catch (java.io.FileNotFoundException e) {
            return new com.google.gson.JsonArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Queues the worker once on the app's WorkManager and waits until its work has finished; returns its final state. */
    public static androidx.work.WorkInfo.State runWorker(Context context, Class<? extends androidx.work.ListenableWorker> worker, long seconds) {
        androidx.work.OneTimeWorkRequest request = androidx.work.OneTimeWorkRequest.from(worker);
        androidx.work.WorkManager workManager = androidx.work.WorkManager.getInstance(context);
        workManager.enqueue(request);
        androidx.work.WorkInfo.State[] state = {null};
        waitFor(() -> {
            try {
                state[0] = workManager.getWorkInfoById(request.getId()).get().getState();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return state[0].isFinished();
        }, seconds);
        return state[0];
    }

    /** Runs the main looper until the condition holds (work on other threads, such as Volley's, goes on meanwhile). */
    public static void waitFor(BooleanSupplier condition, long seconds) {
        long end = System.currentTimeMillis() + seconds * 1000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in " + seconds + " s");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Creates the activity that the given one started last and moves the given one to the background (paused,
     * stopped), as the system would, so its scanners are closed; null when it started none.
     */
    @SuppressWarnings("unchecked")
    public static org.robolectric.android.controller.ActivityController<Activity> open(
            org.robolectric.android.controller.ActivityController<? extends Activity> from) {
        ShadowLooper.idleMainLooper();
        Intent next = Shadows.shadowOf(from.get()).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            return null;
        }
        try {
            Class<Activity> type = (Class<Activity>) Class.forName(next.getComponent().getClassName());
            org.robolectric.android.controller.ActivityController<Activity> to = Robolectric.buildActivity(type, next).setup();
            from.pause().stop();
            return to;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Creates the activity that the given one started last, as the system would, or null when it started none. */
    public static Activity next(Activity from) {
        ShadowLooper.idleMainLooper();
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            return null;
        }
        try {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
