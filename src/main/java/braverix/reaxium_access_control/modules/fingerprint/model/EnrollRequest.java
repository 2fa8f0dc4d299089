/*
 * Holds one fingerprint to enroll under a numeric id, either as raw feature bytes or as a Base64
 * string; when the encrypted flag is true, the bulk enroll task decodes the string into the raw
 * feature before enrolling.
 */
package braverix.reaxium_access_control.modules.fingerprint.model;

public class EnrollRequest extends AppBean {

    private byte[] fingerFeature;
    private int id;
    /**
     * Selects which of the two feature fields the enroll task reads.
     */
    private boolean isEncrypted;
    private String encryptedFingerFeature;

    public boolean isEncrypted() {
        return isEncrypted;
    }

    public void setEncrypted(boolean encrypted) {
        isEncrypted = encrypted;
    }

    public String getEncryptedFingerFeature() {
        return encryptedFingerFeature;
    }

    public void setEncryptedFingerFeature(String encryptedFingerFeature) {
        this.encryptedFingerFeature = encryptedFingerFeature;
    }

    public byte[] getFingerFeature() {
        return fingerFeature;
    }

    public void setFingerFeature(byte[] fingerFeature) {
        this.fingerFeature = fingerFeature;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
