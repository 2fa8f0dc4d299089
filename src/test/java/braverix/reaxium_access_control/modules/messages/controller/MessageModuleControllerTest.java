/*
 * Robolectric tests of the messages inbox dialog. setUp starts the stub server and logs the driver
 * in through DriverDevice.home(), which also syncs the device. It then opens the drawer, picks the
 * message module item and idles the main looper, and captures the dialog that appears. Each test
 * works on that one dialog and checks both its views and what MessagesDAO has stored. tearDown
 * stops the server that setUp started for the test.
 */
package braverix.reaxium_access_control.modules.messages.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import braverix.reaxium_access_control.Host;
import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.database.MessagesDAO;
import braverix.reaxium_access_control.model.Messages;
import braverix.reaxium_access_control.modules.messages.dialog.MessagesModuleDialog;
import braverix.reaxium_access_control.modules.schoolbus.DriverDevice;
import stubserver.StubServer;

/** The messages inbox, opened from the driver home's drawer menu; the sync brings the seeded "Welcome" message. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class MessageModuleControllerTest {

    private StubServer server;
    private Dialog inbox;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        Activity home = DriverDevice.home();
        // The drawer is opened first, as a user would, before its menu action is performed.
        home.findViewById(R.id.drawerIcon).performClick();
        ((NavigationView) home.findViewById(R.id.nvView)).getMenu().performIdentifierAction(R.id.message_module, 0);
        // Idling runs the posted work that shows the dialog; without it getLatestDialog could
        // return an older dialog or none.
        ShadowLooper.idleMainLooper();
        inbox = ShadowDialog.getLatestDialog();
        // Fails in setUp if the menu opened any other dialog, so no test queries the wrong window.
        assertTrue(inbox instanceof MessagesModuleDialog);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The inbox lists the stored message; opening it shows the whole text and marks it read. */
    @Test
    public void inboxShowsTheStoredMessages() {
        RecyclerView list = inbox.findViewById(R.id.messagesRecyclerView);
        View welcome = null;
        // Only rows the RecyclerView has laid out as children are scanned, so the seeded message
        // must be among them.
        for (int i = 0; i < list.getChildCount(); i++) {
            if ("Welcome".contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.messageTitle)).getText())) {
                welcome = list.getChildAt(i);
            }
        }
        assertNotNull(welcome);

        welcome.performClick();
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.messageSelectedLayout).getVisibility());
        assertEquals("Palm Grove transportation: routes start on Monday at 6:30.",
                ((TextView) inbox.findViewById(R.id.selectedMessageValue)).getText().toString());
        // The read flag is checked in the database rather than in the view, so the click must
        // persist it.
        for (Messages message : MessagesDAO.getInstance(inbox.getContext()).getAllMessages()) {
            if ("Welcome".equals(message.getTitle())) {
                assertTrue(message.getViewed());
            }
        }

        // Closing the detail brings back the list while the inbox dialog itself stays open.
        inbox.findViewById(R.id.closeDialogButton).performClick();
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.listOfMessagesLayout).getVisibility());
        assertTrue(inbox.isShowing());
    }

    /** Empty case: Delete all leaves an empty inbox. */
    @Test
    public void deleteAllEmptiesTheInbox() {
        inbox.findViewById(R.id.deleteAllButton).performClick();
        // Lets the deletion's posted work finish before anything is counted.
        ShadowLooper.idleMainLooper();

        // The adapter and the stored messages must both be empty, so clearing only the view would
        // fail this test.
        assertEquals(0, ((RecyclerView) inbox.findViewById(R.id.messagesRecyclerView)).getAdapter().getItemCount());
        assertTrue(MessagesDAO.getInstance(inbox.getContext()).getAllMessages().isEmpty());
    }
}
