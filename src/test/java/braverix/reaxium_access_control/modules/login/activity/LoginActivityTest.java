/*
 * Exercises LoginActivity's login paths under Robolectric against a stub server: login name and
 * password typed on the on-screen keys, users stored on the device and routed by user type, NFC
 * cards, fingerprints matched against stored templates, barcode document ids, and configuring the
 * device by its IMEI. Each test opens the activity through open, which keeps the controller so
 * tearDown can pause and stop it. Results are read from the session values in
 * SharedPreferenceUtil, the next started activity, toasts and DeviceSettingsDAO. Rows the tests
 * insert use user ids 1900 to 1999, the range tearDown deletes.
 */
package braverix.reaxium_access_control.modules.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import java.nio.ByteBuffer;
import java.util.Base64;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.device.ScanManager;
import cn.com.pelnofen.fp.Bione;
import cn.com.pelnofen.fp.FingerprintImage;
import cn.com.pelnofen.fp.FingerprintScanner;

import braverix.reaxium_access_control.Host;
import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.database.ReaxiumDbHelper;
import braverix.reaxium_access_control.framework.util.SharedPreferenceUtil;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.admin.activity.AdminActivity;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.values.FingerprintScannerStatus;
import braverix.reaxium_access_control.modules.device_settings.database.DeviceSettingsDAO;
import braverix.reaxium_access_control.modules.schoolbus.activity.SchoolBusActivity;
import braverix.reaxium_access_control.modules.teachers_module.activity.TeachersModuleSelectionActivity;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private StubServer server;
    private Application app;
    private ActivityController<LoginActivity> controller;
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        app = Host.prepareDevice();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop();
            // Waiting for FingerprintScannerStatus.IS_RUNNING to clear keeps a scan that is still
            // running from overlapping the next test.
            Host.waitFor(() -> !FingerprintScannerStatus.IS_RUNNING, 10);
        }
        // Only ids 1900 to 1999, the range the user rows here use, are removed, so the seeded
        // users stay.
        ReaxiumDbHelper.getInstance(app).getWritableDatabase().delete("reaxium_users", "user_id BETWEEN 1900 AND 1999", null);
        server.stop();
    }

    /** Login name and password typed on the on-screen keyboard and pin pad; a wrong password is refused. */
    @Test
    public void logInWithLoginNameAndPassword() {
        open();
        type(R.id.username_input, "driver");
        type(R.id.password_input, "driver124");
        answered(() -> login.findViewById(R.id.button_login).performClick());
        // The refusal leaves no session user, read as 0, and starts no activity.
        assertEquals(0, preferences().getLong("USER_ID_IN_SESSION"));
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());

        // Delete-back removes the trailing 4 and 3 is typed, so the password becomes driver123.
        login.findViewById(R.id.buttonDeleteBack).performClick();
        type(R.id.password_input, "3");
        answered(() -> login.findViewById(R.id.button_login).performClick());

        assertEquals(1201L, preferences().getLong("USER_ID_IN_SESSION"));
        assertEquals("Dave Driver", preferences().getString("USER_FULL_NAME_IN_SESSION"));
        Intent next = Shadows.shadowOf(login).getNextStartedActivity();
        assertEquals(SchoolBusActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Long.valueOf(1201L), ((User) next.getSerializableExtra("USER_VALUE")).getUserId());
    }

    /** A user found on the device logs in without the server; its type chooses the screen. */
    @Test
    public void userTypeRoutesTheScreen() {
        // DEVICE_ID is stored before open, so the activity starts as a configured device.
        preferences().save("DEVICE_ID", 101L);
        open();
        // Pairs of user type id and login name; screens holds the expected activity at the same
        // index, so types 1 and 8 go to AdminActivity, 7 and 9 to TeachersModuleSelectionActivity,
        // and 4 to SchoolBusActivity.
        String[][] users = {{"1", "admin"}, {"8", "dataadmin"}, {"7", "teacher"}, {"9", "crisis"}, {"4", "driver"}};
        Class<?>[] screens = {AdminActivity.class, AdminActivity.class, TeachersModuleSelectionActivity.class,
                TeachersModuleSelectionActivity.class, SchoolBusActivity.class};
        for (int i = 0; i < users.length; i++) {
            // Ids run 1900 to 1904 and passwords local0 to local4, one user per type.
            ContentValues row = user(1900 + i, Integer.parseInt(users[i][0]));
            row.put("user_login_name", users[i][1]);
            row.put("user_login_name_password", "local" + i);
            insert(row);
            ((EditText) login.findViewById(R.id.username_input)).setText(users[i][1]);
            ((EditText) login.findViewById(R.id.password_input)).setText("local" + i);
            login.findViewById(R.id.button_login).performClick();
            // peekNextStartedActivity waits without taking the Intent; getNextStartedActivity then
            // takes it, so the next pass sees only its own start.
            Host.waitFor(() -> Shadows.shadowOf(login).peekNextStartedActivity() != null, 5);
            // The login name is the assertion message, so a failure names the user type that was
            // routed wrongly.
            assertEquals(users[i][1], screens[i].getName(), Shadows.shadowOf(login).getNextStartedActivity().getComponent().getClassName());
            assertEquals(1900L + i, preferences().getLong("USER_ID_IN_SESSION"));
        }
    }

    /** An NFC card read by the activity; a student's card is refused with a message. */
    @Test
    public void logInWithAnNfcCard() {
        open();
        // newIntent hands the NFC intent to the running activity, as a card tap would.
        controller.newIntent(card(3005112001L));
        // The refusal shows only as a toast, so its text is polled until it matches.
        Host.waitFor(() -> app.getString(R.string.insufficient_privileges).equals(ShadowToast.getTextOfLatestToast()), 10);
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());

        controller.newIntent(card(3005117201L));
        Host.waitFor(() -> Shadows.shadowOf(login).peekNextStartedActivity() != null, 10);
        assertEquals(SchoolBusActivity.class.getName(), Shadows.shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1201L, preferences().getLong("USER_ID_IN_SESSION"));
    }

    /** A fingerprint matched against the templates on the device; an unknown finger is refused. */
    @Test
    public void logInWithAFingerprint() {
        ContentValues admin = user(1905, 1);
        // The stored template is the ISO feature extracted from finger(1), Base64 encoded into
        // user_biometric_code.
        admin.put("user_biometric_code", Base64.getEncoder().encodeToString((byte[]) Bione.extractIsoFeature(finger(1)).data));
        insert(admin);
        // Saved before open, so the value is in place when the activity starts.
        preferences().save("FINGERPRINT_CONTROL_INNOFF", true);
        open();

        // Seed 2 gives different grey levels, so this finger does not match the stored template.
        FingerprintScanner.putFinger(finger(2));
        Host.waitFor(() -> "No User Found".equals(ShadowToast.getTextOfLatestToast()), 10);
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());

        // The same seed rebuilds the same image, so it matches user 1905, whose type 1 leads to
        // AdminActivity.
        FingerprintScanner.putFinger(finger(1));
        Host.waitFor(() -> Shadows.shadowOf(login).peekNextStartedActivity() != null, 10);
        assertEquals(AdminActivity.class.getName(), Shadows.shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1905L, preferences().getLong("USER_ID_IN_SESSION"));
    }

    /** A document id read by the barcode scanner; a student's document is refused with a message. */
    @Test
    public void logInWithADocumentIdBarcode() throws InterruptedException {
        open();
        scan("STU2001");
        Host.waitFor(() -> app.getString(R.string.insufficient_privileges).equals(ShadowToast.getTextOfLatestToast()), 10);
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());

        scan("DRV1201");
        Host.waitFor(() -> Shadows.shadowOf(login).peekNextStartedActivity() != null, 10);
        assertEquals(SchoolBusActivity.class.getName(), Shadows.shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /** A device with no id is configured by its IMEI before the login; an unknown IMEI is refused. */
    @Test
    public void configureTheDeviceByItsImei() {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // An IMEI the server does not know: the click reports the device as not found and
        // DEVICE_ID stays 0.
        Shadows.shadowOf(telephony).setImei("990000000000001");
        open();
        login.findViewById(R.id.button_login).performClick();
        Host.waitFor(() -> "Device not found in system".equals(ShadowToast.getTextOfLatestToast()), 10);
        assertEquals(0, preferences().getLong("DEVICE_ID"));

        // With Host.IMEI the device gets id 101, its name and its settings, and the login then
        // asks for the empty fields.
        Shadows.shadowOf(telephony).setImei(Host.IMEI);
        login.findViewById(R.id.button_login).performClick();
        Host.waitFor(() -> app.getString(R.string.fill_input_fields).equals(ShadowToast.getTextOfLatestToast()), 10);
        assertEquals(101L, preferences().getLong("DEVICE_ID"));
        assertEquals("Bus 101 tablet", preferences().getString("DEVICE_NAME"));
        assertEquals("+15555550123", DeviceSettingsDAO.getInstance(app).getSettingByName("sms_receptor_number").getSettingValue());
    }

    private void open() {
        // setup runs the activity through create, start and resume and makes it visible, so its
        // views and listeners exist before any click.
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        login = controller.get();
    }

    private SharedPreferenceUtil preferences() {
        return SharedPreferenceUtil.getInstance(app);
    }

    /** Runs the action and waits for the server's answer: the progress dialog of the call is shown and gone. */
    private static void answered(Runnable action) {
        // The dialog shown before the action is kept so the wait can tell a new progress dialog
        // from an older one.
        Dialog before = ShadowDialog.getLatestDialog();
        action.run();
        // Done once the latest dialog is a different one and is no longer showing.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing(), 10);
    }

    /** Touches the input and types the text on the on-screen pin pad (digits) and keyboard (letters). */
    private void type(int inputId, String text) {
        EditText input = login.findViewById(inputId);
        // The touch makes this input the target of the on-screen keys.
        input.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        for (char c : text.toCharArray()) {
            // Each character is clicked as the key labelled with it inside the pin-or-keyboard
            // container.
            key(login.findViewById(R.id.pin_or_keyboard_container), String.valueOf(c)).performClick();
        }
    }

    private static Button key(View view, String label) {
        // Buttons carrying a tag are passed over, so a tagged button with the same label is never
        // clicked; otherwise the first match in depth-first order wins.
        if (view instanceof Button && view.getTag() == null && label.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = key(((ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A row of reaxium_users as the synchronization writes it. */
    private static ContentValues user(long id, int type) {
        ContentValues row = new ContentValues();
        row.put("user_id", id);
        row.put("user_name", "Local");
        row.put("user_last_name", "User" + id);
        row.put("user_type_id", type);
        row.put("user_type", "Type " + type);
        row.put("user_status", "Active");
        row.put("user_business_id", 2);
        return row;
    }

    private void insert(ContentValues row) {
        ReaxiumDbHelper.getInstance(app).getWritableDatabase().insert("reaxium_users", null, row);
    }

    /** The NFC intent of a card whose id, read in reversed decimal form, is the code. */
    private static Intent card(long code) {
        // 3005112001 is above Integer.MAX_VALUE but below 2^32, so the int cast keeps every bit
        // and only the sign changes; putInt writes those bits big-endian into the 4-byte id.
        return new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_ID, ByteBuffer.allocate(4).putInt((int) code).array());
    }

    /** A fingerprint: ridges (a stripe every 2 pixels) over grey levels that differ between fingers. */
    private static FingerprintImage finger(long seed) {
        // A fixed seed gives the same image for the same finger on every call.
        Random random = new Random(seed);
        int[] cells = new int[40 * 40];
        // A 40 by 40 grid of grey levels from 70 to 179, each cell covering a 4 by 4 block of the
        // 160 by 160 image.
        for (int i = 0; i < cells.length; i++) cells[i] = 70 + random.nextInt(110);
        byte[] pixels = new byte[160 * 160];
        for (int y = 0; y < 160; y++) {
            for (int x = 0; x < 160; x++) {
                // Pixels alternate every 2 columns between +50 and -50, so a cell level of 100
                // gives 150 at x 0 and 1 and 50 at x 2 and 3; levels reach 20 to 229, and those
                // above 127 wrap to negative bytes while keeping the same unsigned value.
                pixels[y * 160 + x] = (byte) (cells[(y / 4) * 40 + x / 4] + ((x / 2) % 2 == 0 ? 50 : -50));
            }
        }
        return new FingerprintImage(pixels, 160, 160);
    }

    /** The Urovo scanner reads the code; it takes codes 3 s apart (its own pause between reads). */
    private void scan(String code) throws InterruptedException {
        // Sleeping 3.1 s puts this read past the scanner's 3 s pause after the previous one.
        Thread.sleep(3100);
        // The test fails here if the scanner did not accept the code.
        assertEquals(true, ScanManager.putCode(login, code));
    }
}
