/*
 * Drives a push from PushNotificationService to the inbox of a LoginActivity on display. The
 * screen is set up first so that its receiver for PushNotificationService.BROADCAST_ACTION is
 * registered. takeOutTheScreensReceiver unregisters that receiver and returns it, and the test
 * later feeds it the last broadcast the service sent. The checks then cover the stored
 * registration token, the message saved in MessagesDAO and the title shown in the inbox dialog's
 * list.
 */
package braverix.reaxium_access_control.framework.service;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import braverix.reaxium_access_control.Host;
import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.database.MessagesDAO;
import braverix.reaxium_access_control.framework.util.PushUtil;
import braverix.reaxium_access_control.model.Messages;
import braverix.reaxium_access_control.modules.login.activity.LoginActivity;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationServiceTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        app = Host.prepareDevice();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The messaging service stores a new token, and a push reaches the inbox of the screen on display. */
    @Test
    public void pushMessageFillsTheInboxOfTheScreenOnDisplay() {
        // The message table is emptied so that the later count of exactly one comes from this
        // push.
        MessagesDAO.getInstance(app).deleteAllValues();
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Android hands a receiver the activity that registered it; Robolectric hands it the sender's context, so the
        // screen's receiver gets the broadcast by hand here.
        BroadcastReceiver inbox = takeOutTheScreensReceiver();
        PushNotificationService service = Robolectric.buildService(PushNotificationService.class).create().get();

        // onNewToken is called directly, as the messaging library would call it on a new token,
        // and PushUtil.getRegistrationId is checked against it below.
        service.onNewToken("token-of-device-101");
        Bundle push = new Bundle();
        push.putString("gcm.n.e", "1");
        push.putString("gcm.n.title", "Route 501");
        push.putString("gcm.n.body", "The bus leaves 10 minutes later");
        // The data entry carries JSON whose topic field becomes the stored message's topic.
        push.putString("data", "{\"topic\":\"ROUTES\"}");
        service.onMessageReceived(new RemoteMessage(push));
        // getBroadcastIntents lists the broadcasts the app has sent, and the last one is taken as
        // the one sent for this push.
        List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
        // The screen is passed as the context so the receiver acts on the activity, as it would on
        // a device.
        inbox.onReceive(screen, sent.get(sent.size() - 1));

        assertEquals("token-of-device-101", PushUtil.getRegistrationId(app));
        List<Messages> messages = MessagesDAO.getInstance(app).getAllMessages();
        assertEquals(1, messages.size());
        assertEquals("ROUTES", messages.get(0).getTopic());
        assertEquals("The bus leaves 10 minutes later", messages.get(0).getValue());
        // no run in progress: the new-message dialog shows, and Open lists the message in the inbox
        ShadowDialog.getLatestDialog().findViewById(R.id.updateBtn).performClick();
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.messagesRecyclerView);
        // A RecyclerView creates its rows only when it is measured and laid out. The 1000 by 4000
        // bounds leave room for the first row, so getChildAt(0) is not null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        assertEquals("Route 501", ((TextView) list.getChildAt(0).findViewById(R.id.messageTitle)).getText().toString());
    }

    private BroadcastReceiver takeOutTheScreensReceiver() {
        for (ShadowApplication.Wrapper wrapper : Shadows.shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.intentFilter.hasAction(PushNotificationService.BROADCAST_ACTION)) {
                // Unregistering stops Robolectric from also delivering the broadcast with the
                // application as context, so the receiver runs once, with the screen.
                app.unregisterReceiver(wrapper.broadcastReceiver);
                return wrapper.broadcastReceiver;
            }
        }
        // Reaching this line means LoginActivity's setup registered no matching receiver, so the
        // test fails here rather than later on a null receiver.
        throw new AssertionError("the screen registered no receiver of " + PushNotificationService.BROADCAST_ACTION);
    }
}
