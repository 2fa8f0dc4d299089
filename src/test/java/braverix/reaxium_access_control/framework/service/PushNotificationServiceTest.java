package braverix.reaxium_access_control.framework.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

import java.util.List;

import braverix.reaxium_access_control.Host;
import braverix.reaxium_access_control.framework.database.MessagesDAO;
import braverix.reaxium_access_control.framework.database.ReaxiumDbHelper;
import braverix.reaxium_access_control.framework.util.PushUtil;
import braverix.reaxium_access_control.framework.util.SharedPreferenceUtil;
import braverix.reaxium_access_control.model.Messages;
import braverix.reaxium_access_control.model.Routes;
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

    /** Job 54: the messaging service stores a new token, and a push reaches the inbox of the screen on display. */
    @Test
    public void pushMessageFillsTheInboxOfTheScreenOnDisplay() {
        SharedPreferenceUtil.getInstance(app).save("ROUTE_IN_PROGRESS", 501L);
        MessagesDAO.getInstance(app).deleteAllValues();
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Android hands a receiver the activity that registered it; Robolectric hands it the sender's context, so the
        // screen's receiver gets the broadcast by hand here.
        BroadcastReceiver inbox = takeOutTheScreensReceiver();
        PushNotificationService service = Robolectric.buildService(PushNotificationService.class).create().get();

        service.onNewToken("token-of-device-101");
        Bundle push = new Bundle();
        push.putString("gcm.n.e", "1");
        push.putString("gcm.n.title", "Route 501");
        push.putString("gcm.n.body", "The bus leaves 10 minutes later");
        push.putString("data", "{\"topic\":\"ROUTES\"}");
        service.onMessageReceived(new RemoteMessage(push));
        List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
        inbox.onReceive(screen, sent.get(sent.size() - 1));

        assertEquals("token-of-device-101", PushUtil.getRegistrationId(app));
        List<Messages> messages = MessagesDAO.getInstance(app).getAllMessages();
        assertEquals(1, messages.size());
        assertEquals("ROUTES", messages.get(0).getTopic());
        assertEquals("The bus leaves 10 minutes later", messages.get(0).getValue());
    }

    private BroadcastReceiver takeOutTheScreensReceiver() {
        for (ShadowApplication.Wrapper wrapper : Shadows.shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.intentFilter.hasAction(PushNotificationService.BROADCAST_ACTION)) {
                app.unregisterReceiver(wrapper.broadcastReceiver);
                return wrapper.broadcastReceiver;
            }
        }
        throw new AssertionError("the screen registered no receiver of " + PushNotificationService.BROADCAST_ACTION);
    }

    /** Job 55: an UPDATE_ROUTE push reloads the route from the server, stores it and tells the bus screen. */
    @Test
    public void updateRoutePushReloadsTheRoute() {
        Host.sync(app);
        ContentValues stale = new ContentValues();
        stale.put("route_name", "stale name");
        ReaxiumDbHelper.getInstance(app).getWritableDatabase().update("reaxium_routes", stale, "id_route = ?", new String[]{"501"});
        Routes[] changed = {null};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                changed[0] = (Routes) intent.getSerializableExtra("BROADCAST_PARAM");
            }
        }, new IntentFilter("ROUTE_CHANGED"));

        PushNotificationService service = Robolectric.buildService(PushNotificationService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("device-101")
                .addData("message", "{\"messageType\":\"UPDATE_ROUTE\",\"data\":{\"routeId\":501}}").build());
        Host.waitFor(() -> changed[0] != null, 20);

        assertEquals(Long.valueOf(501), changed[0].getRouteId());
        assertNotNull(changed[0].getRouteName());
        assertTrue(!"stale name".equals(changed[0].getRouteName()));
        try (android.database.Cursor row = ReaxiumDbHelper.getInstance(app).getReadableDatabase()
                .rawQuery("SELECT route_name FROM reaxium_routes WHERE id_route = 501", null)) {
            row.moveToFirst();
            assertEquals(changed[0].getRouteName(), row.getString(0));
        }
    }
}
