/*
 * Checks the track-student screen for a student with no history and for a checked-in student. Only
 * STU2001 is checked in. For each student, the select helper scans the ID and opens its row, then
 * the refresh button is clicked. The test then polls either the empty-list text or the events list
 * until the expected content appears.
 */
package braverix.reaxium_access_control.modules.crixis_module.fragment;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import braverix.reaxium_access_control.Host;
import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.modules.crixis_module.CrisisDevice;
import braverix.reaxium_access_control.modules.crixis_module.activity.CrisisTeachersModuleSelectionActivity;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CrisisPersonTrackStudentFragmentTest {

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

    /** A checked-in student's history shows the check-in; a student with none shows that no data is available. */
    @Test
    public void trackAStudentsHistory() throws Exception {
        CrisisDevice.checkIn(crisis, "STU2001");
        CrisisDevice.click(crisis.findViewById(R.id.button_track_student));
        assertTrue(CrisisDevice.screen(crisis) instanceof CrisisPersonTrackStudentFragment);

        // STU2002 was never checked in, so refreshing must show the empty-data text rather than
        // any events.
        select("STU2002");
        CrisisDevice.click(crisis.findViewById(R.id.refresh_data_button));
        TextView empty = crisis.findViewById(R.id.crisisHistoryEmptyList);
        Host.waitFor(() -> "NO CRISIS DATA AVAILABLE".equals(empty.getText().toString()), 10);

        select("STU2001");
        CrisisDevice.click(crisis.findViewById(R.id.refresh_data_button));
        RecyclerView history = crisis.findViewById(R.id.crisis_events_list);
        // The history row text starts with "Identification @ ", which is what the search matches
        // on.
        Host.waitFor(() -> CrisisDevice.row(history, "Identification @ ") != null, 10);
    }

    /**
     * Scans the ID, then opens that student's row in the passenger list, the same way a staff
     * member would select a student.
     */
    private void select(String documentId) throws Exception {
        CrisisDevice.scan(crisis, documentId);
        CrisisDevice.open(crisis.findViewById(R.id.passenger_list), documentId);
    }
}
