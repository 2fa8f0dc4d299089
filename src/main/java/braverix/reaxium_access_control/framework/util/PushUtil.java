/*
 * Keeps the push token in shared preferences, starts background token registration, and shows or
 * clears the app's notifications. saveTheDeviceToken writes the token and a registered flag, which
 * getRegistrationId and isTheDeviceRegisteredForPushNotification read back. loadAnAppNotification
 * posts a tappable notification that opens a given activity. showSyncNotification posts a
 * persistent one that dismissSyncNotification removes using the same id.
 */
package braverix.reaxium_access_control.framework.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.modules.pushnotification.intent.TokenRegistrationInBackground;

import java.util.concurrent.atomic.AtomicInteger;

public class PushUtil {

    private static final String TAG = "braverix.reaxium_access_control.framework.util.PushUtil";

    public static int PLAY_SERVICES_RESOLUTION_REQUEST = 1001;
    public static String REGISTRATION_ID = "REGISTRATION_ID";
    public static String REGISTRATION_DONE = "REGISTRATION_DONE";


    /**
     * Counter shared by all loadAnAppNotification calls. incrementAndGet makes the first id 2,
     * then 3 and so on, so each notification is posted under its own id and none replaces another.
     * The counter starts over with each new process.
     */
    private static final AtomicInteger NOTIFICATION_ID = new AtomicInteger(1);


    public static String getRegistrationId(Context context) {
        return SharedPreferenceUtil.getInstance(context).getString(REGISTRATION_ID);
    }

    public static Boolean isTheDeviceRegisteredForPushNotification(Context context) {
        return SharedPreferenceUtil.getInstance(context).getBoolean(REGISTRATION_DONE);
    }

    public static void saveTheDeviceToken(String deviceToken, Context context ){

        SharedPreferenceUtil instance = SharedPreferenceUtil.getInstance(context);

        // Saving the push token.
        instance.saveString(REGISTRATION_ID, deviceToken);
        // Both keys are overwritten on every token refresh, and nothing in this class clears them.
        instance.save(REGISTRATION_DONE, true);


    }

    public static void registerInBackGround(Context context) {

        // Hands registration over to TokenRegistrationInBackground, started as a service with no
        // extras.
        Intent intent = new Intent(context, TokenRegistrationInBackground.class);
        context.startService(intent);
    }

    /**
     * notificationTo is the PendingIntent request code. Reusing it for the same class updates the
     * existing PendingIntent with the newest extras.
     */
    public static void loadAnAppNotification(Context context, Class classToLoad, Bundle extras, int notificationTo, String message) {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts on the SCHOOL_BUS_NOTIFICATION_CHANNEL_ID channel. On systems with notification
        // channels, that channel must already exist or the notification is not shown.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "SCHOOL_BUS_NOTIFICATION_CHANNEL_ID");

        Intent resultIntent = new Intent(context, classToLoad);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        resultIntent.putExtras(extras);
        // FLAG_IMMUTABLE keeps the intent and its extras fixed for whoever fires the
        // PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), notificationTo, resultIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        //Building notification layout
        Notification notification = mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setContentTitle(context.getString(R.string.app_name)).setContentText(message)
                .setWhen( System.currentTimeMillis() ).setContentIntent(pendingIntent).setShowWhen(true)
                .setAutoCancel(true).setSmallIcon(R.mipmap.ic_launcher).build();

        //Show the notification with a new id
        notificationManager.notify(NOTIFICATION_ID.incrementAndGet(), notification);

    }


    public static void cancelAllNotification(Context context){

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }


    /**
     * ONGOING_EVENT and NO_CLEAR stop the notification from being swiped away or removed by
     * clear-all, so only a cancel with the same id removes it. The manager is returned so the
     * caller can pass it back to dismissSyncNotification.
     */
    public static NotificationManager showSyncNotification(int syncNotificationId, Context context){

        Notification notification = new NotificationCompat.Builder(context, "SCHOOL_BUS_NOTIFICATION_CHANNEL_ID")
                .setSmallIcon(R.drawable.quick_sync)
                .setContentTitle("Sync")
                .build();

        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_NO_CLEAR;

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(syncNotificationId, notification);

        return notificationManager;
    }

    public static void dismissSyncNotification(NotificationManager notifManager, int syncNotificationId, Context context) {

        try {
            // With no manager it falls back to cancelling every notification of the app, not just
            // the sync one. That includes those posted by loadAnAppNotification.
            if (notifManager != null) {
                notifManager.cancel(syncNotificationId);

            }else {
                ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
            }
        } catch (Exception ex) {
            // Exceptions are printed and logged but never rethrown, so dismissing never fails the
            // caller.
            ex.printStackTrace();
            Log.e(GGGlobalValues.TRACE_ID, "", ex);
        }

    }

}
