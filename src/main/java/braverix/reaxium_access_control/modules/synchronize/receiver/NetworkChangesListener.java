/*
 * Listens for connectivity and Wi-Fi state broadcasts. When NetworkUtil reports any connection, it
 * queues a one-time SyncManagerWorker run after a 5-second delay. The work is enqueued under the
 * unique name "SYNC_OPERATION" with the KEEP policy, so bursts of network broadcasts collapse into
 * one pending or running sync instead of stacking requests.
 */
package braverix.reaxium_access_control.modules.synchronize.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.util.Log;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.util.NetworkUtil;
import braverix.reaxium_access_control.modules.synchronize.SyncManagerWorker;

import java.util.concurrent.TimeUnit;

public class NetworkChangesListener extends BroadcastReceiver {

    private static final String TAG = GGGlobalValues.TRACE_ID;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The status is read for every broadcast, even those whose action is then ignored.
        int connectivityType = NetworkUtil.getConnectivityStatus(context);

        // Only these two actions are handled; any other intent delivered to this receiver does
        // nothing.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) || WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            Log.e(TAG, "network status change received");

            // 0 means no network connection
            if (connectivityType == NetworkUtil.TYPE_NOT_CONNECTED) {
                Log.e(TAG, "network is OFF");

            } else {
                Log.e(TAG, "network is ALIVE!, trying to sync");
                syncOutSyncData(context);
            }
        }
    }

    /**
     * With KEEP, a new request is discarded while work named "SYNC_OPERATION" is still enqueued or
     * running. A second broadcast within the 5-second delay therefore adds nothing.
     */
    private synchronized void syncOutSyncData(final Context context) {
        Log.d(TAG, "WORKER syncOutSyncData THREAD STARTED");
        OneTimeWorkRequest syncWorkRequest =
                new OneTimeWorkRequest.Builder(SyncManagerWorker.class)
                        .setInitialDelay(5, TimeUnit.SECONDS)
                        .build();

        try {
            //Trying to avoid multiple calls at the same time
            WorkManager.getInstance(context).enqueueUniqueWork("SYNC_OPERATION",  ExistingWorkPolicy.KEEP, syncWorkRequest);
            Log.d(TAG, "WORKER syncOutSyncData THREAD FINISHED");
        }catch (Exception ex){
            Log.e(TAG, "WORKER syncOutSyncData THREAD ERROR", ex);
        }
    }
}
