package braverix.reaxium_access_control.modules.crixis_module.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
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

    /** Job 24: with no one checked in the list is empty; a checked-in student's status is changed to Pending (4). */
    @Test
    public void updateThePersonStatus() throws Exception {
        CrisisDevice.click(crisis.findViewById(R.id.go_to_update_status));
        Host.waitFor(() -> crisis.findViewById(R.id.emptyList).getVisibility() == View.VISIBLE, 10);

        CrisisDevice.checkIn(crisis, "STU2001");
        CrisisDevice.click(crisis.findViewById(R.id.go_to_update_status));
        assertTrue(CrisisDevice.screen(crisis) instanceof CrisisPersonStatusUpdateFragment);
        RecyclerView list = crisis.findViewById(R.id.passenger_list);
        Host.waitFor(() -> CrisisDevice.row(list, "STU2001") != null, 10);
        CrisisDevice.click(CrisisDevice.row(list, "STU2001").findViewById(R.id.user_info_container));
        CrisisDevice.click(crisis.findViewById(R.id.updateStatusButton));

        Dialog dialog = ShadowDialog.getLatestDialog();
        Host.waitFor(() -> dialog.findViewById(R.id.update_status_button) != null, 5);
        AutoCompleteTextView status = dialog.findViewById(R.id.identification_status);
        ListAdapter statuses = status.getAdapter();
        Host.waitFor(() -> statuses.getCount() > 0, 5);
        for (int i = 0; i < statuses.getCount(); i++) {
            if (((CrisisStatus) statuses.getItem(i)).getCrisisStatusId() == 4) {
                status.getOnItemClickListener().onItemClick(null, null, i, i);
            }
        }
        CrisisDevice.click(dialog.findViewById(R.id.update_status_button));
        assertEquals("Updating person status ...", ShadowToast.getTextOfLatestToast());
        Host.waitFor(() -> CrisisDevice.status(server, 2001) == 4, 10);
    }
}
