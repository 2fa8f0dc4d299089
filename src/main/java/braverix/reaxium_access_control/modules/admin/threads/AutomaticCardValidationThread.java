package braverix.reaxium_access_control.modules.admin.threads;

import android.content.Context;
import android.util.Log;

import cn.com.pelnofen.iccard.ICCardReader;
import cn.com.pelnofen.util.Result;

import braverix.reaxium_access_control.enums.AccessType;
import braverix.reaxium_access_control.framework.util.FailureAccessPlayerSingleton;
import braverix.reaxium_access_control.model.SecurityObject;
import braverix.reaxium_access_control.modules.aratekscanners.rfid.values.RFIDUtil;

/**
 * Card twin of AutomaticFingerPrintValidationThread: loops waiting for a card on the IC card reader
 * until stopped. Every card read is posted to the handler as 1003 with a SecurityObject carrying
 * the card id; a reader failure is posted as 1004 with its message. The reader is closed when the
 * loop ends.
 */
public class AutomaticCardValidationThread extends Thread {

    private static final String TAG = "AutomaticValidation";

    /**
     * Reader answer while no card is in the field.
     */
    private static final int NO_CARD = -3000;

    /**
     * Static, so stopScanner affects every instance, and each constructor resets it to false.
     */
    private static volatile Boolean stop = false;
    private static volatile AutomaticCardValidationThread current;
    private Boolean capturedSuccessFully = false;
    private ICCardReader cardReader;
    private ScannersActivityHandler scannersActivityHandler;
    private Context mContext;

    public AutomaticCardValidationThread(ICCardReader cardReader,
                                         ScannersActivityHandler scannersActivityHandler, Context context) {
        this.cardReader = cardReader;
        this.scannersActivityHandler = scannersActivityHandler;
        this.mContext = context;

        stop = false;
        current = this;
    }

    @Override
    public void run() {

        while (!stop && current == this) {

            try {

                // After a read, waits 2.5 s so the same card is not reported again at once.
                if (capturedSuccessFully) {
                    capturedSuccessFully = false;
                    sleep(2500);
                }

                Result cardResult = cardReader.activate();

                if (cardResult.error == 0) {
                    SecurityObject objSecurity = new SecurityObject();
                    objSecurity.setAccessType(AccessType.RFID.getAccessTypeId());
                    objSecurity.setCardId(getCardIdFromUID((byte[]) cardResult.data));

                    capturedSuccessFully = true;
                    scannersActivityHandler.sendMessage(scannersActivityHandler.obtainMessage(ScannersActivityHandler.SCANNER_RESULT, objSecurity));
                } else if (cardResult.error != NO_CARD) {
                    FailureAccessPlayerSingleton.getInstance(mContext).initRingTone();
                    scannersActivityHandler.sendMessage(scannersActivityHandler.obtainMessage(ScannersActivityHandler.SCANNER_ERROR, RFIDUtil.getICCardErrorString(mContext, cardResult.error)));
                }
                // Pause between read attempts.
                sleep(500);
            } catch (Exception e) {
                stop = true;
                Log.i(TAG, "Error reading the card", e);
                scannersActivityHandler.sendMessage(scannersActivityHandler.obtainMessage(ScannersActivityHandler.SCANNER_ERROR, e.getMessage()));
            }
        }
        if (current == this || current.cardReader != cardReader) {
            cardReader.close();
            cardReader.powerOff();
        }
        Log.i(TAG, "The card capture proccess has ended");
    }

    /**
     * The UID bytes read as one big-endian number (hex digits in card order), the same value
     * NfcRead gives as its reversed decimal, so card ids match whichever reader read them.
     */
    private long getCardIdFromUID(byte[] uid) {
        StringBuilder hexValue = new StringBuilder();
        for (byte uidByte : uid) {
            hexValue.append(String.format("%02x", uidByte));
        }
        return Long.parseLong(hexValue.toString(), 16);
    }

    /**
     * The loop sees the flag at its next check, after any current read or sleep returns.
     */
    public static void stopScanner() {
        stop = true;
    }
}
