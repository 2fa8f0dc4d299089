package braverix.reaxium_access_control.model;

/**
 * Answer of the access validation in the server: the user who logs in.
 */
public class LoginObject extends AppBean {

    private User user;

    public User getUser() {
        return user;
    }
}
