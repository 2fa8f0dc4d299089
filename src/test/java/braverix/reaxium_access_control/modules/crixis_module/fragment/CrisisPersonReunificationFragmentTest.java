/*
 * Checks that a student can be released to a contact only once both are at reunification, and that
 * the release reaches the stub server. The test builds its state through CrisisDevice: it checks
 * the student in, identifies a contact for that student and sets the contact's status. It then
 * opens the student from two different screens and compares whether the release button is enabled.
 * A new stub server backs each test and is stopped afterwards.
 */
package braverix.reaxium_access_control.modules.crixis_module.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import braverix.reaxium_access_control.Host;
import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.modules.crixis_module.CrisisDevice;
import braverix.reaxium_access_control.modules.crixis_module.activity.CrisisTeachersModuleSelectionActivity;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CrisisPersonReunificationFragmentTest {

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

    /**
     * A checked-in student whose identified contact waits at reunification cannot be released before
     * the student is at reunification too; then the contact is chosen and the student released (status 7).
     */
    @Test
    public void reunifyAStudentWithAContact() throws Exception {
        CrisisDevice.checkIn(crisis, "STU2001");
        CrisisDevice.identifyContact(crisis, "STU2001", "PAR3001");
        // 12 is the status this test uses for being at reunification; only the contact gets it
        // here.
        CrisisDevice.setStatus(crisis, "PAR3001", 12);
        CrisisDevice.click(crisis.findViewById(R.id.backButton));
        CrisisDevice.click(crisis.findViewById(R.id.buttonB));
        CrisisDevice.open(crisis.findViewById(R.id.passenger_list), "STU2001");
        // With only the contact at 12, the release button stays disabled.
        assertFalse(crisis.findViewById(R.id.release_button).isEnabled());

        CrisisDevice.click(crisis.findViewById(R.id.backButton));
        // Giving the student status 12 as well is the step that enables the release button on the
        // reunify screen.
        CrisisDevice.setStatus(crisis, "STU2001", 12);
        CrisisDevice.click(crisis.findViewById(R.id.go_to_reunify_persons));
        RecyclerView matched = crisis.findViewById(R.id.passenger_list);
        CrisisDevice.open(matched, "STU2001");
        assertTrue(crisis.findViewById(R.id.release_button).isEnabled());
        RecyclerView contacts = crisis.findViewById(R.id.contacts_list);
        // The contacts list fills asynchronously, so the test waits for the row before it ticks
        // that row's checkbox.
        Host.waitFor(() -> CrisisDevice.row(contacts, "Mary Stone") != null, 5);
        ((android.widget.CheckBox) CrisisDevice.row(contacts, "Mary Stone").findViewById(R.id.person_evacuated_checkbox)).setChecked(true);
        // Release sends the ticked contact; the server must end with the student at 7 and a stored
        // reunification whose contact_id is the string "3001".
        CrisisDevice.click(crisis.findViewById(R.id.release_button));
        assertEquals("Reunification Notified Successfully.", ShadowToast.getTextOfLatestToast());
        Host.waitFor(() -> CrisisDevice.status(server, 2001) == 7, 10);
        assertTrue(Host.stored(server, "reunifications").toString().contains("\"contact_id\":\"3001\""));
    }
}
