/*
 * Sends a text message through the platform's default SMS manager, logging and reporting any
 * failure and returning false instead of throwing. Because SMS is an inner class, a message is
 * built from an existing sender instance.
 */
package braverix.reaxium_access_control.framework.util;

import android.content.Context;
import android.telephony.SmsManager;
import android.util.Log;

import braverix.reaxium_access_control.framework.global.GGGlobalValues;

public class SMSSenderUtil {

    private SmsManager smsManager;
    private Context context;

    public SMSSenderUtil(Context context) {
        this.context = context;
    }

    public boolean sendSMS(SMS sms) {
        Boolean isSent = false;
        try {
            sendMessage(sms);
            isSent = true;
        } catch (Exception e) {
            Log.e(GGGlobalValues.TRACE_ID, "Error sending the sms", e);
            ReaxiumErrorReporter.reportAnError(context, e);
        }
        return isSent;
    }

    private void sendMessage(SMS sms) throws Exception {
        smsManager = SmsManager.getDefault();
        // Null sent and delivery intents mean no status callback, so success only means this call
        // returned without an exception.
        smsManager.sendTextMessage(sms.phoneNumber, null, sms.message, null, null);
    }

    public class SMS {

        public String message;
        public String phoneNumber;

        public SMS(String message, String phoneNumber) {
            this.message = message;
            this.phoneNumber = phoneNumber;
        }
    }
}
