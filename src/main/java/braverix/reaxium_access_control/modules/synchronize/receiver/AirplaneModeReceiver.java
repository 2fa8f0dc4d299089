package braverix.reaxium_access_control.modules.synchronize.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.modules.synchronize.receiver.dialog.AlertAirplaneDialog;

/**
 * Registered by a screen while it is in the foreground: when airplane mode is switched on, it warns
 * the user with an alert over that screen; when it is switched off, the alert goes away.
 */
public class AirplaneModeReceiver extends BroadcastReceiver {

    private static final String TAG = GGGlobalValues.TRACE_ID;

    private AlertAirplaneDialog alertAirplaneDialog;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(intent.getAction())) {
            return;
        }

        // The broadcast carries the new mode in its "state" extra.
        boolean isAirplaneModeOn = intent.getBooleanExtra("state", false);
        Log.i(TAG, "Airplane mode changed, on: " + isAirplaneModeOn);

        if (isAirplaneModeOn) {
            if (alertAirplaneDialog == null) {
                // The context is the screen that registered this receiver, so the alert shows over it.
                alertAirplaneDialog = new AlertAirplaneDialog(context, android.R.style.Theme_NoTitleBar_Fullscreen, () -> alertAirplaneDialog = null);
                alertAirplaneDialog.show();
            }
        } else if (alertAirplaneDialog != null) {
            alertAirplaneDialog.dismiss();
        }
    }
}
