/*
 * Turns each incoming Firebase message into an app-wide broadcast, and saves the push token in
 * preferences each time Firebase issues a new one. The parent service sees each token and message
 * first, through the super calls. onMessageReceived then reads the title and body from the
 * notification part and a topic from the JSON in the data entry named "data". Receivers filter on
 * BROADCAST_ACTION and read the four string extras.
 */
package braverix.reaxium_access_control.framework.service;

import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.RemoteMessage;

import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.util.DateUtil;
import braverix.reaxium_access_control.framework.util.PushUtil;
import braverix.reaxium_access_control.modules.pushnotification.service.PushNotificationReceiverService;

import org.json.JSONObject;

/**
 * Receives Firebase token refreshes and messages, and rebroadcasts data pushes to the app under
 * BROADCAST_ACTION with the EXTRA_* keys. Only one service of the app receives the messaging
 * event, so this one extends PushNotificationReceiverService: the super call hands each message to
 * it first, which handles the "message" entries (UPDATE_ROUTE, CRASH).
 */
public class PushNotificationService extends PushNotificationReceiverService {

    public static final String BROADCAST_ACTION = "braverix.reaxium_access_control.TOPIC_NOTIFICATION";
    public static final String EXTRA_TOPIC = "topic";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_DATE = "date";

    /**
     * Carries the notification body, not anything from the data payload. It holds "No message"
     * when the push has no notification part.
     */
    public static final String EXTRA_MESSAGE = "message";

    private static final String TAG = GGGlobalValues.TRACE_ID;


    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);

        Log.i(TAG, "Refreshed token received");

        // Stores the token and marks the device as registered, so
        // PushUtil.isTheDeviceRegisteredForPushNotification reports true from then on.
        PushUtil.saveTheDeviceToken(token,this);

    }


    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);


        String message = "No message";

        if (remoteMessage.getNotification()!=null)
            message = remoteMessage.getNotification().getBody();

        String title = "No title";

        if (remoteMessage.getNotification()!=null)
            title = remoteMessage.getNotification().getTitle();

        Log.i(TAG, "push received with message " + message);


        // A push without a "data" entry is logged and dropped, even if it has a notification part.
        // Inside the JSON the topic is optional, because a missing key falls back to
        // DEFAULT_PUSH_TOPIC.
        if (remoteMessage.getData().containsKey("data")) {

            try {
                String jsonPush = remoteMessage.getData().get("data");
                // Malformed JSON throws here and lands in the catch, so nothing is broadcast for
                // that push.
                JSONObject objectPush = new JSONObject(jsonPush);
                final String topic = objectPush.optString(EXTRA_TOPIC, "DEFAULT_PUSH_TOPIC");

                // The date is taken on the device when the push is handled, not sent by the
                // server.
                String date = DateUtil.todayAsString();


                Intent intent = new Intent(BROADCAST_ACTION);
                intent.putExtra(EXTRA_TOPIC, topic);
                intent.putExtra(EXTRA_MESSAGE, message);
                intent.putExtra(EXTRA_TITLE, title);
                intent.putExtra(EXTRA_DATE, date);

                sendBroadcast(intent);

                Log.i(TAG, "Push notification broadcasted with message: " + message + " and topic: " + topic);

            } catch (Exception e) {
                Log.e(TAG, "Error processing push notification", e);
            }

        } else {
            Log.i(TAG, "Push discarded, no topic found.");
        }

    }
}
