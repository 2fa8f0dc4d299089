/*
 * Tests the crisis contact screen. A contact found through the student's barcode is identified
 * from its card, guest contacts are created through a form, and both dialogs survive a recreation
 * of the activity. Each test starts on the counters of crisis 71 after a sync, so STU2001 and
 * PAR3001 are on the device. Outcomes are read from toasts and from the server's stored
 * identifications.
 */
package braverix.reaxium_access_control.modules.crixis_module.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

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
import braverix.reaxium_access_control.modules.crixis_module.controller.CrisisPersonIdentificationController;
import braverix.reaxium_access_control.modules.crixis_module.CrisisDevice;
import braverix.reaxium_access_control.modules.crixis_module.activity.CrisisTeachersModuleSelectionActivity;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CrisisContactIdentificationFragmentTest {

    private StubServer server;
    private CrisisTeachersModuleSelectionActivity crisis;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        // crisisCounters logs in, syncs and chooses crisis 71, so every test begins on its
        // counters screen.
        crisis = CrisisDevice.crisisCounters();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A contact of the student found by barcode is identified from its read-only card (status 5 Ready). */
    @Test
    public void identifyAContact() throws Exception {
        CrisisDevice.identifyContact(crisis, "STU2001", "PAR3001");
        assertEquals("Contact Identification Notified Successfully.", ShadowToast.getTextOfLatestToast());
        // Person 3001 is the contact, and the server's latest identification of that person must
        // carry status 5.
        Host.waitFor(() -> CrisisDevice.status(server, 3001) == 5, 10);
    }

    /** A guest contact needs every field; it is created for the student, a second one with its email is refused. */
    @Test
    public void createAGuestContact() throws Exception {
        // Back leads to the crisis home, whose contacts button is a second way into the same
        // fragment.
        CrisisDevice.click(crisis.findViewById(R.id.backButton));
        CrisisDevice.click(crisis.findViewById(R.id.buttonIdentifyContacts));
        assertTrue(CrisisDevice.screen(crisis) instanceof CrisisContactIdentificationFragment);
        CrisisDevice.scan(crisis, "STU2001");
        CrisisDevice.open(crisis.findViewById(R.id.passenger_list), "STU2001");
        Dialog form = guestForm();
        CrisisDevice.click(form.findViewById(R.id.release_button));
        // The empty form is refused on the device with this toast.
        assertEquals("All fields on this form are required.", ShadowToast.getTextOfLatestToast());
        fill(form, "Gina", "Guest", "+15555550199", "gina.guest@mail.example");
        CrisisDevice.click(form.findViewById(R.id.release_button));
        Host.waitFor(() -> "Contact saved successfully".equals(ShadowToast.getTextOfLatestToast()), 10);
        RecyclerView contacts = crisis.findViewById(R.id.contacts_list);
        // The saved guest then appears in the student's contact list.
        Host.waitFor(() -> CrisisDevice.row(contacts, "Gina Guest") != null, 5);

        form = guestForm();
        fill(form, "Gus", "Guest", "+15555550198", "gina.guest@mail.example");
        CrisisDevice.click(form.findViewById(R.id.release_button));
        // The second guest reuses the first one's email, so the server refuses it.
        Host.waitFor(() -> "Email gina.guest@mail.example already exists".equals(ShadowToast.getTextOfLatestToast()), 10);
        // Counts the student's contacts in crisis 71 after one accepted guest and one refused
        // guest; the refused one must not have been added.
        assertEquals(3, new CrisisPersonIdentificationController(crisis).getStudentsContacts(2001L, 71).size());
    }

    /** A guest contact the server refuses leaves its form open, with the server's message. */
    @Test
    public void aRefusedGuestContactKeepsItsForm() throws Exception {
        openStudent("STU2001");
        Dialog form = guestForm();
        // The email already belongs to an existing account, so the server refuses it; the form
        // stays shown with the message.
        fill(form, "Tom", "Guest", "+15555550197", "teacher@palmgrove.example");
        CrisisDevice.click(form.findViewById(R.id.release_button));
        Host.waitFor(() -> "Email teacher@palmgrove.example already exists".equals(ShadowToast.getTextOfLatestToast()), 10);
        assertTrue(form.isShowing());
    }

    /** The guest form outlives a recreation of the screen (a rotation) and still creates the contact. */
    @Test
    public void theGuestFormOutlivesARecreation() throws Exception {
        openStudent("STU2001");
        guestForm();
        // The dialog is taken again after recreation, since the earlier form belonged to the
        // destroyed activity.
        Dialog form = recreate();
        Host.waitFor(() -> form.findViewById(R.id.contact_email) != null, 5);
        fill(form, "Gina", "Guest", "+15555550199", "gina.guest@mail.example");
        CrisisDevice.click(form.findViewById(R.id.release_button));
        Host.waitFor(() -> "Contact saved successfully".equals(ShadowToast.getTextOfLatestToast()), 10);
        assertFalse(form.isShowing());
    }

    /** A contact's card outlives a recreation of the screen (a rotation) and still identifies the contact. */
    @Test
    public void theContactCardOutlivesARecreation() throws Exception {
        openStudent("STU2001");
        CrisisDevice.open(crisis.findViewById(R.id.contacts_list), "PAR3001");
        // The card for PAR3001 is taken again from the recreated activity before it is used.
        Dialog card = recreate();
        Host.waitFor(() -> card.findViewById(R.id.release_button) != null, 5);
        CrisisDevice.click(card.findViewById(R.id.release_button));
        assertEquals("Contact Identification Notified Successfully.", ShadowToast.getTextOfLatestToast());
        Host.waitFor(() -> CrisisDevice.status(server, 3001) == 5, 10);
    }

    private void openStudent(String documentId) throws Exception {
        CrisisDevice.click(crisis.findViewById(R.id.go_to_identify_contact));
        // The scan brings the student into the found list, where the student's row is then opened.
        CrisisDevice.scan(crisis, documentId);
        CrisisDevice.open(crisis.findViewById(R.id.passenger_list), documentId);
    }

    /** Recreates the screen as a rotation does; returns the dialog shown again. */
    private Dialog recreate() {
        crisis.recreate();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // recreate makes a new activity instance, so the field takes the dialog's owner, and later
        // lookups go through the new screen.
        crisis = (CrisisTeachersModuleSelectionActivity) dialog.getOwnerActivity();
        return dialog;
    }

    /**
     * Opens the guest form and waits until its fields exist, so callers can fill it at once.
     */
    private Dialog guestForm() {
        CrisisDevice.click(crisis.findViewById(R.id.create_contact_button));
        Dialog form = ShadowDialog.getLatestDialog();
        Host.waitFor(() -> form.findViewById(R.id.contact_email) != null, 5);
        return form;
    }

    /**
     * Sets the four fields that the form requires before it saves.
     */
    private static void fill(Dialog form, String first, String last, String phone, String email) {
        ((EditText) form.findViewById(R.id.contact_first_name)).setText(first);
        ((EditText) form.findViewById(R.id.contact_last_name)).setText(last);
        ((EditText) form.findViewById(R.id.contact_phone_number)).setText(phone);
        ((EditText) form.findViewById(R.id.contact_email)).setText(email);
    }
}
