package braverix.reaxium_access_control.enums;

/**
 * User type ids of the users allowed to pass with a fingerprint in the old login.
 */
public enum UserType {
    ADMINISTRATOR(1),
    DRIVER(4),
    CLIENT(5),
    TEACHER(7);

    private int userType;

    UserType(int userType) {
        this.userType = userType;
    }

    public int userType() {
        return userType;
    }
}
