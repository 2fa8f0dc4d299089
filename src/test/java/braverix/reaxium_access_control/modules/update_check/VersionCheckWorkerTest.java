/*
 * Covers the update check from the queued worker to the installer intent. The installed
 * versionName is changed through the shadow package manager. The worker stores the latest version
 * and an APK url in preferences, and LoginActivity offers UpdateInfoFragment when it is set up
 * only if that version is newer. Accepting the offer downloads the APK into the external downloads
 * folder and starts an install intent through the FileProvider.
 */
package braverix.reaxium_access_control.modules.update_check;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import braverix.reaxium_access_control.Host;
import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.util.SharedPreferenceUtil;
import braverix.reaxium_access_control.modules.login.activity.LoginActivity;
import braverix.reaxium_access_control.modules.schoolbus.dialog.UpdateInfoFragment;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckWorkerTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        app = Host.prepareDevice();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The worker the app queues asks for the latest released version; the login offers it only when it is newer than the
     * installed one, and the accepted update is downloaded and handed to the installer through the FileProvider.
     */
    @Test
    public void checkForAnUpdate() throws Exception {
        // The shadow returns the package record the app reads, so editing versionName here changes
        // the installed version seen later without reinstalling.
        PackageInfo installed = Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        installed.versionName = "2.1.0_dev";
        SharedPreferenceUtil preferences = SharedPreferenceUtil.getInstance(app);
        // App startup, through prepareDevice, must already have queued the unique work
        // "VersionCheckWorker" before the test runs it.
        assertEquals(WorkInfo.State.ENQUEUED, WorkManager.getInstance(app).getWorkInfosForUniqueWork("VersionCheckWorker").get().get(0).getState());
        assertEquals(WorkInfo.State.SUCCEEDED, Host.runWorker(app, VersionCheckWorker.class, 10));
        // The APK url is awaited separately after SUCCEEDED, since the test does not rely on it
        // being stored by the time the worker's state is final.
        Host.waitFor(() -> preferences.getString("APK_URL") != null, 10);
        assertEquals("2.1.0", preferences.getString("LATEST_VERSION"));
        Robolectric.buildActivity(LoginActivity.class).setup().pause().stop();
        // With "2.1.0_dev" installed and "2.1.0" released, no offer appears, so the suffix must
        // not make the installed version count as older.
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateInfoFragment);

        // Lowering the installed version to 1.0.0 makes 2.1.0 newer, so the next login must show
        // the offer.
        installed.versionName = "1.0.0";
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer instanceof UpdateInfoFragment);
        offer.findViewById(R.id.updateBtn).performClick();
        // The download completes asynchronously; peek waits for the install intent without
        // consuming it, so getNextStartedActivity below still returns it.
        Host.waitFor(() -> Shadows.shadowOf(login).peekNextStartedActivity() != null, 10);

        Intent install = Shadows.shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(app.getPackageName() + ".provider", install.getData().getAuthority());
        assertEquals("app_update.apk", install.getData().getLastPathSegment());
        File apk = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "app_update.apk");
        // The downloaded file is compared byte for byte with a fresh read of the same url from the
        // stub server.
        try (InputStream served = new URL(preferences.getString("APK_URL")).openStream()) {
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(apk.toPath()));
        }
        // The second login activity is paused and stopped, as the first one was.
        controller.pause().stop();
    }
}
