/*
 * Walks the voting home menu. Each tap goes through VotingDevice.tap, which clicks, idles the main
 * looper and returns the fragment then in the container. After a fingerprint screen opens, the
 * test waits for FingerprintScannerStatus.IS_RUNNING to become true, and after going back home for
 * it to become false, instead of asserting the flag at once. tearDown closes the activity through
 * VotingDevice.close, which also waits for the scanner to stop and deletes enrolled voting users.
 */
package braverix.reaxium_access_control.modules.voting.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import braverix.reaxium_access_control.Host;
import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.values.FingerprintScannerStatus;
import braverix.reaxium_access_control.modules.voting.VotingDevice;
import braverix.reaxium_access_control.modules.voting.fragment.VotingCameraFragment;
import braverix.reaxium_access_control.modules.voting.fragment.VotingEnrolFragment;
import braverix.reaxium_access_control.modules.voting.fragment.VotingHomeFragment;
import braverix.reaxium_access_control.modules.voting.fragment.VotingIdentificationFragment;

@RunWith(RobolectricTestRunner.class)
public class VotingActivityTest {

    /**
     * Kept as a field so tearDown can close the activity the test opened.
     */
    private ActivityController<VotingActivity> controller;

    @After
    public void tearDown() {
        VotingDevice.close(controller);
    }

    /**
     * Each button of the voting home opens its screen (the fingerprint screens open the scanner, leaving them
     * closes it); back, on screen or the device's, returns home; back on the home leaves.
     */
    @Test
    public void votingMenu() throws Exception {
        controller = VotingDevice.home();
        VotingActivity voting = controller.get();

        assertTrue(VotingDevice.tap(voting, R.id.startEnrolProcess) instanceof VotingEnrolFragment);
        Host.waitFor(() -> FingerprintScannerStatus.IS_RUNNING, 10);
        // Each fingerprint screen has its own back control: goBack on enrolment, backButton on
        // identification.
        assertTrue(VotingDevice.tap(voting, R.id.goBack) instanceof VotingHomeFragment);
        Host.waitFor(() -> !FingerprintScannerStatus.IS_RUNNING, 10);

        assertTrue(VotingDevice.tap(voting, R.id.start_verification) instanceof VotingIdentificationFragment);
        Host.waitFor(() -> FingerprintScannerStatus.IS_RUNNING, 10);
        assertTrue(VotingDevice.tap(voting, R.id.backButton) instanceof VotingHomeFragment);
        Host.waitFor(() -> !FingerprintScannerStatus.IS_RUNNING, 10);

        assertTrue(VotingDevice.tap(voting, R.id.start_barcode_reader) instanceof VotingCameraFragment);
        // The device back from the camera screen must return to the home fragment without
        // finishing the activity; the looper is idled so the fragment change is applied before the
        // check.
        voting.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(VotingDevice.onScreen(voting) instanceof VotingHomeFragment);
        assertFalse(voting.isFinishing());

        // On the home fragment, back finishes the activity instead of changing screens.
        voting.onBackPressed();
        assertTrue(voting.isFinishing());
    }
}
