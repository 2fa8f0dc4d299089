package braverix.reaxium_access_control.framework.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.util.Log;

import braverix.reaxium_access_control.framework.global.GGGlobalValues;

/**
 * Reads NFC cards for a screen: while reading, the cards tapped on the device come to the activity
 * (foreground dispatch) as new intents, which the screen hands to resolveNFCIntents; each card read
 * goes to the listener as an NfcRead.
 */
public class NfcController {

    private static final String TAG = GGGlobalValues.TRACE_ID;

    private final Context context;
    private final OnNFCRead onNFCRead;
    private NfcAdapter nfcAdapter;

    public NfcController(Context context, OnNFCRead onNFCRead) {
        this.context = context;
        this.onNFCRead = onNFCRead;
    }

    //***************************************************************************************

    /**
     * Takes the NFC adapter of the device; a device without NFC has none and reads no cards.
     */
    public void enableNFC() {
        this.nfcAdapter = NfcAdapter.getDefaultAdapter(this.context);
        if (this.nfcAdapter == null) {
            Log.i(TAG, "This device has no NFC adapter");
        }
    }

    //***************************************************************************************

    public boolean isNFCInitialized() {
        return this.nfcAdapter != null;
    }

    //***************************************************************************************

    /**
     * Sends the cards tapped from now on to the activity through the pending intent. The context
     * must be the activity in the foreground.
     */
    public void startReading(PendingIntent pendingIntent) {
        if (this.nfcAdapter != null && this.context instanceof Activity) {
            try {
                this.nfcAdapter.enableForegroundDispatch((Activity) this.context, pendingIntent, null, null);
            } catch (Exception e) {
                Log.e(TAG, "Error starting the NFC reading", e);
            }
        }
    }

    //***************************************************************************************

    public void stopReading() {
        if (this.nfcAdapter != null && this.context instanceof Activity) {
            try {
                this.nfcAdapter.disableForegroundDispatch((Activity) this.context);
            } catch (Exception e) {
                Log.e(TAG, "Error stopping the NFC reading", e);
            }
        }
    }

    //***************************************************************************************

    /**
     * If the intent is a card discovered by the NFC adapter, reads its id, technologies and size
     * and hands them to the listener. Other intents are ignored.
     */
    public void resolveNFCIntents(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (!NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
                && !NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
                && !NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            return;
        }
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        byte[] cardId = tag != null ? tag.getId() : intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
        if (cardId == null) {
            Log.i(TAG, "NFC intent without card id");
            return;
        }
        NfcRead nfcRead = new NfcRead();
        nfcRead.setCardID(cardId);
        if (tag != null) {
            nfcRead.setTechnology(String.join(",", tag.getTechList()));
            nfcRead.setCardSize(getCardSize(tag));
        }
        this.onNFCRead.onRead(nfcRead);
    }

    //***************************************************************************************

    /**
     * Memory size of a MIFARE Classic card, 0 for any other card.
     */
    private long getCardSize(Tag tag) {
        try {
            MifareClassic mifareClassic = MifareClassic.get(tag);
            return mifareClassic != null ? mifareClassic.getSize() : 0;
        } catch (Exception e) {
            return 0;
        }
    }

}
