/*
 * Receives Firebase Cloud Messaging pushes, reads the JSON string stored under the data key
 * "message", and parses it as a Message wrapping an AppBean. Payloads without that key are ignored
 * without logging, and those that fail to parse are logged and dropped. Parsed messages are routed
 * by message type: UPDATE_ROUTE hands the raw JSON to a new MessageUpdateRouteController, and
 * types with no matching case are left unhandled.
 */
package braverix.reaxium_access_control.modules.pushnotification.service;

import android.util.Log;

import com.google.common.reflect.TypeToken;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import braverix.reaxium_access_control.framework.controller.MessagesReceivedController;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.util.JsonUtil;
import braverix.reaxium_access_control.model.AppBean;
import braverix.reaxium_access_control.model.Message;
import braverix.reaxium_access_control.modules.schoolbus.controller.MessageUpdateRouteController;

import java.lang.reflect.Type;

public class PushNotificationReceiverService extends FirebaseMessagingService {

  private MessagesReceivedController messagesReceivedController;
  private static final String TAG = GGGlobalValues.TRACE_ID;

  public PushNotificationReceiverService() {
  }

  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    // Check if message contains a data payload.
    if (remoteMessage.getData().size() > 0) {

      String dataJsonStr =
          remoteMessage.getData().get("message");

      if (dataJsonStr != null) {
        // The anonymous TypeToken subclass keeps the generic argument AppBean at runtime, which
        // Message.class alone would lose.
        Type type = new TypeToken<Message<AppBean>>() {
        }.getType();
        Message<AppBean> messages = null;
        // A parse exception is caught and leaves messages null, so the payload goes to the error
        // log below instead of ending the callback.
        try {
          messages = (Message<AppBean>) JsonUtil.getObjectFromJSONString(dataJsonStr, type, this);
        } catch (Exception e) {
        }

        if (messages != null) {
          handleMessage(messages, dataJsonStr);
        } else {
          Log.e(TAG, "Se descarta un mensaje recibido por no poseer la structura correcta");
          Log.e(TAG, "JSON recibido: " + dataJsonStr);
        }
      }
    }
  }

  public void handleMessage(Message<AppBean> messages, String jsonMessage) {

    // Types other than the listed cases do nothing; a null type would throw NullPointerException
    // from the string switch.
    switch (messages.getMessageType()) {

      case "UPDATE_ROUTE":
        // A new controller is built for every message with the service as its context, and it
        // receives the raw JSON string rather than the parsed object.
        messagesReceivedController = new MessageUpdateRouteController(this);
        messagesReceivedController.processMessage(jsonMessage);
        break;

      case "CRASH":
        // Deliberately crash the app on request
        ((String) null).hashCode();
        break;
    }
  }
}
