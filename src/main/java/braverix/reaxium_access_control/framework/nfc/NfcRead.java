/*
 * Holds the data from one NFC card read: the technology name, the raw ID bytes and the card size.
 * The ID stays as bytes, and each getter converts it through NfcUtil, in straight or reversed byte
 * order, to decimal or hexadecimal.
 */
package braverix.reaxium_access_control.framework.nfc;

public class NfcRead {

    private String technology;
    /**
     * Every getCardId method converts this array afresh on each call, and no result is cached.
     */
    private byte[] cardID;
    private long cardSize;

    public NfcRead() {
    }

    public String getTechnology() {
        return technology;
    }


    public void setTechnology(String technology) {
        this.technology = technology;
    }

    public void setCardSize(long cardSize) {
        this.cardSize = cardSize;
    }

    public void setCardID(byte[] cardID) {
        this.cardID = cardID;
    }

    public long getCardIdAsDecimal() {
        return NfcUtil.toDec(this.cardID);

    }
    public long getCardIdAsReversedDecimal() {
        return NfcUtil.toReversedDec(this.cardID);

    }

    public String getCardIdAsHexadecimal(){
        return NfcUtil.toHex(this.cardID);
    }

    public String getCardIdAsReversedHexadecimal(){
        return NfcUtil.toReversedHex(this.cardID);
    }
}
