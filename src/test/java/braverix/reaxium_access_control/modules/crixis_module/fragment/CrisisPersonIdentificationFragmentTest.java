/*
 * Drives the crisis teachers' screen through the identification and evacuation flows against a
 * stub server, then checks both the toasts and the statuses the server records. Each test starts a
 * new stub server and a crisis activity from CrisisDevice, and stops the server afterwards. Person
 * pick-ups go through the pickUp helper, which also checks the pick-up container afterwards. The
 * checks on the server poll, because the uploads finish asynchronously.
 */
package braverix.reaxium_access_control.modules.crixis_module.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;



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
public class CrisisPersonIdentificationFragmentTest {

    /**
     * A new server is started for each test, so the statuses and stored payloads read here come
     * only from that test's uploads.
     */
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

    /** From the crisis menu, a student found by barcode and one by card are checked in (status 5 Ready). */
    @Test
    public void checkInPersonsByBarcodeAndCard() throws Exception {
        // Back first, then buttonA; the next assertion confirms that this path ends on the
        // identification screen.
        CrisisDevice.click(crisis.findViewById(R.id.backButton));
        CrisisDevice.click(crisis.findViewById(R.id.buttonA));
        assertTrue(CrisisDevice.screen(crisis) instanceof CrisisPersonIdentificationFragment);
        // With no one picked yet, the upload is refused and only a prompt toast appears.
        CrisisDevice.click(crisis.findViewById(R.id.uploadCrisisIdentification));
        assertEquals("Search or Read a Tag to Identify Students.", ShadowToast.getTextOfLatestToast());

        CrisisDevice.scan(crisis, "STU2001");
        pickUp("STU2001");
        // This card resolves to STU2002, as the pickUp that follows expects.
        CrisisDevice.card(crisis, 3005112002L);
        pickUp("STU2002");
        // An unknown card raises the not-configured toast and adds no one, so the upload below
        // carries only the two persons picked above.
        CrisisDevice.card(crisis, 3005119999L);
        assertEquals(crisis.getString(R.string.access_not_configured_in_reaxium), ShadowToast.getTextOfLatestToast());

        CrisisDevice.click(crisis.findViewById(R.id.uploadCrisisIdentification));
        assertEquals("Identification Notified Successfully.", ShadowToast.getTextOfLatestToast());
        // The upload completes off the UI thread, so the server is polled until both persons reach
        // status 5 or the limit passes.
        Host.waitFor(() -> CrisisDevice.status(server, 2001) == 5 && CrisisDevice.status(server, 2002) == 5, 10);
    }

    /** Evacuation needs a destination; then the student goes to it as Transported (status 2). */
    @Test
    public void evacuateAPersonToADestination() throws Exception {
        CrisisDevice.click(crisis.findViewById(R.id.go_to_evacuate_persons));
        assertTrue(CrisisDevice.screen(crisis) instanceof CrisisPersonEvacuationFragment);
        CrisisDevice.scan(crisis, "STU2001");
        pickUp("STU2001");
        CrisisDevice.click(crisis.findViewById(R.id.uploadCrisisIdentification));
        assertEquals("Type or Select a destination for the person to be evacuated", ShadowToast.getTextOfLatestToast());

        AutoCompleteTextView destination = crisis.findViewById(R.id.destination);
        destination.setText("Calv");
        // A touch with a partial name sets up the autocomplete field before the clear-all key is
        // tested on it.
        destination.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        crisis.findViewById(R.id.buttonToClearAllKeys).performClick();
        // The clear-all key must empty the field completely, or the full name typed next would be
        // appended to "Calv".
        assertEquals("", destination.getText().toString());
        destination.setText("Calvary Chapel");
        CrisisDevice.click(crisis.findViewById(R.id.uploadCrisisIdentification));
        assertEquals("Persons Evacuation Notified Successfully.", ShadowToast.getTextOfLatestToast());
        Host.waitFor(() -> CrisisDevice.status(server, 2001) == 2, 10);
        // The destination name must appear in the stored identification payload, not just in the
        // status change.
        assertTrue(Host.stored(server, "identifications").toString().contains("Calvary Chapel"));
    }

    /**
     * Picks the person and asserts that the pick-up container is no longer clickable afterwards.
     */
    private void pickUp(String documentId) {
        CrisisDevice.pickUp(crisis, documentId);
        assertFalse(crisis.findViewById(R.id.pickUpContainer).isClickable());
    }
}
