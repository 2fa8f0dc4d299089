package braverix.reaxium_access_control.modules.pushnotification.intent;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;

import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.util.PushUtil;

/**
 * Fetches the device's push token in the background and stores it, which also marks the device as
 * registered for push notifications. The service stops itself once the token request has ended.
 * Refreshed tokens are stored by the messaging service.
 */
public class TokenRegistrationInBackground extends Service {

    private static final String TAG = GGGlobalValues.TRACE_ID;

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        try {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                if (task.isSuccessful() && task.getResult() != null) {
                    Log.i(TAG, "Push token received");
                    PushUtil.saveTheDeviceToken(task.getResult(), TokenRegistrationInBackground.this);
                } else {
                    Log.e(TAG, "The push token could not be fetched", task.getException());
                }
                stopSelf(startId);
            });
        } catch (Exception e) {
            // Without a configured messaging library there is no token to store.
            Log.e(TAG, "Push token registration is not available", e);
            stopSelf(startId);
        }

        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
