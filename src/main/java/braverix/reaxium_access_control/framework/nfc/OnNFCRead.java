/*
 * Callback that receives the result of one card read as an NfcRead.
 */
package braverix.reaxium_access_control.framework.nfc;

public interface OnNFCRead {

    void onRead(NfcRead nfcRead);

}
