/*
 * Robolectric tests of the voting identification screen. setUp opens the voting activity and
 * stores two persons whose fingerprint features come from numbered fingers. It then taps
 * start_verification to get the identification fragment and waits for the scanner status. Each
 * test puts a finger on the scanner, clicks scan and reads the fragment's text fields. One test
 * covers 1:N identification over all stored persons; the other covers 1:1 verification against a
 * person picked from the autocomplete list.
 */
package braverix.reaxium_access_control.modules.voting.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Base64;

import braverix.reaxium_access_control.Host;
import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.database.ReaxiumUsersDAO;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.values.FingerprintScannerStatus;
import braverix.reaxium_access_control.modules.voting.VotingDevice;
import braverix.reaxium_access_control.modules.voting.activity.VotingActivity;
import cn.com.pelnofen.fp.Bione;
import cn.com.pelnofen.fp.FingerprintScanner;

@RunWith(RobolectricTestRunner.class)
public class VotingIdentificationFragmentTest {

    private ActivityController<VotingActivity> controller;
    private VotingActivity voting;
    private VotingIdentificationFragment identification;

    /** Two persons enrolled on the device (Ana: fingers 11 and 12, Luis: 21 and 22), then the identification screen. */
    @Before
    public void setUp() throws Exception {
        controller = VotingDevice.home();
        voting = controller.get();
        enrolled("V-1001", "Ana", "Diaz", 11, 12);
        enrolled("V-1002", "Luis", "Perez", 21, 22);
        identification = VotingDevice.tap(voting, R.id.start_verification);
        // Waits, with a limit of 10, before any test clicks scan.
        Host.waitFor(() -> FingerprintScannerStatus.IS_RUNNING, 10);
    }

    @After
    public void tearDown() {
        // Closes the activity started in setUp, so each test begins on a fresh screen.
        VotingDevice.close(controller);
    }

    /** 1:N: a finger on the scanner finds its person among those enrolled and shows them; an unknown finger is refused. */
    @Test
    public void identifyAPersonByFingerprint() {
        // Finger 22 is Luis's second finger, so the search must land on V-1002 and not only match
        // the first finger.
        scanAndAccept(22);
        assertEquals("Person found", identification.informativePanel.getText().toString());
        assertEquals("ID number: V-1002", identification.idNumber.getText().toString());
        assertEquals("First name: Luis", identification.firstName.getText().toString());

        // Clears the shown person first, so the empty ID checked below shows the refusal filled
        // nothing in.
        VotingDevice.tap(voting, R.id.clearButton);
        // Finger 99 was enrolled for nobody.
        FingerprintScanner.putFinger(VotingDevice.finger(99));
        voting.findViewById(R.id.scan).performClick();
        Host.waitFor(() -> identification.informativePanel.getText().toString().equals("No person found for this fingerprint"), 10);
        assertEquals("", identification.idNumber.getText().toString());
    }

    /** 1:1: with a person picked from the list, the finger is checked against that person alone. */
    @Test
    public void verifyAPersonByFingerprint() {
        identification.votingUsers.setText("Ana");
        // Adapter filtering runs off the calling thread, so the test waits until only Ana's entry
        // is left.
        Host.waitFor(() -> identification.votingUsers.getAdapter().getCount() == 1, 10);
        identification.votingUsers.showDropDown();
        // The drop-down is the application's latest popup window, and its content is the
        // suggestion list.
        ListView suggestions = (ListView) Shadows.shadowOf(voting.getApplication()).getLatestPopupWindow().getContentView();
        Host.waitFor(() -> suggestions.getChildCount() == 1, 10);
        suggestions.performItemClick(suggestions.getChildAt(0), 0, 0);
        assertEquals("ID number: V-1001", identification.idNumber.getText().toString());

        // Finger 12 is Ana's second finger, checked against Ana only.
        scanAndAccept(12);
        assertEquals("Fingerprint matches", identification.informativePanel.getText().toString());

        // Finger 21 belongs to Luis and is enrolled, yet verification against the picked Ana must
        // still refuse it.
        FingerprintScanner.putFinger(VotingDevice.finger(21));
        voting.findViewById(R.id.scan).performClick();
        Host.waitFor(() -> identification.informativePanel.getText().toString().equals("Fingerprint does not match"), 10);
    }

    /** Scans the finger; once the dialog shows it, accepts it. */
    private void scanAndAccept(long finger) {
        FingerprintScanner.putFinger(VotingDevice.finger(finger));
        voting.findViewById(R.id.scan).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ImageView taken = dialog.findViewById(R.id.fingerprintTaken);
        // Keeps the dialog's first drawable so the wait below can tell when the scanned
        // fingerprint replaces it. Accept is clicked only after that.
        Object picture = taken.getDrawable();
        Host.waitFor(() -> taken.getDrawable() != picture, 10);
        dialog.findViewById(R.id.acceptFingerprint).performClick();
    }

    private void enrolled(String documentId, String firstName, String lastName, long fingerA, long fingerB) {
        User person = new User();
        person.setDocumentId(documentId);
        person.setFirstName(firstName);
        person.setFirstLastName(lastName);
        person.setFingerPrintAFeature(feature(fingerA));
        person.setFingerPrintBFeature(feature(fingerB));
        // Stores one person with two fingers in the app's user database before the identification
        // screen opens.
        ReaxiumUsersDAO.getInstance(voting).insertUserFrVotingProcess(person);
    }

    private static String feature(long finger) {
        // Stores the ISO-wrapped feature, Base64 text, of the same numbered finger a test later
        // puts on the scanner.
        return Base64.getEncoder().encodeToString((byte[]) Bione.extractIsoFeature(VotingDevice.finger(finger)).data);
    }
}
