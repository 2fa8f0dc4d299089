/*
 * Tests the voting enrolment form. setUp opens the voting home, taps the enrol button and waits
 * for the fingerprint scanner to run; tearDown closes the activity and deletes the enrolled voting
 * users, so each test starts with none. Helpers fill the form fields directly, put a generated
 * finger on the scanner and answer the capture dialog, and pick and crop a gallery photo by
 * feeding results back to the activity. They save while checking the toast text. Expected
 * templates are recomputed with the scanner's extraction, so stored fingerprints can be compared
 * as Base64 strings.
 */
package braverix.reaxium_access_control.modules.voting.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.soundcloud.android.crop.CropImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import braverix.reaxium_access_control.Host;
import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.database.ReaxiumUsersDAO;
import braverix.reaxium_access_control.framework.util.TakeImagesUtil;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.values.FingerprintScannerStatus;
import braverix.reaxium_access_control.modules.voting.VotingDevice;
import braverix.reaxium_access_control.modules.voting.activity.VotingActivity;
import cn.com.pelnofen.fp.Bione;
import cn.com.pelnofen.fp.FingerprintScanner;

@RunWith(RobolectricTestRunner.class)
public class VotingEnrolFragmentTest {

    private ActivityController<VotingActivity> controller;
    private VotingActivity voting;
    private VotingEnrolFragment enrol;

    @Before
    public void setUp() throws Exception {
        controller = VotingDevice.home();
        voting = controller.get();
        // tap returns the enrolment fragment, whose form fields the helpers set directly.
        enrol = VotingDevice.tap(voting, R.id.startEnrolProcess);
        Host.waitFor(() -> FingerprintScannerStatus.IS_RUNNING, 10);
    }

    @After
    public void tearDown() {
        VotingDevice.close(controller);
    }

    /** Two persons enrolled with the form, a gallery photo cropped square and two fingerprints each. */
    @Test
    public void enrolTwoPersons() throws Exception {
        // The gallery picture is 300 by 200, not square, so a square stored photo shows the crop
        // was applied.
        pickAndCropAPhoto(300, 200);
        fill("V-1001", "Ana", "Diaz", "North school");
        scan(R.id.scan_left_finger, 11);
        scan(R.id.scan_right_finger, 12);
        // After a successful save the same form is reused; no photo is picked for the second
        // person, so that person's stored photo must be null.
        save("Successful Enrolment");

        fill("V-1002", "Luis", "Perez", "South school");
        scan(R.id.scan_left_finger, 21);
        scan(R.id.scan_right_finger, 22);
        save("Successful Enrolment");

        // The test takes the first and second entries of the list as the first and second persons
        // enrolled.
        List<User> enrolled = ReaxiumUsersDAO.getInstance(voting).getVotingPersonAvailable();
        assertEquals(2, enrolled.size());
        User ana = enrolled.get(0);
        assertEquals("V-1001", ana.getDocumentId());
        assertEquals("North school", ana.getDepartment().getDepartmentName());
        Bitmap photo = TakeImagesUtil.getBitmapFromBase64(ana.getPhoto());
        assertEquals(photo.getWidth(), photo.getHeight());
        // Seeds 11 and 12 were scanned with the left and right buttons, so fingerprint A holds the
        // left template and B the right one.
        assertEquals(feature(11), ana.getFingerPrintAFeature());
        assertEquals(feature(12), ana.getFingerPrintBFeature());
        assertEquals("V-1002", enrolled.get(1).getDocumentId());
        assertNull(enrolled.get(1).getPhoto());
    }

    /**
     * Both accepted fingers are needed (a finger not accepted in the dialog is not kept, nor are the fingers of the
     * person saved before); a document id enrolled again updates that person.
     */
    @Test
    public void enrolmentNeedsBothFingersAndUpdatesByDocumentId() {
        ReaxiumUsersDAO dao = ReaxiumUsersDAO.getInstance(voting);
        fill("V-1001", "Ana", "Diaz", "North school");
        // The left finger is cancelled in its dialog while the right one is accepted, so the save
        // is refused with the left-finger message.
        scan(R.id.scan_left_finger, 11, R.id.cancelFingerprint);
        scan(R.id.scan_right_finger, 12);
        save("Left Index Fingerprint is Mandatory");
        // Only the left finger is scanned again; the right finger accepted before the failed save
        // is still held, and the save succeeds.
        scan(R.id.scan_left_finger, 11);
        save("Successful Enrolment");

        fill("V-1001", "Ana Maria", "Diaz", "East school");
        // The same document id is saved with new details but no new scans, and it is refused.
        // Fingers from the previous successful save are therefore not carried into the next
        // enrolment.
        save("Left Index Fingerprint is Mandatory");
        scan(R.id.scan_left_finger, 13);
        scan(R.id.scan_right_finger, 14);
        save("Successful Enrolment");

        List<User> enrolled = dao.getVotingPersonAvailable();
        // One person remains after the second save, so the same document id updated the existing
        // record instead of adding another.
        assertEquals(1, enrolled.size());
        assertEquals("Ana Maria", enrolled.get(0).getFirstName());
        assertEquals("East school", enrolled.get(0).getDepartment().getDepartmentName());
        // The left template is now seed 13's, replacing seed 11's.
        assertEquals(feature(13), enrolled.get(0).getFingerPrintAFeature());
    }

    /** Picks the picture in the gallery, then crops it square in android-crop's CropImageActivity. */
    private void pickAndCropAPhoto(int width, int height) throws Exception {
        enrol.photoView.performClick();
        // Tapping the photo must start a chooser for a result; that request is read back so its
        // result can be delivered.
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(voting).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        File picture = new File(voting.getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returning the picture's file uri as the chooser result makes the fragment start the crop
        // activity for a result.
        Shadows.shadowOf(voting).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        ShadowActivity.IntentForResult crop = Shadows.shadowOf(voting).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // The done button is pressed only after the cropper's dialog is gone or was never shown.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing(), 10);
        cropper.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
        Host.waitFor(cropper::isFinishing, 10);
        // The cropper's own result code and intent are delivered back to the voting activity as
        // the crop request's result.
        Shadows.shadowOf(voting).receiveResult(crop.intent, Shadows.shadowOf(cropper).getResultCode(), Shadows.shadowOf(cropper).getResultIntent());
        assertTrue(enrol.photoView.getDrawable() instanceof BitmapDrawable);
    }

    /** The template the scanner's algorithm extracts from the finger, as the form stores it. */
    private static String feature(long finger) {
        // The same generated image is run through the scanner library's ISO extraction, and its
        // bytes are encoded with Base64.DEFAULT, which must match how the form stores the
        // template.
        return android.util.Base64.encodeToString((byte[]) Bione.extractIsoFeature(VotingDevice.finger(finger)).data, android.util.Base64.DEFAULT);
    }

    private void fill(String documentId, String firstName, String lastName, String votingCenter) {
        enrol.idNumber.setText(documentId);
        enrol.firstName.setText(firstName);
        enrol.lastName.setText(lastName);
        enrol.votingCenter.setText(votingCenter);
    }

    private void scan(int button, long finger) {
        // The one-finger form accepts the capture in the dialog.
        scan(button, finger, R.id.acceptFingerprint);
    }

    /** The finger is on the scanner when the scan button is tapped; the dialog shows it, then the answer is tapped. */
    private void scan(int button, long finger, int answer) {
        // The finger is placed before the tap, so the capture started by the button reads this
        // image.
        FingerprintScanner.putFinger(VotingDevice.finger(finger));
        voting.findViewById(button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ImageView taken = dialog.findViewById(R.id.fingerprintTaken);
        Object picture = taken.getDrawable();
        // The dialog's image is recorded before and awaited until it changes, so the answer is
        // tapped only after the capture has been shown.
        Host.waitFor(() -> taken.getDrawable() != picture, 10);
        dialog.findViewById(answer).performClick();
    }

    private void save(String toast) {
        voting.findViewById(R.id.saveUserButton).performClick();
        // The toast is read right after the click, so the save's message must be shown before
        // performClick returns; idling the looper then runs any work it posted before the next
        // step.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper();
    }
}
