/*
 * Tests the crisis options dialog. It reads the current volume and brightness, and its buttons
 * step each system value and its seek bar together. Sync now fills the local user store from the
 * stub server and updates the last sync label. The device values are set before the dialog opens
 * because the dialog starts from them.
 */
package braverix.reaxium_access_control.modules.crixis_module.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import braverix.reaxium_access_control.Host;
import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.database.ReaxiumUsersDAO;
import braverix.reaxium_access_control.modules.crixis_module.CrisisDevice;
import braverix.reaxium_access_control.modules.crixis_module.activity.CrisisTeachersModuleSelectionActivity;
import braverix.reaxium_access_control.modules.teachers_module.activity.TeachersModuleSelectionActivity;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CrisisOptionsDialogTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** From the crisis screens, the options panel sets volume and brightness and syncs the device's data. */
    @Test
    public void optionsPanelVolumeBrightnessAndSyncNow() throws Exception {
        // teacherHome does not sync, so student 2001 is absent until the dialog's sync runs.
        TeachersModuleSelectionActivity home = CrisisDevice.teacherHome("teacher", "teacher123");
        CrisisDevice.click(home.findViewById(R.id.buttonB));
        CrisisTeachersModuleSelectionActivity crisis = (CrisisTeachersModuleSelectionActivity) Host.next(home);
        Settings.System.putInt(crisis.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        AudioManager audio = (AudioManager) crisis.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        CrisisDevice.click(crisis.findViewById(R.id.go_to_options));
        Dialog options = ShadowDialog.getLatestDialog();
        assertTrue(options instanceof CrisisOptionsDialog);
        TextView lastSync = options.findViewById(R.id.lastSyncDate);
        // Keeps the last sync label from before any sync; only its change after the sync is
        // checked.
        String never = lastSync.getText().toString();

        assertEquals(5, ((SeekBar) options.findViewById(R.id.volumeSeekbar)).getProgress());
        CrisisDevice.click(options.findViewById(R.id.decreaseVolumen));
        // One step down moves both the music stream and the seek bar from 5 to 4.
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(4, ((SeekBar) options.findViewById(R.id.volumeSeekbar)).getProgress());
        CrisisDevice.click(options.findViewById(R.id.increaseBrightness));
        // One brightness step from 100 lands on 120, so each step here is 20.
        assertEquals(120, Settings.System.getInt(crisis.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(120, ((SeekBar) options.findViewById(R.id.lightSeekbar)).getProgress());

        assertEquals(null, ReaxiumUsersDAO.getInstance(crisis).getUserById(2001L));
        CrisisDevice.click(options.findViewById(R.id.synchronize_device));
        // Waits for the success toast, since the sync does not end within the click.
        Host.waitFor(() -> crisis.getString(R.string.synchronization_successful).equals(ShadowToast.getTextOfLatestToast()), 15);
        assertEquals("STU2001", ReaxiumUsersDAO.getInstance(crisis).getUserById(2001L).getDocumentId());
        // The label must differ from its value before the sync, showing the sync time was written.
        assertNotEquals(never, lastSync.getText().toString());
        CrisisDevice.click(options.findViewById(R.id.backButton));
        assertTrue(!options.isShowing());
    }
}
