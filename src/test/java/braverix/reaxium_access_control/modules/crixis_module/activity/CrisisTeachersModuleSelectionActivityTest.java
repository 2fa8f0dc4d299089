/*
 * Tests the crisis module's entry activity through the shared CrisisDevice steps: choosing the
 * open crisis, the screens behind back, an empty crisis list, and creating a crisis. Each test
 * runs against its own stub server. The fragment in the activity's container tells which crisis
 * screen is showing.
 */
package braverix.reaxium_access_control.modules.crixis_module.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import braverix.reaxium_access_control.Host;
import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.modules.crixis_module.CrisisDevice;
import braverix.reaxium_access_control.modules.crixis_module.fragment.CrisisCountersFragment;
import braverix.reaxium_access_control.modules.crixis_module.fragment.CrisisCreateEventFragment;
import braverix.reaxium_access_control.modules.crixis_module.fragment.CrisisEventsFragment;
import braverix.reaxium_access_control.modules.crixis_module.fragment.CrisisTeacherHomeFragment;
import braverix.reaxium_access_control.modules.teachers_module.activity.TeachersModuleSelectionActivity;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CrisisTeachersModuleSelectionActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new stub server, stopped in tearDown, so a crisis created by one test
        // never reaches another.
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The crisis list shows the school's open crisis; choosing it opens the counters, back the crisis menu. */
    @Test
    public void crisisHubCountersAndCrisisHome() throws Exception {
        CrisisTeachersModuleSelectionActivity crisis = CrisisDevice.crisisCounters();
        assertTrue(CrisisDevice.screen(crisis) instanceof CrisisCountersFragment);
        assertEquals("Fire at Palm Grove", ((TextView) crisis.findViewById(R.id.crisis_selected)).getText().toString());
        // The counter is filled after the screen appears, so the test waits for 0 checked-in
        // students instead of reading it at once.
        Host.waitFor(() -> "0".equals(((TextView) crisis.findViewById(R.id.checkedInStudents)).getText().toString()), 10);

        CrisisDevice.click(crisis.findViewById(R.id.backButton));
        assertTrue(CrisisDevice.screen(crisis) instanceof CrisisTeacherHomeFragment);
        assertEquals("TCH1101", ((TextView) crisis.findViewById(R.id.documentId)).getText().toString());
        CrisisDevice.click(crisis.findViewById(R.id.back));
        // Leaving the crisis home starts the teachers' selection activity, which is read from the
        // activity's next started intent.
        assertEquals(TeachersModuleSelectionActivity.class.getName(), Shadows.shadowOf(crisis).getNextStartedActivity().getComponent().getClassName());
    }

    /** A school with no open crisis shows the empty list; the menu buttons ask for a crisis first. */
    @Test
    public void schoolWithoutOpenCrisisShowsAnEmptyList() throws Exception {
        // teacher3 belongs to a school with no open crisis, so the list stays empty without a
        // sync.
        TeachersModuleSelectionActivity home = CrisisDevice.teacherHome("teacher3", "teacher123");
        CrisisDevice.click(home.findViewById(R.id.buttonB));
        CrisisTeachersModuleSelectionActivity crisis = (CrisisTeachersModuleSelectionActivity) Host.next(home);
        Host.waitFor(() -> crisis.findViewById(R.id.emptyList).getVisibility() == View.VISIBLE, 10);
        // A menu action taken before any crisis is chosen raises the toast and leaves the crisis
        // list in place.
        CrisisDevice.click(crisis.findViewById(R.id.go_to_identify_persons));
        assertEquals("Please select a crisis event first!", ShadowToast.getTextOfLatestToast());
        assertTrue(CrisisDevice.screen(crisis) instanceof CrisisEventsFragment);
    }

    /** A crisis for a school that has one open is refused; for the other school it is created. */
    @Test
    public void createACrisis() throws Exception {
        TeachersModuleSelectionActivity home = CrisisDevice.teacherHome("teacher", "teacher123");
        CrisisDevice.click(home.findViewById(R.id.buttonB));
        CrisisTeachersModuleSelectionActivity crisis = (CrisisTeachersModuleSelectionActivity) Host.next(home);
        CrisisDevice.click(crisis.findViewById(R.id.create_crisis_button));
        assertTrue(CrisisDevice.screen(crisis) instanceof CrisisCreateEventFragment);
        RecyclerView schools = crisis.findViewById(R.id.business_list);
        // The school list loads after the screen, so the test waits for its rows before typing the
        // crisis name.
        Host.waitFor(() -> CrisisDevice.row(schools, "Harbor Middle School") != null, 10);
        ((EditText) crisis.findViewById(R.id.crisis_name)).setText("Flood drill");

        tick(schools, "Palm Grove Elementary");
        CrisisDevice.click(crisis.findViewById(R.id.save_new_crisis));
        // Palm Grove Elementary still holds crisis 71, so the server refuses, and the toast names
        // the school.
        Host.waitFor(() -> "Other Open crisis already exist for Palm Grove Elementary".equals(ShadowToast.getTextOfLatestToast()), 10);

        // tick toggles, so this unticks Palm Grove Elementary before Harbor Middle School is
        // ticked. The second save then succeeds and returns to the crisis list.
        tick(schools, "Palm Grove Elementary");
        tick(schools, "Harbor Middle School");
        CrisisDevice.click(crisis.findViewById(R.id.save_new_crisis));
        Host.waitFor(() -> CrisisDevice.screen(crisis) instanceof CrisisEventsFragment, 10);
        assertTrue(Host.stored(server, "crises").toString().contains("Flood drill"));
    }

    /**
     * Flips the school's checkbox in its row, found through CrisisDevice.row, which lays the list
     * out first.
     */
    private static void tick(RecyclerView list, String school) {
        CheckBox box = CrisisDevice.row(list, school).findViewById(R.id.is_business_selected);
        box.setChecked(!box.isChecked());
    }
}
