package braverix.reaxium_access_control.modules.crixis_module;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.device.ScanManager;
import android.nfc.NfcAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import braverix.reaxium_access_control.Host;
import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.database.ReaxiumUsersDAO;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.modules.aratekscanners.rfid.values.RFIDScannerStatus;
import braverix.reaxium_access_control.modules.crixis_module.activity.CrisisTeachersModuleSelectionActivity;
import braverix.reaxium_access_control.modules.crixis_module.model.CrisisStatus;
import braverix.reaxium_access_control.modules.login.activity.LoginActivity;
import braverix.reaxium_access_control.modules.teachers_module.activity.TeachersModuleSelectionActivity;
import stubserver.StubServer;

/**
 * The teacher's way into the crisis module, shared by the crisis tests: the seeded teacher logs in on the login
 * screen, the options panel's sync now brings the school's users, contacts and crisis data to the device, the crisis
 * button opens the crisis list and the open crisis 71 ("Fire at Palm Grove") is chosen.
 */
public final class CrisisDevice {

    private CrisisDevice() {
    }

    /** Logs the teacher in; returns the teacher home (the login screen goes to the background, as on a device). */
    public static TeachersModuleSelectionActivity teacherHome(String login, String password) throws Exception {
        Host.prepareDevice();
        RFIDScannerStatus.IS_RUNNING = false;
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity screen = controller.get();
        ((EditText) screen.findViewById(R.id.username_input)).setText(login);
        ((EditText) screen.findViewById(R.id.password_input)).setText(password);
        screen.findViewById(R.id.button_login).performClick();
        Activity[] next = new Activity[1];
        Host.waitFor(() -> (next[0] = Host.next(screen)) != null, 10);
        controller.pause().stop();
        return (TeachersModuleSelectionActivity) next[0];
    }

    /** From the teacher home, the options panel's sync now; waits until the school's students are on the device. */
    public static void sync(TeachersModuleSelectionActivity home) {
        home.findViewById(R.id.buttonC).performClick();
        Dialog options = ShadowDialog.getLatestDialog();
        options.findViewById(R.id.synchronize_device).performClick();
        Host.waitFor(() -> ReaxiumUsersDAO.getInstance(home).getUserById(2001L) != null, 15);
        options.findViewById(R.id.backButton).performClick();
    }

    /** Teacher home, synchronised, then the crisis list with the open crisis chosen: the crisis counters. */
    public static CrisisTeachersModuleSelectionActivity crisisCounters() throws Exception {
        TeachersModuleSelectionActivity home = teacherHome("teacher", "teacher123");
        sync(home);
        home.findViewById(R.id.buttonB).performClick();
        CrisisTeachersModuleSelectionActivity crisis = (CrisisTeachersModuleSelectionActivity) Host.next(home);
        RecyclerView list = crisis.findViewById(R.id.crisis_events_list);
        Host.waitFor(() -> row(list, "Fire at Palm Grove") != null, 10);
        row(list, "Fire at Palm Grove").findViewById(R.id.crisis_item_container).performClick();
        ShadowLooper.idleMainLooper();
        return crisis;
    }

    /** Clicks the view and lets the main looper run (ButterKnife ignores a second click before the looper runs). */
    public static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Shows an NFC card to the activity, as Android hands a tag to the app in front; the id is read reversed-decimal. */
    public static void card(Activity activity, long code) throws Exception {
        Intent intent = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_ID, ByteBuffer.allocate(4).putInt((int) code).array());
        Method onNewIntent = Activity.class.getDeclaredMethod("onNewIntent", Intent.class);
        onNewIntent.setAccessible(true);
        onNewIntent.invoke(activity, intent);
        ShadowLooper.idleMainLooper();
    }

    /** The Urovo scanner reads the code; it takes codes 3 s apart (its own pause between reads). */
    public static void scan(Activity activity, String code) throws Exception {
        Thread.sleep(3100);
        if (!ScanManager.putCode(activity, code)) throw new AssertionError("scanner closed");
        ShadowLooper.idleMainLooper();
    }

    /** On a person screen: waits for the person's row in the found list, opens it and marks the person as identified. */
    public static void pickUp(Activity activity, String documentId) {
        RecyclerView list = activity.findViewById(R.id.passenger_list);
        open(list, documentId);
        click(activity.findViewById(R.id.pickUpContainer));
    }

    /** Checks the students in on the check-in screen (by barcode) and comes back to the crisis menu. */
    public static void checkIn(CrisisTeachersModuleSelectionActivity crisis, String... documentIds) throws Exception {
        click(crisis.findViewById(R.id.go_to_identify_persons));
        for (String documentId : documentIds) {
            scan(crisis, documentId);
            pickUp(crisis, documentId);
        }
        click(crisis.findViewById(R.id.uploadCrisisIdentification));
        click(crisis.findViewById(R.id.backButton));
    }

    /** On the contact screen, identifies the student's contact from its read-only card and comes back to the menu. */
    public static void identifyContact(CrisisTeachersModuleSelectionActivity crisis, String student, String contact) throws Exception {
        click(crisis.findViewById(R.id.go_to_identify_contact));
        scan(crisis, student);
        RecyclerView students = crisis.findViewById(R.id.passenger_list);
        open(students, student);
        RecyclerView contacts = crisis.findViewById(R.id.contacts_list);
        open(contacts, contact);
        Dialog card = ShadowDialog.getLatestDialog();
        Host.waitFor(() -> card.findViewById(R.id.release_button) != null, 5);
        click(card.findViewById(R.id.release_button));
        click(crisis.findViewById(R.id.backButton));
    }

    /** On the status screen, gives the listed person the status through the status dialog and comes back to the menu. */
    public static void setStatus(CrisisTeachersModuleSelectionActivity crisis, String documentId, int statusId) {
        click(crisis.findViewById(R.id.go_to_update_status));
        RecyclerView list = crisis.findViewById(R.id.passenger_list);
        open(list, documentId);
        click(crisis.findViewById(R.id.updateStatusButton));
        Dialog dialog = ShadowDialog.getLatestDialog();
        Host.waitFor(() -> dialog.findViewById(R.id.update_status_button) != null, 5);
        AutoCompleteTextView status = dialog.findViewById(R.id.identification_status);
        Host.waitFor(() -> status.getAdapter().getCount() > 0, 5);
        ListView dropDown = new ListView(crisis);
        dropDown.setAdapter(status.getAdapter());
        for (int i = 0; i < status.getAdapter().getCount(); i++) {
            if (((CrisisStatus) status.getAdapter().getItem(i)).getCrisisStatusId() == statusId) {
                status.getOnItemClickListener().onItemClick(dropDown, null, i, i);
            }
        }
        click(dialog.findViewById(R.id.update_status_button));
        click(crisis.findViewById(R.id.backButton));
    }

    /** The person's status in the server's latest identification of the person, 0 when none. */
    public static long status(StubServer server, long personId) {
        long status = 0;
        for (JsonElement row : Host.stored(server, "identifications")) {
            if (row.getAsJsonObject().get("person_id").getAsLong() == personId) status = row.getAsJsonObject().get("person_status_id").getAsLong();
        }
        return status;
    }

    /** The fragment in the crisis screens' container. */
    public static Fragment screen(Activity activity) {
        ShadowLooper.idleMainLooper();
        return ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager().findFragmentById(GGGlobalValues.FRAGMENT_CONTAINER);
    }

    /** Waits for the list's row showing the text and taps it. */
    public static void open(RecyclerView list, String text) {
        Host.waitFor(() -> row(list, text) != null, 10);
        click(row(list, text).findViewById(R.id.user_info_container));
    }

    /** The row of a list whose texts contain the text, or null. */
    public static View row(RecyclerView list, String text) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (contains(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        return null;
    }

    /** True when the view or one of its children shows the text. */
    public static boolean contains(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (contains(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
