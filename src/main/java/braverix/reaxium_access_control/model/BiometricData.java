package braverix.reaxium_access_control.model;

/**
 * Fingerprint template stored for a user.
 */
public class BiometricData extends AppBean {

    private Long userId;
    /**
     * Fingerprint template, Base64 (DEFAULT flags).
     */
    private String biometricCode;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getBiometricCode() {
        return biometricCode;
    }

    public void setBiometricCode(String biometricCode) {
        this.biometricCode = biometricCode;
    }
}
