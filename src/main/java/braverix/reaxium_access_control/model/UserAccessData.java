/*
 * Links a user id, an optional User object, a fingerprint template and an AccessType into one
 * credential. AccessType is a nested static class holding an id and a name, both only readable.
 */
package braverix.reaxium_access_control.model;

/**
 * A credential of a user installed on the device.
 */
public class UserAccessData extends AppBean {

    private Long userId;
    /**
     * Fingerprint template, Base64.
     */
    private String biometricCode;
    private User user;
    private AccessType accessType;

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

    public User getUser() {
        return user;
    }

    public AccessType getAccessType() {
        return accessType;
    }

    /**
     * How the credential is used (2 is biometric).
     */
    public static class AccessType extends AppBean {

        /**
         * Boxed, so it can be null; compare ids with equals, since == on Long objects checks
         * identity.
         */
        private Long accessTypeId;
        private String accessTypeName;

        public Long getAccessTypeId() {
            return accessTypeId;
        }

        public String getAccessTypeName() {
            return accessTypeName;
        }
    }
}
