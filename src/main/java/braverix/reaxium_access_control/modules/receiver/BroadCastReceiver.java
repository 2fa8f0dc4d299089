/*
 * Receives an Android broadcast, reads an event name and an optional parameter string from its
 * extras, and runs the matching event object. The name is lower-cased and trimmed before it is
 * matched against three constants. For the configure event, the parameter is parsed as a numeric
 * device id, put into a ReaxiumDevice and passed to the event task. Unknown or missing names are
 * only logged.
 */
package braverix.reaxium_access_control.modules.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.model.ReaxiumDevice;
import braverix.reaxium_access_control.modules.event.BroadCastEvent;
import braverix.reaxium_access_control.modules.event.ConfigureBroadCastEvent;
import braverix.reaxium_access_control.modules.event.RefreshDataBroadCastEvent;
import braverix.reaxium_access_control.modules.event.SyncOutDatedDataBroadCastEvent;

public class BroadCastReceiver extends BroadcastReceiver {

    /**
     * These values are compared with the normalized event name, so they must stay lower-case with
     * no surrounding spaces or they can never match.
     */
    public static final String SYNC_EVENT = "sync";

    public static final String REFRESH_DATA_EVENT = "refresh";

    public static final String CONFIGURE_EVENT = "configure";

    // Obtain the event name
    public static final String EVENT = "event";

    // Obtain the event parameter
    public static final String PARAM = "param";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(GGGlobalValues.TRACE_ID, "Se recibio el broadcast " + intent.getAction());

        Bundle bundle = intent.getExtras();
        // When the intent has no extras, both the event and the parameter become null, and the
        // dispatcher logs that no event came with the broadcast.
        executeBroadCastEvent(bundle != null ? bundle.getString(EVENT) : null, bundle != null ? bundle.getString(PARAM) : null, context);
    }

    private void executeBroadCastEvent(String receivedEvent, String param, Context context) {

        BroadCastEvent eventCreatedToExecute = null;

        if (receivedEvent != null) {
            // Normalizing first makes matching tolerant of case and padding: " SYNC " becomes
            // "sync" and selects SYNC_EVENT.
            switch (receivedEvent.toLowerCase().trim()) {
                case SYNC_EVENT: {
                    Log.i(GGGlobalValues.TRACE_ID, "SYNC_EVENT");
                    eventCreatedToExecute = new SyncOutDatedDataBroadCastEvent(context);
                    // The sync and refresh tasks take no argument, so null is passed.
                    eventCreatedToExecute.eventTask(null);
                    break;
                }
                case REFRESH_DATA_EVENT: {
                    Log.i(GGGlobalValues.TRACE_ID, "REFRESH_DATA_EVENT");
                    eventCreatedToExecute = new RefreshDataBroadCastEvent(context);
                    eventCreatedToExecute.eventTask(null);
                    break;
                }
                case CONFIGURE_EVENT: {
                    try {
                        Log.i(GGGlobalValues.TRACE_ID, "CONFIGURE_EVENT");
                        eventCreatedToExecute = new ConfigureBroadCastEvent(context);

                        ReaxiumDevice reaxiumDevice = new ReaxiumDevice();
                        // A null or non-numeric parameter makes Long.parseLong throw
                        // NumberFormatException. The catch below then skips the configure task and
                        // only logs the error, so the receiver itself never throws for bad input.
                        reaxiumDevice.setDeviceId(Long.parseLong(param));

                        eventCreatedToExecute.eventTask(reaxiumDevice);
                    } catch (Exception e) {
                        Log.e(GGGlobalValues.TRACE_ID, "", e);
                    }
                    break;
                }
                default: {
                    Log.i(GGGlobalValues.TRACE_ID, "UNKNOWN Broadcast event received " + receivedEvent);
                }
            }
        } else {
            Log.i(GGGlobalValues.TRACE_ID, "Broadcast received has no event associated");
        }
    }
}
