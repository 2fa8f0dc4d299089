/*
 * Drives the inspection flow from the driver home under Robolectric. The inspection button opens
 * InspectionTypeDialog. The chosen type and shift, with route group and odometer, lead to
 * InspectionFormDialog, and the filled form is submitted. The stub server records posted
 * inspections, and InspectionDAO is read for the local copy and its sync flag. openForm and sign
 * are shared by the tests, and each step takes ShadowDialog.getLatestDialog as the dialog the
 * previous click opened.
 */
package braverix.reaxium_access_control.modules.inspection.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import braverix.reaxium_access_control.Host;
import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.modules.inspection.database.InspectionDAO;
import braverix.reaxium_access_control.modules.inspection.model.Inspection;
import braverix.reaxium_access_control.modules.schoolbus.DriverDevice;
import braverix.reaxium_access_control.modules.schoolbus.dialog.LastInspectionDialog;
import stubserver.StubServer;

/** The vehicle inspection from the driver home, on the seeded checklist (items 81-92, route groups North/East). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class InspectionTypeDialogTest {

    private StubServer server;
    private Activity home;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        // DriverDevice.home gives the activity whose buttons every test clicks; the flow starts
        // from it.
        home = DriverDevice.home();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Pre-trip AM: both items answered (one NOT OK with a comment), signed and sent; the driver settings show it as the last inspection. */
    @Test
    public void preTripInspectionIsSentAndShownAsTheLastInspection() {
        Dialog form = openForm(R.id.pre_trip, R.id.am_morning);
        RecyclerView rows = form.findViewById(R.id.recycler_view);
        // The pre-trip checklist must show exactly two rows, because the answers below index rows
        // 0 and 1.
        assertEquals(2, rows.getChildCount());
        rows.getChildAt(0).findViewById(R.id.radio_ok).performClick();
        rows.getChildAt(1).findViewById(R.id.radio_nok).performClick();
        // The edit icon on the NOT OK row opens a comment dialog, taken as the latest dialog right
        // after the click.
        rows.getChildAt(1).findViewById(R.id.edit_icon).performClick();
        Dialog comment = ShadowDialog.getLatestDialog();
        ((EditText) comment.findViewById(R.id.comment_edit_text)).setText("Left rear pad worn");
        comment.findViewById(R.id.submit_comment_button).performClick();
        // Signed before the submit click, as the driver would.
        sign(form);
        form.findViewById(R.id.submitBtn).performClick();

        // The upload is not finished when the click returns, so the stub server is polled until
        // exactly one inspection is stored.
        Host.waitFor(() -> Host.stored(server, "inspections").size() == 1, 10);
        JsonObject sent = Host.stored(server, "inspections").get(0).getAsJsonObject();
        assertEquals("PRE_TRIP", sent.get("inspection_type").getAsString());
        assertEquals("North", sent.get("route_group_number").getAsString());
        assertEquals(12345, sent.get("odometer").getAsLong());
        JsonArray answers = sent.getAsJsonArray("inspection_form");
        // Row 0 was answered OK and is expected to be sent with resolution 1.
        assertEquals(1, answers.get(0).getAsJsonObject().get("resolution").getAsInt());
        assertEquals("Left rear pad worn", answers.get(1).getAsJsonObject().get("comments").getAsString());
        // Sync 1 on the last saved inspection is the local mark that it reached the server; the
        // offline test expects 0 instead.
        Host.waitFor(() -> InspectionDAO.getInstance(home).getLastSavedInspection().getSync() == 1, 10);

        // The latest dialog is now the result message; its OK button is found through byText by
        // its label.
        byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK").performClick();
        // Idling the main looper lets the dismissal run before the form is checked as closed.
        ShadowLooper.idleMainLooper();
        assertFalse(form.isShowing());
        home.findViewById(R.id.driverSettings).performClick();
        // Driver settings opens a dialog whose last inspection entry opens LastInspectionDialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.lastInspectionButtonLinearLayout).performClick();
        ShadowLooper.idleMainLooper();
        Dialog last = ShadowDialog.getLatestDialog();
        assertTrue(last instanceof LastInspectionDialog);
        // The header joins the device's bus 101, the route group and the odometer of the
        // inspection just sent.
        assertEquals("BUS: 101 - ROUTE: North - ODOMETER: 12345", ((TextView) last.findViewById(R.id.underTitleTextInfo)).getText().toString());
        RecyclerView lastRows = last.findViewById(R.id.recycler_view);
        assertEquals("Brakes", ((TextView) lastRows.getChildAt(1).findViewById(R.id.inspection_item_tv)).getText().toString());
        // Row 1 keeps the NOT OK answer given on the form, so the dialog shows the stored answers.
        assertTrue(((RadioButton) lastRows.getChildAt(1).findViewById(R.id.radio_nok)).isChecked());
    }

    /** Without a network the post-trip inspection is kept on the device, unsent, for the sync worker. */
    @Test
    public void offlinePostTripInspectionIsKeptForSync() {
        // With no active network the submit keeps the inspection on the device and posts nothing.
        Shadows.shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Dialog form = openForm(R.id.post_trip, R.id.pm_afternoon);
        RecyclerView rows = form.findViewById(R.id.recycler_view);
        for (int i = 0; i < rows.getChildCount(); i++) {
            rows.getChildAt(i).findViewById(R.id.radio_ok).performClick();
        }
        sign(form);
        form.findViewById(R.id.submitBtn).performClick();
        ShadowLooper.idleMainLooper();

        Inspection kept = InspectionDAO.getInstance(home).getLastSavedInspection();
        assertEquals("POST_TRIP", kept.getInspectionType());
        assertEquals(0, kept.getSync());
        List<Inspection> pending = InspectionDAO.getInstance(home).getInspectionToSync();
        // The newest pending inspection is the one just kept, and it carries both answers, so the
        // sync worker has the full form to send.
        assertEquals(kept.getInspectionId(), pending.get(pending.size() - 1).getInspectionId());
        assertEquals(2, pending.get(pending.size() - 1).getInspectionFormList().size());
        assertEquals(0, Host.stored(server, "inspections").size());
    }

    /** Empty case: a type with no checklist items for the business gives an empty form that cannot be submitted. */
    @Test
    public void inspectionWithoutItemsCannotBeSubmitted() {
        Dialog form = openForm(R.id.btn_other, R.id.am_morning);
        // The other type has no checklist items, so the adapter count is 0 and submit stays
        // disabled.
        assertEquals(0, ((RecyclerView) form.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertFalse(form.findViewById(R.id.submitBtn).isEnabled());
    }

    /** Driver home → inspection: type and shift, route group North, odometer 12345 (bus prefilled with the device's), Next. */
    private Dialog openForm(int type, int shift) {
        home.findViewById(R.id.inspectionButton).performClick();
        Dialog typeDialog = ShadowDialog.getLatestDialog();
        // The type checks make a test fail at this step if a click opened some other dialog.
        assertTrue(typeDialog instanceof InspectionTypeDialog);
        typeDialog.findViewById(type).performClick();
        typeDialog.findViewById(shift).performClick();
        ((EditText) typeDialog.findViewById(R.id.autoCompleteRouteNumber)).setText("North");
        ((EditText) typeDialog.findViewById(R.id.odometerInputForm)).setText("12345");
        typeDialog.findViewById(R.id.nextbtn).performClick();
        // Next opens the form through the main looper, so the looper is idled before the latest
        // dialog is taken.
        ShadowLooper.idleMainLooper();
        Dialog form = ShadowDialog.getLatestDialog();
        assertTrue(form instanceof InspectionFormDialog);
        return form;
    }

    /** The driver signs by touching the document id field. */
    private static void sign(Dialog form) {
        // A single ACTION_DOWN at (1, 1) with times 0 is the touch that serves as the signature.
        form.findViewById(R.id.driverDocumentId).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    private static View byText(View view, String text) {
        // contentEquals compares the label with whatever CharSequence the view holds, such as a
        // Spannable.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // Depth-first: children are searched in order and the first match wins, so of two
            // views with the same label the earlier one in the tree is returned.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = byText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // null when no view in the tree has the label.
        return null;
    }
}
