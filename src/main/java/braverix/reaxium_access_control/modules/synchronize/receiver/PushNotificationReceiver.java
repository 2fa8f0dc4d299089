/*
 * Turns a push-notification broadcast into a Messages object built from the "message", "topic",
 * "title" and "date" extras, then stores it and shows the notification icon. When no route is
 * flagged in progress, it also opens a MessageReceivedDialog whose positive button leads to the
 * messages module. The context, DAO and preference helper are fields set at the start of each
 * onReceive, and the helper methods rely on them being set first. The context is cast to
 * BaseMainActivity to show the icon, so it must be that activity or the cast throws.
 */
package braverix.reaxium_access_control.modules.synchronize.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import braverix.reaxium_access_control.framework.activity.BaseMainActivity;
import braverix.reaxium_access_control.framework.database.MessagesDAO;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.listeners.OnDialogButtonClickedListener;
import braverix.reaxium_access_control.framework.util.SharedPreferenceUtil;
import braverix.reaxium_access_control.model.Messages;
import braverix.reaxium_access_control.modules.messages.controller.MessageModuleController;
import braverix.reaxium_access_control.modules.schoolbus.dialog.MessageReceivedDialog;

public class PushNotificationReceiver extends BroadcastReceiver {

    //SERVICE CONSTANTS
    private static final String TAG = GGGlobalValues.TRACE_ID;

    //LOCAL VARIABLES
    private Context context;
    private MessagesDAO messagesDAO;
    private SharedPreferenceUtil sharedPreferenceUtil;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        messagesDAO = MessagesDAO.getInstance(context);
        sharedPreferenceUtil = SharedPreferenceUtil.getInstance(context);
        // A missing extra leaves the matching field null; the log line and the save below still
        // run with it.
        Messages message = mapToMessage(intent);

        Log.i(TAG, "Received push notification for topic: " + message.getTopic() + ", message: " + message.getValue() + ", title: " + message.getTitle());

        // While a route is active, only the popup is skipped; the message is still saved and the
        // icon still shown.
        if(!isARouteInProgress()) {
            showMessageInScreen(message);
        }

        saveMessageOnLocalDataBase(message);
        displayNotification(message);
    }

    private Messages mapToMessage(Intent intent) {
        Messages message = new Messages();

        message.setValue(intent.getStringExtra("message"));
        message.setTopic(intent.getStringExtra("topic"));
        message.setTitle(intent.getStringExtra("title"));
        message.setMessageDate(intent.getStringExtra("date"));

        return message;
    }

    private void showMessageInScreen(Messages message) {

        // The positive button dismisses and opens the messages module; the negative button only
        // dismisses; any other button value is ignored.
        OnDialogButtonClickedListener onClickListener  = (dialog, which) -> {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    dialog.dismiss();
                    goToMessageModule();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    break;
                default:
                    break;
            }
        };

        MessageReceivedDialog messageReceivedDialog = new MessageReceivedDialog(context, android.R.style.Theme_NoTitleBar_Fullscreen, onClickListener, message);
        messageReceivedDialog.show();

    }

    private void displayNotification(Messages message) {
        BaseMainActivity baseMainActivity = (BaseMainActivity)context;
        baseMainActivity.showPushNotificationIcon();
    }

    private void saveMessageOnLocalDataBase(Messages message) {
        messagesDAO.saveMessage(message);
    }

    private void goToMessageModule() {
        new MessageModuleController(context).show();
    }


    /**
     * The default of 1 means that if reading the preference throws, a route is treated as active
     * and the popup is suppressed. A stored 42 gives true, while 0 or any negative value gives
     * false.
     */
    private boolean isARouteInProgress() {
        long activeRouteLogId = 1;

        try {
            activeRouteLogId = sharedPreferenceUtil.getLong("ROUTE_IN_PROGRESS");
        } catch (Exception ex) { }

        return activeRouteLogId > 0;
    }
}
