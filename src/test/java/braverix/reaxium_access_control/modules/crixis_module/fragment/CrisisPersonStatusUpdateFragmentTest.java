/*
 * Exercises the status update dialog for a checked-in student: it refuses an update with no status
 * chosen, and it keeps working after the activity is recreated. Both tests follow the same route:
 * check in, open the update-status screen, open the student's row and open the dialog. The dialog
 * is then read through ShadowDialog.getLatestDialog. Server statuses are polled, because the
 * updates are asynchronous.
 */
package braverix.reaxium_access_control.modules.crixis_module.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import braverix.reaxium_access_control.Host;
import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.modules.crixis_module.CrisisDevice;
import braverix.reaxium_access_control.modules.crixis_module.activity.CrisisTeachersModuleSelectionActivity;
import braverix.reaxium_access_control.modules.crixis_module.model.CrisisStatus;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CrisisPersonStatusUpdateFragmentTest {

    private StubServer server;
    private CrisisTeachersModuleSelectionActivity crisis;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        crisis = CrisisDevice.crisisCounters();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The status dialog changes nothing until a status is chosen; then the student becomes Pending (4). */
    @Test
    public void updateThePersonStatus() throws Exception {
        CrisisDevice.checkIn(crisis, "STU2001");
        CrisisDevice.click(crisis.findViewById(R.id.go_to_update_status));
        assertTrue(CrisisDevice.screen(crisis) instanceof CrisisPersonStatusUpdateFragment);
        CrisisDevice.open(crisis.findViewById(R.id.passenger_list), "STU2001");
        CrisisDevice.click(crisis.findViewById(R.id.updateStatusButton));
        // The dialog's views load asynchronously, so the test waits for its update button to exist
        // before it clicks it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        Host.waitFor(() -> dialog.findViewById(R.id.update_status_button) != null, 5);
        CrisisDevice.click(dialog.findViewById(R.id.update_status_button));
        // With no status chosen, the click leaves the dialog open, and the server still shows 5,
        // the status from check-in.
        assertTrue(dialog.isShowing());
        assertEquals(5, CrisisDevice.status(server, 2001));
        CrisisDevice.click(dialog.findViewById(R.id.cancel));
        CrisisDevice.click(crisis.findViewById(R.id.backButton));

        // The status change then goes through CrisisDevice.setStatus instead of the dialog; its
        // toast and the later status 4 on the server are both checked.
        CrisisDevice.setStatus(crisis, "STU2001", 4);
        assertEquals("Updating person status ...", ShadowToast.getTextOfLatestToast());
        Host.waitFor(() -> CrisisDevice.status(server, 2001) == 4, 10);
    }

    /** The status dialog outlives a recreation of the screen (a rotation) and still updates the status (Pending, 4). */
    @Test
    public void theStatusDialogOutlivesARecreation() throws Exception {
        CrisisDevice.checkIn(crisis, "STU2001");
        CrisisDevice.click(crisis.findViewById(R.id.go_to_update_status));
        CrisisDevice.open(crisis.findViewById(R.id.passenger_list), "STU2001");
        CrisisDevice.click(crisis.findViewById(R.id.updateStatusButton));
        // Recreating with the dialog open, then idling the main looper, lets the recreation finish
        // before the latest dialog is read.
        crisis.recreate();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Host.waitFor(() -> dialog.findViewById(R.id.update_status_button) != null, 5);
        AutoCompleteTextView status = dialog.findViewById(R.id.identification_status);
        // The status dropdown is filled asynchronously; the test waits until it has entries before
        // it searches them.
        Host.waitFor(() -> status.getAdapter().getCount() > 0, 5);
        // The item click listener needs an AdapterView parent, so a throwaway ListView over the
        // same adapter stands in as the dropdown.
        ListView dropDown = new ListView(dialog.getContext());
        dropDown.setAdapter(status.getAdapter());
        // Every entry is scanned, and the click fires only for the entry whose status ID is 4; the
        // position is passed as both position and id.
        for (int i = 0; i < status.getAdapter().getCount(); i++) {
            if (((CrisisStatus) status.getAdapter().getItem(i)).getCrisisStatusId() == 4) {
                status.getOnItemClickListener().onItemClick(dropDown, null, i, i);
            }
        }
        CrisisDevice.click(dialog.findViewById(R.id.update_status_button));
        // Once a status is chosen, update closes the dialog, unlike the refused click in the first
        // test.
        assertFalse(dialog.isShowing());
        assertEquals("Updating person status ...", ShadowToast.getTextOfLatestToast());
        Host.waitFor(() -> CrisisDevice.status(server, 2001) == 4, 10);
    }
}
