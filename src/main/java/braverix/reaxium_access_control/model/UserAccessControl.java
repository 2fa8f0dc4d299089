package braverix.reaxium_access_control.model;

/**
 * Access data of one user installed on the device.
 */
public class UserAccessControl extends AppBean {

    private UserAccessData userAccessData;

    public UserAccessData getUserAccessData() {
        return userAccessData;
    }
}
