package braverix.reaxium_access_control.enums;

/**
 * Ways a user can identify himself. The ids are the access type ids the server knows.
 */
public enum AccessType {
    USER_AND_PASSWORD(1, "USER_AND_PASSWORD"),
    BIOMETRIC(2, "BIOMETRIC"),
    RFID(3, "RFID"),
    DOCUMENT_ID(4, "DOCUMENT_ID");

    private int accessTypeId;
    private String accessTypeName;

    AccessType(int accessTypeId, String accessTypeName) {
        this.accessTypeId = accessTypeId;
        this.accessTypeName = accessTypeName;
    }

    public int getAccessTypeId() {
        return accessTypeId;
    }

    public String getAccessTypeName() {
        return accessTypeName;
    }
}
