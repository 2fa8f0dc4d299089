/*
 * Checks the launcher under Robolectric. With permissions granted and the IMEI set by
 * Host.prepareDevice, building PermissionAndAPPConfigurationActivity through setup stores the IMEI
 * under both preference keys and starts VotingActivity. Host.next then builds that started screen,
 * whose fragment container must hold VotingHomeFragment with a session user.
 */
package braverix.reaxium_access_control.framework.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import braverix.reaxium_access_control.Host;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.util.SharedPreferenceUtil;
import braverix.reaxium_access_control.modules.voting.activity.VotingActivity;
import braverix.reaxium_access_control.modules.voting.fragment.VotingHomeFragment;

@RunWith(RobolectricTestRunner.class)
public class PermissionAndAPPConfigurationActivityTest {

    /** With its permissions granted, the launcher stores the IMEI and opens the voting home with user 1. */
    @Test
    public void launcherStoresTheImeiAndOpensTheVotingHome() throws Exception {
        // Runs before the activity is built, so the IMEI the launcher stores is Host.IMEI and the
        // app's tables start empty.
        Host.prepareDevice();
        Activity launcher = Robolectric.buildActivity(PermissionAndAPPConfigurationActivity.class).setup().get();

        SharedPreferenceUtil preferences = SharedPreferenceUtil.getInstance(launcher);
        assertEquals(Host.IMEI, preferences.getString("DEVICE_SERIAL"));
        assertEquals(Host.IMEI, preferences.getString("DEVICE_IMEI"));

        Activity next = Host.next(launcher);
        assertTrue(next instanceof VotingActivity);
        Fragment home = ((VotingActivity) next).getSupportFragmentManager().findFragmentById(GGGlobalValues.FRAGMENT_CONTAINER);
        assertTrue(home instanceof VotingHomeFragment);
        // getUserId returns a boxed Long, so the expected value is boxed too and assertEquals
        // compares objects.
        assertEquals(Long.valueOf(1L), ((VotingHomeFragment) home).getUserInSession().getUserId());
    }
}
