package braverix.reaxium_access_control.modules.voting;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Random;

import braverix.reaxium_access_control.Host;
import braverix.reaxium_access_control.framework.activity.PermissionAndAPPConfigurationActivity;
import braverix.reaxium_access_control.framework.database.ReaxiumDbHelper;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.values.FingerprintScannerStatus;
import braverix.reaxium_access_control.modules.voting.activity.VotingActivity;
import cn.com.pelnofen.fp.FingerprintImage;

/**
 * The voting device, shared by the voting tests: the launcher opens the voting home, whose buttons open the
 * screens; fingers for the scanner stand-in.
 */
public final class VotingDevice {

    private VotingDevice() {
    }

    /** Starts the app from its launcher and creates the VotingActivity it opens (the voting home). */
    public static ActivityController<VotingActivity> home() throws Exception {
        Host.prepareDevice();
        Activity launcher = Robolectric.buildActivity(PermissionAndAPPConfigurationActivity.class).setup().get();
        Intent next = Shadows.shadowOf(launcher).getNextStartedActivity();
        return Robolectric.buildActivity(VotingActivity.class, next).setup();
    }

    /** Taps the button of the screen; returns the screen then in the container. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T tap(VotingActivity voting, int buttonId) {
        voting.findViewById(buttonId).performClick();
        ShadowLooper.idleMainLooper();
        return (T) onScreen(voting);
    }

    public static Fragment onScreen(VotingActivity voting) {
        return voting.getSupportFragmentManager().findFragmentById(GGGlobalValues.FRAGMENT_CONTAINER);
    }

    /** Leaves the screen (its scanner closes) and drops the persons enrolled. */
    public static void close(ActivityController<VotingActivity> controller) {
        controller.pause().stop().destroy();
        Host.waitFor(() -> !FingerprintScannerStatus.IS_RUNNING, 10);
        ReaxiumDbHelper.getInstance(controller.get()).getWritableDatabase().delete("reaxium_users", "user_type = ?", new String[]{"VOTING"});
    }

    /** A fingerprint: ridges (a stripe every 2 pixels) over grey levels that differ between fingers. */
    public static FingerprintImage finger(long seed) {
        Random random = new Random(seed);
        int[] cells = new int[40 * 40];
        for (int i = 0; i < cells.length; i++) cells[i] = 70 + random.nextInt(110);
        byte[] pixels = new byte[160 * 160];
        for (int y = 0; y < 160; y++) {
            for (int x = 0; x < 160; x++) {
                pixels[y * 160 + x] = (byte) (cells[(y / 4) * 40 + x / 4] + ((x / 2) % 2 == 0 ? 50 : -50));
            }
        }
        return new FingerprintImage(pixels, 160, 160);
    }
}
