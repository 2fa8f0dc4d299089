/*
 * Carries one enrollment entry for EnrollInBulkTask: the scanner slot id and the finger template,
 * supplied either as raw bytes or as a Base64 string.
 */
package braverix.reaxium_access_control.modules.aratekscanners.fingerprint.model;

/**
 * Contains information needed to do the enroll process
 */
public class EnrollRequest extends AppBean {

    private int id;
    private byte[] fingerFeature;
    /**
     * When true, EnrollInBulkTask decodes encryptedFingerFeature and overwrites fingerFeature with
     * the result before enrolling; when false, fingerFeature is used as given.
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
